/*
 * Draws the horizontal grid behind the bar chart, recomputed from the view size on every draw:
 * each equal band of the height gets a major line at its top and four fainter lines at its fifths,
 * all spanning the full width.
 */
package com.belvarel.medical.tracker.mymigraines.reports.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;

/**
 * Displays the background for the bar chart.
 */
class BarChartBackgroundView extends View {

	private float graphHeight;
	private float graphWidth;

	private int numberOfColumns=8;
	private float ywMax;
	private float ywDiff;

	private Context context;

	private Paint greyPaint;
	private Paint whitePaint;

	BarChartBackgroundView(Context context) {
		super(context);

		this.context = context;
		greyPaint = new Paint();
		greyPaint.setColor(Color.parseColor("#3C3C3C"));
		greyPaint.setStrokeWidth(1);

		whitePaint = new Paint();
		whitePaint.setColor(Color.parseColor("#2A2A2A"));
		whitePaint.setStrokeWidth(1);

		// Leaves 7 bands, so the loop in onDraw draws 8 major lines, the last on the bottom edge.
		numberOfColumns--;

	}

	@Override
	public void onDraw(Canvas canvas) {

		graphHeight = getHeight();
		graphWidth = getWidth();

		ywMax=graphHeight;
		ywDiff = (float)ywMax /numberOfColumns;

		for(int i=0;i<=numberOfColumns;i++)
		{
			float ywPos = i* ywDiff;
			int xPos = Migraine_Constants.convertPXToDIP(0, context);

			canvas.drawLine(xPos, ywPos, graphWidth, ywPos, greyPaint);

			float yDiff = (((i+1) * ywDiff) - (i* ywDiff))/5f;

			canvas.drawLine(xPos, ywPos + yDiff, graphWidth, ywPos+ yDiff, whitePaint);
			canvas.drawLine(xPos, ywPos + 2*yDiff, graphWidth, ywPos + 2*yDiff, whitePaint);
			canvas.drawLine(xPos, ywPos + 3*yDiff, graphWidth, ywPos +3* yDiff, whitePaint);
			canvas.drawLine(xPos, ywPos + 4*yDiff, graphWidth, ywPos +4*yDiff, whitePaint);
		}

	}

}
