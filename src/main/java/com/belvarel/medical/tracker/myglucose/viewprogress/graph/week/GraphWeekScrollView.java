/*
 * Provides horizontal scrolling for the week graph by holding an empty TextView sized to span
 * every day from the first to the last reading. Each scroll position is forwarded to the date bar
 * and the graph, which redraw themselves shifted. Both views come from the setters.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.week;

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

public class GraphWeekScrollView extends HorizontalScrollView {
    private DateBarWeekView dateBarWeekView;
    private GraphWeekView graphWeekView;

    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate;

    public GraphWeekScrollView(Context context, ArrayList<CholesterolTrackerBean> trackerBeanList, float dateWidth) {
        super(context);

        if (trackerBeanList.size() > 0) {
            startDate = trackerBeanList.get(0).getDate();
            endDate = trackerBeanList.get(trackerBeanList.size() - 1).getDate();
        } else {
            startDate = endDate = Calendar.getInstance();
        }

        // One more than DateConversion.getDateDifference for the first and last readings. Clones
        // keep the beans' own Calendars out of the call. An empty list uses the same date at both
        // ends.
        long dateDiff = DateConversion.getDateDifference((Calendar) startDate.clone(), (Calendar) endDate.clone()) + 1;

        Log.d("GraphWeekScrollView", "dateDiff : " + dateDiff);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);
        LinearLayout l = new LinearLayout(context);
        TextView t = new TextView(context);
        // Each day gets dateWidth / 8, the slot DateBarWeekView uses when its width equals
        // dateWidth. For example, 10 days at 800 px give 1000 px of content.
        t.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (dateDiff * (dateWidth / 8.0f)), FrameLayout.LayoutParams.MATCH_PARENT));
        l.addView(t);
        addView(l);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // A NullPointerException from a view not yet set is caught, which stops the forwarding for
        // that scroll event.
        try {
            dateBarWeekView.setScrollOffset(x);
            dateBarWeekView.invalidate();
            graphWeekView.setScrollOffset(x);
            graphWeekView.invalidate();
        } catch (NullPointerException e) {
        }
    }


    public DateBarWeekView getDateBarWeekView() {
        return dateBarWeekView;
    }

    public void setDateBarWeekView(DateBarWeekView dateBarWeekView) {
        this.dateBarWeekView = dateBarWeekView;
    }

    public GraphWeekView getGraphWeekView() {
        return graphWeekView;
    }

    public void setGraphWeekView(GraphWeekView graphWeekView) {
        this.graphWeekView = graphWeekView;
    }

}
