/*
 * Builds a glucose chart panel with three tabs (month, week and day) and swaps chart views in and
 * out of three containers from an inflated layout. The constructor inflates the layout, shows the
 * current month, then wires the tab listeners, and that order matters because each step uses views
 * found by the one before. Each tab click clears the containers and calls one loader, which either
 * creates its chart views or refreshes the cached ones and adds them back. Month and week data are
 * queried from the GLUCOSE_TRACKER table through GlucoseUtils, while day data is the lists handed
 * to the constructor. The left reading bar is one cached instance reused by every tab.
 */
package com.belvarel.medical.tracker.myglucose.viewprogress.graph;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.tracker.myglucose.utils.GlucoseUtils;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.day.DateBarDayView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.day.GraphDayScrollView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.day.GraphDayView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.month.DateBarMonthView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.month.GraphMonthView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.month.LeftBarMonthView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.week.DateBarWeekView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.week.GraphWeekScrollView;
import com.belvarel.medical.tracker.myglucose.viewprogress.graph.week.GraphWeekView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A plain View that does not draw the chart itself; all visible content sits in the layout
 * returned by getView.
 */
public class GraphView extends View {

	private Context context;
	private View view;
	private FrameLayout graphLayout;
	private TextView monthText, weekText, dayText;

	/**
	 * Containers for the reading scale, the date strip and, in graphLayout, the plotted graph;
	 * removeAllViews empties all three before each tab switch.
	 */
	private LinearLayout graphLeftReadingLayout, dateScrollerLayout;
	/**
	 * The tab flags are kept so that exactly one is true after construction and after each tab
	 * click; they stop a click on the active tab from rebuilding it.
	 */
	public boolean isMonthSelected;
	private boolean isWeekSelected, isDaySelected;
	private ArrayList<CholesterolTrackerBean> trackerBeanForGraphMonthViewList, trackerBeanForGraphWeekViewList,
			trackerBeanForGraphDayViewList;
	private ArrayList<Integer> pressureMinMaxForGraphMonthViewList, pressureMinMaxForGraphWeekViewList,
			pressureMinMaxForGraphDayViewList;
	/**
	 * startDate and endDate bound the months with data and drive the visibility of the month
	 * arrows; currentDate is the month on show.
	 */
	private Calendar currentDate;
	private Calendar startDate, endDate;
	private ImageView monthSelectorLeftArrow, monthSelectorRightArrow;
	/**
	 * Child views are created once, on first use of their tab, and then reused with new data on
	 * later visits.
	 */
	private GraphMonthView graphMonthView;
	private LeftBarMonthView leftBarMonthView;
	private DateBarMonthView dateBarReadingView;
	private GraphWeekScrollView graphWeekScrollView;
	private DateBarWeekView dateBarWeekView;
	private GraphWeekView graphWeekView;
	private ImageView graphFadeImage;
	private GraphDayScrollView graphDayScrollView;
	private GraphDayView graphDayView;
	private DateBarDayView dateBarDayView;

	/**
	 * Day-mode data is supplied by the caller and is never re-queried here, unlike month and week
	 * data.
	 */
	public GraphView(Context context, ArrayList<Integer> pressureMinMaxForGraphDayViewList,
			ArrayList<CholesterolTrackerBean> trackerBeanForGraphDayViewList) {
		super(context);
		this.context = context;
		this.pressureMinMaxForGraphDayViewList = pressureMinMaxForGraphDayViewList;
		this.trackerBeanForGraphDayViewList = trackerBeanForGraphDayViewList;
		init();
		setupDefaults();
		setupEvents();
	}

	public View getView() {
		return view;
	}

	private void init() {
		final LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params on the layout's root element are not applied
		// until a caller attaches the returned view.
		view = inflater.inflate(R.layout.graph_view, null);

		graphLayout = (FrameLayout) view.findViewById(R.id.graphPlotLayout);
		graphLeftReadingLayout = (LinearLayout) view.findViewById(R.id.graphLeftReadingLayout);
		dateScrollerLayout = (LinearLayout) view.findViewById(R.id.dateScrollerLayout);

		monthText = (TextView) view.findViewById(R.id.monthText);
		weekText = (TextView) view.findViewById(R.id.weekText);
		dayText = (TextView) view.findViewById(R.id.dayText);

		monthSelectorLeftArrow = (ImageView) view.findViewById(R.id.monthSelectorLeftArrow);
		monthSelectorRightArrow = (ImageView) view.findViewById(R.id.monthSelectorRightArrow);
		graphFadeImage = (ImageView) view.findViewById(R.id.graphFadeImage);
	}

