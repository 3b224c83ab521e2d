/*
 * Draws the left-hand value scale and horizontal grid for the monthly pressure graph. Its value
 * range comes from the same min/max list with the same 10-unit padding as GraphMonthView, so the
 * printed numbers match where readings are plotted. onDraw splits the height into equal bands,
 * prints a value at each major line and draws four darker minor lines inside each band.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;

import java.util.ArrayList;

public class LeftBarMonthView extends View {

	private float ywMin, yvMin, yvMax, ywMax;
	private float ywDiff;
	private Context context;
	private Paint normalText;
	private Paint whitePaint, greyPaint;
	private float graphHeight;
	private float graphWidth;
	/**
	 * Starts at 8 and is decremented once in the constructor, so onDraw draws 7 bands and 8 major
	 * lines, for i from 0 to 7.
	 */
	private int numberOfColumns = 8;

	public LeftBarMonthView(Context context,
			ArrayList<Integer> pressureMinMaxList) {
		super(context);
		this.context = context;
		normalText = new Paint();
		normalText.setTextSize(Constants.convertPXToDIP(10, context));
		normalText.setTextAlign(Align.CENTER);
		normalText.setFakeBoldText(true);
		normalText.setAntiAlias(true);
		normalText.setColor(Color.WHITE);
		greyPaint = new Paint();
		// greyPaint draws the major lines; whitePaint, despite its name, holds the darker colour
		// used for minor lines.
		greyPaint.setColor(Color.parseColor("#3C3C3C"));
		greyPaint.setStrokeWidth(1);
		whitePaint = new Paint();
		whitePaint.setColor(Color.parseColor("#2A2A2A"));
		whitePaint.setStrokeWidth(1);

		setPressureMinMaxList(pressureMinMaxList);
		numberOfColumns--;
	}

	/**
	 * Takes the value range of the graph now shown, padded by 10, so the labels stay in step
	 * with the plotted readings, also when the view is reused.
	 */
	public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
		yvMin = PressureUtils.getMinOfArrays(pressureMinMaxList) - 10;
		yvMax = PressureUtils.getMaxOfArrays(pressureMinMaxList) + 10;
	}

	@Override
	public void onDraw(Canvas canvas) {
		graphHeight = getHeight();
		graphWidth = getWidth();
		ywMin = 0;
		ywMax = graphHeight;
		// For example, a height of 700 with 7 bands gives bands of 100 pixels.
		ywDiff = ywMax / numberOfColumns;
		for (int i = 0; i <= numberOfColumns; i++) {
			float ywPos = i * ywDiff;
			// Row i is labelled with the value of the mirrored row, so the top line shows yvMax
			// and the bottom line yvMin. With yvMin 50, yvMax 190 and height 700, i = 0 gives 700
			// * 0.2 + 50 = 190 and i = 7 gives 50. The int cast drops any fraction.
			float inverseIndex = (numberOfColumns - i);
			int yvPos = (int) getYPosition((inverseIndex * ywDiff), yvMax,
					yvMin, ywMax, ywMin);
			// Grid lines start 40 dip from the left, which leaves the label column (text centred
			// at x 18) clear.
			int xPos = Constants.convertPXToDIP(40, context);
			canvas.drawLine(xPos, ywPos, graphWidth, ywPos, greyPaint);
			canvas.drawText(Integer.toString(yvPos), 18, ywPos + 3, normalText);
			// This reduces to ywDiff / 5, which spaces four minor lines evenly inside the band
			// below each major line.
			float yDiff = (((i + 1) * ywDiff - (i * ywDiff)) / 5);
			canvas.drawLine(xPos, ywPos + yDiff, graphWidth, ywPos + yDiff,
					whitePaint);
			canvas.drawLine(xPos, ywPos + (yDiff * 2), graphWidth, ywPos
					+ (yDiff * 2), whitePaint);
			canvas.drawLine(xPos, ywPos + (yDiff * 3), graphWidth, ywPos
					+ (yDiff * 3), whitePaint);
			canvas.drawLine(xPos, ywPos + (yDiff * 4), graphWidth, ywPos
					+ (yDiff * 4), whitePaint);
		}
	}

	/**
	 * Maps pixels to values, the reverse of GraphMonthView's mapping but without its flip; the
	 * caller flips through inverseIndex.
	 */
	private float getYPosition(float ywPos, float yvMax, float yvMin,
			float ywMax, float ywMin) {
		float sy = (yvMax - yvMin) / (ywMax - ywMin);
		float yvPos = yvMin + sy * (ywPos - ywMin);
		return yvPos;
	}

}
