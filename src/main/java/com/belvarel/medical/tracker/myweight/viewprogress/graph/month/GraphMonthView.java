/*
 * Plots one month's weight readings as dots joined by line segments. The x axis runs over the days
 * of the month and the y axis over a padded weight range. A goal-weight bitmap is drawn at the
 * goal's height. Readings and the goal pass through convertlbsTokgs when the unit preference is
 * "SI". The value range is recomputed on every draw from the min/max list, so the setters only
 * need to replace the lists or the date and then invalidate.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.tracker.myweight.utils.WeightUtils;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphMonthView extends View
{
	private  float CIRCLE_RADIUS=2.5f;
	private Context context;
	private Paint bluePaint;
	private float graphHeight,graphWidth;
	private ArrayList<TrackerBean> trackerBeanList;
	private ArrayList<Integer> weightMinMaxList;
	private float ywMin,ywMax,xwMax,xwMin;
	private float xvMin,yvMin,xvMax,yvMax;

	private Calendar date;
	private int MAX_DATE;
	private Paint bitmappaint;
	private Bitmap photoBitmap;
	/**
	 * Goal weight in display units, read once in setupDefaults; later preference changes only
	 * apply to a new instance.
	 */
	private float goalWeightValue;
	private WeightPreferences settingsPreference;
	private WeightCalculator weightCalculator;

	public GraphMonthView(Context context, Calendar date, ArrayList<Integer> pressureMinMaxList, ArrayList<TrackerBean> trackerBeanList)
	{
		super(context);
		this.context=context;
		this.weightMinMaxList=pressureMinMaxList;
		this.trackerBeanList=trackerBeanList;
		this.date=date;
		init();
		setupDefaults();
		Log.d("GraphMonthView", "CholesterolTrackerBean List Size : "+trackerBeanList.size());
	}

	private void init()
	{	
		bluePaint=new Paint();

		settingsPreference=new WeightPreferences(context);
		weightCalculator=new WeightCalculator(context);
	}	

	private void setupDefaults() 
	{
		bluePaint.setColor(Color.parseColor("#7DD1E6"));
		bluePaint.setStyle(Paint.Style.FILL);
		bluePaint.setAntiAlias(true);
		bluePaint.setStrokeWidth(1.5f);

		photoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weight_goal);
		bitmappaint=new Paint();
		bitmappaint.setAntiAlias(true);

		goalWeightValue=settingsPreference.getGoalWeight();
		if(settingsPreference.getUnits().equalsIgnoreCase("SI"))
		{
			goalWeightValue=weightCalculator.convertlbsTokgs(goalWeightValue);
		}
	}

	public Calendar getDate()
	{
		return date;
	}

	public void setDate(Calendar date) 
	{
		this.date = date;
		MAX_DATE = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		xvMax = (float)MAX_DATE;
	}

	/**
	 * Derives the axis ranges. x spans 0 to the month's day count. y spans min-10 to max+10,
	 * converted to display units, and then either stretches to include the goal with a margin of
	 * 10, or, if the goal already lies inside, pads both ends by another 10. For example, min 150
	 * and max 170 with goal 160 gives 140 to 180, then 130 to 190.
	 */
	private void loadList()
	{		
		MAX_DATE=date.getActualMaximum(Calendar.DAY_OF_MONTH);
		xvMin=0;
		xvMax=MAX_DATE;
		yvMin = (float) ((WeightUtils.getMinOfArrays(weightMinMaxList))-10);
		yvMax = (float) ((WeightUtils.getMaxOfArrays(weightMinMaxList))+10);

		if(settingsPreference.getUnits().equalsIgnoreCase("SI"))
		{
			yvMin=weightCalculator.convertlbsTokgs(yvMin);
			yvMax=weightCalculator.convertlbsTokgs(yvMax);
		}

		// widen the value range so the goal weight marker stays visible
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

	@Override
	public void onDraw(Canvas canvas)
	{
		loadList();	
		graphHeight = getHeight();
		graphWidth = getWidth();

		ywMin = 0; 
		ywMax = graphHeight;   

		xwMin = 0; 
		xwMax = graphWidth;

		// Each reading draws its own dot; if a next reading exists, it also draws that dot and a
		// segment to it. The list arrives sorted by date from GraphView's query, so segments run
		// left to right.
		for(int i=0;i<trackerBeanList.size();i++)
		{
			float weightX1=trackerBeanList.get(i).getWeight();
			if(settingsPreference.getUnits().equalsIgnoreCase("SI"))
			{
				weightX1=weightCalculator.convertlbsTokgs(weightX1);
			}
			// The x value is the day of the month, so day 0 would sit at the left edge and day 1
			// sits one day-width in.
			int dateY1=Integer.parseInt(DateConversion.convertCalendarToString(trackerBeanList.get(i).getDate(),"d"));
			float xPos1=getXPosition(dateY1,xvMax,xvMin,xwMax,xwMin);
			canvas.drawCircle(xPos1, getYPosition(weightX1,yvMax,yvMin,ywMax,ywMin), CIRCLE_RADIUS, bluePaint);

			if((trackerBeanList.size()-1)>=(i+1))
			{
				float weightX2=trackerBeanList.get(i+1).getWeight();
				if(settingsPreference.getUnits().equalsIgnoreCase("SI"))
				{
					weightX2=weightCalculator.convertlbsTokgs(weightX2);
				}
				int dateY2=Integer.parseInt(DateConversion.convertCalendarToString(trackerBeanList.get(i+1).getDate(),"d"));
				float xPos2=getXPosition(dateY2,xvMax,xvMin,xwMax,xwMin);
				canvas.drawCircle(xPos2, getYPosition(weightX2,yvMax,yvMin,ywMax,ywMin), CIRCLE_RADIUS, bluePaint);
				canvas.drawLine(xPos1, getYPosition(weightX1,yvMax,yvMin,ywMax,ywMin), xPos2, getYPosition(weightX2,yvMax,yvMin,ywMax,ywMin), bluePaint);	
			}
		}

		// A goal of zero or less draws no marker. The bitmap's top-left corner is placed at x -1
		// and at the goal's y position.
		if(goalWeightValue > 0)
		{
			canvas.drawBitmap(photoBitmap, -1, getYPosition(goalWeightValue,yvMax,yvMin,ywMax,ywMin), bitmappaint);
		}		
	}

	/**
	 * Linear map from weight to pixels, with y flipped so heavier weights sit higher, then shifted
	 * 3 px up. For example, with height 200, range 130 to 190 and weight 160: 30 * 200/60 = 100,
	 * 200 - 100 = 100, so it returns 97.
	 */
	private float getYPosition(float yvPos, float yvMax,float yvMin,float ywMax,float ywMin)
	{
		float sy=(ywMax-ywMin)/(yvMax-yvMin);  
		float vy=ywMax-((yvPos - yvMin) * sy + ywMin);
		return vy-(3);  
	}

	/**
	 * Uses the same formula and 7 px shift as DateBarMonthView.getXPosition.
	 */
	private float getXPosition(float xvPos, float xvMax,float xvMin,float xwMax,float xwMin)
	{
		float sy=(xwMax-xwMin)/(xvMax-xvMin);  
		float vx=(xvPos - xvMin) * sy + xwMin;
		return vx-(7);  
	}

	public void setTrackerBeanList(ArrayList<TrackerBean> trackerBeanList) 
	{
		this.trackerBeanList = trackerBeanList;
	}

	public void setWeightMinMaxList(ArrayList<Integer> pressureMinMaxList) 
	{
		this.weightMinMaxList = pressureMinMaxList;
	}
}
