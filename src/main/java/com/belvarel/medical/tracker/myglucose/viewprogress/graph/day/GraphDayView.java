/*
 * Plots the readings from a tracker list as dots joined by lines, on the same scrolling grid as
 * DateBarDayView. Each day is a column one third of the view's width. A reading's x position is
 * its day's column plus the fraction of the day its time of day represents. Its y position scales
 * the glucose value into the view's height. datePositionList holds one formatted date per entry,
 * in step with trackerBeanList, and onDraw uses it to find the entries for each visible day. When
 * no visible day has a reading, onDraw falls back to a state kept between draws: the remembered
 * index, the step direction and the previous scroll offset. From that state it draws one
 * connecting segment.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class GraphDayView extends View
{
    private Paint bluePaint;
    private SimpleDateFormat dateFormat, hourFormat, minuteFormat;
    /**
     * yvMin and yvMax are the glucose value range. ywMin and ywMax are the pixel range, from 0 to
     * the view height.
     */
    private float yvMin, yvMax, ywMin, ywMax, graphHeight;
    private ArrayList<Integer> glucoseMinMaxList;
    private ArrayList<CholesterolTrackerBean> trackerBeanList;
    /**
     * Entries are formatted as "MMM d yyyy", so readings on the same day in different years do not
     * match.
     */
    private ArrayList<String> datePositionList;
    private Calendar date, tempDate, tempStartDate;
    private long dateWidth;
    /**
     * backupScrollOffset holds the offset from the previous draw, so the fallback path can tell
     * whether the user scrolled forward or back.
     */
    private int scrollOffset = 0, backupScrollOffset;
    private float CIRCLE_RADIUS = 2.5f;
    private boolean isFirstTime = false;
    /**
     * backupDateIndex is the first entry plotted in the last draw that plotted anything.
     * dateIndexCount is the step from that entry to the entry it is joined to in the fallback
     * path.
     */
    private int backupDateIndex ,dateIndexCount = 1;

    public GraphDayView(Context context, ArrayList<Integer> pressureMinMaxList, ArrayList<CholesterolTrackerBean> trackerBeanList)
    {
        super(context);
        this.glucoseMinMaxList = pressureMinMaxList;
        this.trackerBeanList = trackerBeanList;
        // init must run first because it creates bluePaint and datePositionList, which
        // setupDefaults fills in.
        init();
        setupDefaults();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        loadList();
        int dateDistance = getWidth() / 3;
        graphHeight = getHeight();
        ywMin = 0;
        ywMax = graphHeight;
        int startXDate = scrollOffset / dateDistance;
        int startX = 0 - scrollOffset % dateDistance;
        tempDate = (Calendar) date.clone();
        // tempStartDate is the day in the first column, one day after tempDate because the loop
        // adds a day before use. It is the origin for every dateDiff below.
        tempDate.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH) + startXDate);
        tempStartDate = (Calendar) tempDate.clone();
        tempStartDate.add(Calendar.DAY_OF_MONTH, 1);
        String tempStartDateStr = dateFormat.format(tempStartDate.getTime());
        boolean isNoPointPlotted = true;
        int dateIndex = 0;
        // Nine columns, as in DateBarDayView. indexOf returns the first entry for the day, or -1
        // when that day has no reading.
        for (int i = 0; i < 9; i++)
        {
            tempDate.add(Calendar.DAY_OF_MONTH, 1);

            String dateString = dateFormat.format(tempDate.getTime());
            dateIndex = datePositionList.indexOf(dateString);
            if (dateIndex >= 0)
            {
                String nextDateStr = datePositionList.get(dateIndex);
                // This loop walks the consecutive entries that share this date string, starting
                // from the first. Readings for one day must therefore sit next to each other in
                // the list.
                do
                {
                    long dateDiff;
                    isFirstTime = true;
                    if (isNoPointPlotted)
                    {
                        backupDateIndex = dateIndex;
                    }
                    int glucose = trackerBeanList.get(dateIndex).getGlucose();

                    dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(dateIndex).getDate().clone());

                    float timeDistance = getTimeDistance(dateIndex, dateDistance);

                    // Worked example: startX -50, columns of 300, dateDiff 1 and a time of 18:30
                    // give 231.25, so xPos = -50 + 300 + 231.25 = 481.25.
                    float xPos = startX + (dateDiff * dateDistance) + timeDistance;
                    canvas.drawCircle(xPos, getYPosition(glucose, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, bluePaint);

                    // For the first day plotted in this draw, a line also goes back to the
                    // previous list entry, so the segment coming in from the left edge is drawn.
                    if (isNoPointPlotted && dateIndex - 1 >= 0)
                    {
                        int glucoseToDraw = trackerBeanList.get(dateIndex - 1).getGlucose();
                        String lineToDateStr = datePositionList.get(dateIndex - 1);
                        // A neighbour dated on the first column's day is placed at column 0
                        // without calling the difference helper.
                        if (lineToDateStr.equals(tempStartDateStr))
                        {
                            dateDiff = 0;
                        } else
                        {
                            dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(dateIndex - 1).getDate().clone());
                        }

                        timeDistance = getTimeDistance(dateIndex - 1, dateDistance);

                        float xPosLine = startX + (dateDistance * dateDiff) + timeDistance;
                        canvas.drawLine(xPos, getYPosition(glucose, yvMax, yvMin, ywMax, ywMin), xPosLine, getYPosition(glucoseToDraw, yvMax, yvMin, ywMax, ywMin), bluePaint);
                    }

                    // Each point is joined to the next list entry even if it lies beyond the nine
                    // columns, so segments leaving the right edge are drawn.
                    if (trackerBeanList.size() - 1 >= dateIndex + 1)
                    {
                        int prevGlucose = trackerBeanList.get(dateIndex + 1).getGlucose();
                        String lineToDateStr = datePositionList.get(dateIndex + 1);
                        if (lineToDateStr.equals(tempStartDateStr))
                        {
                            dateDiff = 0;
                        } else
                        {
                            dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(dateIndex + 1).getDate().clone());
                        }

                        timeDistance = getTimeDistance(dateIndex + 1, dateDistance);

                        float xPosLine = startX + (dateDistance * dateDiff) + timeDistance;
                        canvas.drawLine(xPos, getYPosition(glucose, yvMax, yvMin, ywMax, ywMin), xPosLine, getYPosition(prevGlucose, yvMax, yvMin, ywMax, ywMin), bluePaint);
                    }
                    dateIndex++;
                    // nextDateStr changes only while the index is in range; the loop test checks
                    // the index first.
                    if (trackerBeanList.size() - 1 >= dateIndex)
                    {
                        nextDateStr = datePositionList.get(dateIndex);
                    }
                } while (dateIndex < trackerBeanList.size() && nextDateStr.equals(dateString));
                isNoPointPlotted = false;
            }

        }

        // This runs only when no visible day had a reading. It draws one segment from the
        // remembered entry so that a line crossing an empty stretch stays visible.
        if (isNoPointPlotted && trackerBeanList.size() > 0)
        {
            long dateDiff;
            dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(backupDateIndex).getDate().clone());
            // The remembered entry lies outside the nine columns, before or after them.
            if ((dateDiff >= 9 || dateDiff <= -1) && dateIndex == -1)
            {
                // isFirstTime is set each time a point is plotted, so the direction is chosen
                // once, on the first empty draw after a draw with points. Scrolling forward pairs
                // the entry with the next one; scrolling back pairs it with the previous one.
                if (isFirstTime)
                {
                    isFirstTime = false;
                    if (backupScrollOffset < scrollOffset)
                    {
                        dateIndexCount = 1;
                    } else if (backupScrollOffset > scrollOffset)
                    {
                        String nextDateStr = datePositionList.get(backupDateIndex);
                        // indexOf of the entry's own date string moves backupDateIndex to the
                        // first entry of that day.
                        backupDateIndex = datePositionList.indexOf(nextDateStr);
                        dateIndexCount = -1;
                    }
                }

                // This keeps backupDateIndex + dateIndexCount from going below zero.
                if (backupDateIndex + dateIndexCount < 0)
                {
                    if (backupDateIndex == 0)
                    {
                        dateIndexCount = 1;
                    } else if (backupDateIndex > 0)
                    {
                        dateIndexCount = 0;
                    }
                }

                int glucoseToDraw = trackerBeanList.get(backupDateIndex).getGlucose();

                float timeDistance = getTimeDistance(backupDateIndex, dateDistance);
                float xPos = startX + (dateDistance * dateDiff) + timeDistance;

                // The segment is drawn only when the partner index is inside the list.
                if (trackerBeanList.size() - 1 >= backupDateIndex + dateIndexCount)
                {
                    int prevGlucose = trackerBeanList.get(backupDateIndex + dateIndexCount).getGlucose();
                    dateDiff = DateConversion.getDateDifference((Calendar) tempStartDate.clone(), (Calendar) trackerBeanList.get(backupDateIndex + dateIndexCount).getDate().clone());
                    timeDistance = getTimeDistance(backupDateIndex + dateIndexCount, dateDistance);
                    float xPosLine = startX + (dateDistance * dateDiff) + timeDistance;
                    canvas.drawLine(xPos, getYPosition(glucoseToDraw, yvMax, yvMin, ywMax, ywMin), xPosLine, getYPosition(prevGlucose, yvMax, yvMin, ywMax, ywMin), bluePaint);
                }
            }
        }

        // The offset is saved for the direction check on the next draw.
        backupScrollOffset = scrollOffset;
    }

    /**
     * The result is the column width times the fraction of 24 hours. Worked example: 18:30 with a
     * column of 300 gives 18.5 * 300 / 24 = 231.25.
     */
    private float getTimeDistance(int dateIndex, int dateDistance)
    {
        int hour = Integer.parseInt(hourFormat.format(trackerBeanList.get(dateIndex).getDate().getTime()));
        int minute = Integer.parseInt(minuteFormat.format(trackerBeanList.get(dateIndex).getDate().getTime()));

        float time = hour + minute / 60f;
        float startInset = 0, endInset = dateDistance, h = 24;
        return (startInset + ((endInset * time) / h));
    }

    private void init()
    {
        bluePaint = new Paint();
        datePositionList = new ArrayList<String>();

        dateFormat = new SimpleDateFormat("MMM d yyyy");
        hourFormat = new SimpleDateFormat("HH");
        minuteFormat = new SimpleDateFormat("mm");

        if (trackerBeanList.size() > 0)
        {
            // Like DateBarDayView, this starts one day before the first entry, so both views label
            // and plot the same day in each column.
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

    private void setupDefaults()
    {
        bluePaint.setColor(Color.parseColor("#7DD1E6"));
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(1.5f);

        // Builds one date string per entry, at the same index as in trackerBeanList.
        for (int i = 0; i < trackerBeanList.size(); i++)
        {
            datePositionList.add(dateFormat.format(trackerBeanList.get(i).getDate().getTime()));
        }
    }


    private void loadList()
    {
        // The range is recalculated on every draw and padded by 10 on each side, so the extreme
        // readings sit inside the view rather than on its edges.
        yvMin = GlucoseUtils.getMinOfArrays(glucoseMinMaxList) - 10;
        yvMax = GlucoseUtils.getMaxOfArrays(glucoseMinMaxList) + 10;
    }

    /**
     * Higher values map to smaller y, so they are drawn higher up. Worked example: range 70 to 190
     * with height 600 gives sy 5, and a value of 100 maps to 600 - 30 * 5 = 450.
     */
    private float getYPosition(float yvPos, float yvMax, float yvMin, float ywMax, float ywMin)
    {
        float sy = (ywMax - ywMin) / (yvMax - yvMin);
        return (ywMax - (ywMin + (yvPos - yvMin) * sy));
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

    public void setDateWidth(long dateWidth)
    {
        this.dateWidth = dateWidth;
    }

    /**
     * onDraw indexes this list with positions found in datePositionList, which setupDefaults
     * builds from the constructor's list, so the two must stay in step.
     */
    public void setTrackerBeanList(ArrayList<CholesterolTrackerBean> trackerBeanList)
    {
        this.trackerBeanList = trackerBeanList;
    }

    public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList)
    {
        this.glucoseMinMaxList = pressureMinMaxList;
    }
}
