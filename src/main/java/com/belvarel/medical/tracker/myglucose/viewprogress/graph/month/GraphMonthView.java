/*
 * Plots one month of readings as blue dots joined by lines, placing each bean at its day of month
 * horizontally and its glucose value vertically. loadList recomputes the value range from
 * pressureMinMaxList and the day range from the shown month at the start of every onDraw. A list
 * or date given through the setters therefore takes effect on the next draw. Beans are joined in
 * list order, not sorted by date.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphMonthView extends View {
    private int MAX_DATE;
    private float graphHeight;
    private float graphWidth;
    private float ywMin, ywMax;
    private float xwMin, xwMax;

    private float xvMin, xvMax;
    private float yvMin, yvMax;
    private Paint bluePaint;
    private float CIRCLE_RADIUS = (float) 2.5;
    private Calendar date;

    /**
     * Values whose min and max, each padded by 10, set the vertical range; they are not plotted
     * themselves.
     */
    private ArrayList<Integer> pressureMinMaxList;
    /**
     * Readings to plot; list order decides which points are joined.
     */
    private ArrayList<CholesterolTrackerBean> trackerBeanList;

    public GraphMonthView(Context context, Calendar date, ArrayList<Integer> pressureMinMaxList,
                          ArrayList<CholesterolTrackerBean> trackerBeanList) {
        super(context);
        this.pressureMinMaxList = pressureMinMaxList;
        this.trackerBeanList = trackerBeanList;
        this.date = date;
        init();
        setupDefaults();
        Log.d("GraphMonthView", "CholesterolTrackerBean List Size : " + trackerBeanList.size());
    }

    private void init() {
        bluePaint = new Paint();
    }

    private void setupDefaults() {
        bluePaint.setColor(Color.parseColor("#7DD1E6"));
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth((float) 1.5);
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
        MAX_DATE = date.getActualMaximum(Calendar.DATE);
        xvMax = MAX_DATE;
    }

    /**
     * The padding keeps the span at least 20 when all values are equal, so the scale never divides
     * by zero. E.g. values 90..170 give a range of 80..180.
     */
    private void loadList() {
        MAX_DATE = date.getActualMaximum(Calendar.DATE);
        xvMin = 0;
        xvMax = MAX_DATE;
        yvMin = GlucoseUtils.getMinOfArrays(pressureMinMaxList) - 10;
        yvMax = GlucoseUtils.getMaxOfArrays(pressureMinMaxList) + 10;
    }

    @Override
    public void onDraw(Canvas canvas) {
        loadList();
        graphHeight = getHeight();
        graphWidth = getWidth();
        ywMin = 0;
        ywMax = graphHeight;
        xwMin = 0;
        xwMax = graphWidth;
        for (int i = 0; i < trackerBeanList.size(); i++) {
            int glucoseX1 = trackerBeanList.get(i).getGlucose();
            // Only the day number ("d") of the reading's date sets x, so its month and year play
            // no part in the position.
            int dateY1 = Integer.parseInt(DateConversion.convertCalendarToString(trackerBeanList.get(i).getDate(), "d"));
            float xPos1 = getXPosition(dateY1, xvMax, xvMin, xwMax, xwMin);
            canvas.drawCircle(xPos1, getYPosition(glucoseX1, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, bluePaint);
            // Check if we can add connected line
            if ((trackerBeanList.size() - 1) >= (i + 1)) {
                int glucoseX2 = trackerBeanList.get(i + 1).getGlucose();
                int dateY2 = Integer.parseInt(DateConversion.convertCalendarToString(trackerBeanList.get(i + 1).getDate(), "d"));
                float xPos2 = getXPosition(dateY2, xvMax, xvMin, xwMax, xwMin);
                canvas.drawCircle(xPos2, getYPosition(glucoseX2, yvMax, yvMin, ywMax, ywMin), CIRCLE_RADIUS, bluePaint);
                canvas.drawLine(xPos1, getYPosition(glucoseX1, yvMax, yvMin, ywMax, ywMin), xPos2, getYPosition(glucoseX2, yvMax, yvMin, ywMax, ywMin), bluePaint);
            }
        }
    }

    private float getYPosition(float yvPos, float yvMax, float yvMin, float ywMax, float ywMin) {
        // Screen y grows downward, so the scaled value is subtracted from the height. With range
        // 80..180 and a 200 px view, sy = 2 and glucose 130 maps to 200 - 100 = 100.
        float sy = (ywMax - ywMin) / (yvMax - yvMin);
        return ywMax - ((yvPos - yvMin) * sy + ywMin);
    }

    /**
     * Same mapping as DateBarMonthView, so dots line up with the day labels.
     */
    private float getXPosition(float xvPos, float xvMax, float xvMin, float xwMax, float xwMin) {
        float sy = (xwMax - xwMin) / (xvMax - xvMin);
        return ((xvPos - xvMin) * sy) + xwMin - 7F;
    }

    public void setTrackerBeanList(ArrayList<CholesterolTrackerBean> trackerBeanList) {
        this.trackerBeanList = trackerBeanList;
    }

    public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
        this.pressureMinMaxList = pressureMinMaxList;
    }

    public float getGraphWidth() {
        return graphWidth;
    }

    /**
     * Overwritten from getWidth() on the next onDraw.
     */
    public void setGraphWidth(float graphWidth) {
        this.graphWidth = graphWidth;
    }
}
