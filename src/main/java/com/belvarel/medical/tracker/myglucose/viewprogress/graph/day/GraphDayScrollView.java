/*
 * Provides the horizontal scroll range for the day graph and passes its scroll position to the two
 * drawing views. Its only content is an empty TextView whose width is one third of dateWidth per
 * day of data. That width sets how far the view can scroll. On each scroll change, the new left
 * offset goes to DateBarDayView and GraphDayView through their setters, and both views are
 * invalidated so they redraw at that offset. Both views must be set before the user scrolls.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.day;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphDayScrollView extends HorizontalScrollView
{
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate;
    private DateBarDayView dateBarDayView;
    private GraphDayView graphDayView;

    public GraphDayScrollView(Context context, ArrayList<CholesterolTrackerBean> trackerBeanList, float dateWidth)
    {
        super(context);
        long dateDiff;

        if (trackerBeanList.size() > 0)
        {
            // The first and last list entries are taken as the ends of the date range.
            startDate = trackerBeanList.get(0).getDate();
            endDate = trackerBeanList.get(trackerBeanList.size() - 1).getDate();
        } else
        {
            // With no data, both fields point to the same Calendar, so the range is one day. The
            // clones below keep the helper from changing these shared objects.
            startDate = endDate = Calendar.getInstance();
        }

        // The + 1 counts both end days, turning the difference into a number of day columns.
        dateDiff = DateConversion.getDateDifference((Calendar) startDate.clone(), (Calendar) endDate.clone()) + 1;
        Log.d("GraphWeekScrollView", "dateDiff : " + dateDiff);

        this.setHorizontalFadingEdgeEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        LinearLayout layout = new LinearLayout(context);

        TextView textView = new TextView(context);

        // Worked example: dateWidth 900 and dateDiff 5 give a width of 1500. The one-third factor
        // matches the column width getWidth() / 3 that the drawing views use when dateWidth equals
        // their width.
        float width = (dateWidth / 3) * dateDiff;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width,
                LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(layoutParams);

        layout.addView(textView);
        addView(layout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // If the date bar has not been set, the NullPointerException is caught before the graph
        // view is updated, so neither view redraws.
        try
        {
            dateBarDayView.setScrollOffset(l);
            dateBarDayView.invalidate();
            graphDayView.setScrollOffset(l);
            graphDayView.invalidate();
        } catch (NullPointerException e)
        {

        }
    }

    public DateBarDayView getDateBarWeekView()
    {
        return dateBarDayView;
    }

    public void setDateBarDayView(DateBarDayView dateBarDayView)
    {
        this.dateBarDayView = dateBarDayView;
    }

    public GraphDayView getGraphDayView()
    {
        return graphDayView;
    }

    public void setGraphDayView(GraphDayView graphDayView)
    {
        this.graphDayView = graphDayView;
    }
}
