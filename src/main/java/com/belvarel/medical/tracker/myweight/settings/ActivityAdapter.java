/*
 * Backs a list of activity-level rows, one per title, for an Android ListView. Each row is
 * inflated from the given layout once, and its title, subtitle and check views are cached in a
 * holder stored as the view's tag. The check mark shows only on rows whose entry in the shared
 * check array is 1.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;

/**
 * Rows of activity levels, each with its title, subtitle and a check mark on the chosen one.
 * ActivitiesActivity marks the chosen row in getCheckPosition() (1 = checked) and calls reload.
 */
public class ActivityAdapter extends BaseAdapter {

	private int rowResID;
	private LayoutInflater mInflater;
	private String[] titles;
	private String[] subTitles;
	/**
	 * Has one slot per title, all zero at first, so no row is checked until a caller sets one.
	 */
	private int[] checkPosition;

	public ActivityAdapter(Context context, int rowResID, String[] titles, String[] subTitles) {
		mInflater = LayoutInflater.from(context);
		this.rowResID = rowResID;
		this.titles = titles;
		this.subTitles = subTitles;
		// subTitles needs at least as many entries as titles, since getView reads it by the same
		// position.
		checkPosition = new int[titles.length];
	}

	/**
	 * Hands back the array itself, so writes to it change what getView shows after reload.
	 */
	public int[] getCheckPosition() {
		return checkPosition;
	}

	public void reload() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.activityTitle);
			holder.subTitle = (TextView) convertView.findViewById(R.id.activitySubTitle);
			holder.check = (ImageView) convertView.findViewById(R.id.activityCheck);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(titles[position]);
		holder.subTitle.setText(subTitles[position]);
		// The check is set on every call, because a recycled row may still show the previous row's
		// mark; INVISIBLE keeps the row layout the same either way.
		holder.check.setVisibility(checkPosition[position] == 1 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private TextView subTitle;
		private ImageView check;
	}
}
