/*
 * Builds the blood pressure statistics screen. It inflates a layout and fills twelve text fields
 * with systolic, diastolic and pulse figures for four groups: the minimum, the maximum, the last
 * two months and the last four months. It colors the systolic and diastolic figures and attaches a
 * list of individual readings. The constructor runs init, which looks up the widgets, before
 * loadStatistics, which writes into them; swapping that order would leave the fields null when
 * they are used. The minimum and maximum figures come from the caller, and the period figures come
 * from PressureUtils. Callers must display the layout returned by getView, because this View
 * itself draws nothing.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.statictics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.utils.ColorSettings;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;

import java.util.ArrayList;

public class StaticticsView extends View {

	/*# Properties : START #*/
	private View view;
	/**
	 * Used to inflate the layout, to query PressureUtils for the period figures, and to build the
	 * list adapter.
	 */
	private Context context;
	
	private TextView last4MonthsSystolicText, last4MonthsDiastolicText, last4MonthsPulseText;
	private TextView last2MonthsSystolicText, last2MonthsDiastolicText, last2MonthsPulseText;	
	private TextView minimumSystolicText, minimumDiastolicText, minimumPulseText;
	private TextView maximumSystolicText, maximumDiastolicText, maximumPulseText;
	
	private ListView listView;
	private StatisticsListingAdapter statisticsListingAdapter;
	
	/**
	 * Must hold at least six values: indexes 0–2 are the minimum systolic, diastolic and pulse,
	 * and indexes 3–5 are the maximum ones. loadStatistics later reuses this field for the period
	 * lists.
	 */
	private ArrayList<Integer> pressureMinMaxList;
	/**
	 * Passed to the adapter as the same list object. It is cleared when the statistics fail to
	 * load, so the listing then shows no rows.
	 */
	private ArrayList<TrackerBean> trackerBeanList;
	/*# Properties : END #*/
	
	public StaticticsView(Context context,
						  ArrayList<Integer> pressureMinMaxList,
						  ArrayList<TrackerBean> trackerBeanList) {			
		super(context);
		this.context = context;
		
		this.pressureMinMaxList = pressureMinMaxList;
		this.trackerBeanList = trackerBeanList;
		
		init();
        setupDefaults();
        setupEvents();
	}
	
	private void init() {
		
		// Inflated without a parent, so the resulting root is handed to the caller through getView
		// to be attached.
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pressure_statistics_view, null);
		
		last4MonthsSystolicText = (TextView) view.findViewById(R.id.last4MonthsSystolicText);
		last4MonthsDiastolicText = (TextView) view.findViewById(R.id.last4MonthsDiastolicText);
		last4MonthsPulseText = (TextView) view.findViewById(R.id.last4MonthsPulseText);
		
		last2MonthsSystolicText = (TextView) view.findViewById(R.id.last2MonthsSystolicText);
		last2MonthsDiastolicText = (TextView) view.findViewById(R.id.last2MonthsDiastolicText);
		last2MonthsPulseText = (TextView) view.findViewById(R.id.last2MonthsPulseText);
		
		minimumSystolicText = (TextView) view.findViewById(R.id.minimumsSystolicText);
		minimumDiastolicText = (TextView) view.findViewById(R.id.minimumsDiastolicText);
		minimumPulseText = (TextView) view.findViewById(R.id.minumumsPulseText);
		
		maximumSystolicText = (TextView) view.findViewById(R.id.maximumsSystolicText);
		maximumDiastolicText = (TextView) view.findViewById(R.id.maximumsDiastolicText);
		maximumPulseText = (TextView) view.findViewById(R.id.maximumsPulseText);
		
		listView = (ListView) view.findViewById(R.id.listView);
	}
	
	private void setupDefaults() {
		
		loadStatistics();		
	}
	
	private void setupEvents() {
	
	}
	
	private void loadStatistics() {
		
		try {
			
			// Any list shorter than expected throws IndexOutOfBoundsException, and the catch below
			// turns every figure into 0. For example, a six-entry min/max list with an empty
			// two-month list first fills the min/max fields, and those values are then overwritten
			// with 0.
			minimumSystolicText.setText(pressureMinMaxList.get(0).toString());
			minimumDiastolicText.setText(pressureMinMaxList.get(1).toString());
			minimumPulseText.setText(pressureMinMaxList.get(2).toString());
			
			maximumSystolicText.setText(pressureMinMaxList.get(3).toString());
			maximumDiastolicText.setText(pressureMinMaxList.get(4).toString());
			maximumPulseText.setText(pressureMinMaxList.get(5).toString());
			
			// The same field is reused for each period list. Each list needs at least three
			// entries, with systolic, diastolic and pulse at indexes 0–2.
			pressureMinMaxList = PressureUtils.getLast2MonthsPressureValues(context);
			
			last2MonthsSystolicText.setText(pressureMinMaxList.get(0).toString());
			last2MonthsDiastolicText.setText(pressureMinMaxList.get(1).toString());
			last2MonthsPulseText.setText(pressureMinMaxList.get(2).toString());
			
			pressureMinMaxList = PressureUtils.getLast4MonthsPressureValues(context);
			
			last4MonthsSystolicText.setText(pressureMinMaxList.get(0).toString());
			last4MonthsDiastolicText.setText(pressureMinMaxList.get(1).toString());
			last4MonthsPulseText.setText(pressureMinMaxList.get(2).toString());
			
			// 1 = systolic, 2 = diastolic
			minimumSystolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(minimumSystolicText.getText().toString()), 1));
			// Each color is derived by parsing back the text set above, which holds the decimal
			// string of an Integer. The pulse fields keep the layout's default color.
			minimumDiastolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(minimumDiastolicText.getText().toString()), 2));				
			
			maximumSystolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(maximumSystolicText.getText().toString()), 1));
			maximumDiastolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(maximumDiastolicText.getText().toString()), 2));
			
			last2MonthsSystolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(last2MonthsSystolicText.getText().toString()), 1));
			last2MonthsDiastolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(last2MonthsDiastolicText.getText().toString()), 2));
			
			last4MonthsSystolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(last4MonthsSystolicText.getText().toString()), 1));
			last4MonthsDiastolicText.setTextColor(ColorSettings.setColorForDarkBg(Integer.parseInt(last4MonthsDiastolicText.getText().toString()), 2));
			
		} catch(IndexOutOfBoundsException e) {
			
			// Emptying the shared reading list makes the listing built below show no rows,
			// matching the zeroed figures.
			trackerBeanList.clear();
			minimumSystolicText.setText("0");
			minimumDiastolicText.setText("0");
			minimumPulseText.setText("0");
	
			maximumSystolicText.setText("0");
			maximumDiastolicText.setText("0");
			maximumPulseText.setText("0");
			
			last2MonthsSystolicText.setText("0");
			last2MonthsDiastolicText.setText("0");
			last2MonthsPulseText.setText("0");
			
			last4MonthsSystolicText.setText("0");
			last4MonthsDiastolicText.setText("0");
			last4MonthsPulseText.setText("0");
			e.printStackTrace();
		}
		
		// Runs after both the success path and the catch path, so the list is attached either way.
		// The adapter shows the rows in reverse list order.
		statisticsListingAdapter = 
					new StatisticsListingAdapter(context,
												 R.layout.pressure_statistics_view_list,
												 trackerBeanList);
		listView.setAdapter(statisticsListingAdapter);
	}
	
	/**
	 * Returns the inflated layout rather than this View; that layout is what callers add to their
	 * view hierarchy.
	 */
	public View getView() {
		
		return view;
	}
}
