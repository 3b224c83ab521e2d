package com.belvarel.medical.tracker.mypills.home.reminder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvarel.medical.tracker.mypills.bean.PatientBean;

import java.util.ArrayList;

/**
 * This adapter populates a ListView with the list of patient names.
 * ViewHolder design pattern is used to improve smoothness the listview
 */		
class PatientAdapter extends BaseAdapter {

	private int rowResID;
	private LayoutInflater mInflater;
	private ArrayList<PatientBean> nameBean;
	private ViewHolder holder;

	public PatientAdapter(Context mContext,int rowResID,ArrayList<PatientBean> nameBean) {
		mInflater = LayoutInflater.from(mContext);
		this.rowResID = rowResID;
		this.nameBean = nameBean;
	}

	public int getCount() {
		return nameBean.size();
	}

	public Object getItem(int position) {
		return nameBean.get(position);
	}

	public long getItemId(int position) {
		// The item id is the row position, not PATIENT_ID.
		return position;
	}
	/**
	 * The text view and checkbox are looked up by the platform ids android.R.id.text1 and
	 * android.R.id.checkbox. The row layout passed in must provide them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		PatientBean nameBeanList =  nameBean.get(position);

		if (convertView == null) {

			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(android.R.id.text1);
			holder.checkBox = (CheckBox)convertView.findViewById(android.R.id.checkbox);

			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		// Text and styling are reapplied on every call, because a recycled row keeps whatever was
		// set for its previous item.
		holder.nameText.setText(nameBeanList.getName());
		holder.nameText.setTextSize(14);
		holder.nameText.setSingleLine();
		holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
		holder.nameText.setGravity(Gravity.CENTER_VERTICAL);
		holder.nameText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		holder.nameText.setTextColor(Color.BLACK);
		return convertView;
	}

	/**
	 * ViewHolder is used to design listview smoothly
	 */		
	private static class ViewHolder{

		private TextView nameText;
		private CheckBox checkBox;
	}

	/**
	 * This method returns the list of patients displayed 
	 * on the List View
	 * @return nameBean   The object of the PatientBean ArrayList
	 */
	public ArrayList<PatientBean> getTrackerBeanList(){
		// This is the same list instance the adapter reads from.
		return nameBean;
	}

	/**
	 * This method refresh the ListView when the ArrayList contents get updated
	 * @param nameBean   The object of the PatientBean ArrayList
	 */
	public void refreshListings(ArrayList<PatientBean> nameBean){
		// The list is replaced before notifying, so getCount and getView read the new list on the
		// next layout.
		this.nameBean = nameBean;
		notifyDataSetChanged();
	}
}
