/*
 * Supplies read-only rows for the statistics list, one per TrackerBean, each showing systolic,
 * diastolic, pulse, an optional comment and a formatted date. Rows are inflated from the layout id
 * passed in. Recycled rows are reused through a ViewHolder stored as the row's tag. Position 0
 * displays the last element of the list, and the systolic and diastolic values are colored by
 * fixed numeric ranges.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.statictics;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class StatisticsListingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call to the current row's holder, so it carries nothing from one
	 * row to the next.
	 */
	private ViewHolder holder;
	
	private int rowResID;
	private ArrayList<TrackerBean> trackerBeanList;
	
	public StatisticsListingAdapter(Context context,
			 						int rowResID,
			 						ArrayList<TrackerBean> trackerBeanList) {			
		
		mInflater = LayoutInflater.from(context);
		
        this.rowResID = rowResID;
        this.trackerBeanList = trackerBeanList;
	}
	
	public int getCount() {
		return trackerBeanList.size();
	}

	public Object getItem(int position) {
		return trackerBeanList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false for every position makes the rows non-clickable and non-selectable.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Maps each position to the mirrored index; with five readings, position 0 shows index 4 and
	 * position 4 shows index 0.
	 */
	public View getView(int position,
						View convertView,
						ViewGroup parent) {	
		
		// Rows are shown in reverse order of the list
		TrackerBean trackerBean = trackerBeanList.get((trackerBeanList.size() - 1) - position);
		
		// A new row has its child views looked up once and cached in its tag, while a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			
			holder.systolicText = (TextView) convertView.findViewById(R.id.systolicText);
			holder.diastolicText = (TextView) convertView.findViewById(R.id.diastolicText);
			holder.pulseText = (TextView) convertView.findViewById(R.id.pulseText);
			holder.commentText = (TextView) convertView.findViewById(R.id.commentText);
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);

			convertView.setTag(holder);
		
		} else {
			
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// Setting colors
		int meterCount = trackerBean.getSystolic();			
		
		// Systolic ranges: 140 and above, or 84 and below, use #FF3939; 121–139 and 85–89 use
		// #FEB405; 90–120 stay white. For example, 130 gets #FEB405 and 115 gets white.
		if ((meterCount >= 140) || (meterCount <= 84)) {
			
			holder.systolicText.setTextColor(Color.parseColor("#FF3939"));
		} else {
			
			if (((meterCount >= 121) && (meterCount <= 139)) ||
				((meterCount >= 85) && (meterCount <= 89)))
				holder.systolicText.setTextColor(Color.parseColor("#FEB405"));
			else				
				holder.systolicText.setTextColor(Color.WHITE);
		}
		
		meterCount = trackerBean.getDiastolic();			
		
		// Diastolic ranges: 90 and above, or 54 and below, use #FF3939; 55–60 and 81–89 use
		// #FEB405; 61–80 stay white. For example, 58 gets #FEB405 and 70 gets white.
		if ((meterCount >= 90) || (meterCount <= 54)) {
			
			holder.diastolicText.setTextColor(Color.parseColor("#FF3939"));
		} else {
			
			if (((meterCount >= 55) && (meterCount <= 60)) ||
				((meterCount >= 81) && (meterCount <= 89)))	
				holder.diastolicText.setTextColor(Color.parseColor("#FEB405"));			
			else				
				holder.diastolicText.setTextColor(Color.WHITE);
		}
		
		holder.systolicText.setText(Integer.toString(trackerBean.getSystolic()));
		holder.diastolicText.setText(Integer.toString(trackerBean.getDiastolic()));
		holder.pulseText.setText(Integer.toString(trackerBean.getPulse()));
		
		// A comment that is empty or only whitespace hides its text view. The other branch sets it
		// visible again, which is needed because a recycled row may have been hidden earlier.
		if (trackerBean.getComment().trim().equalsIgnoreCase(""))
			holder.commentText.setVisibility(View.GONE);
		else {
			
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText.setText(trackerBean.getComment());
		}
		
		// Shows month/day/two-digit year, then the hour, minutes and AM/PM marker, separated by a
		// bar.
		holder.dateText.setText(DateConversion.convertCalendarToString(trackerBean.getDate(),
																	   "MM/dd/yy | h:mm aaa"));
		
		return convertView;
	}
	
	private static class ViewHolder {
		
		private TextView systolicText;
		private TextView diastolicText;
		private TextView pulseText;
		private TextView commentText;
		private TextView dateText;
	}
}
