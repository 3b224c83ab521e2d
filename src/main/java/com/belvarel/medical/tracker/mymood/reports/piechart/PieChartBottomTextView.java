/*
 * Draws the pie chart legend as two columns of colored labels, each followed by its white
 * percentage. The report screen draws it once into a bitmap and does not show it as a live view.
 * Items are placed in list order, and the left and right flags send each item to the other column
 * from the one before it. A label with any line over 15 characters, or with more than one line,
 * fills its row alone and starts a new row. The row's first baseline (y) and the next free
 * baseline in each column carry over from one item to the next.
 */
package com.belvarel.medical.tracker.mymood.reports.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;
import com.belvarel.medical.tracker.mymood.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

class PieChartBottomTextView extends View {

	private ArrayList<PieChartItemBean> pieChartItems;
	
	/**
	 * Label lines for the current item, as returned by MoodUtils.splitStrings with a limit of 30;
	 * it is replaced for each item.
	 */
	private ArrayList<String> splittedStrigs;
	
	private Context mContext;
	
	private Paint txtPaint;
	private Paint perPaint;
	
	private int mBgColor;
	
	/**
	 * left true means the last item went to the left column, so the next one goes right; right
	 * true means the next item starts a new row on the left.
	 */
	private boolean left=false,right=false;
	
	/**
	 * Baseline just below the last line drawn in the left and in the right column; the next row
	 * starts below the lower of the two.
	 */
	private float tmpLeftY,tmpRightY;
	private float first_x,second_x,y;
	
	/**
	 * Denominator for every percentage; the activity passes the sum of all item counts, so the
	 * shares add up to 100.
	 */
	private int MAX_COUNT;
	
	/**
	 * Full legend width; the right column starts just past half of it.
	 */
	private int viewWidth;
	
	private DecimalFormat decimalFormat;
	
	PieChartBottomTextView(Context context,ArrayList<PieChartItemBean> items,int vW,int maxC){
		super(context);
		this.pieChartItems=items;
		this.mContext=context;
		this.MAX_COUNT=maxC;
		this.viewWidth=vW;
		
		mBgColor=Color.parseColor("#00000000");
		
		this.txtPaint=new Paint();
		txtPaint.setTextSize(Mood_Constants.convertPXToDIP(14,mContext));
		txtPaint.setFakeBoldText(true);
		txtPaint.setAntiAlias(true);
		
		this.perPaint=new Paint();
		perPaint.setColor(Color.WHITE);
		perPaint.setAntiAlias(true);
		perPaint.setTextSize(Mood_Constants.convertPXToDIP(15,mContext));
		perPaint.setFakeBoldText(true);
		
		
		// One decimal at most, for example 37.5, and no trailing zero, so 50 shows as 50.
		decimalFormat= new DecimalFormat("##.#");
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		canvas.drawColor(mBgColor);
		
		this.first_x=Mood_Constants.convertPXToDIP(15,mContext);
		this.second_x=viewWidth/2+7;
		this.y=Mood_Constants.convertPXToDIP(25,mContext);
		
		for(PieChartItemBean been:pieChartItems){
			
			// A count of 3 out of a total of 8 gives per = 0.375, which is drawn as " 37.5%".
			float per=(float)been.getCount()/MAX_COUNT;
			txtPaint.setColor(Color.parseColor(been.getColor()));
			
			splittedStrigs=MoodUtils.splitStrings(MigraineUtils.toTitleCase(been.getLable().toLowerCase()),30);
			
			if(left==false){
				left=true;
				right=false;
				tmpLeftY=y;
				for(String string:splittedStrigs){
					canvas.drawText(string,first_x,tmpLeftY,txtPaint);
					// Each label line moves the baseline down by 18 units.
					tmpLeftY+=(float)Mood_Constants.convertPXToDIP(18,mContext);
					// long or multi-line labels take the whole row
					if(string.length()>15 || splittedStrigs.size()>1){
						left=false;
						right=true;
						y=tmpLeftY+Mood_Constants.convertPXToDIP(10,mContext);
					}
				}
				// The percentage goes 2 units after the width of the last label line, on that
				// line's baseline, which is tmpLeftY minus the last 18-unit step.
				float x=first_x+txtPaint.measureText(splittedStrigs.get(splittedStrigs.size()-1))
				+Mood_Constants.convertPXToDIP(2,mContext);
				canvas.drawText(" "+decimalFormat.format(100*per)+"%",x, (tmpLeftY-Mood_Constants.convertPXToDIP(18,mContext)),perPaint);
			}
			else if(right==false){
				left=false;
				right=true;
				float x=second_x;
				
				// A right-hand item whose raw label is over 15 characters moves back to the left
				// edge, below the left item, so it cannot run past the view's right side.
				if(been.getLable().length()>15){
					x=first_x;
					y=tmpLeftY+Mood_Constants.convertPXToDIP(10,mContext);
				}
				
				tmpRightY=y;
				for(String string:splittedStrigs){
					canvas.drawText(string,x,tmpRightY,txtPaint);
					tmpRightY+=(float)Mood_Constants.convertPXToDIP(18,mContext);
				}
				
				x+=txtPaint.measureText(splittedStrigs.get(splittedStrigs.size()-1))
				+Mood_Constants.convertPXToDIP(2,mContext);
				canvas.drawText(" "+decimalFormat.format(100*per)+"%",x, (tmpRightY-Mood_Constants.convertPXToDIP(18,mContext)),perPaint);
				
				// The next row starts 10 units below the taller of the two columns.
				y=tmpLeftY<tmpRightY?tmpRightY:tmpLeftY;
				
				y+=Mood_Constants.convertPXToDIP(10,mContext);
			}
		}
	
	}
}
