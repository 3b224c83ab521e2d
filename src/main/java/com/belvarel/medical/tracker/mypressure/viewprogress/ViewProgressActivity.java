/*
 * Shows the saved blood-pressure readings in two tabs: a statistics view and a month-by-month
 * graph that the user swipes through. onCreate runs init, setupDefaults and setupEvents in that
 * order, and setupDefaults loads the readings and their min/max values on a background thread,
 * then builds the views on the UI thread behind a spinner. The graph tab is a ViewFlipper with two
 * GraphView pages. The swipe handler refills the page about to appear with the month held in
 * currentDate, and count tracks how far back from the newest month the user has gone. An
 * accelerometer listener, registered only while the activity is resumed, can also close the
 * screen.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.belvarel.medical.tracker.mypressure.home.MainScreenActivity;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.utils.EmailComposerView;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.GraphView;
import com.belvarel.medical.tracker.mypressure.viewprogress.statictics.StaticticsView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class ViewProgressActivity extends Activity {

	private ViewFlipper flipper;
	/**
	 * left_in and right_out animate a swipe back to an older month, and right_in and left_out
	 * animate a swipe forward to a newer one.
	 */
	private Animation left_in, left_out, right_in, right_out;
	private ImageView tabBg, statButton, graphButton, doneButton, shareButton;
	/**
	 * True while the statistics view sits in frameLayout. Each tab listener only swaps views when
	 * this flag changes, so tapping the active tab again does nothing.
	 */
	private boolean isStatTab;
	private FrameLayout frameLayout;

	private StaticticsView staticticsView;
	/**
	 * The two pages take turns in the flipper, and the page that is not on screen is refilled just
	 * before each flip.
	 */
	private GraphView graphView1, graphView2;

	private ArrayList<TrackerBean> trackerBeanList;
	private ArrayList<Integer> pressureMinMaxList;

	private ProgressDialog progressDialog;
	private Handler mHandler;

	/**
	 * Upper bound for count. It is set once the readings load and stays 1 when there are none,
	 * which blocks any backward swipe.
	 */
	private long max_month_view;
	/**
	 * Position of the shown month, where 1 is the newest. Its parity picks which GraphView gets
	 * refilled.
	 */
	private long count;

	private Calendar currentDate;

	private EmailComposerView emailComposerView;
	
	private SensorManager mSensorManager;
	private SensorEventListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatTracker.track_task(this, R.string.track_blood_pressure, R.string.track_progress_task);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewprogress);

		init();
		setupDefaults();
		setupEvents();
	}

	@Override
	public void onDestroy() {
		// Dismisses the spinner in case the activity ends while the background load is still
		// running.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and removed in onPause and onStop, so tilt events arrive only while this
		// screen is in front.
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
		frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
		// Built in code rather than taken from the layout. It is only attached to frameLayout when
		// the graph tab is chosen.
		flipper = new ViewFlipper(this);
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);

		tabBg = (ImageView)findViewById(R.id.tabBg);
		statButton = (ImageView)findViewById(R.id.statButton);
		graphButton = (ImageView)findViewById(R.id.graphButton);
		doneButton = (ImageView)findViewById(R.id.doneButton);
		shareButton = (ImageView)findViewById(R.id.shareButton);

		progressDialog = new ProgressDialog(this);
		mHandler = new Handler();
		currentDate =  Calendar.getInstance();
		// Day 1 exists in every month, so stepping a month from the 29th-31st cannot skip one.
		currentDate.set(Calendar.DAY_OF_MONTH, 1);
		emailComposerView = new EmailComposerView(this);
	}

	private void setupDefaults() {
		count = 1;
		// The default animations match a backward swipe, the first move possible from count 1.
		flipper.setInAnimation(left_in);
		flipper.setOutAnimation(right_out);

		tabBg.setImageResource(R.drawable.stat_tab_bg);
		statButton.setImageResource(R.drawable.stat_nav_active);
		graphButton.setImageResource(R.drawable.graph_nav_inactive);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");
		
		isStatTab = true;

		Runnable statRunner = new Runnable() {

			@Override
			public void run() {
				// The activity may already be finished by Done or the tilt check before the
				// queries return, and then no views are built.
				if (isDestroyed()) {
					return;
				}
				Log.d("ViewProgressActivity", "CholesterolTrackerBean List Count : "+trackerBeanList.size());
				if(trackerBeanList.size() > 0) {
					// The list is ordered by DATE, so element 0 is the earliest reading. The bound
					// is 1 minus the month difference between that reading and today.
					max_month_view = -(DateConversion.getMonthDifference(trackerBeanList.get(0).getDate(), Calendar.getInstance())-1);
				} else {
					max_month_view = 1;
				}
				Log.d("ViewProgressActivity", "CholesterolTrackerBean List Count : "+trackerBeanList.size());
				// All three views share the same reading list and min/max list, so they must exist
				// before the runnable runs.
				staticticsView = new StaticticsView(ViewProgressActivity.this, pressureMinMaxList, trackerBeanList);
				graphView1 = new GraphView(ViewProgressActivity.this, pressureMinMaxList, trackerBeanList);
				graphView2 = new GraphView(ViewProgressActivity.this, pressureMinMaxList, trackerBeanList);

				// graphView1 is added first, so it is child 0 and the page shown initially.
				// graphView2 is child 1.
				flipper.addView(graphView1.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				flipper.addView(graphView2.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				frameLayout.addView(staticticsView.getView());
				progressDialog.dismiss();

			}};

			progressDialog.show();
			Thread t = new Thread() {

				@Override
				public void run() {
					// This thread runs the queries, then posts statRunner to mHandler, which was
					// created on the UI thread. The view building therefore runs on the UI thread
					// afterwards, behind the spinner.
					trackerBeanList = PressureUtils.getTrackerBeanResultList(ViewProgressActivity.this, "SELECT * FROM PRESSURE_TRACKER ORDER BY DATE");
					pressureMinMaxList = PressureUtils.getPressureMinMax(ViewProgressActivity.this, "SELECT MIN(SYSTOLIC),MIN(DIASTOLIC),MIN(PULSE),MAX(SYSTOLIC),MAX(DIASTOLIC),MAX(PULSE) FROM PRESSURE_TRACKER");
					// mHandler belongs to the UI thread, so statRunner touches views only there,
					// after both lists are assigned.
					mHandler.post(statRunner);
				}};
				t.start();
	}

	private void setupEvents() {

		statButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isStatTab) {
					tabBg.setImageResource(R.drawable.stat_tab_bg);
					statButton.setImageResource(R.drawable.stat_nav_active);
					graphButton.setImageResource(R.drawable.graph_nav_inactive);

					isStatTab = true;

					// If Stat was actually displaying graphs and then empty and add Statictics View
					frameLayout.removeAllViews();
					frameLayout.addView(staticticsView.getView());
				} 
			}
		});

		graphButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(isStatTab) {
					tabBg.setImageResource(R.drawable.graph_tab_bg);
					statButton.setImageResource(R.drawable.stat_nav_inactive);
					graphButton.setImageResource(R.drawable.graph_nav_active);

					isStatTab = false;

					// If Stat View was actually added and then empty and add Graph View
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
					// While pressed, a translucent black overlay (alpha 80) darkens the button.
					// ACTION_UP clears it.
					doneButton.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					doneButton.setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					// Clears the shared flag that the sensor listener also reads before it closes
					// this screen.
					MainScreenActivity.isMenuPressed = false;
					closeActivity();
					break;
				}
				// Returning true consumes ACTION_DOWN, so this listener also receives the
				// ACTION_UP that triggers the close.
				return true;
			}
		});
		
		shareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					shareButton.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					shareButton.setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
					openShareView();
					break;
				}
				return true;
			}
		});

		flipper.setOnTouchListener(new View.OnTouchListener() {
			private int xDown, xUp;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int)event.getX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDown = x;
					break;
				case MotionEvent.ACTION_UP:
					xUp = x;
					// A tap with no horizontal movement is ignored, and so is any swipe unless
					// both pages report a selected month.
					if(xUp != xDown && graphView1.isMonthSelected && graphView2.isMonthSelected) {
						if((xUp - xDown) > 0) {
							// User went Right, so Load Previous Month
							if(count < max_month_view) {
								currentDate = DateConversion.getPreviousMonth(currentDate);
								if(count%2 == 0) {
									// Even Count
									graphView1.loadGraphMonthViewList(currentDate);
								} else {
									// Odd Count
									graphView2.loadGraphMonthViewList(currentDate);
								}
								flipper.setInAnimation(left_in);
								flipper.setOutAnimation(right_out);
								flipper.showNext();
								count++;
							}
						} else if((xUp - xDown) < 0) {
							// User went Left, so Load Next Month
							if(count > 1) {
								currentDate = DateConversion.getNextMonth(currentDate);
								if(count%2 == 0) {
									// Even Count
									graphView1.loadGraphMonthViewList(currentDate);
								} else {
									// Odd Count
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
		
		mListener = new SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] vals = event.values;
				// The readings are truncated toward zero, so 9.7 becomes 9 and passes, and -0.8
				// becomes 0 and passes.
				int x = (int)vals[0];
				int y = (int)vals[1];
				if (x <= 0 && y >= 9) {
					// Nothing happens while MainScreenActivity.isMenuPressed is true.
					if(!MainScreenActivity.isMenuPressed) {
						// Unregistering first keeps further sensor events from calling
						// closeActivity again while the activity finishes.
						mSensorManager.unregisterListener(mListener);
						closeActivity();
					}
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}
		};
	}

	private void closeActivity() {
		// Used by both the Done button and the tilt check.
		finish();
	}

	private void openShareView() {
		// The composer is created once in init and reused for every share tap.
		emailComposerView.showMyEmail();
	}
}
