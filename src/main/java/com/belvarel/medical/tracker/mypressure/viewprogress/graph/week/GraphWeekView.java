/*
 * Renders the pressure chart for the nine day cells visible at the current scroll offset, with the
 * vertical range recomputed from pressureMinMaxList on every draw. Each visible day that has an
 * entry gets dots, and lines join it to its list neighbours, which may lie off screen, so segments
 * run out to the edges. When no entry falls in the window, a remembered entry and its neighbour in
 * the scroll direction are joined so a long gap still shows a line. That fallback depends on state
 * carried between draws: backupDateIndex, backupScrollOffset, isFirstTime and dateIndexCount. init
 * must run before setupDefaults, because setupDefaults styles the paints and fills the label list
 * that init creates.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.week;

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

/**
 * Plots systolic (yellow), diastolic (green) and pulse (blue) as dots joined by lines for the nine
 * day cells visible at scrollOffset. Entries are found by their "MMM d yyyy" label, and cell size and
 * offset follow the same math as DateBarWeekView so dots line up with labels.
 */
public class GraphWeekView extends View {
    /**
     * Values whose minimum and maximum, padded by 10, set the value range of the y axis.
     */
    private ArrayList<Integer> pressureMinMaxList;
    private float graphHeight;
    private int scrollOffset = 0;
    /**
     * scrollOffset at the end of the previous draw, compared with the new one to tell the scroll
     * direction.
     */
    private int backupScrollOffset;

    private long dateWidth;

    private SimpleDateFormat dateFormat;

    /**
     * Day before the first entry, so adding one day per cell starts cell 0 on the first entry.
     */
    private Calendar date;
    private Calendar tempDate;
    /**
     * First visible day, which sits at x = startX; every x position is a day count from it.
     */
    private Calendar tempStartDate;

    private Paint yellowPaint,greenPaint,bluePaint;

    /**
     * yv bounds are the data value range, and yw bounds are the pixel range (0 to view height).
     */
    private float yvMin,yvMax,ywMin,ywMax;
    /**
     * Labels in the same order as trackerBeanList, so an index found here is used directly into
     * trackerBeanList.
     */
    private ArrayList<String> datePositionList;

    private float CIRCLE_RADIUS = 2.5f;

    /**
     * Set whenever an entry is drawn, and consumed once by the first empty window to fix
     * dateIndexCount.
     */
    private boolean isFirstTime = Boolean.FALSE;

    /**
     * Index of the first entry hit in the latest window that had data, kept for the empty-window
     * fallback.
     */
    private int backupDateIndex;

    /**
     * Step from backupDateIndex to the neighbour joined in an empty window: 1 forward, -1
     * backward, 0 to stay.
     */
    private int dateIndexCount = 1;

    private ArrayList<TrackerBean> trackerBeanList;

