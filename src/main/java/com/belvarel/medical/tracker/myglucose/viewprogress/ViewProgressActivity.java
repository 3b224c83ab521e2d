/*
 * Shows a statistics tab and a graph tab over the GLUCOSE_TRACKER table, where the graph tab pages
 * between months by horizontal swipes. On create, a background thread loads every tracker row and
 * the minimum and maximum glucose, then posts a runnable to the main-thread handler that builds
 * the statistics view and two graph views. The two graph views take turns as flipper pages: each
 * swipe loads a month into the page about to be shown. count and max_month_view bound how far back
 * swiping may go. onDestroy dismisses the dialog, drops pending posts and releases the static
 * flipper.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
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
import com.belvarel.medical.tracker.myglucose.home.MainScreenActivity;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.EmailComposerView;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.GraphView;
import com.belvarel.medical.tracker.myglucose.viewprogress.statictics.StaticticsView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * User Screen for View Progress
 */
public class ViewProgressActivity extends Activity {

	/**
	 * Holds either the statistics view or the flipper; the tab listeners swap its single child.
	 */
	private FrameLayout frameLayout;
	/**
	 * This is static and recreated in init on every onCreate, and onDestroy clears it. The graph
	 * tab adds it through the class name.
	 */
	private static ViewFlipper flipper;
	private Animation left_in, right_out, right_in, left_out;
	private ImageView tabBg, statButton, graphButton, doneButton, shareButton;
	private StaticticsView staticticsView;
	/**
	 * Two pages let the flipper animate from the month on screen to a freshly loaded one.
	 */
	private GraphView graphView1, graphView2;
	/**
	 * Tab listeners act only when the pressed tab is not already active.
	 */
	private boolean isStatTab;
	/**
	 * Month of the graph page last loaded; each swipe moves it by one month.
	 */
	private Calendar currentDate;
	private EmailComposerView emailComposerView;
	private ArrayList<CholesterolTrackerBean> trackerBeanList;
	private ArrayList<Integer> pressureMinMaxList;
	/**
	 * count starts at 1 for the current month and rises by one per step back; max_month_view is
	 * its upper bound.
	 */
	private long max_month_view, count;
	private ProgressDialog progressDialog;
	private Handler mHandler;

	/**
	 * init must run first, because setupDefaults and setupEvents use the views, flipper and
	 * handler it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		StatTracker.track_task(this, R.string.track_glucose_tracker,
				R.string.track_progress_task);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewprogress);
		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * Method to Initialize all objects
	 */
	private void init() {
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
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
		progressDialog = new ProgressDialog(this);
		mHandler = new Handler();
		currentDate = Calendar.getInstance();
		// Day 1 exists in every month, so stepping a month from the 29th-31st cannot skip one.
		currentDate.set(Calendar.DAY_OF_MONTH, 1);
		emailComposerView = new EmailComposerView(this);
	}

