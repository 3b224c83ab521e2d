/*
 * Supplies the rows of the weight history list on the statistics screen, turning each TrackerBean
 * into one row with its weight, comment and date. getView inflates the row layout only when no
 * recycled view is passed in, caching its three TextViews in a ViewHolder stored as the view's
 * tag, so later calls only rebind text. Weights are read as pounds and shown in kilograms with the
 * kg label when the units preference equals "SI", ignoring case.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.statictics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class StatisticsListingAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int rowResID;
	/**
	 * Reference to the caller's list rather than a copy, so position i in that list is row i and
	 * getCount follows its current size.
	 */
	private ArrayList<TrackerBean> TrackerBeanList;
	private Context context;
	private WeightPreferences settingsPreference;
	private WeightCalculator weightCalculator;
	
	public StatisticsListingAdapter(Context context, int rowResID,
			ArrayList<TrackerBean> Details) {

		mInflater = LayoutInflater.from(context);
		this.rowResID = rowResID;
		this.TrackerBeanList = Details;
		this.context =context;
		this.settingsPreference = new WeightPreferences(context);
		this.weightCalculator =new WeightCalculator(context);
		
	}

	public int getCount() {
		return this.TrackerBeanList.size();
	}

	public Object getItem(int position) {

		return this.TrackerBeanList.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the position, so ids change if the caller reorders the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder listHolder = null;

		TrackerBean TrackerBean = this.TrackerBeanList.get(position);

		if (convertView == null) {

			// Inflated without a parent; a null result makes getView return null instead of
			// binding.
			convertView = mInflater.inflate(rowResID, null);
			if (convertView == null)
				return view;
			listHolder = new ViewHolder();
			listHolder.weightText = (TextView) convertView
					.findViewById(R.id.weightText);
			listHolder.commentText = (TextView) convertView
					.findViewById(R.id.commentText);
			listHolder.dateText = (TextView) convertView
					.findViewById(R.id.dateText);

			convertView.setTag(listHolder);

		}

		else {

			// A recycled view already carries its ViewHolder as its tag, so no lookups are
			// repeated.
			listHolder = (ViewHolder) convertView.getTag();

		}
			
		float weight = TrackerBean.getWeight();
		// Default text in pounds, e.g. a weight of 150 gives "150.0" followed by the pounds label,
		// since %1.1f keeps one decimal place.
		String weightValue = String.format("%1.1f", weight)+" "+context.getResources().getString(R.string.weight_lbs);
		if (settingsPreference.getUnits().equalsIgnoreCase("SI")) {
			// In SI mode the same pound value is converted and re-labelled, so stored weights must
			// be in pounds for both branches to agree.
			weight = weightCalculator.convertlbsTokgs(weight);
			weightValue = String.format("%1.1f", weight)+" "+context.getResources().getString(R.string.weight_kg);
		}

		
		
		listHolder.weightText.setText(weightValue);
		listHolder.commentText.setText(TrackerBean.getComment());
		// Dates are shown month first with a two-digit year, e.g. 03/07/24.
		listHolder.dateText.setText(DateConversion.convertCalendarToString(
				TrackerBean.getDate(), "MM/dd/yy"));

		view = convertView;
		return view;
	}

	private static class ViewHolder {

		private TextView weightText;
		private TextView dateText;
		private TextView commentText;

	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes the rows non-clickable, so the list only
		// displays history.
		return false;
	}

}
