/*
 * Horizontal scroller that drives the day graph. Its only child is an empty TextView whose width
 * sets the scroll range: one third of dateWidth for each day from the first reading to the last.
 * Each scroll change passes the new left offset to the date bar and the graph, which then redraw
 * from it. Both views must be attached through the setters before scrolling has any effect.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.day;

import android.content.Context;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphDayScrollView extends HorizontalScrollView {

	private DateBarDayView dateBarDayView;
	private GraphDayView graphDayView;
	private Calendar startDate = Calendar.getInstance(), endDate;
	
	public GraphDayScrollView(Context context, ArrayList<TrackerBean> trackerBeanList, float dateWidth) {
		super(context);		
		// Uses the first reading as the start and the last as the end, so the list is expected in
		// ascending date order. An empty list sets both to now.
		if(trackerBeanList.size() > 0){
			startDate = trackerBeanList.get(0).getDate();
			endDate = trackerBeanList.get(trackerBeanList.size() - 1).getDate();
		}else{
			startDate = endDate = Calendar.getInstance();
		}
		// Passes clones, so whatever the helper does to its arguments leaves the readings'
		// calendars unchanged. One is added so both end days are counted.
		long dateDiff = DateConversion.getDateDifference((Calendar) startDate.clone(), (Calendar) endDate.clone()) + 1;	
		Log.d("GraphWeekScrollView", "dateDiff : "+dateDiff);
		setHorizontalFadingEdgeEnabled(false);// remove fading border
		setHorizontalScrollBarEnabled(false);
		LinearLayout linearLayout = new LinearLayout(context);
		TextView textView = new TextView(context);			
		// Example: a day difference of 4 gives 5 days; with dateWidth 900 the track is 5 × 300 =
		// 1500 px, leaving 600 px of scroll in a 900 px viewport.
		LayoutParams layoutParams = new LayoutParams((int)(dateDiff * (dateWidth / 3)), LayoutParams.FILL_PARENT);
		textView.setLayoutParams(layoutParams);		
		linearLayout.addView(textView);
		addView(linearLayout);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Until both views are set, a call here throws a NullPointerException, which is caught and
		// ignored, so early scroll events redraw nothing.
		try {
			dateBarDayView.setScrollOffset(l);
			dateBarDayView.invalidate();
			graphDayView.setScrollOffset(l);
			graphDayView.invalidate();
		} catch (NullPointerException e) {
			
		}
	}

	public DateBarDayView getDateBarWeekView() {
		return dateBarDayView;
	}

	public void setDateBarDayView(DateBarDayView dateBarDayView) {
		this.dateBarDayView = dateBarDayView;
	}

	public GraphDayView getGraphDayView() {
		return graphDayView;
	}

	public void setGraphDayView(GraphDayView graphDayView) {
		this.graphDayView = graphDayView;
	}
	

}
