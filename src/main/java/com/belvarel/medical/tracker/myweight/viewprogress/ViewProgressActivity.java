/*
 * Displays the user's weight records in two tabs, a statistics panel and a month-by-month graph,
 * and closes on Done or when the accelerometer reports the device held upright. onCreate runs
 * init, setupDefaults and setupEvents in that order. setupDefaults queries all records on a
 * background thread and posts statRunner to the main thread, which builds the statistics view and
 * two graph views and only then wires the graph arrows. The two graph views share one ViewFlipper
 * and take turns: each month step loads the hidden one with currentDate, then flips to it, while
 * count and max_month_view limit how far back browsing goes.
 */
package com.belvarel.medical.tracker.myweight.viewprogress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myweight.home.MainScreenActivity;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.utils.EmailComposerView;
import com.belvarel.medical.tracker.myweight.utils.WeightUtils;
import com.belvarel.medical.tracker.myweight.viewprogress.graph.GraphView;
import com.belvarel.medical.tracker.myweight.viewprogress.statictics.StatisticsView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewProgressActivity extends Activity {

    private ViewFlipper flipper;
    private FrameLayout frameLayout;
    /**
     * Shared by every instance; before each flip one pair is set on the flipper to choose whether
     * the graph slides left or right.
     */
    private static Animation left_out;
    private static Animation left_in;
    private static Animation right_out;
    private static Animation right_in;

    private ImageView statButton;
    private ImageView graphButton;
    private ImageView doneButton;
    private ImageView shareButton;

    private ImageView tabBg;
    private ImageView monthSelectorLeftArrow1;
    private ImageView monthSelectorRightArrow1;
    private ImageView monthSelectorLeftArrow2;
    private ImageView monthSelectorRightArrow2;



    private EmailComposerView emailComposerView;
    private StatisticsView statisticsView;
    private GraphView graphView1;
    private GraphView graphView2;

    /**
     * Always the first day of the month the graph is showing; it starts at the current month and
     * moves one month per step.
     */
    private Calendar currentDate;
    private boolean isStatTab;
    /**
     * Browsing position, 1 for the current month; going back raises it and going forward lowers
     * it, kept between 1 and max_month_view by every step method.
     */
    private long count;
    /**
     * Upper limit for count, set once the records load; until then it is 0, so count 1 already
     * meets it and going back is refused.
     */
    private long max_month_view;
    private SensorManager mSensorManager;
    private SensorEventListener mListener;

    private Handler mHandler;
    private ProgressDialog progressDialog;

    /**
     * Written by the loader thread and read by statRunner on the main thread only after the
     * handler post.
     */
    private ArrayList<TrackerBean> trackerBeanList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track_task(this,R.string.track_weight, R.string.track_progress_task);
        setContentView(R.layout.viewprogress);
        // init must come first because setupDefaults and setupEvents use the views, handler and
        // dialog it creates.
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog even if the activity ends before statRunner dismisses it.
        progressDialog.dismiss();
        super.onDestroy();

    }


    public void onResume() {
        super.onResume();
        // Registered on each resume and removed in onPause, so tilt-to-close acts only while this
        // screen is in the foreground.
        mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);

    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mListener);


    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(mListener);



    }

    private void init() {


        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        // The animations are static, and they are replaced each time the activity is created. The
        // flipper belongs to this instance.
        flipper = new ViewFlipper(this);
        left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
        left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
        right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
        right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);

        tabBg = (ImageView) findViewById(R.id.tabBg);
        statButton = (ImageView) findViewById(R.id.statButton);
        graphButton = (ImageView) findViewById(R.id.graphButton);
        doneButton = (ImageView) findViewById(R.id.doneButton);
        shareButton = (ImageView) findViewById(R.id.shareButton);

        // Only created here; its style and message are set in setupDefaults before it is shown.
        progressDialog = new ProgressDialog(this);

        mHandler = new Handler();
        currentDate = Calendar.getInstance();
        // Day 1 exists in every month, so stepping a month from the 29th-31st cannot skip one.
        currentDate.set(Calendar.DAY_OF_MONTH, 1);
        // Built up front so the share button only has to show it.
        emailComposerView = new EmailComposerView(this);
    }

    private void setupDefaults() {



        // Starts at the current month with graphView1 in front; the in and out animations here are
        // the same pair used for going back a month.
        count = 1;
        flipper.setInAnimation(left_in);
        flipper.setOutAnimation(right_out);
        tabBg.setImageResource(R.drawable.stat_tab_bg);

        statButton.setImageResource(R.drawable.stat_nav_active);
        graphButton.setImageResource(R.drawable.graph_nav_inactive);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading...");
        isStatTab=true;

        final Runnable statRunner = new Runnable(){


            // This runs on the main thread through mHandler, after the query, so the view creation
            // happens there. Until it runs, statisticsView, both graph views and the arrow fields
            // are null.
            public void run() {
                // The query can finish after the user has left; building and attaching views to a
                // destroyed activity is skipped.
                if (isDestroyed()) {
                    return;
                }

                if(trackerBeanList.size()>0){
                    // The list is newest first, so the last element is the oldest record. Example:
                    // if getMonthDifference returns -3 for it, max_month_view is (-3 - 1) * -1 =
                    // 4, letting count go from 1 to 4. With no records the limit is 1, so the
                    // graph stays on the current month.
                    max_month_view = ((DateConversion.getMonthDifference(trackerBeanList.get(trackerBeanList.size()-1).getDate(),Calendar.getInstance())-1)*-1);
                }else{
                    max_month_view=1;
                }

                // The statistics view goes straight into frameLayout because the statistics tab is
                // the one selected at start.
                statisticsView = new StatisticsView(ViewProgressActivity.this, trackerBeanList);
                graphView1 = new GraphView(ViewProgressActivity.this, trackerBeanList);
                monthSelectorLeftArrow1=  (ImageView) graphView1.getView().findViewById(R.id.monthSelectorLeftArrow);
                monthSelectorRightArrow1= (ImageView) graphView1.getView().findViewById(R.id.monthSelectorRightArrow);
                graphView2 = new GraphView(ViewProgressActivity.this, trackerBeanList);
                monthSelectorLeftArrow2= (ImageView) graphView2.getView().findViewById(R.id.monthSelectorLeftArrow);
                monthSelectorRightArrow2= (ImageView) graphView2.getView().findViewById(R.id.monthSelectorRightArrow);


                // The flipper is filled here but only attached to frameLayout when the graph tab
                // is picked.
                flipper.addView(graphView1.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                flipper.addView(graphView2.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                frameLayout.addView(statisticsView.getView());

                // The arrow ImageViews exist only once the graph views are built, so their
                // listeners can't be set earlier.
                setupGraphEvents();
                progressDialog.dismiss();
            }
        };

        // The thread runs the query, then posts statRunner. This defers loading until after
        // onCreate has returned.
        progressDialog.show();
        Thread statThread = new Thread() {
            public void run() {
                // Runs off the main thread; DATE DESC puts the oldest record last, which
                // statRunner relies on.
                trackerBeanList = WeightUtils.getTrackerBeanResultList(ViewProgressActivity.this, "SELECT * FROM WEIGHT_TRACKER ORDER BY DATE DESC");
                // Hands control back to the main thread, where views may be created.
                mHandler.post(statRunner);

            }
        };
        statThread.start();

    }

    private void setupGraphEvents() {
        // Each arrow tints itself with translucent black on press, clears the tint on release and
        // steps one month. Returning true claims the gesture so the release comes back here. Both
        // graph views carry their own pair of arrows, so stepping works whichever view is in
        // front.
        monthSelectorLeftArrow1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        monthSelectorLeftArrow1.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        monthSelectorLeftArrow1.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        showPrevious();

                        break;


                }
                return true;
            }
        });


        monthSelectorLeftArrow2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        monthSelectorLeftArrow2.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        monthSelectorLeftArrow2.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        showPrevious();

                        break;


                }
                return true;
            }
        });


        monthSelectorRightArrow1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        monthSelectorRightArrow1.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        monthSelectorRightArrow1.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        showNext();

                        break;


                }
                return true;
            }
        });


        monthSelectorRightArrow2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        monthSelectorRightArrow2.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        monthSelectorRightArrow2.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        showNext();

                        break;


                }
                return true;
            }
        });


    }

    /**
     * Moves one month forward, toward the current month, and does nothing when already there
     * (count 1).
     */
    private void showNext(){
        if (count <= 1) {
            return;
        }
        currentDate = DateConversion.getNextMonth(currentDate);
        // The parity of count picks the off-screen graph view: count is odd while graphView1 is
        // showing, so graphView2 is loaded. The bounds check matches the swipe handler.
        if(count % 2 == 0){

            graphView1.loadGraphMonthViewList(currentDate);

        }else{
            graphView2.loadGraphMonthViewList(currentDate);
        }

        flipper.setInAnimation(right_in);
        flipper.setOutAnimation(left_out);
        // With two children, showNext and showPrevious both switch to the other view; the
        // animations set just before decide which way it slides.
        flipper.showNext();
        // count is the number of months back from now plus one, as in the swipe handler.
        count--;
    }

    /**
     * Moves one month back, refused once count reaches max_month_view.
     */
    private void showPrevious(){
        if (count >= max_month_view) {
            return;
        }
        currentDate = DateConversion.getPreviousMonth(currentDate);
        // Example: at count 1 graphView1 is in front, so graphView2 gets the earlier month, the
        // flipper brings it forward and count becomes 2.
        if (count % 2 == 0) {

            graphView1.loadGraphMonthViewList(currentDate);

        } else {
            graphView2.loadGraphMonthViewList(currentDate);
        }
        flipper.setInAnimation(left_in);
        flipper.setOutAnimation(right_out);
        flipper.showPrevious();

        count++;
    }

    private void setupEvents() {
        // The isStatTab checks make a tap on the tab already shown do nothing, so views aren't
        // removed and re-added.
        statButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!isStatTab){
                    tabBg.setImageResource(R.drawable.stat_tab_bg);
                    statButton.setImageResource(R.drawable.stat_nav_active);
                    graphButton.setImageResource(R.drawable.graph_nav_inactive);
                    isStatTab=true;
                    // frameLayout holds just one tab's content at a time: either the statistics
                    // view or the flipper.
                    frameLayout.removeAllViews();
                    frameLayout.addView(statisticsView.getView());
                }

            }
        });
        graphButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isStatTab){
                    tabBg.setImageResource(R.drawable.graph_tab_bg);
                    statButton.setImageResource(R.drawable.stat_nav_inactive);
                    graphButton.setImageResource(R.drawable.graph_nav_active);
                    isStatTab=false;
                    frameLayout.removeAllViews();

                    frameLayout.addView(flipper);
                }

            }
        });

        doneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        doneButton.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        doneButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        // Clears the shared flag that the tilt check reads before it may close a
                        // screen.
                        MainScreenActivity.isMenuPressed=false;
                        closeActivity();
                        break;


                }
                return true;
            }
        });


        shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        shareButton.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);//0x50000000
                        break;
                    case MotionEvent.ACTION_UP:

                        shareButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);//No Filter
                        openShareView();
                        break;


                }
                return true;
            }
        });


        // A horizontal swipe on the graph steps months like the arrows: dragging right goes back,
        // dragging left goes forward, within the same count limits.
        flipper.setOnTouchListener(new View.OnTouchListener() {
            // Kept in the listener between events so the release can be compared with the press.
            private int xDown;
            private int xUp;

            public boolean onTouch(View v, MotionEvent event) {


                int x = (int) event.getX();


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        xDown = x;
                        break;

                    case MotionEvent.ACTION_UP:

                        xUp = x;

                        // Any nonzero difference counts as a swipe, even one pixel; an equal
                        // position, a plain tap, changes nothing.
                        if (xUp != xDown) {
                            // Example: press at x 100 and release at 250 gives +150, so the
                            // previous month is loaded.
                            if ((xUp - xDown) > 0) {

                                if (count < max_month_view) {
                                    currentDate = DateConversion.getPreviousMonth(currentDate);
                                    if (count % 2 == 0) {

                                        graphView1.loadGraphMonthViewList(currentDate);

                                    } else {
                                        graphView2.loadGraphMonthViewList(currentDate);
                                    }

                                    flipper.setInAnimation(left_in);
                                    flipper.setOutAnimation(right_out);
                                    // Calls showNext where showPrevious uses flipper.showPrevious,
                                    // but with two children both switch views, so the result
                                    // matches.
                                    flipper.showNext();
                                    count++;
                                }

                            } else {

                                if (count > 1) {
                                    currentDate = DateConversion.getNextMonth(currentDate);
                                    if (count % 2 == 0) {

                                        graphView1.loadGraphMonthViewList(currentDate);

                                    } else {
                                        graphView2.loadGraphMonthViewList(currentDate);
                                    }

                                    flipper.setInAnimation(right_in);
                                    flipper.setOutAnimation(left_out);
                                    flipper.showPrevious();

                                    count--;
                                }
                            }
                        }
                        break;
                }
                return true;


            }


        });

        // Watches the accelerometer and closes the screen once the device is held upright.
        mListener = new SensorEventListener() {

            public void onSensorChanged(SensorEvent se) {



                // Accelerometer values are in m/s² along the device's x and y axes; held upright,
                // gravity, about 9.8, falls mostly on y.
                float x = se.values[0];
                float y = se.values[1];
                // Casting cuts toward zero: x 0.9 becomes 0 and passes, 1.2 becomes 1 and fails; y
                // 9.5 becomes 9 and passes, 8.9 becomes 8 and fails.
                int azimuth = (int) x,
                        pitch  = (int) y;
                // Close when the device is tilted upright
                if (azimuth <= 0) {
                    if (pitch >= 9) {
                        // While MainScreenActivity.isMenuPressed is true, tilting does not close
                        // this screen.
                        if (!MainScreenActivity.isMenuPressed) {
                            // Unregistered first so the readings that keep arriving at the fastest
                            // rate can't call closeActivity again.
                            mSensorManager.unregisterListener(mListener);
                            closeActivity();
                        }
                    }

                }


            }



            public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        };

    }

    private void openShareView() {

        // Sharing is left to the composer created in init.
        emailComposerView.showMyEmail();
    }

    private void closeActivity() {

        finish();

    }
}
