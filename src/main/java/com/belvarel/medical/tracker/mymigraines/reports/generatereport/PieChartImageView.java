/*
 * Draws a pie chart with labeled percentages on a dark canvas, once per instance. setPieChartSize
 * must be called first: it stores the size and moves mState from WAIT to READY_TO_DRAW. onDraw
 * draws only in that state, then sets IS_DRAW, so later onDraw calls draw nothing. Each slice
 * spans its count's share of MAX_COUNT, clockwise from 30 degrees. drawLables lays out the labels
 * in two columns below the chart, under a report-type header.
 */
package com.belvarel.medical.tracker.mymigraines.reports.generatereport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * View to draw pie chart image at runtime
 *
 */
class PieChartImageView extends View {
    private final int WAIT = 0;
    private final int READY_TO_DRAW = 1;
    private static final int IS_DRAW = 2;
    /**
     * Canvas arc angles run clockwise from three o'clock, so the first slice begins 30 degrees
     * below that.
     */
    private final int START_INC = 30;
    private int chartWidth, chartHeight;
    private Paint backPaint, linePaint, textPaint;
    private float mStart, mSweep;
    private ArrayList<PieChartItemBean> pieDataBeens;
    private int mBgColor;
    private String reportType = "";
    /**
     * Column for the next label in drawLables. If left is false the label goes to the left column;
     * otherwise, if right is false, it goes to the right column.
     */
    private boolean left = false, right = false;
    /**
     * Denominator for every slice and percentage. The slices close the circle only when the item
     * counts sum to it.
     */
    private int MAX_COUNT;
    private int mGapTop = 100;
    private int mGapLeft = 75;
    private int mGapRight = 25;
    private int mState = WAIT;
    public PieChartImageView(Context context, String reporttype, ArrayList<PieChartItemBean> items, int max) {
        super(context);
        reportType = reporttype;
        pieDataBeens = items;
        MAX_COUNT = max;
        mBgColor = Color.parseColor("#353535");
        backPaint = new Paint();
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setStrokeWidth(0);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#353535"));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(10);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(15.1f);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPieChartSize(int width, int height) {
        chartWidth = width;
        chartHeight = height;
        mState = READY_TO_DRAW;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == READY_TO_DRAW) {
            canvas.drawColor(mBgColor);
            // Bounds are inset 75 px left, 25 px right and 100 px top, with the bottom at
            // chartHeight. The pie is a circle only when these bounds are square.
            RectF mOval = new RectF(mGapLeft, mGapTop, chartWidth - mGapRight, chartHeight);
            float percent;
            mStart = START_INC;
            for (PieChartItemBean itemBeen : pieDataBeens) {
                backPaint.setColor(Color.parseColor(itemBeen.getColor()));
                percent = itemBeen.getCount() / (float) MAX_COUNT;
                // Count 3 with MAX_COUNT 12 gives a share of 0.25, which is a 90-degree sweep from
                // 30, so the next slice starts at 120.
                mSweep = (360 * percent);
                canvas.drawArc(mOval, mStart, mSweep, true, backPaint);
                // A 10 px outline in the background color over each slice shows as a gap between
                // neighbouring slices.
                canvas.drawArc(mOval, mStart, mSweep, true, linePaint);
                mStart += mSweep;
            }
            mState = IS_DRAW;
            drawLables(canvas);
            drawLocationOfPainText(canvas);
        }
    }

    /**
     * Draw Pie Header Text
     *
     * @param canvas to paint
     */
    private void drawLocationOfPainText(Canvas canvas) {

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        int _x = 35;
        int _y = 50;
        canvas.drawText(reportType, _x, _y, paint);
    }

    /**
     * Draw Pie Char data labels
     *
     * @param canvas
     */
    private void drawLables(Canvas canvas) {
        Paint txtPaint = new Paint();
        txtPaint.setTextSize(22);
        txtPaint.setFakeBoldText(true);
        txtPaint.setAntiAlias(true);
        Paint perPaint = new Paint();
        perPaint.setColor(Color.WHITE);
        perPaint.setAntiAlias(true);
        perPaint.setTextSize(24);
        perPaint.setFakeBoldText(true);
        float first_x = 25;
        float second_x = 355;
        float y = 650;
        float tmpRightY, tmpLeftY = 0;
        float percent;
        DecimalFormat decimalFormat = new DecimalFormat("##.#");
        for (PieChartItemBean been : pieDataBeens) {
            percent = been.getCount() / (float) MAX_COUNT;
            txtPaint.setColor(Color.parseColor(been.getColor()));
            ArrayList<String> splittedStrigs = MigraineUtils.splitStrings(MigraineUtils.toTitleCase(been.getLable().toLowerCase()), 50);
            if (!left) {
                left = true;
                right = false;
                tmpLeftY = y;
                for (String string : splittedStrigs) {
                    canvas.drawText(string, first_x, tmpLeftY, txtPaint);
                    tmpLeftY = tmpLeftY + 28;
                    // A line over 23 characters, or a wrapped label, takes the row alone. The
                    // flags send the next label to the left column again, 20 px below.
                    if (string.length() > 23 || splittedStrigs.size() > 1) {
                        left = false;
                        right = true;
                        y = tmpLeftY+20;
                    }
                }
                float lastX = first_x + txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1));
                // The percentage follows the last line on its baseline. The ##.# format keeps at
                // most one decimal, so a third prints as 33.3%.
                canvas.drawText(" " + decimalFormat.format(100 * percent) + "%", lastX + 2, tmpLeftY - 28, perPaint);
            } else if (!right) {
                left = false;
                right = true;
                float x_axis = second_x;
                // A raw label over 23 characters moves to the left column on a new row, 20 px
                // below the left label.
                if (been.getLable().length() > 23) {
                    x_axis =  first_x;
                    y = tmpLeftY+20;
                }
                tmpRightY = y;
                for (String string : splittedStrigs) {
                    canvas.drawText(string, x_axis, tmpRightY, txtPaint);
                    tmpRightY = tmpRightY + 28;
                }
                float lastX = x_axis + txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1));
                canvas.drawText(" " + decimalFormat.format(100 * percent) + "%", lastX + 2, tmpRightY - 28, perPaint);
                // The next row starts 20 px below the taller column. For example, two one-line
                // labels drawn at 650 both end at 678, so the next row is at 698.
                if (tmpLeftY < tmpRightY)
                    y = tmpRightY;
                else
                    y = tmpLeftY;
                y = y + 20;
            }
        }
    }
}
