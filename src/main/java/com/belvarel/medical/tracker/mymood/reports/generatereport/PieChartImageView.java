/*
 * Renders a pie chart for the report image. Each PieChartItemBean becomes a wedge whose angle is
 * its count over the maxCount passed in, filled with the bean's color string. Each wedge is
 * outlined in the background color so neighboring wedges look separated. After the wedges come a
 * two-column legend with percentages and the title. Nothing is drawn until setPieChartSize
 * supplies the bounds; after the first full draw the state moves on, and later onDraw calls draw
 * nothing.
 */
package com.belvarel.medical.tracker.mymood.reports.generatereport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;
import com.belvarel.medical.tracker.mymood.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * This class represents for drawing pie chart to generate report image file
 */

class PieChartImageView extends View {
	private ArrayList<PieChartItemBean> pieDataBeens;
	private float mStart, mSweep;
	/**
	 * MAX_COUNT is the denominator for every wedge angle and percentage. Counts 3 and 1 with
	 * MAX_COUNT 4 give 270° and 90°, labelled 75% and 25%.
	 */
	private int MAX_COUNT, chartWidth, chartHeight, mBgColor;
	/**
	 * mState moves from WAIT to READY_TO_DRAW in setPieChartSize, then to IS_DRAW after drawing.
	 * The gaps inset the oval on the left, top and right only.
	 */
	private int mState, mGapTop = 100, mGapLeft = 75, mGapRight = 25;
	private static final int IS_DRAW = 2;

	final private int WAIT = 0, READY_TO_DRAW = 1;
	/**
	 * Canvas arcs start at the 3 o'clock position and sweep clockwise, so the first wedge begins
	 * 30° below that horizontal.
	 */
	final int START_INC = 30;

	/**
	 * These flags choose the legend column for the next label; being fields, they are not reset
	 * between drawLables calls.
	 */
	private boolean left = false, right = false;

	private Paint linePaint, backPaint, textPaint;
	private String reportTitle = "";

	/**
	 * CONSTRUCTOR
	 * @param context
	 * @param reporttype
	 * @param items
	 * @param maxCount
	 */
	public PieChartImageView(Context context, String reporttype, ArrayList<PieChartItemBean> items, int maxCount) {
		super(context);
		mState = WAIT;
		reportTitle = reporttype;
		this.pieDataBeens = items;
		this.MAX_COUNT = maxCount;
		
		this.mBgColor = Color.parseColor("#353535");
		
		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setStrokeWidth(0);

		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#353535"));
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(10);
		linePaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(15.1f);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 *
	 * @param width
	 * @param height
	 */
	public void setPieChartSize(int width, int height) {
		// Must run before the view draws, since onDraw skips everything while mState is WAIT.
		this.chartWidth = width;
		this.chartHeight = height;
		this.mState = READY_TO_DRAW;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mState == READY_TO_DRAW) {
			canvas.drawColor(mBgColor);
			
			// The bounds are not forced square, so unequal sizes give an ellipse.
			RectF mOval = new RectF(mGapLeft, mGapTop, chartWidth - mGapRight, chartHeight);
			mStart = START_INC;
			
			for (PieChartItemBean itemBeen : pieDataBeens) {
				backPaint.setColor(Color.parseColor(itemBeen.getColor()));
				float percent =  (float)(itemBeen.getCount()) / (float)(MAX_COUNT);
				mSweep = percent * 360;
				
				canvas.drawArc(mOval, mStart, mSweep, true, backPaint);
				// The second pass strokes each wedge's edges 10 px wide in the background color,
				// leaving visible gaps between slices.
				canvas.drawArc(mOval, mStart, mSweep, true, linePaint);
				
				mStart = mStart + mSweep;
			}
			mState = IS_DRAW;
			
			drawLables(canvas);
			drawLocationOfPainText(canvas);
		}
	}

	/**
	 * LOCATION OF PAIN AREA
	 * @param canvas
	 */
	private void drawLocationOfPainText(Canvas canvas) {
		final Paint paint = new Paint();
		
		paint.setColor(Color.WHITE);
		paint.setTextSize(26f);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		
		canvas.drawText(reportTitle, 35, 50, paint);
	}

	/**
	 * CREATING LABELS FOR ALL CATEGORIES
	 * @param canvas
	 */
	private void drawLables(Canvas canvas) {
		float tmpRightY = 0, tmpLeftY = 0;
		// Legend positions are fixed: x 25 for the left column, x 355 for the right column and y
		// 650 for the first row, regardless of chartHeight.
		float first_x = 25;
		float second_x = 355; // For right Side
		float y = 650;
		
		final Paint txtPaint = new Paint();
		txtPaint.setTextSize(22f);
		txtPaint.setFakeBoldText(true);
		txtPaint.setAntiAlias(true);
		
		Paint perPaint = new Paint();
		perPaint.setColor(Color.WHITE);
		perPaint.setAntiAlias(true);
		perPaint.setTextSize(24f);
		perPaint.setFakeBoldText(true);
		
		// "##.#" keeps at most one decimal: 75.0 prints as "75" and 33.333 as "33.3".
		DecimalFormat df = new DecimalFormat("##.#");
		
		for (PieChartItemBean been : pieDataBeens) {
			float x_axis = 0;
			float percent =  (float)(been.getCount()) / (float)(MAX_COUNT);
			
			txtPaint.setColor(Color.parseColor(been.getColor()));
			
			String content= been.getLable();
			content = MigraineUtils.toTitleCase(content.toLowerCase());

			// Each returned piece is drawn on its own line, 28 px below the previous one.
			ArrayList<String> splittedStrigs = MoodUtils.splitStrings(content,50);

			// LEFT SIDE
			if (!left) {
				left = true;
				right = false;
				
				x_axis = first_x;
				tmpLeftY = y;

				for (String string : splittedStrigs) {
					canvas.drawText(string, x_axis, tmpLeftY, txtPaint);
					tmpLeftY = tmpLeftY + 28;
					
					// A piece longer than 23 characters, or a label split into several pieces,
					// takes the whole row. The next label then restarts in the left column 20 px
					// below it.
					if (string.length() > 23 || splittedStrigs.size() > 1) {
						x_axis = first_x;
						left = false; //to right side
						
						y = tmpLeftY + 20;
						right = true;
					}
				}
				
				// The percentage sits 2 px past the measured end of the last piece, on that
				// piece's baseline (28 px above tmpLeftY).
				float tmpLpx = txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1)) + x_axis + 2;

				canvas.drawText(" " + df.format(percent * 100) + "%", tmpLpx, tmpLeftY - 28, perPaint);
			} 
			
			// RIGHT SIDE
			else if (!right) {
				left = false;
				right = true;
				
				x_axis = second_x;

				// A long label is moved under the left column text instead of being drawn beside
				// it.
				if (been.getLable().length() > 23) {
					x_axis = first_x;
					y = tmpLeftY + 20;
				}
				
				tmpRightY = y;
				for (String string : splittedStrigs) {
					canvas.drawText(string, x_axis, tmpRightY, txtPaint);
					tmpRightY = tmpRightY + 28;
				}
				
				float tmpRpx = txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1))+ x_axis + 2;

				canvas.drawText(" " + df.format(percent * 100) + "%", tmpRpx, tmpRightY - 28, perPaint);
				
				// The next row starts 20 px below whichever column ended lower.
				y = (tmpLeftY < tmpRightY) ? tmpRightY : tmpLeftY;
				y = y + 20;
			}
		}
	}
}
