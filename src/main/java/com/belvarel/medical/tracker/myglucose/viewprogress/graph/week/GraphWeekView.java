/*
 * Draws a scrollable week chart of glucose readings: nine day columns, each a width/8 slice wide,
 * get a dot for the reading on that day, with lines drawn to the neighbouring readings even when
 * those lie off screen. The constructor builds the day-text index and the starting date. Each
 * onDraw re-reads the value range through loadList, turns scrollOffset into a starting day and a
 * sub-column shift, and scales values with getYPosition. If no reading falls in the window, the
 * reading remembered from an earlier draw is joined to its neighbour in the scroll direction, so
 * the line stays visible.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.week;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GraphWeekView extends View {

	/**
	 * Variables.
	 */
	private Paint bluePaint;
	private float graphHeight;
	/**
	 * The value range, padded in loadList, and the window range in pixels that getYPosition maps
	 * between.
	 */
	private float yvMin, yvMax;
	private float ywMin, ywMax;
	/**
	 * date is one day before the first reading's day; tempDate and tempStartDate are rebuilt on
	 * each draw as the walking day and the window's first day.
	 */
	private Calendar date, tempDate, tempStartDate;
	/**
	 * backupScrollOffset holds the previous draw's offset so the scroll direction can be found;
	 * backupDateIndex is the first reading plotted by the last draw that plotted any.
	 */
	private int scrollOffset = 0, backupScrollOffset, backupDateIndex;
	private long dateWidth;
	private float CIRCLE_RADIUS = 2.5f;
	/**
	 * Set whenever a reading is plotted and cleared by the first draw that plots none, so the
	 * direction is worked out once per empty stretch.
	 */
	private boolean isFirstTime = false;
	/**
	 * Step from backupDateIndex to the neighbour drawn when the window is empty: 1 forward, -1
	 * back, 0 to stay.
	 */
	private int dateIndexCount = 1;

	/**
	 * Collections.
	 */
	private ArrayList<String> datePositionList;
	private ArrayList<Integer> glucoseMinMaxList;
	private ArrayList<CholesterolTrackerBean> trackerBeanList;

	/**
	 * Formatters.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Constructor.
	 */
	public GraphWeekView(final Context context,
			final ArrayList<Integer> glucMinMaxList,
			final ArrayList<CholesterolTrackerBean> trackerBeanList) {
		super(context);

		this.glucoseMinMaxList = glucMinMaxList;
		this.trackerBeanList = trackerBeanList;

		init();
		setupDefaults();
	}

	/**
	 * Overridden methods.
	 */
	@Override
	public void onDraw(final Canvas canvas) {

		final int dateDistance;
		int glucoseX1, glucoseX2, glucoseX3;
		float xPos1, xPos2, xPos3;
		String dateString;
		int dateIndex = 0;
		boolean isNoPointPlotted = true;
		loadList();
		// Eight columns fill the width, and the ninth day covers the partial column exposed while
		// scrolling. Example: width 800 and scrollOffset 250 give dateDistance 100, startXDate 2
		// and startX -50; an offset of -250 gives -2 and +50 because Java division truncates
		// toward zero.
		dateDistance = getWidth() / 8;
		graphHeight = getHeight();
		ywMin = 0;
		ywMax = graphHeight;
		int startXDate, startX;
		startXDate = (scrollOffset / dateDistance);
		startX = 0 - (scrollOffset % dateDistance);

		tempDate = (Calendar) date.clone();
		tempDate.set(Calendar.DATE, date.get(Calendar.DATE) + startXDate);
		// tempStartDate is the first column's day, which at startXDate 0 is the first reading's
		// day; each x position is startX plus dateDistance times the day difference from it.
		tempStartDate = (Calendar) tempDate.clone();
		tempStartDate.add(Calendar.DATE, 1);

		for (int i = 0; i < 9; i++) {

			// Advancing before formatting makes the nine passes cover tempStartDate through eight
			// days later.
			tempDate.add(Calendar.DATE, 1);
			dateString = dateFormat.format(tempDate.getTime());

			// Readings are looked up by "MMM d yyyy" text, so a duplicate day maps to its first
			// reading.
			dateIndex = datePositionList.indexOf(dateString);

			if (dateIndex >= 0) {

				// Remember the first plotted reading so the fallback below can draw from it once
				// it scrolls out.
				if (isNoPointPlotted)
					backupDateIndex = dateIndex;

				long dateDiff;
				isFirstTime = true;

				glucoseX1 = trackerBeanList.get(dateIndex).getGlucose();
				dateDiff = DateConversion.getDateDifference(
						(Calendar) tempStartDate.clone(),
						(Calendar) trackerBeanList.get(dateIndex).getDate()
								.clone());
				xPos1 = startX + (dateDistance * dateDiff);
				canvas.drawCircle(xPos1,
						getYPosition(glucoseX1, yvMax, yvMin, ywMax, ywMin),
						CIRCLE_RADIUS, bluePaint);

				// Only the first plotted reading links back to its predecessor; later ones are
				// already joined by the forward line from the reading before them.
				if (dateIndex - 1 >= 0 && isNoPointPlotted) {
					glucoseX3 = trackerBeanList.get(dateIndex - 1).getGlucose();
					dateDiff = DateConversion.getDateDifference(
							(Calendar) tempStartDate.clone(),
							(Calendar) trackerBeanList.get(dateIndex - 1)
									.getDate().clone());
					xPos3 = startX + (dateDistance * dateDiff);
					canvas.drawLine(xPos1, getYPosition(glucoseX1, yvMax, yvMin,
							ywMax, ywMin), xPos3, getYPosition(glucoseX3, yvMax,
							yvMin, ywMax, ywMin), bluePaint);
				}
				isNoPointPlotted = false;
				// The next reading and the line to it are drawn even past the right edge, so the
				// line runs off screen.
				if (trackerBeanList.size() - 1 >= dateIndex + 1) {
					glucoseX2 = trackerBeanList.get(dateIndex + 1).getGlucose();

					dateDiff = DateConversion.getDateDifference(
							(Calendar) tempStartDate.clone(),
							(Calendar) trackerBeanList.get(dateIndex + 1)
									.getDate().clone());
					xPos2 = startX + (dateDistance * dateDiff);
					canvas.drawCircle(xPos2,
							getYPosition(glucoseX2, yvMax, yvMin, ywMax, ywMin),
							CIRCLE_RADIUS, bluePaint);

					canvas.drawLine(xPos1, getYPosition(glucoseX1, yvMax, yvMin,
							ywMax, ywMin), xPos2, getYPosition(glucoseX2, yvMax,
							yvMin, ywMax, ywMin), bluePaint);
				}
			}
		}

		// No day in the window had a reading, so fall back to the one remembered from an earlier
		// draw.
		if (isNoPointPlotted && trackerBeanList.size() > 0) {
			long dateDiff = DateConversion.getDateDifference(
					(Calendar) tempStartDate.clone(),
					(Calendar) trackerBeanList.get(backupDateIndex).getDate()
							.clone());

			// Only when that reading lies outside the nine columns, at a difference of 9 or more
			// or below zero.
			if ((dateDiff >= 9 || dateDiff <= -1) && dateIndex == -1) {

				if (isFirstTime) {
					isFirstTime = false;

					// A larger offset steps forward to the next reading and a smaller one steps
					// back; an unchanged offset keeps the previous step.
					if (backupScrollOffset < scrollOffset) {
						dateIndexCount = 1;
					} else if (backupScrollOffset > scrollOffset) {
						dateIndexCount = -1;
					}

				}

				// At index 0 a backward step would reach -1, so the step is turned forward.
				if (backupDateIndex + dateIndexCount < 0) {
					if (backupDateIndex == 0)
						dateIndexCount = 1;
					else if (backupDateIndex > 0)
						dateIndexCount = 0;
				}

				glucoseX1 = trackerBeanList.get(backupDateIndex).getGlucose();

				xPos1 = startX + (dateDistance * dateDiff);

				// No line is drawn when the neighbour index is past the end of the list.
				if (trackerBeanList.size() - 1 >= backupDateIndex
						+ dateIndexCount) {
					glucoseX2 = trackerBeanList.get(
							backupDateIndex + dateIndexCount).getGlucose();
					dateDiff = DateConversion.getDateDifference(
							(Calendar) tempStartDate.clone(),
							(Calendar) trackerBeanList.get(
									backupDateIndex + dateIndexCount).getDate()
									.clone());
					xPos2 = startX + (dateDistance * dateDiff);

					canvas.drawLine(xPos1, getYPosition(glucoseX1, yvMax, yvMin,
							ywMax, ywMin), xPos2, getYPosition(glucoseX2, yvMax,
							yvMin, ywMax, ywMin), bluePaint);
				}

			}
		}
		// Saved for the next draw's direction check.
		backupScrollOffset = scrollOffset;

	}

	/**
	 * Init.
	 */
	private void init() {
		bluePaint = new Paint();
		datePositionList = new ArrayList<String>();

		// Same pattern as the datePositionList entries, so the formatted window days can be
		// matched against them.
		dateFormat = new SimpleDateFormat("MMM d yyyy");
		if (trackerBeanList.size() > 0) {
			// Cloned so adding -1 day leaves the bean's date unchanged; with no readings the chart
			// starts from yesterday.
			date = (Calendar) trackerBeanList.get(0).getDate().clone();
			tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
			date.add(Calendar.DATE, -1);
		} else {
			date = Calendar.getInstance();
			tempDate = Calendar.getInstance();
			date.add(Calendar.DATE, -1);
		}
	}

	/**
	 * Set defaults.
	 */
	private void setupDefaults() {
		bluePaint.setColor(Color.parseColor("#7DD1E6"));
		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setAntiAlias(true);
		bluePaint.setStrokeWidth(1.5f);

		// Entry i is the day text of bean i, so an indexOf result is also an index into
		// trackerBeanList.
		for (int i = 0; i < trackerBeanList.size(); i++) {
			datePositionList.add(dateFormat.format(trackerBeanList.get(i)
					.getDate().getTime()));
		}
	}

	/**
	 * Load list.
	 */
	private void loadList() {
		// Pads the range by 10 on each side so extreme readings are not drawn on the top or bottom
		// edge.
		yvMin = GlucoseUtils.getMinOfArrays(glucoseMinMaxList) - 10;
		yvMax = GlucoseUtils.getMaxOfArrays(glucoseMinMaxList) + 10;

	}

	/**
	 * Scale.
	 */
	private float getYPosition(final float yvPos, final float yvMax,
			final float yvMin, final float ywMax, final float ywMin) {
		// Linear map with y flipped, because canvas y grows downward. Example: values 60..200 on a
		// height of 280 give sy 2, and a reading of 130 lands at 280 - 140 = 140.
		float sy = (ywMax - ywMin) / (yvMax - yvMin);
		return ywMax - (ywMin + (yvPos - yvMin) * sy);
	}

	/**
	 * Setter/Getter.
	 */
	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * Takes effect the next time onDraw runs; this setter does not itself trigger a redraw.
	 */
	public void setScrollOffset(final int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public long getDateWidth() {
		return dateWidth;
	}

	public void setDateWidth(final long dateWidth) {
		this.dateWidth = dateWidth;
	}

	/**
	 * datePositionList is not rebuilt here, so it still holds the day texts of the constructor's
	 * list.
	 */
	public void setTrackerBeanList(
			final ArrayList<CholesterolTrackerBean> trackerBeanList) {
		this.trackerBeanList = trackerBeanList;
	}

	/**
	 * Replaces the list that loadList reads the value range from on the next draw.
	 */
	public void setPressureMinMaxList(
			final ArrayList<Integer> pressureMinMaxList) {
		this.glucoseMinMaxList = pressureMinMaxList;

	}
}
