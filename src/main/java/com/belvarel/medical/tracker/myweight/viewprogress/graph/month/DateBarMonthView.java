/*
 * Draws the row of day numbers under the monthly plot. Odd days 1, 3, 5 and so on are spaced
 * across the view width in proportion to the month's day count. For the current month, days up to
 * today are white and later days grey; for any other month all labels are white. setDate updates
 * the month, its length and whether it is the current month, ready for the next draw.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

public class DateBarMonthView extends View
{
	private Context context;
	/**
	 * Today's day of month, captured once at construction; setDate does not refresh it.
	 */
	private int currentDate;

	private Paint whitePaint,greyPaint;
	private Typeface tf;
	private float xvMin,xvMax, xwMax,xwMin, graphWidth;
	private Calendar date;
	/**
	 * Zero when date falls in the current month, which turns on the greying of later days.
	 */
	private long monthDiff;
	private int MAX_DATE;

	public DateBarMonthView(Context context, Calendar date)
	{
		super(context);
		this.context=context;

		this.date=date;
		this.currentDate=Integer.parseInt(DateConversion.convertCalendarToString(Calendar.getInstance(),"d"));
		this.monthDiff=DateConversion.getMonthDifference(date, Calendar.getInstance());

		whitePaint=new Paint();
		whitePaint.setTextSize(Constants.convertPXToDIP(10, context));
		whitePaint.setTextAlign(Paint.Align.CENTER);
		whitePaint.setFakeBoldText(true);
		whitePaint.setAntiAlias(true);
		whitePaint.setColor(Color.WHITE);

		greyPaint=new Paint();
		greyPaint.setTextSize(Constants.convertPXToDIP(10, context));
		greyPaint.setTextAlign(Paint.Align.CENTER);
		greyPaint.setFakeBoldText(true);
		greyPaint.setAntiAlias(true);
		greyPaint.setColor(Color.GRAY);

		MAX_DATE=date.getActualMaximum(Calendar.DAY_OF_MONTH);
		monthDiff=DateConversion.getMonthDifference(date, Calendar.getInstance());
		xvMin=0;
		xvMax=MAX_DATE;
	}

	@Override
	public void onDraw(Canvas canvas)
	{		
		graphWidth = getWidth();	
		xwMin = 0; 
		xwMax = graphWidth;

		// i counts up to the pixel width, not the day count, so values above MAX_DATE map past
		// xwMax. Each odd i is both the label text and its position on the day scale.
		for(int i=1; i<=graphWidth;i++)
		{
			int weeklyReadingXPosition;
			if(i%2!=0)	//odd number
			{
				weeklyReadingXPosition=i;
				if(monthDiff==0)
				{
					// days after today in the current month are greyed out
					if(currentDate>=weeklyReadingXPosition)
					{
						canvas.drawText(Integer.toString(weeklyReadingXPosition),getXPosition(weeklyReadingXPosition,xvMax,xvMin,xwMax,xwMin), Constants.convertPXToDIP(18, context),whitePaint);	
					}
					else
					{
						canvas.drawText(Integer.toString(weeklyReadingXPosition),getXPosition(weeklyReadingXPosition,xvMax,xvMin,xwMax,xwMin), Constants.convertPXToDIP(18, context),greyPaint);
					}	
				}
				else
				{
					canvas.drawText(Integer.toString(weeklyReadingXPosition),getXPosition(weeklyReadingXPosition,xvMax,xvMin,xwMax,xwMin), Constants.convertPXToDIP(18, context),whitePaint);
				}
			}

		}	
	}

	/**
	 * Linear map from a day value to pixels, then shifted 7 px left. For example, with a width of
	 * 310 px and 31 days the scale is 10 px per day, so day 5 maps to 50 and returns 43.
	 */
	private float getXPosition(float xvPos, float xvMax,float xvMin,float xwMax,float xwMin)
	{
		float sy=(xwMax-xwMin)/(xvMax-xvMin);  
		float vx=(xvPos - xvMin) * sy + xwMin;
		return vx-(7);  
	}

	public Calendar getDate()
	{
		return date;
	}

	public void setDate(Calendar date) 
	{
		this.date = date;
		this.monthDiff=DateConversion.getMonthDifference(date, Calendar.getInstance());
		MAX_DATE=date.getActualMaximum(Calendar.DAY_OF_MONTH);
		xvMax=MAX_DATE;
	}
}
