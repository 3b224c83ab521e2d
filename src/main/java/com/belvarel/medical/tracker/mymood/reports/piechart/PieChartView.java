/*
 * Draws the pie chart as a square area centered in the view, with one filled wedge per item sized
 * by its share of the total. Each wedge is outlined by a thick stroke in the background color.
 * Wedges are drawn in list order, each starting where the previous one ended.
 */
package com.belvarel.medical.tracker.mymood.reports.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belvarel.medical.tracker.mymood.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;

import java.util.ArrayList;

class PieChartView extends View{
	
	private Paint backPaint,linePaint,textPaint;
	private int mBgColor,mGap;
	private ArrayList<PieChartItemBean> pieDataBeans;
	/**
	 * Angle of the first wedge, in degrees clockwise from three o'clock, as Canvas.drawArc
	 * measures angles.
	 */
	private final int START_INC = 30;
	
	private float mStart,mSweep;
	
	private int chartWidth,chartHeight;
	
	/**
	 * Sum of all item counts, passed in by the activity; it is zero only when the list is empty,
	 * so the division never runs then.
	 */
	private int MAX_COUNT;
	
	public PieChartView(Context context,ArrayList<PieChartItemBean> items,int maxC) {
		super(context);
		this.pieDataBeans=items;
		this.MAX_COUNT=maxC;
		mGap=Mood_Constants.convertPXToDIP(15,context);
		mBgColor=Color.parseColor("#353535");
		
		backPaint= new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.FILL);
		backPaint.setStrokeWidth(0.0f);
		
		linePaint = new Paint();
		// Same color as the background, so the wide stroke shows as gaps between the wedges.
		linePaint.setColor(Color.parseColor("#353535"));
		linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(Mood_Constants.convertPXToDIP(7.0f,context));
        linePaint.setStyle(Paint.Style.STROKE);
        
        textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(Mood_Constants.convertPXToDIP(12,context));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int mGapTop = mGap;
        int mGapBottom = mGap;
        int mGapLeft = mGap;
        int mGapRight = mGap;
        
		int width=this.getWidth();
		int height=this.getHeight();
		
		// center a square chart in the view
		if(width<=height){
        	int emptySpace = (height-width)/2;
        	mGapTop+=emptySpace;
        	mGapBottom+=emptySpace;
        }
        else if(height<=width){
        	int emptySpace = (width-height)/2;
        	mGapLeft+=emptySpace;
        	mGapRight+=emptySpace;
        }
		
		chartWidth=width;
		chartHeight=height;
		
		canvas.drawColor(mBgColor);
		
		final RectF mOval = new RectF( mGapLeft, mGapTop, (chartWidth - mGapRight),(chartHeight - mGapBottom));
		
		mStart = START_INC;
		for(PieChartItemBean itemBeen:pieDataBeans){
			 backPaint.setColor(Color.parseColor(itemBeen.getColor()));
			
			 // Counts of 2, 1 and 1 out of 4 sweep 180, 90 and 90 degrees, starting at 30, 210 and
			 // 300, and the last one ends back at 30.
			 float per=(float) itemBeen.getCount()/MAX_COUNT;
			 mSweep=(360f)*per;
			
			 // useCenter joins each arc to the center to make a wedge; the second call outlines
			 // the same wedge.
			 canvas.drawArc(mOval, mStart, mSweep, true, backPaint);
			 canvas.drawArc(mOval, mStart, mSweep, true, linePaint);
			 
			 mStart+=mSweep;
		}
	}  
}
