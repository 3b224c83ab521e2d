/*
 * Draws one history entry per row: medication and patient names, time, kind, an optional dose, the
 * medication image and a taken-or-missed marker. Rows are reused through a ViewHolder. Each visual
 * state is set in both its branches on every call, so a recycled row never keeps the dose
 * visibility, icon or background of an earlier entry.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;

/**
 * Shows one history entry per row: pill, patient, time, kind, dosage and whether it was taken
 *
 */
class HistoryAdapter extends BaseAdapter {

	private int rowResID;
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private ArrayList<HistoryBean> list;

	/**
	 * Keeps the caller's list itself; HistoryActivity hands it one day's rows.
	 */
	public HistoryAdapter(Context mContext, int rowResID,
			ArrayList<HistoryBean> myMedsBean) {
		mInflater = LayoutInflater.from(mContext);
		this.rowResID = rowResID;
		this.list = myMedsBean;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated only when there is no convertView to reuse. Its child views are looked
	 * up once and stored as the tag; later calls read them back from the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryBean historyBean = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.medsName = (TextView) convertView.findViewById(R.id.historymedsName);
			holder.name = (TextView) convertView.findViewById(R.id.historyname);
			holder.historyTime = (TextView) convertView.findViewById(R.id.historyTime);
			holder.medsKind = (TextView) convertView.findViewById(R.id.historyKind);
			holder.dosageDivider = (TextView) convertView.findViewById(R.id.historyDosageDivider);
			holder.medsDosage = (TextView) convertView.findViewById(R.id.historymedsDosage);
			holder.historyAlerts = (ImageView) convertView
					.findViewById(R.id.historyAlerts);
			holder.pillImage = (ImageView) convertView.findViewById(R.id.pill_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.medsName.setText(historyBean.getPillName());
		holder.name.setText(historyBean.getPatientName());
		holder.historyTime.setText(historyBean.getTime());
		holder.medsKind.setText(historyBean.getKind());
		// Unlike FilterAdapter, the decoded bitmap is used without a second corner-rounding pass;
		// rows without an image get the placeholder drawable.
		if(historyBean.getImage()!=null){
			holder.pillImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(historyBean.getImage()));
		}else{
			holder.pillImage.setImageResource(R.drawable.mypills_no_med_image);			
		}
		// An empty dose string hides both the dose text and its divider, so no separator is left
		// dangling.
		if(!historyBean.getDoses().equalsIgnoreCase(""))
		{
			holder.medsDosage.setVisibility(View.VISIBLE);
			holder.dosageDivider.setVisibility(View.VISIBLE);
			holder.medsDosage.setText(historyBean.getDoses());
		}
		else {
			holder.medsDosage.setVisibility(View.GONE);
			holder.dosageDivider.setVisibility(View.GONE);
		}
		
		// Taken entries get a tick on white, and missed ones get an alert icon on a pale red
		// background.
		if (historyBean.isTaken()) {
			
			holder.historyAlerts.setImageResource(R.drawable.mypills_chk_tick);
			convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.historyAlerts.setImageResource(R.drawable.mypills_alert);
			convertView.setBackgroundColor(Color.parseColor("#FFEDED"));
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so they are found once, when the row is inflated, rather than on
	 * each bind.
	 */
	private static class ViewHolder {
		private ImageView historyAlerts;
		private ImageView pillImage;
		private TextView medsName;
		private TextView name;
		private TextView historyTime;
		private TextView medsKind;
		private TextView medsDosage;
		private TextView dosageDivider;
	}
}
