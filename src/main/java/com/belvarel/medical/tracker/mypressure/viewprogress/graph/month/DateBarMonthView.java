/*
 * Draws the row of day-of-month labels shown under the monthly pressure graph. The constructor, or
 * setDate, fixes how many days the month has and its month difference from the current date.
 * onDraw then spreads the days across the view's current width with the same linear mapping and
 * 7-pixel left shift that GraphMonthView uses for its points, so each label sits under readings of
 * that day. Only odd days are labelled, and when the month difference is zero, days after today
 * are drawn grey.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

public class DateBarMonthView extends View {
	private Calendar date;
	private float xwMin, xvMin, xvMax, xwMax;
	private Context context;
	private long monthDiff;
	private Paint whitePaint;
	private Paint greyPaint;
	private int MAX_DATE;
	private int currentDate;
	private float graphWidth;

	public DateBarMonthView(Context context, Calendar date) {
		super(context);
		this.date = date;
		this.context = context;
		Calendar cal = Calendar.getInstance();
		String dateTemp = DateConversion.convertCalendarToString(cal, "d");
		// Today's day of month, taken once here; onDraw compares each label's day against it to
		// choose white or grey.
		currentDate = Integer.parseInt(dateTemp);
		monthDiff = DateConversion.getMonthDifference(date,
				Calendar.getInstance());
		whitePaint = new Paint();
		whitePaint.setTextSize(Constants.convertPXToDIP(10, context));
		whitePaint.setTextAlign(Align.CENTER);
		whitePaint.setFakeBoldText(true);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);
		greyPaint = new Paint();
		greyPaint.setTextSize(Constants.convertPXToDIP(10, context));
		greyPaint.setTextAlign(Align.CENTER);
		greyPaint.setFakeBoldText(true);
		greyPaint.setAntiAlias(true);
		greyPaint.setColor(Color.GRAY);

		MAX_DATE = date.getActualMaximum(Calendar.DATE);
		monthDiff = DateConversion.getMonthDifference(date,
				Calendar.getInstance());

		xvMin = 0;
		// The value range runs from 0 to the month's day count, so day d lands at d / MAX_DATE of
		// the width before the shift; day 0 is never drawn.
		xvMax = MAX_DATE;

	}

	@Override
	public void onDraw(Canvas canvas) {
		graphWidth = getWidth();
		xwMin = 0;
		xwMax = graphWidth;

		for (int i = 1; i <= MAX_DATE; i++) {
			// Only odd days get labels: 1, 3, 5 and so on up to the last day of the month.
			if (i % 2 != 0) {

				// A zero month difference greys every day later than today; for any other month
				// every odd label is white.
				if (monthDiff == 0) {
					if (currentDate >= i) {
						canvas.drawText(Integer.toString(i), getXPosition(i,
								xvMax, xvMin, xwMax, xwMin), Constants
								.convertPXToDIP(18, context), whitePaint);
					} else {
						canvas.drawText(Integer.toString(i), getXPosition(i,
								xvMax, xvMin, xwMax, xwMin), Constants
								.convertPXToDIP(18, context), greyPaint);
					}
				} else {
					canvas.drawText(Integer.toString(i), getXPosition(i, xvMax,
							xvMin, xwMax, xwMin), Constants.convertPXToDIP(18,
							context), whitePaint);
				}
			}
		}

	}

	/**
	 * With a 310-pixel width and 31 days the scale is 10, so day 1 maps to 10 - 7 = 3 and day 31
	 * to 303; the text is centred on that x.
	 */
	private float getXPosition(float xvPos, float xvMax, float xvMin,
			float xwMax, float xwMin) {
		float sy = (xwMax - xwMin) / (xvMax - xvMin);
		float xwPos = sy * (xvPos - xvMin) + xwMin;
		xwPos -= 7.0f;
		return xwPos;
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * No redraw is requested here; new labels appear on the next onDraw.
	 */
	public void setDate(Calendar date) {
		this.date = date;
		monthDiff = DateConversion.getMonthDifference(date,
				Calendar.getInstance());
		MAX_DATE = date.getActualMaximum(Calendar.DATE);
		xvMax = MAX_DATE;
	}

}
