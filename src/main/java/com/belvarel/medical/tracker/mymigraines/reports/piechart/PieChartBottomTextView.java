/*
 * Draws the pie chart's legend: each item's label in the item's colour, followed by its share of
 * the total as a white percentage, laid out in two columns on a transparent background. The
 * constructor fixes the items, the total used as divisor and the width that places the second
 * column. onDraw walks the items in list order and uses the left/right flags to decide whether the
 * next item shares a row with the previous one or starts a new row. PieChartReportActivity draws
 * it straight into a bitmap rather than adding it to a layout.
 */
package com.belvarel.medical.tracker.mymigraines.reports.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.bean.PieChartItemBean;
import com.belvarel.medical.tracker.mymigraines.utils.MigraineUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

class PieChartBottomTextView extends View {

    private ArrayList<PieChartItemBean> pieChartItems;
    private Context mContext;
    private int MAX_COUNT;
    private ArrayList<String> splittedStrigs;
    private int viewWidth;
    private DecimalFormat decimalFormat;
    private Paint txtPaint, perPaint;
    /**
     * first_x, second_x and y are recomputed at the start of every onDraw; y is the baseline where
     * the next row of labels starts.
     */
    private float first_x, second_x, y;
    private int mBgColor;
    private float tmpLeftY, tmpRightY;
    /**
     * Record which column was filled last: left true with right false means a short label sits in
     * the left column and the next item may go beside it. After each item exactly one of the two
     * is true, so one of the two branches below handles every item.
     */
    private boolean left = false, right = false;

    public PieChartBottomTextView(Context context, ArrayList<PieChartItemBean> pieChartItems, int viewWidth, int max) {
        super(context);
        this.pieChartItems = pieChartItems;
        this.mContext = context;
        this.MAX_COUNT = max;
        this.viewWidth = viewWidth;

        mBgColor = Color.parseColor("#00000000");

        txtPaint = new Paint();

        txtPaint.setTextSize(Migraine_Constants.convertPXToDIP(14, mContext));
        txtPaint.setFakeBoldText(true);
        txtPaint.setAntiAlias(true);

        perPaint = new Paint();
        perPaint.setColor(Color.WHITE);
        perPaint.setAntiAlias(true);
        perPaint.setTextSize(Migraine_Constants.convertPXToDIP(15, mContext));
        perPaint.setFakeBoldText(true);

        // At most one decimal, e.g. a share of 0.375 prints as "37.5" and 0.5 as "50".
        decimalFormat = new DecimalFormat("##.#");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mBgColor);

        first_x = Migraine_Constants.convertPXToDIP(15, mContext);
        second_x = (viewWidth / 2) + 5;
        y = (float) Migraine_Constants.convertPXToDIP(25, mContext);
        float percentage = 0;
        for (PieChartItemBean been : pieChartItems) {
            // Float division, so a count of 3 out of a total of 8 gives 0.375.
            percentage = (float) been.getCount() / (float) MAX_COUNT;
            txtPaint.setColor(Color.parseColor(been.getColor()));


            splittedStrigs = MigraineUtils.splitStrings(MigraineUtils.toTitleCase(been.getLable().toLowerCase()), 30);
            // Left column: used for the first item, after an item that took a whole row, and after
            // an item placed in the right column.
            if (!left) {
                left = true;
                right = false;
                tmpLeftY = y;
                for (String string : splittedStrigs) {
                    canvas.drawText(string, first_x, tmpLeftY, txtPaint);
                    tmpLeftY = tmpLeftY + Migraine_Constants.convertPXToDIP(18, mContext);
                    // Only a single-line label of at most 15 characters leaves the right column
                    // free; anything longer clears left so the next item also starts in the left
                    // column, on a new row 10 below this label's last line.
                    if (string.length() <= 15 && splittedStrigs.size() <= 1) {
                        continue;
                    }
                    else {
                        left = false;
                        right = true;
                        y = tmpLeftY + Migraine_Constants.convertPXToDIP(10, mContext);
                    }
                }
                // The percentage follows the last label line; subtracting 18 undoes the final line
                // step so it sits on that line's baseline.
                float x = first_x + txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1)) + Migraine_Constants.convertPXToDIP(2, mContext);
                canvas.drawText(" " + decimalFormat.format((percentage * 100)) + "%", x, tmpLeftY - Migraine_Constants.convertPXToDIP(18, mContext), perPaint);
            }
            else if (!right) {
                left = false;
                right = true;
                float tmpX = second_x;
                // This tests the unsplit label length, not the split lines; a label over 15
                // characters goes to the left margin on a new row below the left item instead of
                // beside it.
                if (been.getLable().length() > 15) {
                    tmpX = first_x;
                    y = tmpLeftY + Migraine_Constants.convertPXToDIP(10, mContext);
                }
                tmpRightY = y;
                for (String string : splittedStrigs) {
                   canvas.drawText(string, tmpX, tmpRightY, txtPaint);
                    tmpRightY = tmpRightY + Migraine_Constants.convertPXToDIP(18, mContext);
                }
                float x = tmpX + txtPaint.measureText(splittedStrigs.get(splittedStrigs.size() - 1)) + Migraine_Constants.convertPXToDIP(2, mContext);
                canvas.drawText(" " + decimalFormat.format((percentage * 100)) + "%", x, tmpRightY - Migraine_Constants.convertPXToDIP(18, mContext), perPaint);
                // The next row starts 10 below whichever column ran lower, e.g. a left column
                // ending at 43 and a right one at 61 give 71.
                y = tmpLeftY < tmpRightY ? tmpRightY : tmpLeftY;
                y += (float) Migraine_Constants.convertPXToDIP(10, mContext);
            }
        }
    }
}
