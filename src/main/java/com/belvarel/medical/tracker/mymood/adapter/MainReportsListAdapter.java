/*
 * Supplies a ListView with one row per entry of a fixed array of report names. The count, each
 * item and each row's text all come from that array. The item id is the index itself, so a click's
 * id and position always agree.
 */
package com.belvarel.medical.tracker.mymood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;

/**
 * One text row per report name, in the order given: the reports screen opens a chart by
 * position.
 */
public class MainReportsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] reportNames;

	public MainReportsListAdapter(Context context, String[] reportNames) {
		mInflater = LayoutInflater.from(context);
		this.reportNames = reportNames;
	}

	@Override
	public int getCount() {
		return reportNames.length;
	}

	@Override
	public Object getItem(int position) {
		return reportNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so only its text is reset. Inflating with
		// attachToRoot false leaves adding the row to the ListView itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mymood_main_reports_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_report_name)).setText(reportNames[position]);
		return convertView;
	}
}
