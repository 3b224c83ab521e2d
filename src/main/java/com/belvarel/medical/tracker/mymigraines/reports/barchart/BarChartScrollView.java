/*
 * Supplies touch scrolling for the bar chart: a blank child as wide as all slots sets the scroll
 * range, and each scroll change hands the offset to the chart and redraws it.
 */
package com.belvarel.medical.tracker.mymigraines.reports.barchart;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;

class BarChartScrollView extends HorizontalScrollView {

	private int maxWidth;
	private BarChartView barChartView;

	BarChartScrollView(Context context) {

		super(context);

	}

	BarChartScrollView(Context context, int barChartBeenSize, int dateDiff) {

		super(context);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// Slot count times slot width; for example, 10 slots of 44 px give 440.
		maxWidth = barChartBeenSize * dateDiff;
		LinearLayout layout = new LinearLayout(getContext());
		TextView textView = new TextView(getContext());


		LayoutParams fp = new LayoutParams(maxWidth
				- Migraine_Constants.convertPXToDIP(3, getContext()),
				LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(fp);
		layout.addView(textView);
		addView(layout);
	}

	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// setBarChartView must have been called before any scroll happens.
		barChartView.setScrollOffset(l);
		barChartView.invalidate();
	}

	public void setBarChartView(BarChartView bcv) {
		this.barChartView = bcv;
	}

}
