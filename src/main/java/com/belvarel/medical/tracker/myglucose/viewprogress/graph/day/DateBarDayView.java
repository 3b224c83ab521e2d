/*
 * Draws the date header above the day graph: each date column is one third of the view's width,
 * with a bold date label at its left edge and lighter 6AM, 12PM and 6PM labels at its quarter
 * points. The owning scroll view passes in its horizontal scroll position through setScrollOffset
 * and then invalidates this view. onDraw turns that offset into a starting day and a sub-column
 * pixel shift, so the labels move in step with GraphDayView, which splits the offset the same way.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DateBarDayView extends View
{
    private Context context;
    private Paint whitePaintDate, whitePaintTime;
    /**
     * date is one day before the first entry's day, or one day before now when the list is empty;
     * tempDate is rebuilt from it on every draw.
     */
    private Calendar date, tempDate;
    private SimpleDateFormat dateFormat;
    private long dateWidth;
    private int scrollOffset = 0;

    public DateBarDayView(Context context, ArrayList<CholesterolTrackerBean> trackerBeanList)
    {
        super(context);
        this.context = context;
        dateFormat = new SimpleDateFormat("MMM d");
        whitePaintDate = new Paint();
        whitePaintDate.setTextSize(Constants.convertPXToDIP(12, context));
        whitePaintDate.setTextAlign(Paint.Align.CENTER);
        whitePaintDate.setFakeBoldText(true);
        whitePaintDate.setAntiAlias(true);
        whitePaintDate.setColor(Color.WHITE);

        whitePaintTime = new Paint();
        whitePaintTime.setTextSize(Constants.convertPXToDIP(10, context));
        whitePaintTime.setTextAlign(Paint.Align.CENTER);
        whitePaintTime.setFakeBoldText(true);
        whitePaintTime.setAntiAlias(true);
        whitePaintTime.setColor(Color.parseColor("#b8b8b8"));

        // Starting one day early lets the loop in onDraw, which adds a day before drawing, put the
        // first entry's own day in the first column.
        if (trackerBeanList.size() > 0)
        {
            date = (Calendar) trackerBeanList.get(0).getDate().clone();
            tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
            date.add(Calendar.DAY_OF_MONTH, -1);
        } else
        {
            date = Calendar.getInstance();
            tempDate = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Worked example: width 900 gives columns of 300; scrollOffset 650 gives startDate 2 and
        // startX -50, so the first label is date plus 3 days, drawn at x = -50.
        int dateDistance = getWidth() / 3;
        dateWidth = getWidth();
        int startDate = scrollOffset / dateDistance;
        int startX = 0 - scrollOffset % dateDistance;

        tempDate = (Calendar) date.clone();
        // Calendar is lenient by default, so a day-of-month past the end of the month rolls over
        // into the next month.
        tempDate.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) + startDate);

        // Nine columns span three view widths starting at startX, so the labels reach well past
        // the visible edge.
        for (int i = 0; i < 9; i++)
        {
            tempDate.add(Calendar.DAY_OF_MONTH, 1);
            int xPos = startX + (i * dateDistance);
            canvas.drawText(dateFormat.format(tempDate.getTime()), xPos, Constants.convertPXToDIP(18, context), whitePaintDate);
            // The quarter offsets place 6AM, 12PM and 6PM at 6/24, 12/24 and 18/24 of the column.
            // This matches where getTimeDistance in GraphDayView puts readings taken at those
            // hours.
            xPos = xPos + (dateDistance / 4);
            canvas.drawText("6AM", xPos, Constants.convertPXToDIP(18, context), whitePaintTime);
            xPos = xPos + (dateDistance / 4);
            canvas.drawText("12PM", xPos, Constants.convertPXToDIP(18, context), whitePaintTime);

            canvas.drawText("6PM", xPos + (dateDistance / 4), Constants.convertPXToDIP(18, context), whitePaintTime);
        }
    }

    public int getScrollOffset()
    {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset)
    {
        this.scrollOffset = scrollOffset;
    }

    public long getDateWidth()
    {
        return dateWidth;
    }

    /**
     * onDraw overwrites this value with getWidth() on every draw.
     */
    public void setDateWidth(long dateWidth)
    {
        this.dateWidth = dateWidth;
    }

}
