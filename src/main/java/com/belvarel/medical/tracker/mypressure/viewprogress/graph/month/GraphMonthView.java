/*
 * Plots a month of readings as dots joined by lines: systolic in yellow, diastolic in green and
 * pulse in blue. Each onDraw first calls loadList, which rebuilds the horizontal range from the
 * month length of date and the vertical range from pressureMinMaxList padded by 10 on each side.
 * Both ranges are then mapped linearly onto the view's current size, with x taken from each
 * reading's day of month, so readings on the same day share a column. The setters only swap the
 * data or date, and the next onDraw picks them up.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphMonthView extends View {
	private ArrayList<Integer> pressureMinMaxList;
	private ArrayList<TrackerBean> trackerBeanList;
	/**
	 * Radius in raw pixels of every plotted dot; it is not scaled for screen density.
	 */
	private float CIRCLE_RADIUS = 2.5f;
	private float graphHeight;
	private float graphWidth;
	private Paint yellowPaint;
	private Paint greenPaint;
	private Paint bluePaint;
	private Calendar date;
	/**
	 * The v bounds hold reading values and the w bounds hold pixel coordinates for each axis; all
	 * are recomputed at the start of every onDraw.
	 */
	private float ywMin, yvMin, yvMax, ywMax;
	private float xwMin, xvMin, xvMax, xwMax;
	private int MAX_DATE;

	public GraphMonthView(Context context, Calendar date,
			ArrayList<Integer> pressureMinMaxList,
			ArrayList<TrackerBean> trackerBeanList) {
		super(context);
		this.pressureMinMaxList = pressureMinMaxList;
		this.trackerBeanList = trackerBeanList;
		this.date = date;
		init();
		setupDefaults();
		Log.d("GraphMonthView", "CholesterolTrackerBean List Size : "
				+ trackerBeanList.size());
	}

	private void init() {

		yellowPaint = new Paint();
		greenPaint = new Paint();
		bluePaint = new Paint();
	}

	private void setupDefaults() {
		yellowPaint.setColor(Color.parseColor("#FFFF00"));
		yellowPaint.setStyle(Paint.Style.FILL);
		yellowPaint.setAntiAlias(true);
		yellowPaint.setStrokeWidth(1.5f);

		greenPaint.setColor(Color.parseColor("#99FF33"));
		greenPaint.setStyle(Paint.Style.FILL);
		greenPaint.setAntiAlias(true);
		greenPaint.setStrokeWidth(1.5f);

		bluePaint.setColor(Color.parseColor("#7DD1E6"));
		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setAntiAlias(true);
		bluePaint.setStrokeWidth(1.5f);
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
		// loadList sets MAX_DATE and xvMax again on every draw, so these values only last until
		// the next onDraw.
		MAX_DATE = date.getActualMaximum(Calendar.DATE);
		xvMax = MAX_DATE;
	}

	private void loadList() {

		MAX_DATE = date.getActualMaximum(Calendar.DATE);

		xvMin = 0;
		xvMax = MAX_DATE;
		// The 10-unit padding keeps the lowest and highest readings off the top and bottom edges
		// and keeps the range non-zero when all values are equal.
		yvMin = PressureUtils.getMinOfArrays(pressureMinMaxList) - 10;
		yvMax = PressureUtils.getMaxOfArrays(pressureMinMaxList) + 10;
	}

	@Override
	public void onDraw(Canvas canvas) {
		loadList();
		graphHeight = getHeight();
		graphWidth = getWidth();
		ywMin = 0;
		ywMax = graphHeight;
		xwMin = 0;
		xwMax = graphWidth;
		/**
		 * Lets plot the points one by one
		 */
		for (int i = 0; i < trackerBeanList.size(); i++) {
			int systolicX1 = trackerBeanList.get(i).getSystolic();
			int diastolicX1 = trackerBeanList.get(i).getDiastolic();
			int pulseX1 = trackerBeanList.get(i).getPulse();
			// The day of month is read back by formatting the reading's date with "d" and parsing
			// the result.
			int dateY1 = Integer.parseInt(DateConversion
					.convertCalendarToString(trackerBeanList.get(i).getDate(),
							"d"));
			float xPos1 = getXPosition(dateY1, xvMax, xvMin, xwMax, xwMin);
			// Systolic
			canvas.drawCircle(xPos1,
					getYPosition(systolicX1, yvMax, yvMin, ywMax, ywMin),
					CIRCLE_RADIUS, yellowPaint);

			// Diastolic
			canvas.drawCircle(xPos1,
					getYPosition(diastolicX1, yvMax, yvMin, ywMax, ywMin),
					CIRCLE_RADIUS, greenPaint);

			// Pulse
			canvas.drawCircle(xPos1,
					getYPosition(pulseX1, yvMax, yvMin, ywMax, ywMin),
					CIRCLE_RADIUS, bluePaint);

			/**
			 * Lets plot the next point
			 */
			if (trackerBeanList.size() - 1 >= i + 1) {

				// When a following entry exists, its dots are drawn too, and three segments join
				// this entry to it. Lines therefore link entries in list order, not in date order,
				// and a list with one entry yields dots only.
				int systolicX2 = trackerBeanList.get(i + 1).getSystolic();
				int diastolicX2 = trackerBeanList.get(i + 1).getDiastolic();
				int pulseX2 = trackerBeanList.get(i + 1).getPulse();
				int dateY2 = Integer.parseInt(DateConversion
						.convertCalendarToString(trackerBeanList.get(i + 1)
								.getDate(), "d"));
				float xPos2 = getXPosition(dateY2, xvMax, xvMin, xwMax, xwMin);
				// Systolic
				canvas.drawCircle(xPos2,
						getYPosition(systolicX2, yvMax, yvMin, ywMax, ywMin),
						CIRCLE_RADIUS, yellowPaint);

				// Diastolic
				canvas.drawCircle(xPos2,
						getYPosition(diastolicX2, yvMax, yvMin, ywMax, ywMin),
						CIRCLE_RADIUS, greenPaint);

				// Pulse
				canvas.drawCircle(xPos2,
						getYPosition(pulseX2, yvMax, yvMin, ywMax, ywMin),
						CIRCLE_RADIUS, bluePaint);

				// Systolic
				canvas.drawLine(xPos1,
						getYPosition(systolicX1, yvMax, yvMin, ywMax, ywMin),
						xPos2,
						getYPosition(systolicX2, yvMax, yvMin, ywMax, ywMin),
						yellowPaint);

				// Diastolic
				canvas.drawLine(xPos1,
						getYPosition(diastolicX1, yvMax, yvMin, ywMax, ywMin),
						xPos2,
						getYPosition(diastolicX2, yvMax, yvMin, ywMax, ywMin),
						greenPaint);
				// Pulse
				canvas.drawLine(xPos1,
						getYPosition(pulseX1, yvMax, yvMin, ywMax, ywMin),
						xPos2,
						getYPosition(pulseX2, yvMax, yvMin, ywMax, ywMin),
						bluePaint);
			}

		}
	}

	/**
	 * Canvas y grows downward, so the result is flipped. For example, with yvMin 60, yvMax 160 and
	 * height 200, the scale is 2: a value of 110 is 100 pixels from the bottom, so y is 100, and
	 * 60 gives y 200, the bottom edge.
	 */
	private float getYPosition(float yvPos, float yvMax, float yvMin,
			float ywMax, float ywMin) {
		float sy = (ywMax - ywMin) / (yvMax - yvMin); // scale of y
		float ywPos = ywMin + sy * (yvPos - yvMin); // y pixel coord
		ywPos = ywMax - ywPos;
		return ywPos;
	}

	/**
	 * Uses the same mapping and 7-pixel left shift as DateBarMonthView, so a reading on day d sits
	 * above that day's label.
	 */
	private float getXPosition(float xvPos, float xvMax, float xvMin,
			float xwMax, float xwMin) {
		float sy = (xwMax - xwMin) / (xvMax - xvMin);
		float xwPos = sy * (xvPos - xvMin) + xwMin;
		xwPos -= 7.0f;
		return xwPos;
	}

	/**
	 * Neither setter redraws or recomputes ranges; loadList in the next onDraw applies the new
	 * lists.
	 */
	public void setTrackerBeanList(ArrayList<TrackerBean> trackerBeanList) {
		this.trackerBeanList = trackerBeanList;
	}

	public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
		this.pressureMinMaxList = pressureMinMaxList;
	}

	/**
	 * Holds the width captured by the last onDraw, so any value set earlier is overwritten on the
	 * next draw.
	 */
	public float getGraphWidth() {
		return graphWidth;
	}

	public void setGraphWidth(float graphWidth) {
		this.graphWidth = graphWidth;
	}

}
