/*
 * Draws the day-of-month labels under a month graph, one label for each odd day of the shown
 * month. Labels are spaced across the view with the same linear day-to-pixel mapping that
 * GraphMonthView uses for its dots. When the shown month is today's month, days after today are
 * grey and the rest are white.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

public class DateBarMonthView extends View {
    /**
     * Number of days in the shown month, which also serves as the right end of the day range.
     */
    private int MAX_DATE;
    private float graphWidth;
    private float xwMin, xwMax;
    private float xvMin, xvMax;
    private Paint whitePaint, greyPaint;
    private Context context;
    private Calendar date;
    /**
     * Result of DateConversion.getMonthDifference between the shown date and now. Zero selects the
     * white/grey split in onDraw.
     */
    private long monthDiff;
    /**
     * Today's day of month, read once by formatting the current date with "d".
     */
    private int currentDate;


    public DateBarMonthView(Context context, Calendar date) {
        super(context);
        this.context = context;
        this.date = date;
        currentDate = Integer.parseInt(DateConversion.convertCalendarToString(Calendar.getInstance(), "d"));
        monthDiff = DateConversion.getMonthDifference(date, Calendar.getInstance());
        whitePaint = new Paint();
        whitePaint.setTextSize(Constants.convertPXToDIP(10, context));
        whitePaint.setTextAlign(Align.CENTER);
        whitePaint.setFakeBoldText(true);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        greyPaint = new Paint();
        greyPaint.setTextSize(Constants.convertPXToDIP(10, context));
        greyPaint.setTextAlign(Align.CENTER);
        greyPaint.setFakeBoldText(true);
        greyPaint.setAntiAlias(true);
        greyPaint.setColor(Color.GRAY);

        MAX_DATE = date.getActualMaximum(Calendar.DATE);
        monthDiff = DateConversion.getMonthDifference(date, Calendar.getInstance());
        xvMin = 0;
        xvMax = MAX_DATE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        graphWidth = getWidth();
        xwMin = 0;
        xwMax = graphWidth;

        for (int i = 1; i <= MAX_DATE; i++) {
            // Only odd days get a label, e.g. 1, 3, ..., 31 in a 31-day month.
            if (i % 2 != 0) {
                if (monthDiff == 0) {
                    // In the current month, days up to and including today are white and later
                    // days are grey.
                    if (currentDate >= i) {
                        canvas.drawText(Integer.toString(i), getXPosition(i, xvMax, xvMin, xwMax, xwMin), Constants.convertPXToDIP(18, context), whitePaint);
                    } else {
                        canvas.drawText(Integer.toString(i), getXPosition(i, xvMax, xvMin, xwMax, xwMin), Constants.convertPXToDIP(18, context), greyPaint);
                    }
                } else {
                    canvas.drawText(Integer.toString(i), getXPosition(i, xvMax, xvMin, xwMax, xwMin), Constants.convertPXToDIP(18, context), whitePaint);
                }

            }
        }
    }

    private float getXPosition(float xvPos, float xvMax, float xvMin, float xwMax, float xwMin) {
        // Pixels per day. A 310 px view with 31 days gives sy = 10, so day 5 lands at 50 - 7 = 43.
        float sy = (xwMax - xwMin) / (xvMax - xvMin);
        return ((xvPos - xvMin) * sy) + xwMin - 7F;
    }

    public Calendar getDate() {
        return date;
    }

    /**
     * Doesn't update currentDate or redraw; the new month shows at the next onDraw.
     */
    public void setDate(Calendar date) {
        this.date = date;
        monthDiff = DateConversion.getMonthDifference(date, Calendar.getInstance());

        MAX_DATE = date.getActualMaximum(Calendar.DATE);
        xvMax = MAX_DATE;
    }
}
