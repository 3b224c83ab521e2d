/*
 * Draws the value axis and grid behind a month graph: seven equal bands, each with a labelled dark
 * line at its top and four fainter lines inside. Each label converts its line's pixel height back
 * into a value over the padded range from setPressureMinMaxList. The top line therefore reads the
 * range's maximum and the bottom line its minimum. The constructor sets the range, and onDraw
 * reads the current view height on each draw.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;

import java.util.ArrayList;

public class LeftBarMonthView extends View {
    private float graphHeight;
    private float graphWidth;
    private float ywMin, ywMax, ywDiff;
    private float yvMax, yvMin;
    /**
     * Starts at 8 and is reduced to 7 in the constructor, giving 7 bands and 8 labelled lines.
     */
    private int numberOfColumns = 8;
    private Paint normalText, greyPaint, whitePaint;
    private Context context;


    public LeftBarMonthView(Context context, ArrayList<Integer> pressureMinMaxList) {
        super(context);
        this.context = context;
        normalText = new Paint();
        normalText.setTextSize(Constants.convertPXToDIP(10, context));
        normalText.setTextAlign(Align.CENTER);
        normalText.setFakeBoldText(true);
        normalText.setAntiAlias(true);
        normalText.setColor(Color.WHITE);

        greyPaint = new Paint();
        greyPaint.setColor(Color.parseColor("#3C3C3C"));
        greyPaint.setStrokeWidth(1F);

        whitePaint = new Paint();
        whitePaint.setColor(Color.parseColor("#2A2A2A"));
        whitePaint.setStrokeWidth(1F);

        // Set here and again by setPressureMinMaxList, in step with the range GraphMonthView
        // recomputes from the list it holds on every draw.
        setPressureMinMaxList(pressureMinMaxList);
        numberOfColumns--;
    }

    /**
     * Takes the value range of the graph now shown, padded by 10, so the labels stay in step
     * with the plotted readings, also when the view is reused.
     */
    public void setPressureMinMaxList(ArrayList<Integer> pressureMinMaxList) {
        yvMin = GlucoseUtils.getMinOfArrays(pressureMinMaxList) - 10;
        yvMax = GlucoseUtils.getMaxOfArrays(pressureMinMaxList) + 10;
    }

    @Override
    public void onDraw(Canvas canvas) {
        graphHeight = getHeight();
        graphWidth = getWidth();
        ywMin = 0;
        ywMax = graphHeight;
        ywDiff = ywMax / numberOfColumns;

        for (int i = 0; i <= numberOfColumns; i++) {
            float ywPos = i * ywDiff;
            // Counting from the bottom turns row i into a height above the baseline. With range
            // 80..180 and a 700 px view, ywDiff = 100. Row i = 0 is labelled 180 and i = 7 is
            // labelled 80. Row i = 3 gives 400 / 7 + 80 = 137.14, cut to 137.
            float diff = numberOfColumns - i;
            int yvPos = (int) getYPosition(diff * ywDiff, yvMax, yvMin, ywMax, ywMin);
            // Grid lines start here, leaving the left strip for labels centred at x = 18.
            int padding = Constants.convertPXToDIP(40, context);
            canvas.drawLine(padding, ywPos, graphWidth, ywPos, greyPaint);
            canvas.drawText(Integer.toString(yvPos), 18f, ywPos + 3f, normalText);

            // Draw white lines
            float diffNew = (((i + 1) * ywDiff) - (i * ywDiff)) / 5;
            canvas.drawLine(padding, ywPos + diffNew, graphWidth, ywPos + diffNew, whitePaint);
            canvas.drawLine(padding, ywPos + (diffNew * 2), graphWidth, ywPos + (diffNew * 2), whitePaint);
            canvas.drawLine(padding, ywPos + (diffNew * 3), graphWidth, ywPos + (diffNew * 3), whitePaint);
            canvas.drawLine(padding, ywPos + (diffNew * 4), graphWidth, ywPos + (diffNew * 4), whitePaint);
        }

    }

    private float getYPosition(float ywPos, float yvMax, float yvMin, float ywMax, float ywMin) {
        // Inverse of the graph's mapping, in values per pixel. There is no flip because the caller
        // already measures from the bottom.
        float sy = (yvMax - yvMin) / (ywMax - ywMin);
        return (ywPos - ywMin) * sy + yvMin;
    }

}
