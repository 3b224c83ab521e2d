/*
 * Draws a strip of nine white, centred "MMM d" day labels across a view split into eight equal
 * cells, starting at the day of the first tracker entry, or today if the list is empty.
 * GraphWeekScrollView pushes its horizontal scroll position in through setScrollOffset and then
 * calls invalidate, so each redraw shifts the labels by whole days plus a pixel remainder. The
 * cell maths matches GraphWeekView, so labels line up with plotted points.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph.week;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DateBarWeekView extends View{
    private Context context;
    private int scrollOffset = 0;

    private long dateWidth;

    private SimpleDateFormat dateFormat;

    private Calendar date;
    private Calendar tempDate;

    private Paint whitePaint;

    public DateBarWeekView(Context context,ArrayList<TrackerBean> trackerBeanList){
        super(context);
        this.context = context;

        dateFormat = new SimpleDateFormat("MMM d");

        whitePaint = new Paint();
        whitePaint.setTextSize(Constants.convertPXToDIP(10, context));
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setFakeBoldText(true);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);
        if(trackerBeanList.size()>0){
            // Clones keep the entry's own Calendar unchanged by add. date is kept one day early
            // because the draw loop adds a day before each label, so at offset 0 the first label
            // is the first entry's day.
            date = (Calendar) trackerBeanList.get(0).getDate().clone();
            tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
            date.add(Calendar.DATE, -1);
        }
        else{
            // With no entries the strip starts at today, still shifted back one day for the same
            // reason.
            date = Calendar.getInstance();
            tempDate = Calendar.getInstance();
            date.add(Calendar.DATE, -1);
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Nine labels over eight cells leave one spare to fill the partly exposed cell while
        // scrolling. Example: width 800 gives 100 px cells, and offset 250 gives startDate 2 and
        // startX -50.
        int dateDistance = this.getWidth() / 8;
        this.dateWidth = this.getWidth();

        int startDate = scrollOffset / dateDistance;
        // An offset for the current date string within its cell
        int startX = 0 - (scrollOffset % dateDistance);

        tempDate = (Calendar) date.clone();
        // Calendar is lenient by default, so a day number past month end rolls into the next
        // month.
        tempDate.set(Calendar.DATE, date.get(Calendar.DATE)+ startDate);

        // Draw the date strings
        for (int i = 0; i < 9; i++) {
            tempDate.add(Calendar.DATE, 1);
            // Labels are centred on x, so the first one can be half clipped at the left edge when
            // startX is negative.
            canvas.drawText(dateFormat.format(tempDate.getTime()),
                    (i * dateDistance) + startX,
                    Constants.convertPXToDIP(18, context), whitePaint);
        }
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
}
