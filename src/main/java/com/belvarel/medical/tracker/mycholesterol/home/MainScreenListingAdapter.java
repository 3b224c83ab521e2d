/*
 * Binds each TrackerBean to one row of the given layout, showing its date, four measured values
 * and an optional comment. A ViewHolder stored in each row's tag lets recycled rows skip the view
 * lookups. Each number is colored by ColorSettings.setColorForDarkBg, which is passed the value
 * and a fixed index from 1 to 4.
 */
package com.belvarel.medical.tracker.mycholesterol.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mycholesterol.bean.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class MainScreenListingAdapter extends BaseAdapter {
	/**
	 * Caches the six TextViews of one row so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		private TextView dateText;
		private TextView totalText;
		private TextView ldlText;
		private TextView hdlText;
		private TextView triText;
		private TextView commentText;
	}

	private LayoutInflater mInflater;
	private ArrayList<TrackerBean> trackerBeanList;
	/**
	 * Layout resource inflated for each new row.
	 */
	private int rowResID;
	/**
	 * Shared by all getView calls and reassigned at the start of each one, so it only refers to
	 * the row being bound.
	 */
	private ViewHolder holder;
	private Context context;

	public MainScreenListingAdapter(Context context, int rowResID,
			ArrayList<TrackerBean> trackerBeanList) {

		mInflater = LayoutInflater.from(context);
		this.rowResID = rowResID;
		this.trackerBeanList = trackerBeanList;
		this.context = context;
	}

	public int getCount() {
		return trackerBeanList.size();
	}

	public Object getItem(int position) {
		return trackerBeanList.get(position);
	}

	public long getItemId(int position) {
		// The id is the list position, not the stored tracker id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		TrackerBean trackerBean = trackerBeanList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.totalText = (TextView) convertView.findViewById(R.id.totalText);
			holder.ldlText = (TextView) convertView.findViewById(R.id.ldlText);
			holder.hdlText = (TextView) convertView.findViewById(R.id.hdlText);
			holder.triText = (TextView) convertView.findViewById(R.id.triText);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			// The holder is kept in the tag so the else branch can recover it when Android
			// recycles this row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// The date is written as weekday, month and day of month, then upper-cased in the default
		// locale before being passed through Html.fromHtml.
		String dateString = DateConversion.convertCalendarToString(
				trackerBean.getDate(), "EEEE MMMM d").toUpperCase();
		holder.dateText.setText(Html.fromHtml(dateString));
		holder.totalText.setText(Integer.toString(trackerBean.getTotalValue()));
		// The second argument is 1 for total, 2 for LDL, 3 for HDL and 4 for TRI.
		holder.totalText
		.setTextColor(ColorSettings.setColorForDarkBg(trackerBean.getTotalValue(), 1));
		holder.ldlText.setText(Integer.toString(trackerBean.getLdlValue()));
		holder.ldlText
		.setTextColor(ColorSettings.setColorForDarkBg(trackerBean.getLdlValue(), 2));
		holder.hdlText.setText(Integer.toString(trackerBean.getHdlValue()));
		holder.hdlText
		.setTextColor(ColorSettings.setColorForDarkBg(trackerBean.getHdlValue(), 3));
		holder.triText.setText(Integer.toString(trackerBean.getTriValue()));
		holder.triText
		.setTextColor(ColorSettings.setColorForDarkBg(trackerBean.getTriValue(), 4));

		// A comment that is empty or only whitespace hides the view. Visibility is set on both
		// branches because a recycled row may keep the state of an earlier item.
		if (trackerBean.getComment().trim().equalsIgnoreCase("")) {
			holder.commentText.setVisibility(View.GONE);
		} else {
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText
			.setText("\"" + trackerBean.getComment() + "\"");
		}
		return convertView;
	}

}
