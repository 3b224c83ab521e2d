/*
 * Builds a month-by-month weight chart. It inflates a layout and fills its month and year labels.
 * On each month change it queries the weight table for that month's readings and for their minimum
 * and maximum weight. loadGraphMonthViewList is the single entry point for showing a month: the
 * constructor calls it for the current month, and callers pass another Calendar to switch months.
 * One plot view, one left-axis view and one date-bar view are created on the first call; later
 * calls only hand them the new data and invalidate them. Which arrows show depends on where the
 * shown month lies between the oldest reading's month and today.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.utils.WeightUtils;
import com.belvarel.medical.tracker.myweight.viewprogress.graph.month.DateBarMonthView;
import com.belvarel.medical.tracker.myweight.viewprogress.graph.month.GraphMonthView;
import com.belvarel.medical.tracker.myweight.viewprogress.graph.month.LeftBarMonthView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The chart widgets live in the inflated layout returned by getView, not in this View's own
 * drawing.
 */
public class GraphView extends View
{
	private Context context;
	private LinearLayout graphLayout, graphLeftReadingLayout, dateScrollerLayout;
	private GraphMonthView graphMonthView;
	private DateBarMonthView dateBarReadingView;
	private LeftBarMonthView leftBarMonthView;

	private ImageView monthSelectorLeftArrow, monthSelectorRightArrow;
	private View view;
	/**
	 * Readings of the displayed month in date order, as returned by the ORDER BY DATE query.
	 */
	private ArrayList<TrackerBean> trackerBeanForGraphMonthViewList;
	/**
	 * Minimum and maximum weight of the displayed month, passed unchanged to the plot and to the
	 * left axis.
	 */
	private ArrayList<Integer> weightMinMaxForGraphMonthViewList;

	private TextView monthText, yearText;
	private Calendar currentDate;

	/**
	 * Earliest month that can be shown; it comes from the last element of trackerBeanList, so the
	 * code treats that entry as the oldest reading.
	 */
	private Calendar startDate;
	private Calendar endDate;

	private ArrayList<TrackerBean> trackerBeanList;

	/**
	 * init must run before setupDefaults, because setupDefaults writes to the labels that init
	 * looks up.
	 */
	public GraphView(Context context, ArrayList<TrackerBean> trackerBeanList)
	{
		super(context);
		this.context = context;
		this.trackerBeanList = trackerBeanList;
		init();
		setupDefaults();
	}

	private void init() 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		view = inflater.inflate(R.layout.weight_graph_view,null);

		graphLayout=(LinearLayout)view.findViewById(R.id.graphPlotLayout);
		graphLeftReadingLayout=(LinearLayout)view.findViewById(R.id.graphLeftReadingLayout);
		dateScrollerLayout=(LinearLayout)view.findViewById(R.id.dateScrollerLayout);

		monthText=(TextView)view.findViewById(R.id.monthText);	
		yearText=(TextView)view.findViewById(R.id.yearText);

