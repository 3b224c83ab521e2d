/*
 * Scrolls horizontally over an empty spacer whose width stands for the whole chart, and passes
 * each new horizontal offset to the linked BarChartView, which redraws its visible bars itself.
 * setBarChartView must be called before any scroll happens.
 */
package com.belvarel.medical.tracker.mymood.reports.barchart;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;

class BarChartScrollView extends HorizontalScrollView{
	private BarChartView barChartView;
	private int maxWidth;

	BarChartScrollView(Context context) {
		super(context);
	}
	
	BarChartScrollView(Context context, int barChartBeenSize, int dateDiff) {
		super(context);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// For example, 7 periods at a 44 px step give 308 px of scrollable content.
		maxWidth = barChartBeenSize * dateDiff;
		LinearLayout layout = new LinearLayout(getContext());
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new FrameLayout.LayoutParams(maxWidth
				- Mood_Constants.convertPXToDIP(3, getContext()),
				FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(textView);
		addView(layout);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// l is the new left scroll position, which the chart uses to pick its first bar and shift.
		barChartView.setScrollOffset(l);
		barChartView.invalidate();
	}
	
	public void setBarChartView(BarChartView view) {
		barChartView = view;
	}
}
