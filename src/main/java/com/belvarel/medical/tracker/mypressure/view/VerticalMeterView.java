/*
 * Provides a vertical, scrollable ruler for picking an integer reading, and reports the chosen
 * value to a listener. An inner ScrollView holds a tall Tape view that paints only the rows now in
 * view. Each scroll change repaints the tape, turns the vertical offset into a reading and reports
 * it. A handler-posted poller checks the offset every 200 ms and reports whether the tape is
 * scrolling or stopped. Once motion ends with no finger down, it snaps the tape to the nearest
 * whole unit, while dispatchTouchEvent tracks finger state and turns short taps into one-unit
 * steps.
 */
package com.belvarel.medical.tracker.mypressure.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

/**
 * Hosts a single InchTapeView child created in init; one unit of reading equals smallLine pixels
 * of scroll offset.
 */
public class VerticalMeterView extends FrameLayout {

    private int minReading;
    private int maxReading;
    private int smallLine;
    private int bigLine;
    /**
     * Reading last derived from the scroll offset; adjustScrolling snaps to it and taps step from
     * it.
     */
    private int scrollPosition;
    private int frameHeight;
    /**
     * Selects the colour bands in Tape.onDraw: 1 and 2 each have their own thresholds, and any
     * other value draws black and grey only. The setter does not invalidate, so a change shows on
     * the next redraw.
     */
    private int identifier;
    /**
     * Holds the vertical offset from onScrollChanged; the poller compares it with previousScrollX
     * to tell that motion has stopped.
     */
    private int currentScrollX;
    private int previousScrollX = 0;
    /**
     * Finger state from dispatchTouchEvent; while it is set, the poller never snaps or reports
     * METER_STOPPED.
     */
    private boolean isTouchDown;
    /**
     * True from the first scroll change until a poll sees no motion; it keeps a second poller from
     * being posted while one is pending.
     */
    private boolean isScrolling = false;
    /**
     * Set when a snap starts, so the scroll changes that the snap produces do not trigger another
     * snap; cleared on the next ACTION_DOWN.
     */
    private boolean isAdjustingScroll;
    private VerticalMeterViewListener verticalMeterViewListener;
    private InchTapeView inchTapeView;
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper.
     */
    private Handler mHandler;
    private Context context;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public VerticalMeterView(Context context) {
        super(context);
        this.context = context;
        this.minReading = 1;
        this.maxReading = 300;

        init();
    }

    public VerticalMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Indices 0 and 1 of the styleable give the minimum and maximum readings; absent values
        // default to 1 and 300.
        TypedArray attr = context.obtainStyledAttributes(attrs,R.styleable.tracker_meterview);
        this.minReading = attr.getInteger(0, 1);
        this.maxReading= attr.getInteger(1, 300);

