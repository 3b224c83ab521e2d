/*
 * Renders a report bar chart on a dark canvas. Each item gets one bar, placed left to right and
 * sized by its count against its own max count. Bars are colored by matching the item's pain level
 * against the mild, moderate and severe strings, and each has its date formatted beneath it.
 * onDraw then adds a header and a legend. All geometry comes from the width, height and spacing
 * given to the constructor, not from the view's measured size.
 */
package com.belvarel.medical.tracker.mymigraines.reports.generatereport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.bean.BarChartBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

/**
 * View to draw Bar Chart image at runtime
 *
 */
class BarChartImageView extends View {
    /**
     * Baseline y of the bars, set on each draw to 140 px above the given height so the dates and
     * legend fit below.
     */
    private int maxBarHeight;
    private int maxSize;
    private Paint barPaint, dateTextPaint;
    private int colorMild, colorModerate, colorSevere;
    private ArrayList<BarChartBean> barChartItems;
    private int mBgColor;
    private Rect rect;
    private Context mContext;
    private int dateDiff; // bar width, also used as gap between bars
    private String drawDateTextFormat = "";
    private int left = 0, right = 0; // bar left&right positions
    private int barViewWidth, barViewHeight;

    public BarChartImageView(Context context, ArrayList<BarChartBean> barChartBeens, int diff, int barviewwidth, int barviewheight, String dateFromat) {
        super(context);
        mContext = context;
        barChartItems = barChartBeens;
        dateDiff = diff;
        barViewWidth = barviewwidth;
        barViewHeight = barviewheight;
        drawDateTextFormat = dateFromat;
        colorMild = Color.parseColor("#93E67D");
        colorModerate = Color.parseColor("#FFA443");
        colorSevere = Color.parseColor("#DF3939");
        mBgColor = Color.parseColor("#353535");
        barPaint = new Paint();
        dateTextPaint = new Paint();
        dateTextPaint.setColor(Color.WHITE);
        dateTextPaint.setTextSize(14);
        dateTextPaint.setAntiAlias(true);
        rect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        maxBarHeight = barViewHeight - 140;
        left = 40; // Start draw from left
        maxSize = barChartItems.size();
        for (int j = 0; j < maxSize; j++) {
            right = left + dateDiff; // calculate bar width
            // calculate ratio of bar count and max count
            int maxCount = barChartItems.get(j).getMaxCount() > 0 ? barChartItems.get(j).getMaxCount() : 1;
            // Top y of the bar. The two 140s cancel, leaving maxBarHeight minus count times
            // (maxBarHeight minus 140) over maxCount, so a full count reaches y 140. With height
            // 640 the baseline is 500, and count 2 of 4 gives a top of 500 minus 180, which is
            // 320; integer division truncates.
            int barHeight = maxBarHeight -140 - barChartItems.get(j).getCount() * (maxBarHeight -140) / maxCount +140;
            // A count of zero or less puts the top at or below the baseline, so it is clamped
            // there and the rect has zero height.
            if(barHeight>=maxBarHeight)
                barHeight = maxBarHeight;
            rect.set(left, barHeight, right, maxBarHeight);
            // A pain level matching none of the three strings leaves barPaint with the previous
            // bar's color, or Paint's default for the first bar.
            if (barChartItems.get(j).getPainLevel().equalsIgnoreCase(getContext().getString(R.string.migraine_mild)))
                barPaint.setColor(colorMild);
            else if (barChartItems.get(j).getPainLevel().equalsIgnoreCase(getContext().getString(R.string.migraine_moderate)))
                barPaint.setColor(colorModerate);
            else if (barChartItems.get(j).getPainLevel().equalsIgnoreCase(getContext().getString(R.string.migraine_severe)))
                barPaint.setColor(colorSevere);
            canvas.drawRect(rect, barPaint);
            String textToDraw = DateConversion.getFormattedDateAsString(barChartItems.get(j).getDate(), drawDateTextFormat);
            // Approximate centering treats each character as half the 14 px size wide, so length
            // times size over 4 is subtracted from the bar center. A five-character date shifts
            // 18.5 px left, with its baseline 22 px below the bars.
            canvas.drawText(textToDraw, (left + right) / 2.0f - (textToDraw.length() * dateTextPaint.getTextSize()) / 4 - 1, maxBarHeight + 22, dateTextPaint);
            left = right + dateDiff; // update next bar left in left + (previous bar width)
        }
        drawLocationOfPainText(canvas);
        drawPainLevels(canvas);
    }

    /**
     * Draw Bar Header text
     *
     * @param canvas
     */
    private void drawLocationOfPainText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        int x = 35;
        int y = 50;
        canvas.drawText(mContext.getString(R.string.migraine_pain_severity), x, y, paint);
    }

    /**
     * Draw Mild, Moderate, Severe pain levels
     *
     * @param canvas
     */
    private void drawPainLevels(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(21);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setTextScaleX(1.2f);

        int x_axis = barViewWidth / 2;
        int y_axis = barViewHeight - 50;

        // Legend labels start 250 px left of center and step 175, then 225 px. With width 800 they
        // sit at x 150, 325 and 550, 50 px above the bottom.
        x_axis = x_axis - 250;
        paint.setColor(colorMild);
        canvas.drawText(mContext.getString(R.string.migraine_mild), x_axis, y_axis, paint);

        x_axis = x_axis + 175;
        paint.setColor(colorModerate);
        canvas.drawText(mContext.getString(R.string.migraine_moderate), x_axis, y_axis, paint);

        x_axis = x_axis + 225;
        paint.setColor(colorSevere);
        canvas.drawText(mContext.getString(R.string.migraine_severe), x_axis, y_axis, paint);
    }
}
