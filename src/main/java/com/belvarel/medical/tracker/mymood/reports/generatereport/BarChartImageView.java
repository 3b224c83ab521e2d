/*
 * Renders a mood bar chart for the report image on a dark background: one bar per BarChartBean,
 * with height scaled by that bean's count over its own max count and color chosen from its mood
 * level. Each bar gets its date underneath, and a title and a three-color legend are drawn last.
 * Sizes, bar spacing and the date format all come in through the constructor. onDraw rebuilds the
 * whole layout on every pass, so left, right and maxBarHeight are only scratch values for a single
 * draw.
 */
package com.belvarel.medical.tracker.mymood.reports.generatereport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymood.bean.BarChartBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

/**
 * This class represents for drawing bar chart to generate report image file
 */

class BarChartImageView extends View {

	private Context mContext;
	private Paint barPaint;
	private Paint dateTextPaint;
	private Rect rect;
	private ArrayList<BarChartBean> barChartItems;
	/**
	 * left and right hold the current bar's x edges during onDraw; dateDiff is used both as the
	 * bar width and as the gap between bars.
	 */
	private int left = 0, right = 0, dateDiff, maxBarHeight, maxSize, colorLow, colorModerate, colorHigh, mBgColor, barViewWidth,
			barViewHeight;
	private String drawDateTextFormat = "", reportTitle = "";
	
	/**
	 * CONSTRUCTOR
	 * @param context
	 * @param barChartItems 
	 * @param dateDiff
	 * @param barViewWidth
	 * @param barViewHeight
	 * @param dateFromat
	 * @param reportTitle
	 */
	public BarChartImageView(Context context, ArrayList<BarChartBean> barChartItems, int dateDiff, int barViewWidth, int barViewHeight, String dateFromat, String reportTitle) {
		super(context);
		this.mContext = context;
		this.dateDiff = dateDiff;
		this.barViewWidth = barViewWidth;
		this.barViewHeight = barViewHeight;
		this.reportTitle = reportTitle;
		this.barChartItems = barChartItems;
		drawDateTextFormat = dateFromat;
		
		colorLow = context.getResources().getColor(R.color.mymood_low_color);
		colorModerate = context.getResources().getColor(R.color.mymood_moderate_color);
		colorHigh = context.getResources().getColor(R.color.mymood_high_color);
		mBgColor = Color.parseColor("#353535");
		
		barPaint = new Paint();
		dateTextPaint = new Paint();
		dateTextPaint.setColor(Color.WHITE);
		dateTextPaint.setTextSize(14f);
		dateTextPaint.setAntiAlias(true);
		rect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mBgColor);
		
		// All bars share a baseline 140 px above the bottom, which leaves room for the date labels
		// (baseline + 22) and the legend (height - 50).
		maxBarHeight = barViewHeight - 140;
		left = 40;// for appropriate margin
		maxSize = barChartItems.size();
		
		for (int index = 0; index < maxSize; index++) {
			right = left + dateDiff;
			// maxCount stays 1 when the bean's max is zero or less, so the division below never
			// divides by zero. length is the top margin that a full bar reaches.
			int maxCount = 1, length = 140, tmp;
			
			if (barChartItems.get(index).getMaxCount() > 0)
				maxCount = barChartItems.get(index).getMaxCount();
			
			// The bar top works out to maxBarHeight - count * (maxBarHeight - 140) / maxCount,
			// using integer division. With height 640 the baseline is 500; count 3 of 6 gives 360
			// - 180 + 140 = 320, so the bar is 180 px, half of the 360 px range.
			tmp = (maxBarHeight - length) - ((barChartItems.get(index).getCount() * (maxBarHeight - length)) / maxCount);
			tmp += length;
			// A count of zero yields an empty rect at the baseline; a top computed below the
			// baseline is pulled back to it.
			if (tmp >= maxBarHeight)
				tmp = maxBarHeight;
			
			rect.set(left, tmp, right, maxBarHeight);
			
			// Mood levels are matched, ignoring case, against the localized strings. If none
			// match, barPaint keeps the previous bar's color, or Paint's default black for the
			// first bar.
			if (barChartItems.get(index).getMoodLevel().equalsIgnoreCase(mContext.getString(R.string.mymood_low)))
				barPaint.setColor(colorLow);
			else if (barChartItems.get(index).getMoodLevel().equalsIgnoreCase(mContext.getString(R.string.mymood_moderate)))
				barPaint.setColor(colorModerate);
			else if (barChartItems.get(index).getMoodLevel().equalsIgnoreCase(mContext.getString(R.string.mymood_high)))
				barPaint.setColor(colorHigh);

			canvas.drawRect(rect, barPaint);
			String textToDraw = DateConversion.getFormattedDateAsString(barChartItems.get(index).getDate(), drawDateTextFormat);
			// Text width is estimated as length * textSize / 2, and half of that is subtracted
			// from the bar's midpoint. For example, 10 characters at size 14 shift the label 35 px
			// left.
			canvas.drawText(textToDraw, ((left + right)/2.0f) - ((textToDraw.length() * dateTextPaint.getTextSize()) / 4.0f) - 1.0f, maxBarHeight + 22, dateTextPaint);
			// With dateDiff 20, the first bar spans x 40–60 and the next spans 80–100.
			left = right + dateDiff;
		}
		
		drawReportTitleText(canvas);
		drawPainLevels(canvas);
	}
	
	/**
	 * LOADS REPORT TITLE
	 * @param canvas
	 */
	private void drawReportTitleText(Canvas canvas) {
		final Paint paint = new Paint();
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(26f);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		
		canvas.drawText(reportTitle, 35, 50, paint);
	}
	
	/**
	 * SHOWS HOW MUCH INTENSITY IN CATEGORIES ACCORDING TO RESPECTIVE COLORS
	 * @param canvas
	 */
	private void drawPainLevels(Canvas canvas) {
		final Paint paint = new Paint();
		
		paint.setTextSize(21f);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextScaleX(1.2f);
		
		// Legend x positions are width/2 - 250, then +175 (subtracting -175), then +225; for a
		// width of 720 that gives 110, 285 and 510.
		int tmp = barViewWidth / 2, borderTop = barViewHeight - 50;
		
		tmp -= 250;
		paint.setColor(colorLow);
		canvas.drawText(mContext.getString(R.string.mymood_low), tmp, borderTop, paint);

		tmp -= -175;
		paint.setColor(colorModerate);
		canvas.drawText(mContext.getString(R.string.mymood_moderate), tmp, borderTop, paint);

		tmp += 225;
		paint.setColor(colorHigh);
		canvas.drawText(mContext.getString(R.string.mymood_high), tmp, borderTop, paint);
	}
}