        init();
    }

    public VerticalMeterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.tracker_meterview);
        this.minReading = attr.getInteger(0, 1);
        this.maxReading = attr.getInteger(1, 300);

        init();
    }

    private void init() {

        mHandler = new Handler();

        this.frameHeight = Constants.convertPXToDIP(200, context);

        this.smallLine = Constants.convertPXToDIP(10, context);
        // A labelled major tick falls on every fifth unit.
        this.bigLine = 5 * smallLine;

        Log.d("VerticalMeterView", "SmallLine : " + smallLine + "BigLine : " + bigLine + "FrameHeight : " + frameHeight);

        inchTapeView = new InchTapeView(context);
        inchTapeView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after frameHeight and smallLine are set, because setupInchTape sizes the scroll
        // view and the tape from them.
        inchTapeView.setupInchTape(this.minReading,this.maxReading);
        addView(inchTapeView);
    }

    public void scrollToWeight(int weigth) {
        // The scroll is deferred by 500 ms through scrollToValue; a second call inside that window
        // replaces the stored value, so both pending runs go to the latest one.
        inchTapeView.scrollToValue(weigth);
    }

    private void onVerticalMeterViewPositionChanged(int rating) {

        // Integer division drops the part of the offset below one unit; with maxReading 300 and
        // smallLine 10, offsets 1500 through 1509 all give 150.
        int difference = maxReading - (rating / smallLine);
        scrollPosition = difference;
        currentScrollX = rating;

        // Only the first change of a motion posts the poller; after that it reposts itself while
        // the offset keeps changing.
        if (!isScrolling) {
            isScrolling = true;
            mHandler.post(onEverySecond);
        }
        // With no listener set, the resulting NullPointerException is caught and logged, so
        // scrolling still goes on.
        try {
            verticalMeterViewListener.getScrollPosition(difference);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("VerticalMeterView", "Listener is Null");
        }
    }

    // Polls the scroll position until it stops changing, then snaps the tape to the nearest unit
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {

            // Two polls 200 ms apart with the same offset mean the motion has ended.
            if (currentScrollX - previousScrollX == 0) {
                isScrolling = false;
            }
            previousScrollX = currentScrollX;

            // While a snap is running, nothing is reported and the poller is not reposted.
            if (!isAdjustingScroll) {
                if (isScrolling) {
                    verticalMeterViewListener.getScrollStatus(VerticalMeterViewListener.METER_SCROLLING);
                    mHandler.postDelayed(onEverySecond, 200);
                } else {
                    if (!isTouchDown) {
                        verticalMeterViewListener.getScrollStatus(VerticalMeterViewListener.METER_STOPPED);
                        // Snaps to the unit in scrollPosition; from offset 1504 with maxReading
                        // 300 and smallLine 10 the tape settles at 1500.
                        inchTapeView.adjustScrolling();
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A new touch clears the snap and scroll state, so the next scroll starts a fresh poll
        // cycle.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchDown = true;
            isAdjustingScroll = false;
            isScrolling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A press of at most 150 ms with no motion counts as a tap. A touch in the upper
            // region raises the reading by one and a lower touch lowers it, since a higher reading
            // sits at a smaller offset. On this path isTouchDown stays set, so the poller does not
            // snap after the step.
            if ((ev.getEventTime() - ev.getDownTime() <= 150) && !isScrolling) {
                if (ev.getY() <= Constants.convertPXToDIP(100, context)) {
                    inchTapeView.scrollToWeight(scrollPosition + 1);
                } else {
                    inchTapeView.scrollToWeight(scrollPosition - 1);
                }
            } else {
                // After a drag or long press, the release allows snapping; if no poll is pending,
                // one is posted at once so a held but motionless tape still gets snapped.
                isTouchDown = false;
                if (!isScrolling) {
                    mHandler.post(onEverySecond);
                }
            }
        }

        // Events are only observed here, even the lift after a drag, when the ScrollView has
        // disallowed interception; they are then dispatched as usual.
        return super.dispatchTouchEvent(ev);
    }

    public void setVerticalMeterViewListener(VerticalMeterViewListener verticalMeterViewListener) {
        this.verticalMeterViewListener = verticalMeterViewListener;
    }

    /**
     * getScrollPosition receives the reading on every scroll change; getScrollStatus receives
     * METER_SCROLLING on each 200 ms poll while moving and METER_STOPPED once, just before a snap.
     */
    public interface VerticalMeterViewListener {
        public static final int METER_STOPPED = 0;
        public static final int METER_SCROLLING = 1;

        public void getScrollPosition(int position);

        public void getScrollStatus(int status);
    }

    /**
     * ScrollView whose single LinearLayout child holds the Tape; its vertical offset is the source
     * of every reading.
     */
    @SuppressLint("ViewConstructor")
    private class InchTapeView extends ScrollView {

        private Context mContext;
        private Tape tape;
        private int currentMeterScrollValue;

        private InchTapeView(Context context) {
            super(context);
            this.mContext = context;
            this.tape = new Tape(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The tape needs the offset so it can draw only the rows now in view.
            tape.setScrollOffset(t);
            onVerticalMeterViewPositionChanged(t);
        }

        private void setupInchTape(int from, int to) {
            setVerticalFadingEdgeEnabled(false);
            setVerticalScrollBarEnabled(false);

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, frameHeight);
            setLayoutParams(params);

            // With smallLine 10, frameHeight 200 and to 300, the content is 320 units or 3200 px
            // tall. The largest offset, 3000, then gives reading 0, and offset 0 gives 300. One
            // unit fewer is added when frameHeight is not a whole number of units.
            int dummyCount = 20;
            int modValue = frameHeight % smallLine;
            if (modValue != 0) dummyCount = dummyCount - 1;

            LinearLayout contentView = new LinearLayout(mContext);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            // The tape is 100 converted units wide and smallLine pixels tall per unit.
            contentView.addView(tape, new LinearLayout.LayoutParams(
                    Constants.convertPXToDIP(100,mContext),
                    smallLine * (to+dummyCount)));
            addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setSmoothScrollingEnabled(true);
        }

        /**
         * Sets isAdjustingScroll first, so the scroll events from this smooth scroll are not taken
         * for a new motion to snap.
         */
        private void adjustScrolling() {
            isAdjustingScroll = true;
            int scY;
            int diff = maxReading - scrollPosition;
            scY = diff * smallLine;
            smoothScrollTo(0, scY);
        }

        /**
         * Stores the value and posts scrollToWeightHandler after 500 ms.
         */
        private void scrollToValue(int weight) {
            this.currentMeterScrollValue = weight;
            mHandler.postDelayed(scrollToWeightHandler, 500);
        }

        public void scrollToWeight(int rating) {
            int scY;
            // Inverse of the reading formula: rating 295 with maxReading 300 and smallLine 10
            // scrolls to 50 px.
            int diff = maxReading - rating;
            scY = diff * smallLine;
            smoothScrollTo(0, scY);
        }

        /**
         * Draws ticks and labels straight onto the canvas; its height comes from setupInchTape,
         * but only the frameHeight rows from scrollOffset down are painted.
         */
        private class Tape extends View {
            private int scrollOffset;
            private Paint textPaint,redPaintText,yellowPaintText,normalText;
            private Paint smallLinePaint, bigLinePaint,redPaintSmall,redPaintBig,
                    yellowPaintSmall,yellowPaintBig,normalPaintSmall,normalPaintBig;

            private Tape(Context context) {
                super(context);
                setBackgroundColor(Color.WHITE);

                redPaintBig = new Paint();
                yellowPaintBig = new Paint();
                redPaintSmall = new Paint();
                yellowPaintSmall = new Paint();
                redPaintText = new Paint();
                yellowPaintText = new Paint();
                normalPaintSmall = new Paint();
                normalPaintBig = new Paint();
                normalText = new Paint();
                smallLinePaint = new Paint();
                bigLinePaint = new Paint();
                textPaint = new Paint();

                setupDefaults();
            }

            private void setupDefaults() {

                redPaintText.setTextSize(Constants.convertPXToDIP(25,context));
                redPaintText.setTextAlign(Paint.Align.RIGHT);
                redPaintText.setAntiAlias(true);
                redPaintText.setFakeBoldText(true);
                redPaintText.setColor(Color.parseColor("#AE0202"));

                yellowPaintText.setTextSize(Constants.convertPXToDIP(25,context));
                yellowPaintText.setTextAlign(Paint.Align.RIGHT);
                yellowPaintText.setAntiAlias(true);
                yellowPaintText.setFakeBoldText(true);
                yellowPaintText.setColor(Color.parseColor("#C77900"));

                redPaintSmall.setStrokeWidth(Constants.convertPXToDIP(1.0F,context));
                redPaintSmall.setColor(Color.parseColor("#AE0202"));

                yellowPaintSmall.setStrokeWidth(Constants.convertPXToDIP(1.0F,context));
                yellowPaintSmall.setColor(Color.parseColor("#C77900"));

                redPaintBig.setStrokeWidth(Constants.convertPXToDIP(3.0F,context));
                redPaintBig.setColor(Color.parseColor("#AE0202"));

                yellowPaintBig.setStrokeWidth(Constants.convertPXToDIP(3.0F,context));
                yellowPaintBig.setColor(Color.parseColor("#C77900"));


                normalText.setTextSize(Constants.convertPXToDIP(25,context));
                normalText.setTextAlign(Paint.Align.RIGHT);
                normalText.setAntiAlias(true);
                normalText.setFakeBoldText(true);
                normalText.setColor(Color.BLACK);

                normalPaintSmall.setStrokeWidth(Constants.convertPXToDIP(1.0F,context));
                normalPaintSmall.setColor(Color.GRAY);

                normalPaintBig.setStrokeWidth(Constants.convertPXToDIP(3.0F,context));
                normalPaintBig.setColor(Color.BLACK);

            }

            public int getScrollOffset() {
                return scrollOffset;
            }

            public void setScrollOffset(int scrollOffset) {
                this.scrollOffset = scrollOffset;
                invalidate();
            }

            @Override
            public void onDraw(Canvas canvas) {

                // Visits each pixel row in view, including the row at scrollOffset + frameHeight,
                // and draws only on rows that fall on a unit.
                for (int i = scrollOffset; i <= scrollOffset + frameHeight; i++) {

                    int linePosition = i - Constants.convertPXToDIP(50,context);
                    // With smallLine 10, the 50 offset and frameHeight 200, the row t + 100 in the
                    // middle of the frame shows maxReading − t/10, the same value the listener
                    // receives.
                    int showDegree = maxReading - (linePosition / smallLine - 5);

                   // Red outside the normal range, yellow near its edges
                   if(identifier == 1) {
                       // For identifier 1, 90 to 120 is black, 85 to 89 and 121 to 139 are yellow,
                       // and 84 or below and 140 or above are red.
                       if (showDegree < 140 && showDegree > 84) {
                           if ((showDegree >= 121 && showDegree <= 139) || (showDegree >= 85 && showDegree <= 89)) {
                               smallLinePaint = yellowPaintSmall;
                               bigLinePaint = yellowPaintBig;
                               textPaint = yellowPaintText;
                           } else {
                               smallLinePaint = normalPaintSmall;
                               bigLinePaint = normalPaintBig;
                               textPaint = normalText;
                           }
                       } else {
                           smallLinePaint = redPaintSmall;
                           bigLinePaint = redPaintBig;
                           textPaint = redPaintText;
                       }
                   } else if(identifier == 2){
                       // For identifier 2, 61 to 80 is black, 55 to 60 and 81 to 89 are yellow,
                       // and 54 or below and 90 or above are red.
                       if (showDegree < 90 && showDegree > 54) {
                           if ((showDegree >= 55 && showDegree <= 60) || (showDegree >= 81 && showDegree <= 89)) {
                               smallLinePaint = yellowPaintSmall;
                               bigLinePaint = yellowPaintBig;
                               textPaint = yellowPaintText;
                           } else {
                               smallLinePaint = normalPaintSmall;
                               bigLinePaint = normalPaintBig;
                               textPaint = normalText;
                           }
                       } else {
                           smallLinePaint = redPaintSmall;
                           bigLinePaint = redPaintBig;
                           textPaint = redPaintText;
                       }
                   } else {
                       smallLinePaint = normalPaintSmall;
                       bigLinePaint = normalPaintBig;
                       textPaint = normalText;
                   }

                    // The shared paint fields are repointed on every row, so the chosen colour
                    // applies only to the tick drawn on this row.
                    int totalHeight = linePosition;
                    // Multiples of bigLine get a 25-wide major tick and a label; other unit rows
                    // get a 15-wide minor tick.
                    if (totalHeight % bigLine == 0) {
                        canvas.drawLine(getWidth(), i,
                                getWidth() - Constants.convertPXToDIP(25,context), i, bigLinePaint);

                        // Let k be linePosition / bigLine. Any k below 1 takes this branch, so k =
                        // 0 shows 0 and k = −1 shows 5.
                        if((linePosition/bigLine-1) * 5  < 0) {


                            // Labels are right-aligned at x 65 and drawn 8 below the tick row.
                            canvas.drawText(Integer.toString(-((linePosition / bigLine) * 5)),
                                    Constants.convertPXToDIP(65,context), Constants.convertPXToDIP(8,context) + i, textPaint);

                        }
                        else if((linePosition/bigLine-1) * 5  > maxReading ) {


                            // Past the end of the scale, the label is (maxReading − ((k − 1) · 5 −
                            // 5)) + maxReading; with maxReading 300, k = 63 gives 295.
                            canvas.drawText(Integer.toString((maxReading - ((linePosition/bigLine-1) * 5 - 5))+ maxReading),
                                    Constants.convertPXToDIP(65,context), Constants.convertPXToDIP(8,context) + i, textPaint);

                        }
                        else{

                            // Matches showDegree on the same row: with maxReading 300, k = 1 gives
                            // 300 and k = 2 gives 295.
                            canvas.drawText(Integer.toString(maxReading - ((linePosition/bigLine-1))* 5 ),
                                    Constants.convertPXToDIP(65,context), Constants.convertPXToDIP(8,context) + i, textPaint);

                        }

                    }
                    else if (totalHeight % smallLine == 0) {
                        canvas.drawLine(getWidth(), i,
                                getWidth() - Constants.convertPXToDIP(15,context), i, smallLinePaint);
                    }
                }
            }
        }

        /**
         * Runs on the outer view's handler and scrolls to the value stored by the most recent
         * scrollToValue call.
         */
        private Runnable scrollToWeightHandler = new Runnable() {
            @Override
            public void run() {
                scrollToWeight(currentMeterScrollValue);
            }
        };
    }
}
