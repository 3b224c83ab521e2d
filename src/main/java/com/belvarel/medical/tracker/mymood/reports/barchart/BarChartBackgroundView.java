package com.belvarel.medical.tracker.mymood.reports.barchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;

/**
 * This class implements the background for the BarChart. It draws horizontal
 * lines across the full width, with four thinner lines between each pair of
 * main lines.
 */
class BarChartBackgroundView extends View {
	private Paint greyPaint, whitePaint;
	private float ywDiff;// Space between two horizontal lines
	private float graphWidth, graphHeight;
	private Context context;
	private float ywMax;
	private int numberOfColumns = 8;

	BarChartBackgroundView(Context context) {
		super(context);
		this.context=context;
		// initialize pens
		this.greyPaint = new Paint();
		greyPaint.setColor(Color.parseColor("#3C3C3C"));
		greyPaint.setStrokeWidth(1);

		this.whitePaint = new Paint();		
		whitePaint.setColor(Color.parseColor("#2A2A2A"));
		whitePaint.setStrokeWidth(1);
		
		// Eight becomes 7 gaps, so onDraw draws 8 main lines, the first at the top edge and the
		// last at the full height.
		numberOfColumns--;
		
	}

	public void onDraw(Canvas canvas) {
		// read current width and height
		graphHeight = getHeight();
		graphWidth = getWidth();
		ywMax = (float) (graphHeight );
		// Example: a height of 700 gives 100 between main lines and 20 between the thin lines.
		ywDiff = ((ywMax) / (float)(numberOfColumns));

		for (int i = 0; i <= numberOfColumns; i++) {
			//Draw the main grey line
			float ywPos = (float) (i * ywDiff);
			int xPos = Mood_Constants.convertPXToDIP(0,context);
			canvas.drawLine(xPos, ywPos,graphWidth,ywPos, greyPaint);	
			//Draw the four thinner lines between two main lines.
			float yDiff =(float) ((float) (((float)(i+1) * ywDiff) - ((float)(i* ywDiff))) / 5);	
			canvas.drawLine(xPos, ywPos + yDiff,  graphWidth, ywPos + yDiff,whitePaint);
			canvas.drawLine(xPos, ywPos + (2 * yDiff), graphWidth, ywPos + (2 * yDiff),whitePaint);
			canvas.drawLine(xPos, ywPos + (3 * yDiff), graphWidth, ywPos + (3 * yDiff),whitePaint);
			canvas.drawLine(xPos, ywPos + (4 * yDiff), graphWidth, ywPos + (4 * yDiff),whitePaint);
		}

	}
}
