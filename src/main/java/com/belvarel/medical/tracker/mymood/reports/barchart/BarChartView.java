package com.belvarel.medical.tracker.mymood.reports.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymood.bean.BarChartBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Draws only the slots that fit the visible width. The first slot is found from the scroll offset
 * instead of drawing the whole span.
 */
class BarChartView extends View {
    private int scrollOffset, maxSize, maxBarHeight;
    private int dateDiff;
    private Paint barPaint, dateTextPaint;
    private Rect rect;
    private int colorLow, colorModerate, colorHigh;
    private Calendar calendar;
    private ArrayList<BarChartBean> barChartItems;
    private String startDate = "", drawDateTextFormat = "",
	    filterDateFormat = "";
    private int left = 0, right = 0, viewPeriod = 0;
    private ArrayList<String> beenDates;

    public BarChartView(Context context,
	    ArrayList<BarChartBean> barChartBeens, final int diff,
	    final String startDt, final String endDt, String dateFromat,
	    String period) {
	super(context);
	barChartItems = barChartBeens;
	dateDiff = diff;
	startDate = startDt;
	drawDateTextFormat = dateFromat;

	// If month is selected
	if (period.equalsIgnoreCase(getResources().getString(R.string.month)
		.toLowerCase())) {
	    // View item period is month
	    viewPeriod = Calendar.MONTH;
	    // Format for converting date to calendar
	    filterDateFormat = "yyyy-MM";
	}
	// If week is selected
	else if (period.equalsIgnoreCase(getResources().getString(
		R.string.migraine_day))) {
	    // View item period is day
	    viewPeriod = Calendar.DATE;
	    // Format for converting date to calendar
	    filterDateFormat = "yyyy-MM-dd";
	}
	// Get all dates available in bar chart object
	getBeenDates();
	colorLow = context.getResources()
		.getColor(R.color.mymood_low_color);
	colorModerate = context.getResources().getColor(
		R.color.mymood_moderate_color);
	colorHigh = context.getResources()
		.getColor(R.color.mymood_high_color);
	barPaint = new Paint();
	// Paint for the date labels below the bars
	dateTextPaint = new Paint();
	dateTextPaint.setColor(Color.WHITE);
	dateTextPaint.setTextSize(Mood_Constants.convertPXToDIP(10.0F, getContext()));
	dateTextPaint.setStyle(Paint.Style.FILL);
	dateTextPaint.setAntiAlias(true);
	rect = new Rect();
	// Converting given start date to calendar
	calendar = DateConversion.convertStringToCalendar(startDate,
		filterDateFormat);
    }

    @Override
    protected void onDraw(Canvas canvas) {
	// Max bar height, leaving room for the date labels
	maxBarHeight = getHeight()
		- Mood_Constants.convertPXToDIP(23, getContext());
	// Starting view offset in scroll view
	int startIndex = scrollOffset / (dateDiff * 2);
	// Left position to start drawing bar chart
	left = -(scrollOffset % (dateDiff * 2));
	// If scroll offset is less than dateDiff and equal to 0. That means
	// first bar
	// should be at 9 dip
	if (scrollOffset < dateDiff && scrollOffset == 0) {
	    left = Mood_Constants.convertPXToDIP(9, getContext());
	}
	// Number of bars to be accomadated in view
	maxSize = getWidth() / (dateDiff * 2) + 2;
	// Setting date
	calendar.setTime(DateConversion.stringToDate(startDate,
		filterDateFormat));
	calendar.add(viewPeriod, startIndex);
	// Bar chart drawing code
	for (int j = 0; j < maxSize; j++) {
	    right = left + dateDiff;
	    int period = 1;
	    // If date is available in bar chart object
	    if (beenDates.contains(DateConversion.convertCalendarToString(
		    calendar, filterDateFormat))) {
		int beenIndex = beenDates.indexOf(DateConversion
			.convertCalendarToString(calendar, filterDateFormat));
		// A maxCount of zero or less would divide by zero, so the divisor stays at 1.
		if (barChartItems.get(beenIndex).getMaxCount() > 0) {
		    period = barChartItems.get(beenIndex).getMaxCount();
		}
		// This is the bar's top y. With maxBarHeight 200, count 6 and maxCount 8 it is 200 - 150 =
		// 50.
		int barHeight = maxBarHeight
			- barChartItems.get(beenIndex).getCount()
				* maxBarHeight / period;
		rect.set(left, barHeight, right, maxBarHeight);
		// Setting same color as per Energy Level
		if (barChartItems.get(beenIndex).getMoodLevel()
			.equalsIgnoreCase(getContext().getString(R.string.mymood_low))) {
		    barPaint.setColor(colorLow);
		} else if (barChartItems
			.get(beenIndex)
			.getMoodLevel()
			.equalsIgnoreCase(
				getContext().getString(R.string.mymood_moderate))) {
		    barPaint.setColor(colorModerate);
		} else if (barChartItems
			.get(beenIndex)
			.getMoodLevel()
			.equalsIgnoreCase(getContext().getString(R.string.mymood_high))) {
		    barPaint.setColor(colorHigh);
		}
		canvas.drawRect(rect, barPaint);
	    }
	    String textToDraw = DateConversion.convertCalendarToString(calendar,
		    drawDateTextFormat);
	    // Date label centered below the bar
	    canvas.drawText(textToDraw,
		    ((left + right) / 2.0F)
			    - (textToDraw.length() * dateTextPaint.getTextSize())
			    / 4.0F
			    - Mood_Constants.convertPXToDIP(1, getContext()),
		    getHeight()
			    - Mood_Constants.convertPXToDIP(8, getContext()),
		    dateTextPaint);
	    // Leaves a gap equal to the bar width before the next slot.
	    left = right + dateDiff;
	    calendar.add(viewPeriod, 1);
	}
    }

    public void setScrollOffset(int offset) {
	this.scrollOffset = offset;
    }

    /**
     * 
     * Get ArrayList of current dates being shown in barchart view
     */
    private void getBeenDates() {
	beenDates = new ArrayList<String>();
	for (BarChartBean been : barChartItems) {
	    beenDates.add(been.getDate());
	}
    }
}
