/*
 * Provides a horizontal date picker built as a stack of images around a scroller that holds one
 * very wide, hand-drawn strip of day slots, five slots per screen width. The strip draws only the
 * slots visible at the current scroll offset, counting days from the begin date read from
 * preferences. Each scroll change starts a 50 ms polling loop on a Handler. Once the position
 * holds still with no finger down, the loop snaps to the nearest slot and, when already on one,
 * shows the centre highlight and reports that day to the listener. Taps scroll by whole slots
 * toward the centre. setupDateSelector must run before any scrolling, drawing or scrollToToday
 * call.
 */
package com.belvarel.medical.tracker.mypills.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the touch listener itself so that tap handling in onTouch shares the scroll state
 * flags used by the polling loop.
 */
public class DateSelectorView extends FrameLayout implements View.OnTouchListener {

    // The dimensions
    private int displayWidth;
    /**
     * All dimensions are computed once in preInit, except RIGHT_TOUCH_LIMIT, which is set when the
     * scroller is built because it depends on the strip width.
     */
    private int START_OFFSET;
    /**
     * One day slot is a fifth of the display width, so five slots fill the screen and the third
     * one sits at the centre.
     */
    private int DATE_VIEW_WIDTH;
    private int DATE_VIEW_WIDTH_HALF;
    /**
     * Taps whose content x is at or below this limit land in the padding slots before the first
     * real day and are ignored.
     */
    private int LEFT_TOUCH_LIMIT;
    private int RIGHT_TOUCH_LIMIT;
    /**
     * Padding slots added to the strip, half of them before the first day and half after the last.
     */
    private int NUMBER_OF_END_DATES;

    // The position of the scroll bar.
    double currentScrollX = 0;
    /**
     * Value of currentScrollX at the previous poll tick. An unchanged value means scrolling has
     * stopped.
     */
    double previousScrollX = 0;

    // Current handler.
    private Handler mHandler;

    // Dates that have entries, highlighted in the selector.
    ArrayList<String> activeDates;

    // Current context.
    private Context mContext;

    // Scroller view.
    private DateScrollerView dateScrollerView;
    private ImageView dateSelection;

    // Scroll status variables.
    boolean isStopped = false;
    /**
     * Keeps the poll loop from treating a held finger as a stopped scroll.
     */
    private boolean isTouchDown = false;
    /**
     * True while the poll loop is scheduled. It prevents a second loop from being posted and makes
     * onTouch ignore taps.
     */
    private boolean isScrolling = false;
    /**
     * Set only by adjustDateScroller, when the position already sits on a slot boundary. Only then
     * is a date reported.
     */
    private boolean isScrollAdjusted = false;

    /**
     * Days strictly after startDate and before endDate get white day numbers, and all other days
     * get gray ones.
     */
    private Calendar startDate;
    private Calendar endDate;

    /**
     * Day shown at scroll offset START_OFFSET. Each further DATE_VIEW_WIDTH pixels of scroll moves
     * one day later.
     */
    private Calendar dateSelectorBeginDate;
    private PillsSharedPersistence mPreferences;

