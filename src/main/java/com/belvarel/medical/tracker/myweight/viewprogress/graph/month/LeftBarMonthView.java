/*
 * Draws the weight axis and the horizontal grid behind the monthly plot: eight labelled major
 * lines spread evenly over the height, each followed by four fainter minor lines. Labels come from
 * mapping each line's pixel position back to a weight. The range used is the same padded one that
 * GraphMonthView builds, so the two views agree while both are fed the same min/max list and
 * preferences.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.tracker.myweight.utils.WeightUtils;

import java.util.ArrayList;

public class LeftBarMonthView extends View
{
	private Context context;
	private float graphHeight,graphWidth,goalWeightValue;
	private float ywMin,ywMax,yvMin,yvMax,ywDiff;
	private WeightPreferences settingsPreference;
	private WeightCalculator weightCalculator;

	private Paint greyPaint,whitePaint,normalText;
	/**
	 * Starts at 8 and is reduced to 7 in the constructor, where it counts the gaps; the draw loop,
	 * running 0 to 7 inclusive, then draws 8 major lines.
	 */
	private int numberOfColumns=8;

	public LeftBarMonthView(Context context, ArrayList<Integer> weightMinMaxList)
	{
		super(context);
		this.context=context;

		normalText=new Paint();
		normalText.setTextSize(Constants.convertPXToDIP(10, context));
		normalText.setTextAlign(Paint.Align.CENTER);
		normalText.setFakeBoldText(true);
		normalText.setAntiAlias(true);
		normalText.setColor(Color.WHITE);

		greyPaint=new Paint();
		greyPaint.setColor(Color.parseColor("#3C3C3C"));
		greyPaint.setStrokeWidth(1);

		whitePaint=new Paint();
		whitePaint.setColor(Color.parseColor("#2A2A2A"));
		whitePaint.setStrokeWidth(1);

		settingsPreference=new WeightPreferences(context);
		weightCalculator=new WeightCalculator(context);
		
		setWeightMinMaxList(weightMinMaxList);

		numberOfColumns=numberOfColumns-1;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		graphHeight=getHeight();	
		graphWidth=getWidth();

		ywMin=0;
		ywMax=graphHeight;
		// Pixel spacing between major lines; for example, a height of 280 gives 40 px.
		ywDiff=ywMax/numberOfColumns;

		for(int i=0;i<=numberOfColumns;i++)
		{
			float ywPos=i*ywDiff;
			// The label for the line i steps from the top is computed from its distance counted
			// from the bottom. The top line therefore shows yvMax and the bottom line yvMin,
			// truncated to int by the cast.
			float arrayIndex=numberOfColumns-i;
			int yvPos=(int)getYPosition(ywDiff*arrayIndex,yvMax,yvMin,ywMax,ywMin);
			int xPos=Constants.convertPXToDIP(40, context);

			canvas.drawLine(xPos, ywPos,graphWidth, ywPos, greyPaint);	
			canvas.drawText(Integer.toString(yvPos),18,ywPos+3,normalText);

			// Equals ywDiff/5, splitting each gap into five; the minor lines after the last major
			// line fall below the view height.
			float yDiff=(((i+1)*ywDiff)-(i*ywDiff))/5;

			canvas.drawLine(xPos, ywPos+yDiff,graphWidth, ywPos+yDiff, whitePaint);
			canvas.drawLine(xPos, ywPos+(2*yDiff),graphWidth, ywPos+(2*yDiff), whitePaint);
			canvas.drawLine(xPos, ywPos+(3*yDiff),graphWidth, ywPos+(3*yDiff), whitePaint);
			canvas.drawLine(xPos, ywPos+(4*yDiff),graphWidth, ywPos+(4*yDiff), whitePaint);
		}		
	}

	// maps a pixel position back to a weight value
	private float getYPosition(float ywPos, float yvMax,float yvMin,float ywMax,float ywMin)
	{
		// Inverse of GraphMonthView.getYPosition, without the flip or the 3 px shift. For example,
		// with range 130 to 190 over 280 px, 120 px gives 130 + 120*60/280 ≈ 155.7.
		float sy=(yvMax-yvMin)/(ywMax-ywMin);  
		float vy=(ywPos - ywMin) * sy + yvMin;
		return vy;  
	}

	/**
	 * Same range rule as GraphMonthView.loadList, but here the goal is read and converted on every
	 * call, so a changed preference shows on the next month switch. The caller must invalidate
	 * afterwards.
	 */
	public void setWeightMinMaxList(ArrayList<Integer> weightMinMaxList) 
	{
		goalWeightValue=settingsPreference.getGoalWeight();
		yvMin = (float) ((WeightUtils.getMinOfArrays(weightMinMaxList))-10);
		yvMax = (float) ((WeightUtils.getMaxOfArrays(weightMinMaxList))+10);

		if(settingsPreference.getUnits().equalsIgnoreCase("SI"))
		{
			goalWeightValue=weightCalculator.convertlbsTokgs(goalWeightValue);
			yvMin=weightCalculator.convertlbsTokgs(yvMin);
			yvMax=weightCalculator.convertlbsTokgs(yvMax);
		}

		if(goalWeightValue < yvMin)
		{
			yvMin= goalWeightValue - 10;		
		}
		else if(goalWeightValue > yvMax)
		{
			yvMax= goalWeightValue + 10;		
		}
		else
		{
			yvMin=yvMin-10;
			yvMax=yvMax+10;
		}
	}
}
