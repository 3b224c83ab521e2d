/*
 * Draws the pie itself on a dark background: one filled wedge per item in its colour, sized by its
 * count over the total passed in. Each wedge is outlined in the background colour so that
 * neighbouring wedges look separated. onDraw fits a square oval in the middle of the view, then
 * lays the wedges one after another clockwise from a fixed start angle.
 */
package com.belvarel.medical.tracker.mymigraines.reports.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.PieChartItemBean;

import java.util.ArrayList;

class PieChartView extends View {

    private ArrayList<PieChartItemBean> pieDataBeans;
    private Paint backPaint, linePaint, textPaint;
    private int MAX_COUNT;
    private float mStart, mSweep;
    private int mGap;
    private int mBgColor;
    private int chartWidth;
    private int chartHeight;
    /**
     * Start angle in degrees; Android measures arcs clockwise from 3 o'clock, so the first wedge
     * begins 30 degrees below that point.
     */
    private final int START_INC = 30;

    PieChartView(Context context, ArrayList<PieChartItemBean> pieDataBeans, int max) {
        super(context);
        this.pieDataBeans = pieDataBeans;
        this.MAX_COUNT = max;

        mGap = Migraine_Constants.convertPXToDIP(15, context);
        mBgColor = Color.parseColor("#353535");

        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setStrokeWidth(0f);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#353535"));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(Migraine_Constants.convertPXToDIP(7f, context));
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(Migraine_Constants.convertPXToDIP(12, context));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mGapTop = mGap, mGapBottom = mGap, mGapLeft = mGap, mGapRight = mGap;
        int width = getWidth();
        int height = getHeight();
        // The extra space on the longer side is split evenly so the oval is a circle, e.g. a 400
        // by 600 view adds 100 to both the top and bottom gaps.
        if (width <= height) {
            int emptySpace = (height - width) / 2;
            mGapTop = mGapTop + emptySpace;
            mGapBottom = mGapBottom + emptySpace;
        } else if (height <= width) {
            int emptySpace = (width - height) / 2;
            mGapLeft = mGapLeft + emptySpace;
            mGapRight = mGapRight + emptySpace;
        }

        chartWidth = width;
        chartHeight = height;

        canvas.drawColor(mBgColor);

        RectF mOval = new RectF(mGapLeft, mGapTop, chartWidth - mGapRight, chartHeight - mGapBottom);
        mStart = START_INC;
        for (PieChartItemBean itemBeen : pieDataBeans) {
            backPaint.setColor(Color.parseColor(itemBeen.getColor()));
            float count = (float) itemBeen.getCount();
            // E.g. counts of 3 and 1 with a total of 4 give sweeps of 270 and 90 degrees, starting
            // at 30 and 300.
            float centAngle = count / MAX_COUNT;
            mSweep = centAngle * 360f;
            canvas.drawArc(mOval, mStart, mSweep, true, backPaint);
            // The same arc is stroked with a 7-wide line in the background colour, which draws the
            // gaps between wedges.
            canvas.drawArc(mOval, mStart, mSweep, true, linePaint);
            mStart = mStart + mSweep;
        }
    }
}