    public GraphWeekView(Context context,ArrayList<Integer> pressureMinMaxList,ArrayList<TrackerBean> trackerBeanList){
        super(context);
        this.pressureMinMaxList = pressureMinMaxList;
        this.trackerBeanList = trackerBeanList;
        init();
        setupDefaults();
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Recomputed per draw, so a list given through setPressureMinMaxList takes effect on the
        // next redraw.
        loadList();
        int dateDistance = this.getWidth() / 8;
        this.graphHeight = this.getHeight();

        this.ywMin = 0;
        this.ywMax = this.graphHeight;

        int startXDate = scrollOffset / dateDistance;
        // An offset for the current date string within its cell
        int startX = 0 - (scrollOffset % dateDistance);

        // tempDate starts one day before the first visible cell and advances before each lookup.
        // Example: 100 px cells and offset 250 give startXDate 2, so tempStartDate is the first
        // entry's day plus 2, at x = -50.
        tempDate = (Calendar) date.clone();
        tempDate.set(Calendar.DATE, date.get(Calendar.DATE) + startXDate);
        tempStartDate = (Calendar) tempDate.clone();
        tempStartDate.add(Calendar.DATE, 1);

        int dateIndex = 0;

        boolean isNoPointPlotted = Boolean.TRUE;
        for (int i = 0; i < 9; i++) {
            tempDate.add(Calendar.DATE, 1);
            String dateString = dateFormat.format(tempDate.getTime());
            // indexOf returns the first match only, so one entry per label is drawn. The label
            // includes the year, so the same day in different years maps to its own entry.
            dateIndex = datePositionList.indexOf(dateString);
            // A result of -1 means no entry carries that day's label.
            if (dateIndex >= 0) {

                // Only the first hit in this draw is remembered.
                if(isNoPointPlotted){
                    backupDateIndex = dateIndex;
                }
                isFirstTime = Boolean.TRUE;

                int systolicCurrent = trackerBeanList.get(dateIndex).getSystolic();
                int diastolicCurrent = trackerBeanList.get(dateIndex).getDiastolic();
                int pulseCurrent = trackerBeanList.get(dateIndex).getPulse();

                long dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex).getDate().clone());
                // Example: with startX -50 and an entry 3 days after tempStartDate, the dot is
                // drawn at 250.
                float xPosCurrent = startX + (dateDistance * dateDiff);
                canvas.drawCircle(xPosCurrent, (getYPosition(systolicCurrent, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, yellowPaint);
                canvas.drawCircle(xPosCurrent, (getYPosition(diastolicCurrent, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, greenPaint);
                canvas.drawCircle(xPosCurrent, (getYPosition(pulseCurrent, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, bluePaint);

                // The line back to the previous entry is drawn only for the first hit; later hits
                // were already joined by the prior hit's forward line.
                if((dateIndex-1>=0) && isNoPointPlotted){
                    int systolicPrev = trackerBeanList.get(dateIndex-1).getSystolic();
                    int diastolicPrev = trackerBeanList.get(dateIndex-1).getDiastolic();
                    int pulsePrev = trackerBeanList.get(dateIndex-1).getPulse();

                    dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex-1).getDate().clone());
                    float xPosPrev = startX + (dateDistance * dateDiff);
                    canvas.drawLine(xPosCurrent, (getYPosition(systolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosPrev,
                            (getYPosition(systolicPrev, yvMax, yvMin, ywMax, ywMin)),yellowPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(diastolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosPrev,
                            (getYPosition(diastolicPrev, yvMax, yvMin, ywMax, ywMin)),greenPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(pulseCurrent, yvMax, yvMin, ywMax, ywMin)), xPosPrev,
                            (getYPosition(pulsePrev, yvMax, yvMin, ywMax, ywMin)),bluePaint);
                }
                isNoPointPlotted = Boolean.FALSE;
                // The next entry is dotted and joined even when it lies past the ninth cell, so
                // the line runs off the right edge.
                if((trackerBeanList.size()-1 >= dateIndex+1)){
                    int systolicNext = trackerBeanList.get(dateIndex+1).getSystolic();
                    int diastolicNext = trackerBeanList.get(dateIndex+1).getDiastolic();
                    int pulseNext = trackerBeanList.get(dateIndex+1).getPulse();

                    dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar)trackerBeanList.get(dateIndex+1).getDate().clone());
                    float xPosNext = startX + (dateDistance * dateDiff);

                    canvas.drawCircle(xPosNext, (getYPosition(systolicNext, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, yellowPaint);
                    canvas.drawCircle(xPosNext, (getYPosition(diastolicNext, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, greenPaint);
                    canvas.drawCircle(xPosNext, (getYPosition(pulseNext, yvMax, yvMin, ywMax, ywMin)), CIRCLE_RADIUS, bluePaint);

                    canvas.drawLine(xPosCurrent, (getYPosition(systolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(systolicNext, yvMax, yvMin, ywMax, ywMin)),yellowPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(diastolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(diastolicNext, yvMax, yvMin, ywMax, ywMin)),greenPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(pulseCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(pulseNext, yvMax, yvMin, ywMax, ywMin)),bluePaint);
                }
            }
        }
        // Fallback for a window with no entries: draws one segment from the remembered entry
        // toward a neighbour.
        if(isNoPointPlotted && (trackerBeanList.size()>0)){
            long dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(),
                    (Calendar)trackerBeanList.get(backupDateIndex).getDate().clone());

            // Applies only when the remembered entry lies outside cells 0 to 8 and the last day
            // checked had no entry.
            if((dateDiff >= 9 || dateDiff <= -1) && dateIndex == -1){

                // Direction is fixed once, after data leaves the window. A growing offset
                // (scrolling right) picks the next entry, and a shrinking one picks the previous
                // entry. An equal offset keeps the old step.
                if(isFirstTime){
                    isFirstTime = Boolean.FALSE;
                    if(backupScrollOffset < scrollOffset){
                        dateIndexCount = 1;
                    }
                    else if(backupScrollOffset > scrollOffset){
                        dateIndexCount = -1;
                    }
                }

                // Keeps the neighbour index from going below 0. At entry 0 the step flips forward,
                // and otherwise a step of 0 joins the entry to itself.
                if(backupDateIndex+dateIndexCount < 0){
                    if(backupDateIndex == 0)
                        dateIndexCount = 1;
                    else if(backupDateIndex > 0)
                        dateIndexCount = 0;
                }

                int systolicCurrent = trackerBeanList.get(backupDateIndex).getSystolic();
                int diastolicCurrent = trackerBeanList.get(backupDateIndex).getDiastolic();
                int pulseCurrent = trackerBeanList.get(backupDateIndex).getPulse();

                float xPosCurrent = startX + (dateDistance * dateDiff);
                // If the neighbour index is past the end of the list, no segment is drawn.
                if((trackerBeanList.size()-1>=backupDateIndex+dateIndexCount)){
                    int systolicNext = trackerBeanList.get(backupDateIndex+dateIndexCount).getSystolic();
                    int diastolicNext = trackerBeanList.get(backupDateIndex+dateIndexCount).getDiastolic();
                    int pulseNext = trackerBeanList.get(backupDateIndex+dateIndexCount).getPulse();

                    dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(),
                            (Calendar)trackerBeanList.get(backupDateIndex+dateIndexCount).getDate().clone());
                    float xPosNext = startX + (dateDistance * dateDiff);

                    canvas.drawLine(xPosCurrent, (getYPosition(systolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(systolicNext, yvMax, yvMin, ywMax, ywMin)),yellowPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(diastolicCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(diastolicNext, yvMax, yvMin, ywMax, ywMin)),greenPaint);
                    canvas.drawLine(xPosCurrent, (getYPosition(pulseCurrent, yvMax, yvMin, ywMax, ywMin)), xPosNext,
                            (getYPosition(pulseNext, yvMax, yvMin, ywMax, ywMin)),bluePaint);
                }
            }
        }
        // Saved for the direction comparison on the next draw.
        backupScrollOffset = scrollOffset;
    }
    private void init() {
        yellowPaint = new Paint();
        greenPaint = new Paint();
        bluePaint = new Paint();

        datePositionList = new ArrayList<String>();

        // The year is included so the same day in different years gets distinct labels.
        dateFormat = new SimpleDateFormat("MMM d yyyy");

        if(trackerBeanList.size()>0){
            date = (Calendar) trackerBeanList.get(0).getDate().clone();
            tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
            date.add(Calendar.DATE, -1);
        }
        else{
            date = Calendar.getInstance();
            tempDate = Calendar.getInstance();
            date.add(Calendar.DATE, -1);
        }
    }

    /**
     * Stroke width applies to the connecting lines, and FILL applies to the dots. The label list
     * is built here, once, from the list passed to the constructor.
     */
    private void setupDefaults(){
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

        for(int i = 0;i<trackerBeanList.size();i++){
            datePositionList.add(dateFormat.format(trackerBeanList.get(i).getDate().getTime()));
        }
    }

    private void loadList(){
        // A padding of 10 on each side keeps the extreme readings off the top and bottom edges.
        yvMin = PressureUtils.getMinOfArrays(pressureMinMaxList) - 10;
        yvMax = PressureUtils.getMaxOfArrays(pressureMinMaxList) + 10;
    }

    /**
     * Linear map with larger values drawn higher. Example: yvMin 60, yvMax 160 and height 200 give
     * sy 2, so 110 maps to 200 - (0 + 50 * 2) = 100.
     */
    private float getYPosition(float yvPos,float yvMax,float yvMin,float ywMax,float ywMin){
        float sy;
        sy = ((ywMax - ywMin) / (yvMax - yvMin));
        return (ywMax - (ywMin + (yvPos - yvMin) * sy));
    }

    public int getScrollOffset() {
        return scrollOffset;
    }
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
    public long getDateWidth() {
        return dateWidth;
    }
    public void setDateWidth(long dateWidth) {
        this.dateWidth = dateWidth;
    }
    /**
     * Replaces only the list read while drawing; datePositionList stays as built in setupDefaults.
     */
    public void setTrackerBeanList(ArrayList<TrackerBean> trackerBeanList) {
        this.trackerBeanList = trackerBeanList;
    }
    /**
     * Read by loadList at the start of the next onDraw.
     */
    public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
        this.pressureMinMaxList = pressureMinMaxList;
    }

}
