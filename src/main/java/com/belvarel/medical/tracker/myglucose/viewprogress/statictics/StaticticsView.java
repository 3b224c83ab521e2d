/*
 * Builds the glucose statistics panel: it inflates a layout, fills four summary texts and attaches
 * a list of readings. The constructor stores the lists, then runs init, which finds the views, and
 * setupDefaults, which calls loadStatistics. The content is the inflated layout returned by
 * getView.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.statictics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;

import java.util.ArrayList;

public class StaticticsView extends View {

	/**
	 * Variables.
	 */
	private View view;
	private ListView listView;
	private StatisticsListingAdapter statisticsListingAdapter;
	/**
	 * Kept for inflating, for the GlucoseUtils queries and for the adapter.
	 */
	private Context context;
	private TextView last4MonthsGlucoseText, last2MonthsGlucoseText,
			minimumGlucoseText, maximumGlucoseText;

	/**
	 * Constructor.
	 */
	public StaticticsView(final Context context,
			final ArrayList<Integer> glucMinMaxList,
			final ArrayList<CholesterolTrackerBean> trackerBeanList) {
		super(context);

		this.context = context;
		this.pressureMinMaxList = glucMinMaxList;
		this.trackerBeanList = trackerBeanList;

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * Init.
	 */
	private void init() {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so getView's result has to be added to a view hierarchy before
		// it shows.
		view = inflater.inflate(R.layout.glucose_statistics_view, null);
		last4MonthsGlucoseText = (TextView) view
				.findViewById(R.id.last4MonthsGlucoseText);
		last2MonthsGlucoseText = (TextView) view
				.findViewById(R.id.last2MonthsGlucoseText);
		minimumGlucoseText = (TextView) view
				.findViewById(R.id.minimumsGlucoseText);
		maximumGlucoseText = (TextView) view
				.findViewById(R.id.maximumsGlucoseText);
		listView = (ListView) view.findViewById(R.id.listView);
	}

	/**
	 * Set defaults
	 */
	private void setupDefaults() {
		loadStatistics();
	}

	/**
	 * Set events.
	 */
	private void setupEvents() {
	}

	/**
	 * Declared here but assigned in the constructor before init runs, so both are set when
	 * loadStatistics reads them.
	 */
	private ArrayList<Integer> pressureMinMaxList;
	private ArrayList<CholesterolTrackerBean> trackerBeanList;

	/**
	 * Load statistics.
	 */
	private void loadStatistics() {

		try {
			// Index 0 of the passed list is shown as the minimum and index 1 as the maximum.
			minimumGlucoseText.setText(pressureMinMaxList.get(0).toString());

			maximumGlucoseText.setText(pressureMinMaxList.get(1).toString());

			// The field is reused for each later result, so after this method it no longer refers
			// to the constructor's list.
			pressureMinMaxList = GlucoseUtils
					.getLast4MonthsPressureValues(context);
			last4MonthsGlucoseText.setText(pressureMinMaxList.get(0).toString());

			pressureMinMaxList = GlucoseUtils
					.getLast2MonthsPressureValues(context);
			last2MonthsGlucoseText.setText(pressureMinMaxList.get(0).toString());

		} catch (IndexOutOfBoundsException e) {

			// Any list that is too short lands here. The list is the caller's own object, so
			// clearing it empties it for every holder and the adapter below shows no rows; texts
			// already set are overwritten with 0.
			trackerBeanList.clear();

			minimumGlucoseText.setText("0");

			maximumGlucoseText.setText("0");

			last2MonthsGlucoseText.setText("0");
			last4MonthsGlucoseText.setText("0");

		}
		// Built after the try, so the list is attached both on success and after the reset.
		statisticsListingAdapter = new StatisticsListingAdapter(context,
				R.layout.glucose_statistics_view_list, trackerBeanList);
		listView.setAdapter(statisticsListingAdapter);

	}

	public View getView() {
		return view;
	}
}
