package com.belvarel.medical.tracker.mypills.home.medication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.MedicationBean;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;

/**
 * This adapter populates a ListView with the list of medications
 * (image, name, kind and route).
 * ViewHolder design pattern is used to improve smoothness the listview
 */		
class MedsComponentAdapter extends BaseAdapter {
	
	private int rowResID;
	private LayoutInflater mInflater;
	private ArrayList<MedicationBean> medsBeanLst;
	private ViewHolder holder;
	private int[] checkPosition;

	/**
	 * Constructor of this class, stores the given list
	 * and creates the array of checked positions
	 * @param mContext   The mContext of the application.                         
	 * @param rowResID   The view resource ID.                           
	 * @param myMedsBean The ArrayList of MedicationBean class.                
	 */
	public MedsComponentAdapter(Context mContext,int rowResID,ArrayList<MedicationBean> myMedsBean) {
		mInflater = LayoutInflater.from(mContext);
		this.rowResID = rowResID;
		this.medsBeanLst = myMedsBean;
		// One flag per medication row, sized to the list at construction. A nonzero entry marks
		// that row as checked. Any array passed to setCheckPosition must be at least as long as
		// the list, because getView indexes it by row position.
		checkPosition = new int[medsBeanLst.size()];
	}

	/**
	 * Method receives size of an ArrayList 
	 * @return           The size of ArrayList
	 */
	public int getCount() {
		return medsBeanLst.size();
	}

	/**
	 * Method receives particular index of an ArrayList 
	 * @param position   The position value of a given ArrayList                         
	 * @return           The object of an ArrayList 
	 */
	public Object getItem(int position) {
		return medsBeanLst.get(position);
	}

	/**
	 * Method returns particular index of an ArrayList
	 * @param position   The position value of a given ArrayList                          
	 * @return           The integer type position value
	 */
	public long getItemId(int position) {
		// The item id is the row position, not a database key.
		return position;
	}

	/**
	 * This method initialize the content of the ImageViews and TextViews 
	 * which are there in a list item, used ViewHolder design 
	 * for improved smoothness of ListView
	 * @param position     The position value of a given ArrayList
	 * @param convertView  The convertView of ViewGroup
	 * @param parent       The parent of ViewGroup
	 * @return View        The object of view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		MedicationBean myMedsBeanList =  medsBeanLst.get(position);

		// Rows are recycled. A new row is inflated and its views are cached in a holder stored as
		// its tag. A reused row gets that holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();

			holder.medsImage = (ImageView) convertView.findViewById(R.id.medsImage);
			holder.medsName = (TextView) convertView.findViewById(R.id.medsName);
			holder.medsKind = (TextView) convertView.findViewById(R.id.medsKind);
			holder.medsMethod = (TextView) convertView.findViewById(R.id.medsMethod);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);	

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 

		// Every field is set on each call, including the fallback image, because a recycled row
		// still shows the previous item's content.
		byte[] data = myMedsBeanList.getImage();

		if(data != null){
			holder.medsImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(data));
		}
		else{
			holder.medsImage.setImageResource(R.drawable.mypills_no_med_image);
		}

		holder.medsName.setText(myMedsBeanList.getName());      
		holder.medsMethod.setText(myMedsBeanList.getRoute());
		holder.medsKind.setText(myMedsBeanList.getKind());

		// Resource 0 clears the image, so a recycled row does not keep the radio mark of an
		// earlier checked row.
		if(checkPosition[position] != 0)
			holder.imageView.setImageResource(R.drawable.radio_on);
		else
			holder.imageView.setImageResource(0);
		
		return convertView;
	}

	/**
	 * ViewHolder is used to design listview smoothly
	 */		
	private static class ViewHolder {

		private ImageView medsImage;
		private TextView medsName;
		private TextView medsKind;
		private TextView medsMethod;
		private ImageView imageView;
	}

	/**
	 * Method receives check box selected position
	 * @return checkPosition   Array of check box positions
	 */
	public int[] getCheckPosition() {
		// This returns the adapter's own array. Changes made by the caller show on the next
		// getView.
		return checkPosition;
	}

	/**
	 * Method receives check box selected position
	 * @param checkPosition The checkPosition value for setting selected check box position
	 */
	public void setCheckPosition(int[] checkPosition) {
		this.checkPosition = checkPosition;
	}

	/**
	 * This method returns the list of medications displayed 
	 * on the List View
	 * @return medsBeanLst   The object of the MedicationBean ArrayList
	 */
	public ArrayList<MedicationBean> getTrackerBeanList(){
		// This is the same list instance the adapter reads from.
		return medsBeanLst;
	}
}
