package com.belvarel.medical.tracker.mypressure.viewprogress.graph.week;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This view only supplies scroll positions. It forwards the horizontal offset to the date bar and
 * the graph, which draw the visible days themselves.
 */
public class GraphWeekScrollView extends HorizontalScrollView{

    private GraphWeekView graphWeekView;
    private DateBarWeekView dateBarWeekView;

    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate;

    public GraphWeekScrollView(Context context, ArrayList<TrackerBean> trackerBeanList, float dateWidth) {

        super(context);

        // Get the start and end dates
        if(trackerBeanList.size()>0){
            // The list is expected in date order: the first entry is the start and the last is the
            // end.
            startDate = trackerBeanList.get(0).getDate();
            endDate = trackerBeanList.get(trackerBeanList.size()-1).getDate();
        }else{
            // Both names refer to one Calendar here. Clones are passed below, so that instance is
            // not altered, and the span works out to 1 day.
            endDate = startDate = Calendar.getInstance();
        }

        // Get the number of days between dates
        long dateDiff = DateConversion.getDateDifference((Calendar) startDate.clone(),
                (Calendar) endDate.clone()) + 1;

        Log.d("GraphWeekScrollView", "dateDiff : "+dateDiff);

        // Disable the fading edge and scroll bar
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // Create layout to add to scroll view
        LinearLayout layout = new LinearLayout(context);

        // Create TextView to set the view to be scrollable
        TextView textView = new TextView(context);
        // Set with the width of the current dateBarWidth value multiplied by
        // the number of days
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (dateDiff * (dateWidth / 8.f)),
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(textView);

        // A HorizontalScrollView holds a single child, so the spacer is wrapped in this layout.
        addView(layout);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This can fire before both views are set. The exception skips the rest of the block, so
        // the date bar may move while the graph does not.
        try{
            // Redraw date bar
            dateBarWeekView.setScrollOffset(l);
            dateBarWeekView.invalidate();
            // Redraw graph
            graphWeekView.setScrollOffset(l);
            graphWeekView.invalidate();
        }catch(NullPointerException e){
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
