/*
 * Draws the bars and date labels for the part of the timeline scrolled into view. Each slot is two
 * bar widths wide and covers one day or month from the start date. A slot whose date key appears
 * in the data gets a bar scaled by count over maxCount and colored by pain level. onDraw finds the
 * first visible slot from the scroll offset, then steps a calendar one period per slot.
 */
package com.belvarel.medical.tracker.mymigraines.reports.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.BarChartBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

class BarChartView extends View {

	private int maxSize;
	private int dateDiff;

	private int maxBarHeight;
	private int colorMild;
	private int colorModerate;
	private int colorSevere;
	private String startDate = "";
	private String drawDateTextFormat = "";
	private ArrayList<BarChartBean> barChartItems;
	private int scrollOffset;
	private String filterDateFormat = "";
	private int viewPeriod = 0;

	private Paint barPaint;
	private Rect rect;
	/**
	 * Date keys in the same order as barChartItems, so an index found here selects the matching
	 * item.
	 */
	private ArrayList<String> beenDates;

	private Paint dateTextPaint;
	private Calendar calendar;
	private int left = 0;
	private int right = 0;

	public BarChartView(Context context) {
		super(context);
	}

	BarChartView(Context context, ArrayList<BarChartBean> barChartBeens,
			int difference, String startDt, String endingDate,
			String dateFormat, String period) {
		super(context);

		this.barChartItems = barChartBeens;
		this.dateDiff = difference;
		this.startDate = startDt;
		this.drawDateTextFormat = dateFormat;

		// The period string picks both the calendar step and the key format used to match item
		// dates.
		if (period.equalsIgnoreCase(getResources().getString(R.string.month).toLowerCase()))
		{
			viewPeriod = Calendar.MONTH;
			filterDateFormat = "yyyy-MM";
		} else if (period.equalsIgnoreCase(getResources().getString(R.string.migraine_day)))
		{
			viewPeriod = Calendar.DAY_OF_MONTH;
			filterDateFormat = "yyyy-MM-dd";
		}

		getBeenDates();

		colorMild = Color.parseColor("#93E67D");
		colorModerate = Color.parseColor("#FFA443");
		colorSevere = Color.parseColor("#DF3939");

		barPaint = new Paint();

		dateTextPaint = new Paint();
		dateTextPaint.setColor(Color.WHITE);
		dateTextPaint.setTextSize(Migraine_Constants.convertPXToDIP(10f, getContext()));
		dateTextPaint.setStyle(Paint.Style.FILL);
		dateTextPaint.setAntiAlias(true);

		rect = new Rect();
		calendar = DateConversion.convertStringToCalendar(this.startDate,
				filterDateFormat);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Leaves room below the bars for the date labels.
		maxBarHeight = getHeight()
				- Migraine_Constants.convertPXToDIP(23, getContext());

		// Example with dateDiff 22: slots are 44 px wide, so offset 100 starts at slot 2 and
		// shifts drawing 12 px left, leaving that slot partly hidden.
		int startIndex = this.scrollOffset / (this.dateDiff * 2);
		left = -(int) (this.scrollOffset % (this.dateDiff * 2));

		// At offset zero, the first bar gets a small left margin instead.
		if (this.scrollOffset < dateDiff) {
			if (this.scrollOffset == 0) {
				left = Migraine_Constants.convertPXToDIP(9, getContext());
			}
		}

		// Enough slots to fill the width, plus two for partial slots at the edges.
		maxSize = (getWidth() / (dateDiff * 2)) + 2;

		// Resets from startDate on each draw, because the loop below advances the shared calendar.
		calendar.setTime(DateConversion.stringToDate(startDate, filterDateFormat));

		calendar.add(viewPeriod, startIndex);

		int j = 0;
		while (true) {

			if (j >= maxSize) {
				break;
			}

			right = left + dateDiff;

			int maxCount = 1;
			if (beenDates.contains(DateConversion.convertCalendarToString(calendar,filterDateFormat))) {


				int beenIndex = beenDates.indexOf(DateConversion.convertCalendarToString(calendar, filterDateFormat));

				if (barChartItems.get(beenIndex).getMaxCount() > 0)
					maxCount = barChartItems.get(beenIndex).getMaxCount();
				else
					maxCount = 1;

				// Multiplying before dividing keeps integer precision: maxBarHeight 200, count 2
				// and maxCount 3 give 400 / 3 = 133, so the top is at 67.
				int top = maxBarHeight
						- ((barChartItems.get(beenIndex).getCount() * maxBarHeight) / maxCount);

				rect.set(left, top, right, maxBarHeight);

				if (barChartItems.get(beenIndex).getPainLevel()
						.equalsIgnoreCase(getContext().getString(R.string.migraine_mild))) {
					barPaint.setColor(colorMild);
				} else if (barChartItems.get(beenIndex).getPainLevel()
						.equalsIgnoreCase(getContext().getString(R.string.migraine_moderate))) {
					barPaint.setColor(colorModerate);
				} else if (barChartItems.get(beenIndex).getPainLevel()
						.equalsIgnoreCase(getContext().getString(R.string.migraine_severe))) {
					barPaint.setColor(colorSevere);
				}

				canvas.drawRect(rect, barPaint);

			}

			String textToDraw = DateConversion.convertCalendarToString(calendar, drawDateTextFormat);

			// Roughly centers the label under the bar by treating each character as half the text
			// size wide and subtracting half that estimated width.
			canvas.drawText(textToDraw, (left + right) / 2f
					- ((textToDraw.length() * dateTextPaint.getTextSize()) / 4f)
					- Migraine_Constants.convertPXToDIP(1, getContext()),
					getHeight()
							- Migraine_Constants.convertPXToDIP(8, getContext()),
					dateTextPaint);

			// Skips a gap one bar wide to reach the next slot.
			left = right + dateDiff;

			calendar.add(viewPeriod, 1);
			j++;
		}
	}

	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
	}

	private void getBeenDates() {
		beenDates = new ArrayList<String>();

		for (BarChartBean object : barChartItems) {
			beenDates.add(object.getDate());
		}

	}


}