	private void setupDefaults() {
		currentDate = Calendar.getInstance();
		monthText.setText(DateConversion.convertCalendarToString(currentDate, "MMM yyyy").toUpperCase());
		// With no readings, the earliest month falls back to today, so startDate and currentDate
		// share a month.
		if (trackerBeanForGraphDayViewList.size() > 0) {
			startDate = trackerBeanForGraphDayViewList.get(0).getDate();
		} else {
			startDate = currentDate;
		}
		// endDate refers to the same Calendar object as currentDate here.
		endDate = currentDate;

		monthText.setTextColor(Color.WHITE);
		// Inactive tabs use the lighter text color; the active tab is white.
		weekText.setTextColor(Color.parseColor("#7DD1E6"));
		dayText.setTextColor(Color.parseColor("#7DD1E6"));

		isMonthSelected = true;
		isWeekSelected = false;
		isDaySelected = false;

		// Builds graphMonthView during construction, which the week and day loaders depend on for
		// their scroll width.
		loadGraphMonthViewList(currentDate);
	}

	private void setupEvents() {

		monthText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard skips the reload when month is already active; loadGraphMonthViewList
				// also sets the month arrows, so this branch leaves them alone.
				if (!isMonthSelected) {
					removeAllViews();
					loadGraphMonthViewList(currentDate);
					monthText.setText(DateConversion.convertCalendarToString(currentDate, "MMM yyyy").toUpperCase());

					monthText.setTextColor(Color.WHITE);
					weekText.setTextColor(Color.parseColor("#7DD1E6"));
					dayText.setTextColor(Color.parseColor("#7DD1E6"));

					monthText.setBackgroundResource(R.drawable.graph_selection_bar);
					weekText.setBackgroundDrawable(null);
					dayText.setBackgroundDrawable(null);

					isMonthSelected = true;
					isWeekSelected = false;
					isDaySelected = false;
				}
			}
		});

		weekText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isWeekSelected) {
					// Emptying the containers first matters because each loader only re-adds a
					// cached view when its container has no children, or adds it unconditionally.
					removeAllViews();
					loadGraphWeekViewList();
					// Outside month mode the header shows a fixed label instead of a month and
					// year.
					monthText.setText(R.string.month);

					monthText.setTextColor(Color.parseColor("#7DD1E6"));
					weekText.setTextColor(Color.WHITE);
					dayText.setTextColor(Color.parseColor("#7DD1E6"));

					weekText.setBackgroundResource(R.drawable.graph_selection_bar);
					monthText.setBackgroundDrawable(null);
					dayText.setBackgroundDrawable(null);

					isMonthSelected = false;
					isWeekSelected = true;
					isDaySelected = false;

					// The arrows step between months, so they are hidden in week mode.
					monthSelectorLeftArrow.setVisibility(View.GONE);
					monthSelectorRightArrow.setVisibility(View.GONE);
				}
			}
		});

		dayText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDaySelected) {
					removeAllViews();
					loadGraphDayViewList();
					monthText.setText(R.string.month);

					monthText.setTextColor(Color.parseColor("#7DD1E6"));
					weekText.setTextColor(Color.parseColor("#7DD1E6"));
					dayText.setTextColor(Color.WHITE);

					dayText.setBackgroundResource(R.drawable.graph_selection_bar);
					monthText.setBackgroundDrawable(null);
					weekText.setBackgroundDrawable(null);

					isMonthSelected = false;
					isWeekSelected = false;
					isDaySelected = true;

					// Hidden here as in week mode, since the arrows only step between months.
					monthSelectorLeftArrow.setVisibility(View.GONE);
					monthSelectorRightArrow.setVisibility(View.GONE);
				}
			}
		});

		// Month navigation arrows only consume touches
		monthSelectorLeftArrow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});

		monthSelectorRightArrow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}


		});
	}

	/**
	 * Queries one month, then sets arrow visibility, header text and the three month views,
	 * creating them on the first call and refreshing them after that.
	 */
	public void loadGraphMonthViewList(Calendar date) {
		currentDate = date;
		// The "yyyy-MM" string matches STRFTIME('%Y-%m',DATE), so both queries keep only rows from
		// the chosen month.
		String month = DateConversion.convertCalendarToString(date, "yyyy-MM");
		pressureMinMaxForGraphMonthViewList = GlucoseUtils.getPressureMinMax(context,
				"SELECT MIN(GLUCOSE),MAX(GLUCOSE) FROM GLUCOSE_TRACKER WHERE STRFTIME('%Y-%m',DATE) IN('" + month + "')");

		// The inner query keeps the highest ID for each calendar day, giving at most one reading
		// per day, ordered by date.
		trackerBeanForGraphMonthViewList = GlucoseUtils
				.getTrackerBeanResultList(
						context,
						"SELECT * FROM GLUCOSE_TRACKER WHERE ID IN(SELECT MAX(ID) FROM GLUCOSE_TRACKER WHERE STRFTIME('%Y-%m',DATE) IN('"
								+ month
								+ "') GROUP BY STRFTIME('%Y-%m-%d',DATE))ORDER BY DATE");

		long startMonthDiff = DateConversion.getMonthDifference(startDate, currentDate);
		long endMonthDiff = DateConversion.getMonthDifference(endDate, currentDate);

		// Both differences zero means the shown month is the only one, so both arrows are hidden.
		// Example: startMonthDiff -2 and endMonthDiff 3 shows both arrows; -2 and 0 shows only the
		// left. Pairs that match no branch, such as a positive startMonthDiff, leave visibility as
		// it was.
		if (startMonthDiff == 0 && endMonthDiff == 0) {
			monthSelectorLeftArrow.setVisibility(View.GONE);
			monthSelectorRightArrow.setVisibility(View.GONE);
		} else if (startMonthDiff < 0 && endMonthDiff > 0) {
			monthSelectorLeftArrow.setVisibility(View.VISIBLE);
			monthSelectorRightArrow.setVisibility(View.VISIBLE);
		} else if (startMonthDiff <= 0 && endMonthDiff == 0) {
			monthSelectorLeftArrow.setVisibility(View.VISIBLE);
			monthSelectorRightArrow.setVisibility(View.GONE);
		} else if (startMonthDiff == 0 && endMonthDiff >= 0) {
			monthSelectorLeftArrow.setVisibility(View.GONE);
			monthSelectorRightArrow.setVisibility(View.VISIBLE);
		}

		monthText.setText(DateConversion.convertCalendarToString(date, "MMM yyyy").toUpperCase());
		if (graphMonthView == null) {
			graphMonthView = new GraphMonthView(context, date, pressureMinMaxForGraphMonthViewList,
					trackerBeanForGraphMonthViewList);
			graphMonthView.setDate(date);
			graphLayout.addView(graphMonthView);
		} else {
			graphMonthView.setTrackerBeanList(trackerBeanForGraphMonthViewList);
			graphMonthView.setPressureMinMaxList(pressureMinMaxForGraphMonthViewList);
			graphMonthView.setDate(date);
			graphMonthView.invalidate();
			// A click on another tab may have emptied graphLayout, so the cached month graph is
			// added back only when the container is empty.
			if (graphLayout.getChildCount() == 0) {
				graphLayout.addView(graphMonthView);
			}
		}

		// A single instance is shared by month, week and day modes. When it is reused, it is handed
		// the current min/max list and redrawn.
		if (leftBarMonthView == null) {
			leftBarMonthView = new LeftBarMonthView(context, pressureMinMaxForGraphMonthViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
		} else {
			leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphMonthViewList);
			leftBarMonthView.invalidate();
			if (graphLeftReadingLayout.getChildCount() == 0) {
				graphLeftReadingLayout.addView(leftBarMonthView);
			}
		}

		// The month date strip is refreshed with the new date so its labels follow the month shown
		// in the graph.
		if (dateBarReadingView == null) {
			dateBarReadingView = new DateBarMonthView(context, date);
			dateScrollerLayout.addView(dateBarReadingView);
		} else {
			dateBarReadingView.setDate(date);
			dateBarReadingView.invalidate();
			if (dateScrollerLayout.getChildCount() == 0) {
				dateScrollerLayout.addView(dateBarReadingView);
			}

		}
		// The fade overlay is hidden in month mode and shown in week and day modes.
		graphFadeImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Week mode reads the whole table rather than one month: the min/max covers every reading, and
	 * the list holds one ID per calendar day, ordered by date.
	 */
	private void loadGraphWeekViewList() {
		graphFadeImage.setVisibility(View.VISIBLE);
		pressureMinMaxForGraphWeekViewList = GlucoseUtils.getPressureMinMax(context,
				"SELECT MIN(GLUCOSE),MAX(GLUCOSE) FROM GLUCOSE_TRACKER");
		trackerBeanForGraphWeekViewList = GlucoseUtils
				.getTrackerBeanResultList(
						context,
						"SELECT * FROM GLUCOSE_TRACKER WHERE ID IN(SELECT ID FROM GLUCOSE_TRACKER GROUP BY STRFTIME('%Y-%m-%d',DATE))ORDER BY DATE");

		if (dateBarWeekView == null) {
			dateBarWeekView = new DateBarWeekView(context, trackerBeanForGraphWeekViewList);
			dateScrollerLayout.addView(dateBarWeekView);
		} else {
			// A reused date strip is only redrawn; it keeps the list it was built with.
			dateBarWeekView.invalidate();
			if (dateScrollerLayout.getChildCount() == 0) {
				dateScrollerLayout.addView(dateBarWeekView);
			}
		}

		if (graphWeekView == null) {
			graphWeekView = new GraphWeekView(context, pressureMinMaxForGraphWeekViewList,
					trackerBeanForGraphWeekViewList);
			graphLayout.addView(graphWeekView);
		} else {
			graphWeekView.setTrackerBeanList(trackerBeanForGraphWeekViewList);
			graphWeekView.setPressureMinMaxList(pressureMinMaxForGraphWeekViewList);
			graphWeekView.invalidate();
			// Added unconditionally because the click handler has just emptied graphLayout.
			graphLayout.addView(graphWeekView);
		}

		if (leftBarMonthView == null) {
			leftBarMonthView = new LeftBarMonthView(context, pressureMinMaxForGraphWeekViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
		} else {
			leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphWeekViewList);
			leftBarMonthView.invalidate();
			if (graphLeftReadingLayout.getChildCount() == 0) {
				graphLeftReadingLayout.addView(leftBarMonthView);
			}
		}
		// The scroll view is added after the graph, so it sits on top in the FrameLayout and
		// receives touches. It is linked to the date strip and the graph, and takes its width from
		// graphMonthView, which the constructor has already built.
		if (graphWeekScrollView == null) {

			graphWeekScrollView = new GraphWeekScrollView(context, trackerBeanForGraphWeekViewList, graphMonthView.getGraphWidth());
			graphWeekScrollView.setDateBarWeekView(dateBarWeekView);
			graphWeekScrollView.setGraphWeekView(graphWeekView);
			graphLayout.addView(graphWeekScrollView);

		} else {
			graphLayout.addView(graphWeekScrollView);
		}

	}

	/**
	 * Follows the same steps as the week loader, but uses the lists passed to the constructor and
	 * runs no query.
	 */
	private void loadGraphDayViewList() {
		graphFadeImage.setVisibility(View.VISIBLE);
		if (dateBarDayView == null) {
			dateBarDayView = new DateBarDayView(context, trackerBeanForGraphDayViewList);
			dateScrollerLayout.addView(dateBarDayView);
		} else {
			dateBarDayView.invalidate();
			if (dateScrollerLayout.getChildCount() == 0) {
				dateScrollerLayout.addView(dateBarDayView);
			}
		}

		if (graphDayView == null) {
			graphDayView = new GraphDayView(context, pressureMinMaxForGraphDayViewList, trackerBeanForGraphDayViewList);
			graphLayout.addView(graphDayView);
		} else {
			graphDayView.setTrackerBeanList(trackerBeanForGraphDayViewList);
			graphDayView.setPressureMinMaxList(pressureMinMaxForGraphDayViewList);
			graphDayView.invalidate();
			graphLayout.addView(graphDayView);
		}

		if (leftBarMonthView == null) {
			leftBarMonthView = new LeftBarMonthView(context, pressureMinMaxForGraphDayViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
		} else {
			leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphDayViewList);
			leftBarMonthView.invalidate();
			if (graphLeftReadingLayout.getChildCount() == 0) {
				graphLeftReadingLayout.addView(leftBarMonthView);
			}
		}

		if (graphDayScrollView == null) {
			// As in week mode, the width comes from the month graph, and the scroll view is added
			// last so it stays on top.
			graphDayScrollView = new GraphDayScrollView(context, trackerBeanForGraphDayViewList, graphMonthView.getGraphWidth());
			graphDayScrollView.setDateBarDayView(dateBarDayView);
			graphDayScrollView.setGraphDayView(graphDayView);
			graphLayout.addView(graphDayScrollView);
		} else {
			graphLayout.addView(graphDayScrollView);
		}
	}

	/**
	 * Clears only the three chart containers; the cached child views stay in their fields so later
	 * tab switches can reuse them.
	 */
	private void removeAllViews() {
		graphLeftReadingLayout.removeAllViews();
		graphLayout.removeAllViews();
		dateScrollerLayout.removeAllViews();

	}

}
