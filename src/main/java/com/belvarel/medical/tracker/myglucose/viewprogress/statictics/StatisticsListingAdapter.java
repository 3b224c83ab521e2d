/*
 * Supplies the statistics list with one row per reading, showing the glucose value, an optional
 * comment and the date and time. Row layouts are reused, and their text views are cached in a
 * ViewHolder stored as the row's tag.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.statictics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class StatisticsListingAdapter extends BaseAdapter {

	/**
	 * Variables
	 */
	private LayoutInflater mInflater;
	private int rowResID;
	/**
	 * Points only at the holder of the row most recently bound; each inflated row keeps its own
	 * holder in its tag.
	 */
	private ViewHolder holder;
	/**
	 * Shared with the caller, so the count and rows follow whatever the list holds at each call.
	 */
	private ArrayList<CholesterolTrackerBean> trackerBeanList;

	/**
	 * Constructor.
	 */
	public StatisticsListingAdapter(final Context context,
			final int resource,
			final ArrayList<CholesterolTrackerBean> trackerBeanList) {
		this.mInflater = LayoutInflater.from(context);
		this.rowResID = resource;
		this.trackerBeanList = trackerBeanList;
	}

	/**
	 * Overridden methods.
	 */
	@Override
	public int getCount() {
		return trackerBeanList.size();
	}

	@Override
	public Object getItem(final int position) {
		return trackerBeanList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids follow display order, not the reading.
		return position;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Every row is disabled, so rows cannot be clicked or selected.
		return false;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Rows are shown newest first
		CholesterolTrackerBean trackerBean = trackerBeanList.get(trackerBeanList.size() - 1 - position);

		// A new row is inflated and its views looked up once; recycled rows reuse the views cached
		// in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.glucoseText = (TextView) convertView
					.findViewById(R.id.glucoseText);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.dateText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.glucoseText.setText(Integer.toString(trackerBean.getGlucose()));

		// A comment of only whitespace counts as empty and hides the view; otherwise the view is
		// set back to VISIBLE because a recycled row may have hidden it.
		if (trackerBean.getComment().trim().equalsIgnoreCase("")) {
			holder.commentText.setVisibility(View.GONE);
		} else {
			holder.commentText.setVisibility(View.VISIBLE);
			holder.commentText.setText(trackerBean.getComment());
		}

		// Formats as month/day/two-digit year, a bar, then 12-hour time with the AM/PM marker.
		holder.dateText.setText(DateConversion.convertCalendarToString(
				trackerBean.getDate(), "MM/dd/yy | h:mm aaa"));

		return convertView;
	}

	/**
	 * Inflation View holder.
	 */
	private static class ViewHolder {
		private TextView dateText, commentText;
		private TextView glucoseText;
	}

}
