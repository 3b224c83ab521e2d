/*
 * Plots systolic, diastolic and pulse readings as yellow, green and blue dots, joined by lines, on
 * a day axis that scrolls sideways. As in the date bar, each day is a third of the view's width
 * and column zero is the first reading's day. The scroll view feeds in its offset, and onDraw
 * redraws nine day columns from it. datePositionList holds each reading's formatted day at the
 * same index as trackerBeanList, so indexOf finds a visible day's first reading and the following
 * indexes walk the rest of that day. Values are mapped vertically between the list's min minus 10
 * and max plus 10, and each reading's time of day shifts it within its column.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GraphDayView extends View {
	
	/**
	 * date is the day before the first reading and is the base onDraw advances from. tempStartDate
	 * is the first visible day and the origin for every x position.
	 */
	private Calendar date, tempStartDate, tempDate;
	private Paint yellowPaint, greenPaint, bluePaint, redPaint;
	private ArrayList<Integer> pressureMinMaxList;
	private long dateWidth;
	/**
	 * yv* hold the value range and yw* the pixel range for the vertical mapping; both are
	 * recomputed on each draw.
	 */
	private float graphHeight, yvMin, yvMax, ywMin, ywMax;
	private int scrollOffset = 0;
	private float CIRCLE_RADIUS = 2.5f;
	private ArrayList<TrackerBean> trackerBeanList;
	private SimpleDateFormat dateFormat, hourFormat, minuteFormat;
	/**
	 * Formatted day of each reading, at the same index as trackerBeanList; built once in
	 * setupDefaults.
	 */
	private ArrayList<String> datePositionList;
	/**
	 * These carry state between frames for the case where no reading is in view. isFirstTime marks
	 * that dots were drawn since the last gap. backupDateIndex is the reading a gap line starts
	 * from, and dateIndexCount says whether that line goes to the next (+1) or previous (-1)
	 * reading. backupScrollOffset is the previous offset, used to tell scroll direction.
	 */
	private boolean isFirstTime = false;
	private int backupScrollOffset, dateIndexCount = 1, backupDateIndex;

	public GraphDayView(Context context, ArrayList<Integer> pressureMinMaxList, ArrayList<TrackerBean> trackerBeanList) {
		super(context);
		this.pressureMinMaxList = pressureMinMaxList;
		this.trackerBeanList = trackerBeanList;
		init();
		setupDefaults();	
	}

	@Override
	public void onDraw(Canvas canvas) {
		loadList();
		int dateDistance = getWidth() / 3;
		graphHeight = getHeight();
		ywMin = 0; 
		ywMax = graphHeight;
		// Same column arithmetic as the date bar, so the dots line up under their labels.
		int startXDate = scrollOffset / dateDistance;
		final int startX = 0 - (scrollOffset % dateDistance);
		tempDate = (Calendar) this.date.clone();
		tempDate.set(Calendar.DATE, date.get(Calendar.DATE) + startXDate);
		tempStartDate = (Calendar) tempDate.clone();
		// The first visible day, one past tempDate, because the loop advances before each column.
		tempStartDate.add(Calendar.DATE, 1);
		String tempStartDateStr = dateFormat.format(tempStartDate.getTime());
		int dateIndex = 0;
		boolean isNoPointPlotted = true;
		
		for(int j = 0; j < 9; j++){		
			tempDate.add(Calendar.DATE, 1);
			String dateString = dateFormat.format(tempDate.getTime());			
			// indexOf returns the first reading on that day, or -1 when the day has none.
			dateIndex = datePositionList.indexOf(dateString);			
			if(dateIndex >= 0){
				String tempDateString = datePositionList.get(dateIndex);
				// Walks every reading of this day. It relies on a day's readings sitting at
				// consecutive indexes, which holds when the list is in date order.
				do{	
					isFirstTime = true;
					if(isNoPointPlotted){
						// While the first visible day with readings is being drawn, this keeps
						// being overwritten, so it ends on that day's last reading index.
						backupDateIndex = dateIndex;
					}
					int y1 = trackerBeanList.get(dateIndex).getSystolic();
					int y2 = trackerBeanList.get(dateIndex).getDiastolic();
					int y3 = trackerBeanList.get(dateIndex).getPulse();				
					long dateDiff = DateConversion.getDateDifference((Calendar)tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex).getDate().clone());				
					float timeDiff = getTimeDistance(dateIndex, dateDistance);
					// Example: startX -50, dateDiff 1, 300 px per day and an 18:30 reading give
					// -50 + 300 + 231.25 = 481.25.
					float circleX = startX + (dateDistance * (dateDiff)) + timeDiff;
				
					canvas.drawCircle(circleX , getYPosition(y1, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, yellowPaint);
					canvas.drawCircle(circleX , getYPosition(y2, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, greenPaint);
					canvas.drawCircle(circleX , getYPosition(y3, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, bluePaint);
					
					// Only for the first visible day with readings: each reading is joined to the
					// one before it, which may lie left of the view, so the curve enters from the
					// edge.
					if(isNoPointPlotted){							
						if(dateIndex - 1 >= 0){
							int y4 = trackerBeanList.get(dateIndex - 1).getSystolic();
							int y5 = trackerBeanList.get(dateIndex - 1).getDiastolic();
							int y6 = trackerBeanList.get(dateIndex - 1).getPulse();
							String lineToDateString = datePositionList.get(dateIndex - 1);										
							// A neighbour on the first visible day is placed at day offset zero
							// without calling the helper.
							if(lineToDateString.equals(tempStartDateStr)){
								dateDiff = 0;
							} else {
								dateDiff = DateConversion.getDateDifference((Calendar)tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex - 1).getDate().clone());
							}					
							timeDiff = getTimeDistance(dateIndex - 1, dateDistance);
							float txPos = startX + (dateDistance * (dateDiff)) + timeDiff;
							canvas.drawLine(circleX, getYPosition(y1, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y4, yvMax, yvMin, ywMax, ywMin), yellowPaint);
							canvas.drawLine(circleX, getYPosition(y2, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y5, yvMax, yvMin, ywMax, ywMin), greenPaint);
							canvas.drawLine(circleX, getYPosition(y3, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y6, yvMax, yvMin, ywMax, ywMin), bluePaint);
						}
					}
					
					// Joins to the next reading whenever one exists, even one beyond the drawn
					// columns, so the line runs off toward the right.
					if(trackerBeanList.size() - 1 >= dateIndex + 1){
						int y4 = trackerBeanList.get(dateIndex + 1).getSystolic();
						int y5 = trackerBeanList.get(dateIndex + 1).getDiastolic();
						int y6 = trackerBeanList.get(dateIndex + 1).getPulse();
						String lineToDateString = datePositionList.get(dateIndex + 1);	
						if(lineToDateString.equals(tempStartDateStr)){
							dateDiff = 0;
						} else {
							dateDiff = DateConversion.getDateDifference((Calendar)tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex + 1).getDate().clone());
						}
						timeDiff = getTimeDistance(dateIndex + 1, dateDistance);
						float txPos = startX + (dateDistance * (dateDiff)) + timeDiff;
						canvas.drawLine(circleX, getYPosition(y1, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y4, yvMax, yvMin, ywMax, ywMin), yellowPaint);
						canvas.drawLine(circleX, getYPosition(y2, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y5, yvMax, yvMin, ywMax, ywMin), greenPaint);
						canvas.drawLine(circleX, getYPosition(y3, yvMax, yvMin, ywMax, ywMin), txPos, getYPosition(y6, yvMax, yvMin, ywMax, ywMin), bluePaint);
					}
					// Moves to the next reading. The day label is refreshed only while in range,
					// and the loop ends when the list runs out or the day changes.
					dateIndex++;
					if(trackerBeanList.size() - 1 >= dateIndex){
						tempDateString = datePositionList.get(dateIndex);
					}
				}while(dateIndex < trackerBeanList.size() && tempDateString.equals(dateString));
				// After the first visible day, no back-lines are drawn and backupDateIndex stops
				// moving.
				isNoPointPlotted = false;
			}
		}
		
		// Nothing fell in the nine columns, so only the one segment crossing the gap is drawn,
		// starting from the reading remembered in backupDateIndex.
		if(isNoPointPlotted){
			if(trackerBeanList.size() > 0){
				long dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(backupDateIndex).getDate().clone());
				// Goes on only when that reading lies before the first visible day or nine or more
				// days after it. When no day matched, the last indexOf leaves dateIndex at -1.
				if((dateDiff >= 9 || dateDiff <= -1) && dateIndex == -1){
					// On the first empty frame after dots were drawn, scroll direction picks the
					// partner reading. A larger offset than last frame joins to the next reading.
					// A smaller one first moves back to the saved day's first reading, then joins
					// to the previous one. An unchanged offset keeps the last choice.
					if(isFirstTime){
						isFirstTime = false;
						if(backupScrollOffset < scrollOffset){
							dateIndexCount = 1;
						} else if(backupScrollOffset > scrollOffset){
							String tempDateString = datePositionList.get(backupDateIndex);
							backupDateIndex = datePositionList.indexOf(tempDateString);
							dateIndexCount = -1;
						} 
					}
					// Stops the partner index from going below zero; at index 0 the line goes
					// forward instead.
					if(backupDateIndex + dateIndexCount < 0){
						if(backupDateIndex == 0){
							dateIndexCount = 1;
						} else if(backupDateIndex > 0){
							dateIndexCount = 0;
						}
					}
									
					int y1 = trackerBeanList.get(backupDateIndex).getSystolic();
					int y2 = trackerBeanList.get(backupDateIndex).getDiastolic();
					int y3 = trackerBeanList.get(backupDateIndex).getPulse();	
					float timeDiff = getTimeDistance(backupDateIndex, dateDistance);
					float txPos = startX + (dateDistance * dateDiff) + timeDiff;
					
					// No line is drawn when no reading exists at the partner index.
					if(trackerBeanList.size() - 1 >= backupDateIndex + dateIndexCount){
						int y4 = trackerBeanList.get(backupDateIndex + dateIndexCount).getSystolic();
						int y5 = trackerBeanList.get(backupDateIndex + dateIndexCount).getDiastolic();
						int y6 = trackerBeanList.get(backupDateIndex + dateIndexCount).getPulse();						
						dateDiff = DateConversion.getDateDifference((Calendar)tempStartDate.clone(), (Calendar)trackerBeanList.get(backupDateIndex + dateIndexCount).getDate().clone());
						timeDiff = getTimeDistance(backupDateIndex + dateIndexCount, dateDistance);
						float txPos1 = startX + (dateDistance * (dateDiff)) + timeDiff;
						canvas.drawLine(txPos, getYPosition(y1, yvMax, yvMin, ywMax, ywMin), txPos1, getYPosition(y4, yvMax, yvMin, ywMax, ywMin), yellowPaint);
						canvas.drawLine(txPos, getYPosition(y2, yvMax, yvMin, ywMax, ywMin), txPos1, getYPosition(y5, yvMax, yvMin, ywMax, ywMin), greenPaint);
						canvas.drawLine(txPos, getYPosition(y3, yvMax, yvMin, ywMax, ywMin), txPos1, getYPosition(y6, yvMax, yvMin, ywMax, ywMin), bluePaint);
					}
				}
			} 
		}
		// Saved so the next frame can tell which way the view scrolled.
		backupScrollOffset = scrollOffset;
	}
	
	// x offset of a reading's time of day within its day column
	private float getTimeDistance(int dateIndex, int dateDistance){
		int hour = Integer.parseInt(hourFormat.format(trackerBeanList.get(dateIndex).getDate().getTime()));				
		int minute = Integer.parseInt(minuteFormat.format(trackerBeanList.get(dateIndex).getDate().getTime()));
		// Example: 18:30 gives 18.5 hours, and with 300 px per day that is 300 × 18.5 / 24 =
		// 231.25 px. 6:00 lands at 75 px, under the date bar's 6AM tick.
		float time = hour + (minute/60f);
		int startInset = 0;
		float scaledTime = dateDistance * time;
		float position = startInset + scaledTime/24;		
		return position;
	}
	
	private void init() {
		yellowPaint = new Paint();
		greenPaint = new Paint();
		bluePaint = new Paint();
		redPaint = new Paint();
		datePositionList = new ArrayList<String>();
		dateFormat = new SimpleDateFormat("MMM d yyyy");
		hourFormat = new SimpleDateFormat("HH");
		minuteFormat = new SimpleDateFormat("mm");
		
		// The base date is one day before the first reading (or before now when the list is
		// empty), matching the date bar so both draw the same days.
		if(trackerBeanList.size() > 0){
		    date = (Calendar) trackerBeanList.get(0).getDate().clone();
		    tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
		    date.add(Calendar.DATE, -1);
        }else{
        	date = Calendar.getInstance();
        	tempDate = Calendar.getInstance();
        	date.add(Calendar.DATE, -1);
        }
	}

	private void setupDefaults() {
        yellowPaint.setColor(Color.parseColor("#FFFF00"));
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStrokeWidth(1.5f);
        
        greenPaint.setColor(Color.parseColor("#99FF33"));
        greenPaint.setStyle(Paint.Style.FILL);
        greenPaint.setAntiAlias(true);
        greenPaint.setStrokeWidth(1.5f);
        
        bluePaint.setColor(Color.parseColor("#7DD1E6"));
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(1.5f);
        
        redPaint.setColor(Color.parseColor("#Ff0000")); 
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(1.5f);
        
        // One day label per reading at the same index. These labels use the same pattern as
        // onDraw's lookups, which is what lets indexOf match them.
        for(int i = 0; i < trackerBeanList.size(); i++){	
        	datePositionList.add(dateFormat.format(trackerBeanList.get(i).getDate().getTime()));
        }
	}

	private void loadList() {
		// Pads the range by 10 on each side so the highest and lowest readings sit inside the
		// view. It is recomputed on each draw, so a new min/max list takes effect at the next
		// redraw.
		yvMin = PressureUtils.getMinOfArrays(pressureMinMaxList) - 10;
		yvMax = PressureUtils.getMaxOfArrays(pressureMinMaxList) + 10;
	}	
		
	private float getYPosition(float yvPos, float yvMax, float yvMin, float ywMax, float ywMin) {
		// Linear map with y flipped so larger values sit higher. Example: yvMin 50, yvMax 150 and
		// a height of 200 give 2 px per unit; 100 maps to y 100 and 150 to y 0 at the top.
		float sy = (ywMax - ywMin) / (yvMax - yvMin);
		return ywMax - (ywMin + (yvPos - yvMin) * sy);
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * Set by the scroll view on each scroll change and read only in onDraw, so a redraw must
	 * follow.
	 */
	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public long getDateWidth() {
		return dateWidth;
	}

	public void setDateWidth(long dateWidth) {
		this.dateWidth = dateWidth;
	}

	public void setTrackerBeanList(ArrayList<TrackerBean> trackerBeanList) {
		this.trackerBeanList = trackerBeanList;
	}

	public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
		this.pressureMinMaxList = pressureMinMaxList;
	}

}
