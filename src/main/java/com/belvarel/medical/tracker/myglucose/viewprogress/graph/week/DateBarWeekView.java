/*
 * Draws a strip of "MMM d" date labels that follows the horizontal scroll of the week graph.
 * setScrollOffset supplies the pixel offset, and onDraw splits it into whole day slots skipped
 * plus a leftover shift. It then draws nine consecutive dates one slot apart. The first date comes
 * from the first bean, or from today when the list is empty.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph.week;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DateBarWeekView extends View {
    private Context context;
    private Paint whitePaint;
    private long dateWidth;

    /**
     * Horizontal scroll in pixels, set by GraphWeekScrollView.
     */
    private int scrollOffset = 0;

    /**
     * One day before the first date to show, since onDraw advances a day before each label.
     */
    private Calendar date;
    private Calendar tempDate;

    private SimpleDateFormat dateFormat;

    public DateBarWeekView(Context context, ArrayList<CholesterolTrackerBean> trackerBeanList) {
        super(context);
        this.context = context;
        dateFormat = new SimpleDateFormat("MMM d");

        whitePaint = new Paint();
        whitePaint.setTextSize(Constants.convertPXToDIP(10, context));
        whitePaint.setTextAlign(Align.CENTER);
        whitePaint.setFakeBoldText(true);
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        if (trackerBeanList.size() > 0) {
            date = (Calendar) trackerBeanList.get(0).getDate().clone();
            tempDate = (Calendar) trackerBeanList.get(0).getDate().clone();
            date.add(Calendar.DATE, -1);
        } else {
            date = Calendar.getInstance();
            tempDate = Calendar.getInstance();
            date.add(Calendar.DATE, -1);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each day takes an eighth of the width; nine labels cover the partial slots at both
        // edges.
        int dateDistance = (getWidth() / 8);
        dateWidth = getWidth();

        // Width 800 and offset 250 give slots of 100, startDate = 2 and startX = -50. Labels then
        // sit at -50, 50, ..., 750, starting with the third date.
        int startDate = scrollOffset / dateDistance;
        int startX = 0 - (scrollOffset % dateDistance);

        tempDate = (Calendar) date.clone();
        // Calendar is lenient by default, so a day past the month's end rolls into the next month
        // when the following add normalizes it.
        tempDate.set(Calendar.DATE, (date.get(Calendar.DATE) + startDate));

        for (int i = 0; i < 9; i++) {
            tempDate.add(Calendar.DATE, 1);
            canvas.drawText(dateFormat.format(tempDate.getTime()), startX + (i * dateDistance), Constants.convertPXToDIP(18, context), whitePaint);
        }
    }


    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    /**
     * Last view width seen by onDraw; drawing does not read it.
     */
    public long getDateWidth() {
        return dateWidth;
    }

    public void setDateWidth(long dateWidth) {
        this.dateWidth = dateWidth;
    }


}