		monthSelectorLeftArrow=(ImageView)view.findViewById(R.id.monthSelectorLeftArrow);
		monthSelectorRightArrow=(ImageView)view.findViewById(R.id.monthSelectorRightArrow);
	}

	private void setupDefaults() 
	{
		currentDate = Calendar.getInstance();
		monthText.setText(DateConversion.convertCalendarToString(currentDate, "MMM").toUpperCase());
		yearText.setText(DateConversion.convertCalendarToString(currentDate, "yyyy").toUpperCase());

		loadGraphMonthViewList(currentDate);
	}

	public View getView()
	{
		return view;
	}

	/**
	 * Switches the chart to the month of date and stores it as currentDate. For example, a March
	 * date gives a year-month key like YYYY-03, and both queries match rows whose DATE formats to
	 * that key through SQLite's STRFTIME.
	 */
	public void loadGraphMonthViewList(Calendar date)
	{
		this.currentDate=date;
		String queryDate = DateConversion.convertCalendarToString(date, "yyyy-MM");

		String query = "SELECT MIN(WEIGHT),MAX(WEIGHT) FROM WEIGHT_TRACKER WHERE STRFTIME('%Y-%m',DATE) IN('"+queryDate+"')";  
		weightMinMaxForGraphMonthViewList = WeightUtils.getWeightMinMax(context, query);

		query = "SELECT * FROM WEIGHT_TRACKER WHERE STRFTIME('%Y-%m',DATE) IN('"+queryDate+"') ORDER BY DATE";
		trackerBeanForGraphMonthViewList = WeightUtils.getTrackerBeanResultList(context, query);

		// With no readings at all, the shown month itself is the start, so the first branch below
		// hides the left arrow when the shown month is also the current one.
		if(trackerBeanList.size()>0)
		{
			startDate=trackerBeanList.get(trackerBeanList.size()-1).getDate();
		}
		else
		{
			startDate=date;
		}
		endDate = Calendar.getInstance();

		// The branches read startMonthDiff below zero as the start lying before the shown month,
		// and endMonthDiff above zero as today lying after it.
		long startMonthDiff=DateConversion.getMonthDifference(startDate, currentDate);
		long endMonthDiff=DateConversion.getMonthDifference(endDate, currentDate);

		// Combinations that match none of these branches leave both arrows as the previous call
		// set them.
		if(startMonthDiff==0 && endMonthDiff==0)		//STARTDATE IS OF CURRENTMONTH AND ENDDATE IS CURRENT MONTH
		{
			monthSelectorLeftArrow.setVisibility(View.GONE);
			monthSelectorRightArrow.setVisibility(View.GONE);
		}
		else if((startMonthDiff<0 && endMonthDiff>0))		//BETWEEN STARTDATE AND ENDDATE
		{
			monthSelectorLeftArrow.setVisibility(View.VISIBLE);
			monthSelectorRightArrow.setVisibility(View.VISIBLE);
		}
		else if((startMonthDiff<=0 && endMonthDiff==0))		//BETWEEN STARTDATE AND ENDDATE WHERE END DATE IS CURRENT MONTH
		{
			monthSelectorLeftArrow.setVisibility(View.VISIBLE);
			monthSelectorRightArrow.setVisibility(View.GONE);	
		}
		else if((startMonthDiff==0 && endMonthDiff>=0))			//BETWEEN STARTDATE AND ENDDATE WHERE START DATE IS CURRENT MONTH
		{
			monthSelectorLeftArrow.setVisibility(View.GONE);
			monthSelectorRightArrow.setVisibility(View.VISIBLE);		
		}

		monthText.setText(DateConversion.convertCalendarToString(date, "MMM").toUpperCase());
		yearText.setText(DateConversion.convertCalendarToString(date, "yyyy").toUpperCase());

		// The first call creates and attaches the plot; later calls swap in the new lists and
		// redraw. The child-count check re-attaches the plot if its layout was emptied.
		if(graphMonthView == null)
		{
			graphMonthView = new GraphMonthView(context, date, weightMinMaxForGraphMonthViewList, trackerBeanForGraphMonthViewList);
			graphMonthView.setDate(date);
			graphLayout.addView(graphMonthView);
		}
		else
		{
			// setDate also resets the x range to the new month's day count before invalidate
			// schedules onDraw.
			graphMonthView.setTrackerBeanList(trackerBeanForGraphMonthViewList);
			graphMonthView.setWeightMinMaxList(weightMinMaxForGraphMonthViewList);
			graphMonthView.setDate(date);
			graphMonthView.invalidate();
			if(graphLayout.getChildCount() == 0)
			{
				graphLayout.addView(graphMonthView);
			}
		}
		
		if(leftBarMonthView == null)
		{
			leftBarMonthView = new LeftBarMonthView(context, weightMinMaxForGraphMonthViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
		}
		else
		{
			leftBarMonthView.setWeightMinMaxList(weightMinMaxForGraphMonthViewList);
			leftBarMonthView.invalidate();
			if(graphLeftReadingLayout.getChildCount() == 0)
			{
				graphLeftReadingLayout.addView(leftBarMonthView);
			}
		}

		if(dateBarReadingView == null)
		{
			dateBarReadingView = new DateBarMonthView(context, date);
			dateScrollerLayout.addView(dateBarReadingView);
		}
		else
		{
			dateBarReadingView.setDate(date);
			dateBarReadingView.invalidate();
			if(dateScrollerLayout.getChildCount() == 0)
			{
				dateScrollerLayout.addView(dateBarReadingView);
			}
		}
	}
}