    public DateSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        preInit();
    }

    public DateSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        preInit();
    }

    public DateSelectorView(Context context) {
        super(context);
        mContext = context;
        preInit();
    }

    /**
     * Runs from every constructor and only computes sizes. Child views, the handler and the date
     * list are created later, in init.
     */
    private void preInit() {
        NUMBER_OF_END_DATES = 4;
        START_OFFSET = Constants.convertPXToDIP(6, mContext);
        // Get the display size
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();

        // The integer division runs before Math.round, so the rounding changes nothing: widths of
        // 1080 and 1084 both give 216.
        DATE_VIEW_WIDTH = Math.round(displayWidth / 5);
        DATE_VIEW_WIDTH_HALF = Math.round(DATE_VIEW_WIDTH / 2);
        // With NUMBER_OF_END_DATES = 4 and a 216 px slot, this is 2 * 216 = 432.
        LEFT_TOUCH_LIMIT = (NUMBER_OF_END_DATES / 2) * DATE_VIEW_WIDTH;

        Log.d("DateSelector", "START_OFFSET : " + START_OFFSET);
        Log.d("DateSelector", "DATE_VIEW_WIDTH : " + DATE_VIEW_WIDTH);
        Log.d("DateSelector", "DATE_VIEW_WIDTH_HALF : " + DATE_VIEW_WIDTH_HALF);

    }

    /**
     * Adds children in back-to-front order: background bar, centre highlight, scroller, fade
     * overlay, then the two arrows. The highlight therefore sits behind the strip, and the fade
     * overlay covers it.
     */
    private void init() {
        // mHandler stays null until this line runs, so calling scrollToToday before
        // setupDateSelector fails.
        mHandler = new Handler();

        activeDates = new ArrayList<String>();

        RelativeLayout baseLayout = new RelativeLayout(mContext);
        this.addView(baseLayout);

        ImageView back_bar = new ImageView(mContext);
        RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(
                displayWidth, Pills_Constants.convertPXToDIP(92, mContext));
        back_bar.setLayoutParams(rLayout);
        back_bar.setImageDrawable(getResources().getDrawable(R.drawable.back_bar));
        back_bar.setScaleType(ScaleType.FIT_XY);
        baseLayout.addView(back_bar);

        // Starts hidden. The poll loop shows it only after a scroll has settled on a slot
        // boundary.
        dateSelection = new ImageView(mContext);
        RelativeLayout.LayoutParams rLayout1 = new RelativeLayout.LayoutParams(
                Pills_Constants.convertPXToDIP(76, mContext), Pills_Constants.convertPXToDIP(92, mContext));
        rLayout1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rLayout1.setMargins(0, 0, 0, 0);
        dateSelection.setLayoutParams(rLayout1);
        dateSelection.setImageDrawable(getResources().getDrawable(R.drawable.selection));
        dateSelection.setVisibility(View.INVISIBLE);
        baseLayout.addView(dateSelection);

        dateScrollerView = new DateScrollerView(mContext);
        dateScrollerView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dateScrollerView.setOnTouchListener(this);
        
        // This must run before the strip is drawn, because onDraw and the scroll helpers read
        // dateSelectorBeginDate, which is set here.
        dateScrollerView.setupDateScrollerView();

        baseLayout.addView(dateScrollerView);

        ImageView fade_picker = new ImageView(mContext);
        RelativeLayout.LayoutParams rLayout2 = new RelativeLayout.LayoutParams(
                displayWidth, Pills_Constants.convertPXToDIP(92, mContext));
        rLayout2.setMargins(0, 0, 0, 0);
        fade_picker.setLayoutParams(rLayout2);
        fade_picker.setImageDrawable(getResources().getDrawable(R.drawable.fade_picker));
        fade_picker.setScaleType(ScaleType.FIT_XY);
        baseLayout.addView(fade_picker);

        ImageView arrow_left = new ImageView(mContext);
        RelativeLayout.LayoutParams rLayout3 = new RelativeLayout.LayoutParams(
                Pills_Constants.convertPXToDIP(5, mContext), Pills_Constants.convertPXToDIP(10, mContext));
        rLayout3.setMargins(0, Pills_Constants.convertPXToDIP(33, mContext), 0, 0);
        rLayout3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
        arrow_left.setLayoutParams(rLayout3);
        arrow_left.setImageDrawable(getResources().getDrawable(R.drawable.arrow_left));
        baseLayout.addView(arrow_left);

        ImageView arrow_right = new ImageView(mContext);
        RelativeLayout.LayoutParams rLayout4 = new RelativeLayout.LayoutParams(
                Pills_Constants.convertPXToDIP(5, mContext), Pills_Constants.convertPXToDIP(10, mContext));
        rLayout4.setMargins(0, Pills_Constants.convertPXToDIP(33, mContext), 0, 0);
        rLayout4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        arrow_right.setLayoutParams(rLayout4);
        arrow_right.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
        baseLayout.addView(arrow_right);
    }

    private Runnable scrollToToday = new Runnable() {

        @Override
        public void run() {
            dateScrollerView.scrollToToday();
        }
    };

    /**
     * Builds the views, installs the highlighted dates, then posts the scroll to today 500 ms
     * later, so the scroll happens after this call returns.
     */
    public void setupDateSelector(ArrayList<String> _activeDatesStr) {
        this.init();
        this.setActiveDates(_activeDatesStr);
        mHandler.postDelayed(scrollToToday, 500);
    }
    public void scrollToToday() {
        mHandler.postDelayed(scrollToToday, 500);
    }
    /**
     * Clears the previously held list, which is the caller's list from the last call, unless the
     * same list is passed again, and then keeps the new list by reference without copying it. A null list makes isActiveDate throw
     * during drawing.
     */
    public void setActiveDates(ArrayList<String> _activeDates) {
        if (activeDates != _activeDates) {
            activeDates.clear();
        }
        activeDates = _activeDates;
        Log.d("DateSelector", "Active Dates : " + _activeDates);
    }

    /**
     * setupDateScrollerView overwrites startDate from preferences, so this only has effect when
     * called after setupDateSelector.
     */
    public void setStartDate(String startDateStr) {
        startDate = DateConversion.convertStringToCalendar(
                startDateStr, "yyyy-MM-dd");
    }

    /**
     * Despite its name, this reschedules itself every 50 ms while the position keeps changing.
     */
    private Runnable onEverySecond = new Runnable() {

        @Override
        public void run() {
            // Scrolling has stopped when the position hasn't changed and no finger is down.
            if (currentScrollX - previousScrollX == 0 && !isTouchDown) {
                isStopped = true;
            }
            previousScrollX = currentScrollX;
            // Still moving, so the highlight stays hidden and the next tick is queued.
            if (!isStopped) {
                dateSelection.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(onEverySecond, 50);
            } else {
                // Stopped. If the position is off a boundary, adjustDateScroller starts a smooth
                // scroll. Its scroll changes restart this loop, and the next stop finds the
                // position on the boundary and reports the date.
                adjustDateScroller();
                isStopped = false;
                isScrolling = false;
                if (isScrollAdjusted) {
                    getSelectedDate();
                    dateSelection.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Called for every scroll change of the scroller. It records the position and starts the poll
     * loop if none is running.
     */
    private void onDateSelectorViewScrollChanged(double scrollX) {
        currentScrollX = scrollX;
        // Start polling the scroll position if it isn't running yet.
        if (!isScrolling) {
            mHandler.post(onEverySecond);
            isScrolling = true;
        }
    }

    /**
     * Has a single child, a LinearLayout holding one DateView whose width covers every day from
     * the begin date to six months ahead, plus the padding slots.
     */
    private class DateScrollerView extends HorizontalScrollView {
        private DateView dateView;
        private Context mContext;

        public DateScrollerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            mContext = context;
            dateView = new DateView(context);
        }

        public DateScrollerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            dateView = new DateView(context);
        }

        private DateScrollerView(Context context) {
            super(context);
            mContext = context;
            dateView = new DateView(context);
        }

        /**
         * Loads startDate and the begin date from preferences, sets endDate to six months from
         * now, and sizes the strip to match.
         */
        private void setupDateScrollerView() {

            mPreferences = new PillsSharedPersistence(mContext);
            String startDateStr = mPreferences.getStartDate();
            startDate = DateConversion.convertStringToCalendar(startDateStr, "yyyy-MM-dd");
            String dateSelectorBeginDateStr = mPreferences.getApplicationStartDate();
            dateSelectorBeginDate = DateConversion.convertStringToCalendar(dateSelectorBeginDateStr, "yyyy-MM-dd");
            endDate = Calendar.getInstance();
            endDate.add(Calendar.MONTH, 6);

            this.setHorizontalFadingEdgeEnabled(false);
            this.setHorizontalScrollBarEnabled(false);
            this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.setPadding(0, Pills_Constants.convertPXToDIP(10, mContext), 0, 0);

            // If getDateDifference returns 180, the strip holds 180 + 1 + 4 = 185 slots.
            long dayDifference = DateConversion.getDateDifference(dateSelectorBeginDate, endDate) + 1 + NUMBER_OF_END_DATES;
            // With 216 px slots, 185 slots give 185 * 216 + 10 = 39970 px.
            int scrollViewWidth = (int) (DATE_VIEW_WIDTH * dayDifference) + 10;
            // Continuing the example, 39970 - 2 * 216 = 39538. Taps beyond this point fall in the
            // trailing padding slots.
            RIGHT_TOUCH_LIMIT = scrollViewWidth - ((NUMBER_OF_END_DATES / 2) * DATE_VIEW_WIDTH);

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(dateView, new LinearLayout.LayoutParams(scrollViewWidth, Pills_Constants.convertPXToDIP(63, mContext)));
            layout.setPadding(0, 0, 0, 0);
            this.addView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.setSmoothScrollingEnabled(true);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Passing isStopped hides the slot dividers in the strip for a scroll change that
            // happens while the poll loop is snapping.
            dateView.setScrollOffset(l, isStopped);
            onDateSelectorViewScrollChanged(l);
        }

        /**
         * For a day 10 days after the begin date, dayDifference is 11, giving 216 * 10 +
         * START_OFFSET - 1. This lands one pixel before the boundary, and the snap step then moves
         * it onto the boundary.
         */
        public void scrollToDate(Calendar toDate) {
            long dayDifference = DateConversion.getDateDifference(dateSelectorBeginDate, toDate) + 1;
            int scrollOffsetForDate = (int) (DATE_VIEW_WIDTH * (dayDifference - 1) + START_OFFSET - 1);
            this.smoothScrollTo(scrollOffsetForDate, 0);
        }
        public void scrollToToday() {
            long dayDifference = DateConversion.getDateDifference(dateSelectorBeginDate, Calendar.getInstance()) + 1;
            // For today, k days after the begin date, this targets k * DATE_VIEW_WIDTH +
            // START_OFFSET + 5. adjustDateScroller then sees a remainder of 5, which is under half
            // a slot, and scrolls back to the boundary.
            int scrollOffsetForDate = (int) (((dayDifference - 1) * DATE_VIEW_WIDTH) + START_OFFSET);
            this.smoothScrollTo(scrollOffsetForDate + new Integer(5), 0);
        }

        /**
         * Draws only the columns visible at scrollOffset, in content coordinates. Everything
         * outside the screen is left blank, so each scroll change must call setScrollOffset to
         * redraw.
         */
        private class DateView extends View {
            private int screenWidth;
            private int scrollOffset;
            /**
             * When true, onDraw skips the slot divider lines.
             */
            private boolean isDateSelected = false;

            private Paint dayPaint;
            private Paint datePaint;
            private Paint datePoint;
            private Paint dividerBlackPoint;
            private Paint dividerGrayPoint;

            private Calendar calendar;

            /**
             * Indexed by DAY_OF_WEEK - 1, because Calendar numbers SUNDAY as 1 and SATURDAY as 7.
             */
            private final String DAY[] = {
                    "SUN",
                    "MON",
                    "TUE",
                    "WED",
                    "THU",
                    "FRI",
                    "SAT"
            };

            public int getScrollOffset() {
                return scrollOffset;
            }

            private void setScrollOffset(int scrollOffset, boolean isDateSelected) {
                this.isDateSelected = isDateSelected;
                this.scrollOffset = scrollOffset;
                invalidate();
            }

            public DateView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
                init();
            }

            public DateView(Context context, AttributeSet attrs) {
                super(context, attrs);
                init();
            }

            private DateView(Context context) {
                super(context);
                init();
            }

            public void init() {
                calendar = Calendar.getInstance();

                dayPaint = new Paint();
                dayPaint.setTextSize(Pills_Constants.convertPXToDIP(15, mContext));
                dayPaint.setTextAlign(Paint.Align.CENTER);
                dayPaint.setColor(Color.WHITE);
                dayPaint.setAntiAlias(true);
                dayPaint.setFakeBoldText(true);

                datePaint = new Paint();
                datePaint.setTextSize(Pills_Constants.convertPXToDIP(30, mContext));
                datePaint.setTextAlign(Paint.Align.CENTER);
                datePaint.setColor(Color.GRAY);
                datePaint.setAntiAlias(true);
                datePaint.setFakeBoldText(true);

                dividerBlackPoint = new Paint();
                dividerBlackPoint.setColor(Color.rgb(0, 0, 0));
                dividerBlackPoint.setStrokeWidth(1);

                dividerGrayPoint = new Paint();
                dividerGrayPoint.setColor(Color.rgb(255, 255, 255));
                dividerGrayPoint.setStrokeWidth((float) 0.2);

                datePoint = new Paint();
                datePoint.setColor(Color.BLACK);
                datePoint.setStrokeWidth(3);

                setScrollOffset(6, false);
                screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            }

            /**
             * Compares the day's string form with the entries from setActiveDates. A match draws
             * that day name in red.
             */
            private boolean isActiveDate(Calendar date) {
                String dateString = DateConversion.convertCalendarToString(date);
                return activeDates.contains(dateString);
            }

            /**
             * Walks every pixel column from scrollOffset to one screen width past it. At each slot
             * boundary it draws dividers and moves calendar forward one day, and at slot midpoints
             * it draws the labels. The count of boundaries crossed decides where the partly
             * visible first and last slots get their labels.
             */
            @Override
            public void onDraw(Canvas canvas) {
                // Example with 216 px slots, a 1080 px screen and START_OFFSET 6, at scrollOffset
                // 2166: 2166 / 216 - 1 = 9, so calendar starts at begin + 9 - 2 = begin + 7 days.
                int dateCounter = scrollOffset / DATE_VIEW_WIDTH - 1;
                calendar.set(Calendar.YEAR, dateSelectorBeginDate.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, dateSelectorBeginDate.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, dateSelectorBeginDate.get(Calendar.DATE) +
                        dateCounter - (NUMBER_OF_END_DATES / 2));
                // 2166 % 216 = 6, so the day moves to begin + 8. The slot that starts before the
                // left edge therefore belongs to begin + 8.
                if (scrollOffset % DATE_VIEW_WIDTH > 0) {
                    calendar.add(Calendar.DATE, 1);
                }
                int count = 0;
                for (int i = scrollOffset; i <= (scrollOffset + screenWidth); i++) {
                    int pixel = i - scrollOffset;
                    // In the snapped example these are 426 and 642, the screen positions of the
                    // centre slot's edges. The dividers there are left out, and the labels between
                    // them are forced white.
                    int center_gray_divider_x1 = (DATE_VIEW_WIDTH * 2) - START_OFFSET;
                    int center_gray_divider_x2 = (DATE_VIEW_WIDTH * 3) - START_OFFSET;

                    // Boundaries at 2376, 2592, 2808, 3024 and 3240 move calendar to begin + 9
                    // through begin + 13.
                    if (i % DATE_VIEW_WIDTH == 0) {
                        count++;
                        calendar.add(Calendar.DATE, 1);
                        // Display the divider.
                        if (!isDateSelected) {
                            if (pixel != center_gray_divider_x1 && pixel != center_gray_divider_x2) {
                                canvas.drawLine(
                                        i, 0, i, Pills_Constants.convertPXToDIP(61, mContext), dividerGrayPoint);
                            }
                        }
                        // The fifth boundary, 3240 in the example, starts a slot cut off by the
                        // right edge. Its label is placed half a slot to the right, at 3348,
                        // because that midpoint lies past the loop's end at 3246.
                        if (count == 5) {
                            datePaint.setColor(Color.GRAY);
                            if (calendar.after(startDate) && calendar.before(endDate)) {
                                datePaint.setColor(Color.WHITE);
                            }
                            dayPaint.setColor(Color.WHITE);
                            if (isActiveDate(calendar)) {
                                dayPaint.setColor(Color.RED);
                            }
                            int j = i + DATE_VIEW_WIDTH_HALF;
                            canvas.drawText(DAY[calendar.get(Calendar.DAY_OF_WEEK) - 1], j, 
                                    Pills_Constants.convertPXToDIP(20, mContext), dayPaint);
                            canvas.drawText("" + calendar.get(Calendar.DAY_OF_MONTH), j, 
                                    Pills_Constants.convertPXToDIP(52, mContext), datePaint);
                        }
                    } else if (i % DATE_VIEW_WIDTH == DATE_VIEW_WIDTH - 1) {
                        if (!isDateSelected) {
                            if (pixel != center_gray_divider_x1 - 1 && pixel != center_gray_divider_x2 - 1) {
                                canvas.drawLine(
                                        i, 0, i, Pills_Constants.convertPXToDIP(61, mContext), dividerBlackPoint);
                            }
                        }
                        // Before any boundary is crossed, the left partial slot (begin + 8) gets
                        // its label at 2375 - 107 = 2268. This is its midpoint, which the branch
                        // below skips while count is 0.
                        if (count == 0) {
                            datePaint.setColor(Color.GRAY);
                            if (calendar.after(startDate) && calendar.before(endDate)) {
                                datePaint.setColor(Color.WHITE);
                            }
                            dayPaint.setColor(Color.WHITE);
                            if (isActiveDate(calendar)) {
                                dayPaint.setColor(Color.RED);
                            }
                            int j = i - (DATE_VIEW_WIDTH_HALF - 1);
                            canvas.drawText(DAY[calendar.get(Calendar.DAY_OF_WEEK) - 1], j, 
                                    Pills_Constants.convertPXToDIP(20, mContext), dayPaint);
                            canvas.drawText("" + calendar.get(Calendar.DAY_OF_MONTH), j, 
                                    Pills_Constants.convertPXToDIP(52, mContext), datePaint);
                        }
                    } else if (i % DATE_VIEW_WIDTH_HALF == 0) {
                        if (count != 0 && count != 5) {
                            datePaint.setColor(Color.GRAY);
                            if (calendar.after(startDate) && calendar.before(endDate)) {
                                datePaint.setColor(Color.WHITE);
                            }
                            dayPaint.setColor(Color.WHITE);
                            if (isActiveDate(calendar)) {
                                dayPaint.setColor(Color.RED);
                            }
                            if (pixel > center_gray_divider_x1 && pixel < center_gray_divider_x2) {
                                datePaint.setColor(Color.WHITE);
                                dayPaint.setColor(Color.WHITE);
                            }
                            canvas.drawText(DAY[calendar.get(Calendar.DAY_OF_WEEK) - 1], i, 
                                    Pills_Constants.convertPXToDIP(20, mContext), dayPaint);
                            canvas.drawText("" + calendar.get(Calendar.DAY_OF_MONTH), i, 
                                    Pills_Constants.convertPXToDIP(52, mContext), datePaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always returns false, so the scroller still receives and handles the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            isTouchDown = true;
            break;
        case MotionEvent.ACTION_CANCEL:
            isTouchDown = false;
            break;
        case MotionEvent.ACTION_UP:
            isTouchDown = false;
            // If we are scrolling, touch is disabled.
            if (!isScrolling) {
                double touchX = event.getX();
                moveToDateAtTouchX(touchX);
            }
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Receives the centred day as the string produced by DateConversion.convertCalendarToString.
     */
    public interface DateSelectorViewListener
    {
        public void getSelectedDate(String date);
    }

    public void setDateSelectorViewListener(DateSelectorViewListener _dateSelectorViewListener)
    {
        dateSelectorViewListener = _dateSelectorViewListener;
    }

    private DateSelectorViewListener dateSelectorViewListener;

    /**
     * The day is the begin date plus the whole slots scrolled. In the example, 2166 / 216 = 10
     * gives begin + 10, the same day onDraw puts in the centre. A missing listener is ignored
     * through the caught exception.
     */
    private void getSelectedDate() {
        int totalDatesScrolled = (int) (currentScrollX / DATE_VIEW_WIDTH);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(dateSelectorBeginDate.getTime());
        selectedDate.add(Calendar.DATE, totalDatesScrolled);
        String selectedDateStr = DateConversion.convertCalendarToString(selectedDate);
        try {
            dateSelectorViewListener.getSelectedDate(selectedDateStr);  
        } catch (NullPointerException e) {
            // No listener set.
        }
    }

    /**
     * Maps the tapped screen column to a slot from 1 to 5 and scrolls by its distance from the
     * centre slot 3. A tap at x = 900 gives 900 / 216 + 1 = 5, so the view scrolls 2 * 216 = 432
     * px right. The content-x limits keep taps on the padding slots from doing anything.
     */
    private void moveToDateAtTouchX(double touchX) {
        int scrollViewTouchX = (int) (dateScrollerView.getScrollX() + touchX) - START_OFFSET;
        if (scrollViewTouchX > LEFT_TOUCH_LIMIT && scrollViewTouchX < RIGHT_TOUCH_LIMIT) {
            int numberOfDatesFromLeft = (int) (touchX / DATE_VIEW_WIDTH) + 1;
            int numberOfDatesFromCenter = numberOfDatesFromLeft - 3;
            int numberOfPixelsToScroll = numberOfDatesFromCenter * DATE_VIEW_WIDTH;
            dateScrollerView.smoothScrollBy(numberOfPixelsToScroll, 0);
        }
    }

    /**
     * Rounds the position to the nearest slot boundary. With START_OFFSET 6, a position of 2300
     * gives 10 whole slots and a boundary at 2166. The remainder of 134 is over half a slot, so
     * the target becomes 2382.
     */
    private void adjustDateScroller() {
        int totalDatesScrolled = (int) currentScrollX / DATE_VIEW_WIDTH;
        int adjustedScrollX = (DATE_VIEW_WIDTH * totalDatesScrolled) + START_OFFSET;
        int remainingScroll = (int) Math.abs(currentScrollX - adjustedScrollX);
        if (remainingScroll > DATE_VIEW_WIDTH / 2) {
            adjustedScrollX += DATE_VIEW_WIDTH;
        }
        // currentScrollX only ever holds int values from onScrollChanged, so this exact comparison
        // matches once the smooth scroll has landed on the target.
        if (currentScrollX == adjustedScrollX) {
            isScrollAdjusted = true;
        } else {
            isScrollAdjusted = false;
            dateScrollerView.smoothScrollTo(adjustedScrollX, 0);
        }
    }
}
