/*
 * Draws the date ruler above the day graph. Each day takes a third of the view's width and gets
 * its date at the column's left edge, plus 6AM, 12PM and 6PM ticks at its quarter points. The
 * scroll view passes its horizontal position in through setScrollOffset and then invalidates.
 * onDraw splits that offset into a starting day and a sub-column shift, so the labels slide with
 * the graph. At offset zero the first column is the first reading's day, or today when the list is
 * empty.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DateBarDayView extends View {
	
	private Paint whitePaintDate;
	private Paint whitePaintTime;
	private int scrollOffset = 0;
	/**
	 * date is one day before the first column's day, because onDraw advances the calendar before
	 * each label. tempDate is a working copy rebuilt on every draw.
	 */
	private Calendar date, tempDate;
	/**
	 * Overwritten with the view's width on each draw.
	 */
	private long dateWidth;
	private Context context;
	private SimpleDateFormat dateFormat;

	public DateBarDayView(Context context, ArrayList<TrackerBean> trackerBeanList) {
		super(context);
		this.context = context;
        dateFormat = new SimpleDateFormat("MMM d");
				
        whitePaintDate = new Paint();
        whitePaintDate.setTextSize(Constants.convertPXToDIP(12, context));
        whitePaintDate.setTextAlign(Paint.Align.CENTER);
        whitePaintDate.setFakeBoldText(true);
        whitePaintDate.setAntiAlias(true);
        whitePaintDate.setColor(Color.WHITE);

        whitePaintTime = new Paint();
        whitePaintTime.setTextSize(Constants.convertPXToDIP(10, context));
        whitePaintTime.setTextAlign(Paint.Align.CENTER);
        whitePaintTime.setFakeBoldText(true);
        whitePaintTime.setAntiAlias(true);
        whitePaintTime.setColor(Color.parseColor("#b8b8b8"));
        
        if(trackerBeanList.size() > 0){
        	date = (Calendar) trackerBeanList.get(0).getDate().clone();
        	tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
        	date.add(Calendar.DATE, -1);
        }else{
        	date = Calendar.getInstance();
        	tempDate = Calendar.getInstance();
        	date.add(Calendar.DATE, -1);
        }
              
	}

	@Override
	public void onDraw(Canvas canvas) {		
		int dateDistance = getWidth() / 3;
		dateWidth = getWidth();
		// Example: a 900 px width gives 300 px per day. An offset of 650 then gives startXDate 2
		// and startX -50, so the first label is two days past the first reading and sits 50 px
		// left of the edge.
		int startXDate = scrollOffset / dateDistance;
		final int startX = 0 - (scrollOffset % dateDistance);
		tempDate = (Calendar) this.date.clone();
		// A day number past the month's end rolls into the next month, because Calendar is lenient
		// by default.
		tempDate.set(Calendar.DATE, date.get(Calendar.DATE) + startXDate);
			
		// Draws nine day columns from startX; with three columns per view width, the ones past the
		// right edge fall outside the canvas.
		for (int i = 0; i < 9; i++) {
			tempDate.add(Calendar.DATE, 1);
			int xPos = startX + i * dateDistance;
			canvas.drawText(dateFormat.format(tempDate.getTime()), xPos, Constants.convertPXToDIP(18, context), whitePaintDate);
			// Ticks sit at quarter points of the column. With 300 px per day, 6AM is at +75, 12PM
			// at +150 and 6PM at +225, which is the same hour/24 share the graph uses to place
			// readings.
			xPos += dateDistance / 4;
			canvas.drawText("6AM", xPos, Constants.convertPXToDIP(18, context), whitePaintTime);
			xPos += dateDistance / 4;
			canvas.drawText("12PM", xPos, Constants.convertPXToDIP(18, context), whitePaintTime);
			canvas.drawText("6PM", xPos + dateDistance / 4, Constants.convertPXToDIP(18, context), whitePaintTime);
		}
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public long getDateWidth() {
		return dateWidth;
	}

	public void setDateWidth(long dateWidth) {
		this.dateWidth = dateWidth;
	}	
	
}