	private void setupDefaults() {
		count = 1;
		flipper.setInAnimation(left_in);
		flipper.setOutAnimation(right_out);
		tabBg.setImageResource(R.drawable.stat_tab_bg);
		statButton.setImageResource(R.drawable.stat_nav_active);
		graphButton.setImageResource(R.drawable.graph_nav_inactive);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Loading...");

		// Provide value to identify current active Tab
		isStatTab = true;
		final Runnable statRunner = new Runnable() {

			public void run() {

				// Returns without touching views if onDestroy already cleared the flipper, or if a
				// newer instance's init replaced the static field.
				if (flipper == null || flipper.getContext() != ViewProgressActivity.this) {
					return;
				}
				Log.d("ViewProgressActivity", "CholesterolTrackerBean List Count : " + String.valueOf(trackerBeanList.size()));
				// If size of list is greater than 0 then only it shows
				// pagination back at maximum last recorded date else it does not
				if (trackerBeanList.size() > 0) {
					// Index 0 is the earliest row because the query orders by DATE; the bound is 1
					// minus the month difference, so a difference of -3 gives 4, allowing three
					// steps back from count 1.
					max_month_view = -((DateConversion.getMonthDifference(
							trackerBeanList.get(0).getDate(),
							Calendar.getInstance())) - 1);
				} else {
					// With no rows the bound equals the starting count, so back swipes do nothing.
					max_month_view = 1;
				}
				staticticsView = new StaticticsView(ViewProgressActivity.this,
						pressureMinMaxList, trackerBeanList);
				graphView1 = new GraphView(ViewProgressActivity.this,
						pressureMinMaxList, trackerBeanList);
				graphView2 = new GraphView(ViewProgressActivity.this,
						pressureMinMaxList, trackerBeanList);

				// graphView1 becomes child 0 and is shown first; graphView2 is child 1.
				flipper.addView(graphView1.getView(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				flipper.addView(graphView2.getView(), new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				frameLayout.addView(staticticsView.getView());
				progressDialog.dismiss();
			}
		};

		// The thread runs the database queries and then posts statRunner to mHandler, which was
		// created on the main thread, so the view building runs on the UI thread afterwards.
		// Until then staticticsView, graphView1 and graphView2 are null.
		progressDialog.show();
		new Thread() {
			public void run() {
				// To get values from database as there will be database string
				// we pass it as parameter
				trackerBeanList = GlucoseUtils.getTrackerBeanResultList(
						ViewProgressActivity.this,
						"SELECT * FROM GLUCOSE_TRACKER ORDER BY DATE");
				pressureMinMaxList = GlucoseUtils.getPressureMinMax(
						ViewProgressActivity.this,
						"SELECT MIN(GLUCOSE),MAX(GLUCOSE)FROM GLUCOSE_TRACKER");
				// Posted only after both fields are assigned, so statRunner reads both results.
				mHandler.post(statRunner);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		// Drops a statRunner still queued, so it cannot build views for a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		// Clears the field only if this instance owns it, leaving a newer instance's flipper in
		// place.
		if (flipper != null && flipper.getContext() == this) {
			flipper = null;
		}
		super.onDestroy();
	}

	private void setupEvents() {
		statButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isStatTab) {
					tabBg.setImageResource(R.drawable.stat_tab_bg);
					statButton.setImageResource(R.drawable.stat_nav_active);
					graphButton.setImageResource(R.drawable.graph_nav_inactive);
					isStatTab = true;
					frameLayout.removeAllViews();
					frameLayout.addView(staticticsView.getView());
				}
			}
		});

		graphButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isStatTab) {
					tabBg.setImageResource(R.drawable.graph_tab_bg);
					statButton.setImageResource(R.drawable.stat_nav_inactive);
					graphButton.setImageResource(R.drawable.graph_nav_active);
					isStatTab = false;
					frameLayout.removeAllViews();
					frameLayout.addView(ViewProgressActivity.flipper);
				}
			}
		});

		doneButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Darkens the button with a translucent overlay while pressed, and on release
				// clears it and finishes; returning true keeps the gesture so ACTION_UP arrives.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					doneButton.setColorFilter(0x50000000,
							PorterDuff.Mode.SRC_ATOP);
					break;
				case MotionEvent.ACTION_UP:
					doneButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
					MainScreenActivity.isMenuPressed = false;
					finish();
					break;
				default:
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
					shareButton.setColorFilter(0x50000000,
							PorterDuff.Mode.SRC_ATOP);
					break;
				// On release the overlay is removed and the email composer is opened.
				case MotionEvent.ACTION_UP:
					shareButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
					emailComposerView.showMyEmail();
					break;
				default:
					break;
				}
				return true;
			}
		});
		// Records the x of the press and compares it with the release x to tell swipe direction.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			private int xDown, xUp;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDown = x;
					break;

				case MotionEvent.ACTION_UP:
					xUp = x;

					// Taps with no horizontal movement are ignored, and so are swipes when either
					// graph does not report a month selection.
					if (xUp != xDown && graphView1.isMonthSelected
							&& graphView2.isMonthSelected) {
						// A rightward drag steps back one month.
						if (xUp - xDown > 0) {
							if (count < max_month_view) {
								currentDate = DateConversion
										.getPreviousMonth(currentDate);
								// Parity picks the hidden page: at count 1 graphView2 is loaded
								// and showNext moves to it; at count 2 graphView1 is loaded and
								// showNext wraps back to child 0.
								if (count % 2 == 0) {
									graphView1
											.loadGraphMonthViewList(currentDate);
								} else {
									graphView2
											.loadGraphMonthViewList(currentDate);
								}
								flipper.setInAnimation(left_in);
								flipper.setOutAnimation(right_out);
								flipper.showNext();
								count++;
							}
						} else {
							// count 1 is the starting month, so forward swipes stop there.
							if (count > 1) {
								currentDate = DateConversion
										.getNextMonth(currentDate);
								// Same parity rule going forward: at count 3 graphView2 is loaded
								// and showPrevious returns to it, and at count 2 graphView1 is
								// loaded.
								if (count % 2 == 0) {
									graphView1
											.loadGraphMonthViewList(currentDate);
								} else {
									graphView2
											.loadGraphMonthViewList(currentDate);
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
				// Consuming ACTION_DOWN as well is what makes the matching ACTION_UP reach this
				// listener.
				return true;
			}
		});
	}
}
