/*
 * Builds a blood-pressure graph panel with month, week and day tabs by inflating a layout and
 * filling its plot, left-scale and date-bar containers with child views. The constructor inflates
 * the layout, looks up its widgets, selects the month tab and wires the tab and arrow listeners.
 * Each tab click empties all three containers. A loader then queries or reuses pressure data and
 * either creates its child views on first use or updates and re-adds the cached ones. The
 * selection flags record which tab is shown, and one LeftBarMonthView instance serves as the scale
 * for all three tabs.
 */
package com.belvarel.medical.tracker.mypressure.viewprogress.graph;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.tracker.mypressure.utils.PressureUtils;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.day.DateBarDayView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.day.GraphDayScrollView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.day.GraphDayView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.month.DateBarMonthView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.month.GraphMonthView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.month.LeftBarMonthView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.week.DateBarWeekView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.week.GraphWeekScrollView;
import com.belvarel.medical.tracker.mypressure.viewprogress.graph.week.GraphWeekView;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;

public class GraphView extends View
{
	private Context context;
	/**
	 * The inflated layout root. GraphView itself adds no drawing here, so the panel's content
	 * reaches the screen only through getView.
	 */
	private View view;
	private FrameLayout graphLayout;
	private LinearLayout graphLeftReadingLayout,dateScrollerLayout;
	
	private TextView monthText,weekText,dayText;
	
	private ImageView monthSelectorLeftArrow,monthSelectorRightArrow,graphFadeImage;
	
	/**
	 * The month and week lists are refilled by a query each time their tab loads. The day lists
	 * are the ones passed to the constructor and are never reloaded.
	 */
	private ArrayList<Integer> pressureMinMaxForGraphMonthViewList,pressureMinMaxForGraphWeekViewList, pressureMinMaxForGraphDayViewList;
	
	private ArrayList<TrackerBean> trackerBeanForGraphMonthViewList,trackerBeanForGraphWeekViewList, trackerBeanForGraphDayViewList;
	
	/**
	 * Child views are created once, on the first load of their tab, and reused afterwards.
	 * removeAllViews only detaches them, so their state survives tab switches.
	 */
	private GraphMonthView graphMonthView;
	private GraphWeekView graphWeekView;
	private GraphDayView graphDayView;
	private LeftBarMonthView leftBarMonthView;
	private DateBarMonthView dateBarReadingView;
	private DateBarWeekView dateBarWeekView;
	private DateBarDayView dateBarDayView;
	private GraphWeekScrollView graphWeekScrollView;
	private GraphDayScrollView graphDayScrollView;
	
	
	/**
	 * startDate and endDate bound the months the arrows may reach: startDate is the first day
	 * bean's date and endDate is the calendar at construction time. currentDate is the month being
	 * shown.
	 */
	private Calendar startDate,endDate,currentDate;
	
	/**
	 * Exactly one of the three flags is true after construction and after every tab click. Each
	 * click handler checks its own flag to skip reloading the tab already shown.
	 */
	public boolean isMonthSelected;
	private boolean isWeekSelected,isDaySelected;
	
	/**
	 * Only calls super, so context, the layout and all data stay null: getView returns null and no
	 * listeners are set.
	 */
	public GraphView(Context context)
	{
		super(context);
	}
	
	public GraphView(Context context, ArrayList<Integer> pressureMinMaxForGraphDayViewList, ArrayList<TrackerBean> trackerBeanForGraphDayViewList)
	{
		super(context);
		
		this.context=context;
		this.pressureMinMaxForGraphDayViewList=pressureMinMaxForGraphDayViewList;
		this.trackerBeanForGraphDayViewList=trackerBeanForGraphDayViewList;
		
		
		// Order matters here. init fills the widget fields that the next two calls use, and
		// setupDefaults must run before any tab click because the week and day loaders read
		// graphMonthView's width.
		init();
		setupDefaults();
		setupEvents();
	}
	
	public View getView()
	{
		return view;
	}

	private void init()
	{
		LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root element's layout parameters are not applied
		// until the returned view is attached somewhere.
		view=layoutInflater.inflate(R.layout.graph_view, null);
		
		graphLayout=(FrameLayout)view.findViewById(R.id.graphPlotLayout);
		graphLeftReadingLayout=(LinearLayout)view.findViewById(R.id.graphLeftReadingLayout);
		dateScrollerLayout=(LinearLayout)view.findViewById(R.id.dateScrollerLayout);
		
		monthText=(TextView)view.findViewById(R.id.monthText);
		weekText=(TextView)view.findViewById(R.id.weekText);
		dayText=(TextView)view.findViewById(R.id.dayText);
		
		monthSelectorLeftArrow=(ImageView)view.findViewById(R.id.monthSelectorLeftArrow);
		monthSelectorRightArrow=(ImageView)view.findViewById(R.id.monthSelectorRightArrow);
		
		graphFadeImage=(ImageView)view.findViewById(R.id.graphFadeImage);
	}

	private void setupDefaults()
	{
		currentDate=Calendar.getInstance();
		
	    monthText.setText(DateConversion.convertCalendarToString(currentDate, "MMM yyyy").toUpperCase());
	    
	    
	    // With an empty day list the start month is the current month, so both month differences
	    // are zero and both arrows are hidden.
	    if(trackerBeanForGraphDayViewList.size()>0)
	    {
	    	startDate=trackerBeanForGraphDayViewList.get(0).getDate();
	    }
	    else
	    {
	    	startDate=currentDate;
	    }
	    
	    // endDate shares its Calendar instance with currentDate until loadGraphMonthViewList
	    // assigns a new date.
	    endDate=currentDate;
	    
	    monthText.setTextColor(Color.WHITE);
		weekText.setTextColor(Color.parseColor("#7DD1E6"));
		dayText.setTextColor(Color.parseColor("#7DD1E6"));
		
		
		isMonthSelected=true;
		isWeekSelected=false;
		isDaySelected=false;
		
		// Runs last so that startDate and endDate are already set for the arrow check, and so that
		// graphMonthView exists before any week or day click.
		loadGraphMonthViewList(currentDate);
	}

	private void setupEvents()
	{
		monthText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!isMonthSelected)
				{
					// Detaches every child from the three containers; the month loader then finds
					// them empty and re-adds its cached views.
					removeAllViews();
					loadGraphMonthViewList(currentDate);
				    monthText.setText(DateConversion.convertCalendarToString(currentDate, "MMM yyyy").toUpperCase());
				    
				    monthText.setTextColor(Color.WHITE);
					weekText.setTextColor(Color.parseColor("#7DD1E6"));
					dayText.setTextColor(Color.parseColor("#7DD1E6"));
					
					monthText.setBackgroundResource(R.drawable.graph_selection_bar);
					weekText.setBackgroundDrawable(null);
					dayText.setBackgroundDrawable(null);
					
					isMonthSelected=true;
					isWeekSelected=false;
					isDaySelected=false;
				}
			}
		});
		
		weekText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!isWeekSelected)
				{
					removeAllViews();
					loadGraphWeekViewList();
					
					// Leaving the month tab replaces the month-year caption with the plain label
					// string.
					monthText.setText(R.string.month);
					
					monthText.setTextColor(Color.parseColor("#7DD1E6"));
					weekText.setTextColor(Color.WHITE);
					dayText.setTextColor(Color.parseColor("#7DD1E6"));
					
					weekText.setBackgroundResource(R.drawable.graph_selection_bar);
					
					monthText.setBackgroundDrawable(null);
					dayText.setBackgroundDrawable(null);
					
					isMonthSelected=false;
					isWeekSelected=true;
					isDaySelected=false;
					
					// The arrows apply only to the month tab, so they are hidden here; returning
					// to the month tab recomputes them.
					monthSelectorLeftArrow.setVisibility(GONE);
					monthSelectorRightArrow.setVisibility(GONE);
				}
			}
		});
		
		dayText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!isDaySelected)
				{
					removeAllViews();
					loadGraphDayViewList();
					
					monthText.setText(R.string.month);
					monthText.setTextColor(Color.parseColor("#7DD1E6"));
					weekText.setTextColor(Color.parseColor("#7DD1E6"));
					dayText.setTextColor(Color.WHITE);
					
					dayText.setBackgroundResource(R.drawable.graph_selection_bar);
					
					monthText.setBackgroundDrawable(null);
					weekText.setBackgroundDrawable(null);
					
					isMonthSelected=false;
					isWeekSelected=false;
					isDaySelected=true;
					
					monthSelectorLeftArrow.setVisibility(GONE);
					monthSelectorRightArrow.setVisibility(GONE);
				}
			}
		});
		
		// The month arrows only consume touches; they do not navigate.
		monthSelectorLeftArrow.setOnTouchListener(new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		monthSelectorRightArrow.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}
	
	/**
	 * Shows the month containing date. It queries that month's min and max systolic, diastolic and
	 * pulse values plus one reading per calendar day, then sets the arrows and the caption.
	 * Finally it creates or refreshes the month graph, the left scale and the date bar.
	 */
	public void loadGraphMonthViewList(Calendar date)
	{
		currentDate=date;
		// The yyyy-MM key matches the STRFTIME('%Y-%m', DATE) form in both queries, so only rows
		// from the same year and month are selected.
		String month=DateConversion.convertCalendarToString(date, "yyyy-MM");
		
		pressureMinMaxForGraphMonthViewList=PressureUtils.getPressureMinMax(context, "SELECT MIN(SYSTOLIC),MIN(DIASTOLIC),MIN(PULSE),MAX(SYSTOLIC),MAX(DIASTOLIC),MAX(PULSE) FROM PRESSURE_TRACKER "+"WHERE STRFTIME('%Y-%m',DATE) IN('"+month+"')");
		// The inner GROUP BY on the day string keeps one ID for each day present in the month, so
		// the outer query returns at most one row per day, sorted by date.
		trackerBeanForGraphMonthViewList=PressureUtils.getTrackerBeanResultList(context, "SELECT * FROM PRESSURE_TRACKER "+"WHERE ID IN(SELECT ID FROM PRESSURE_TRACKER WHERE STRFTIME('%Y-%m',DATE) IN"+"('"+month+"') GROUP BY STRFTIME('%Y-%m-%d',DATE))ORDER BY DATE");
		
		// Arrow visibility comes from the signs of these two differences. Start -1 and end 0 gives
		// left visible and right hidden; start 0 and end 2 falls to the last branch, giving left
		// hidden and right visible. A combination no branch matches, such as a positive start or a
		// negative end, leaves the arrows as they were.
		long startMonthDiff =DateConversion.getMonthDifference(startDate, currentDate);
		long endMonthDiff =DateConversion.getMonthDifference(endDate, currentDate);
		
		Log.d("GraphView","StartMonthDiff : "+startMonthDiff);
		Log.d("GraphView","EndMonthDiff : "+endMonthDiff);
		
		if(startMonthDiff==0 && endMonthDiff==0)
		{
			monthSelectorLeftArrow.setVisibility(GONE);
			monthSelectorRightArrow.setVisibility(GONE);
		}
		else if(startMonthDiff<0 && endMonthDiff>0)
		{
			monthSelectorLeftArrow.setVisibility(VISIBLE);
			monthSelectorRightArrow.setVisibility(VISIBLE);
		}
		else if((startMonthDiff<=0) && endMonthDiff==0)
		{
			monthSelectorLeftArrow.setVisibility(VISIBLE);
			monthSelectorRightArrow.setVisibility(GONE);
		}
		else if(startMonthDiff==0 && (endMonthDiff>=0))
		{
			monthSelectorLeftArrow.setVisibility(GONE);
			monthSelectorRightArrow.setVisibility(VISIBLE);
		}
		
	    monthText.setText(DateConversion.convertCalendarToString(date, "MMM yyyy").toUpperCase());
		
		
		if(graphMonthView==null)
		{
			graphMonthView=new GraphMonthView(context, date, pressureMinMaxForGraphMonthViewList,trackerBeanForGraphMonthViewList);
			graphMonthView.setDate(date);
			graphLayout.addView(graphMonthView);
    	}
    	else
    	{
    		graphMonthView.setTrackerBeanList(trackerBeanForGraphMonthViewList);
			graphMonthView.setPressureMinMaxList(pressureMinMaxForGraphMonthViewList);
			graphMonthView.setDate(date);
    		graphMonthView.invalidate();
    		// This check stops a second add when loadGraphMonthViewList is called again while the
    		// month tab is already showing. The add would fail there because the view already has
    		// a parent.
    		if(graphLayout.getChildCount()==0)
    		{
    			graphLayout.addView(graphMonthView);
    		}
    	}
		
		
		
		if(leftBarMonthView==null)
		{
			leftBarMonthView=new LeftBarMonthView(context,pressureMinMaxForGraphMonthViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
    	}
    	else
    	{
    		// An existing instance is handed the current min/max list and redrawn, here and in the
    		// week and day loaders.
    		leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphMonthViewList);
    		leftBarMonthView.invalidate();
    		if(graphLeftReadingLayout.getChildCount()==0)
    		{
    			graphLeftReadingLayout.addView(leftBarMonthView);
    		}
    	}
		
		
		if(dateBarReadingView==null)
		{
			dateBarReadingView=new DateBarMonthView(context,date);
			dateScrollerLayout.addView(dateBarReadingView);
    	}
    	else
    	{
    		dateBarReadingView.setDate(date);
    		dateBarReadingView.invalidate();
    		if(dateScrollerLayout.getChildCount()==0)
    		{
    			dateScrollerLayout.addView(dateBarReadingView);
    		}
    	}
		
		// The fade overlay is hidden for the month tab and shown by the week and day loaders.
		graphFadeImage.setVisibility(INVISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	private void loadGraphWeekViewList()
	{
		graphFadeImage.setVisibility(VISIBLE);
		
		// Unlike the month queries, both week queries span the whole table: min and max over all
		// readings, and one row per recorded day.
		pressureMinMaxForGraphWeekViewList=PressureUtils.getPressureMinMax(context, "SELECT MIN(SYSTOLIC),MIN(DIASTOLIC),MIN(PULSE),MAX(SYSTOLIC),MAX(DIASTOLIC),MAX(PULSE) FROM PRESSURE_TRACKER");
		trackerBeanForGraphWeekViewList=PressureUtils.getTrackerBeanResultList(context, "SELECT * FROM PRESSURE_TRACKER "+"WHERE ID IN(SELECT ID FROM PRESSURE_TRACKER GROUP BY STRFTIME('%Y-%m-%d',DATE))ORDER BY DATE");
		
		if(dateBarWeekView==null)
		{
			dateBarWeekView=new DateBarWeekView(context,trackerBeanForGraphWeekViewList);
			dateScrollerLayout.addView(dateBarWeekView);
    	}
    	else
    	{
    		// The cached date bar keeps the bean list it was built with; only a redraw is
    		// requested here.
    		dateBarWeekView.invalidate();
    		if(dateScrollerLayout.getChildCount()==0)
    		{
    			dateScrollerLayout.addView(dateBarWeekView);
    		}
    	}
		
		if(graphWeekView==null)
		{
			graphWeekView=new GraphWeekView(context, pressureMinMaxForGraphWeekViewList, trackerBeanForGraphWeekViewList);
			graphLayout.addView(graphWeekView);
    	}
    	else
    	{
    		graphWeekView.setTrackerBeanList(trackerBeanForGraphWeekViewList);
			graphWeekView.setPressureMinMaxList(pressureMinMaxForGraphWeekViewList);
    		graphWeekView.invalidate();
    		graphLayout.addView(graphWeekView);
    	}
		
		if(leftBarMonthView==null)
		{
			leftBarMonthView=new LeftBarMonthView(context,pressureMinMaxForGraphWeekViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
    	}
    	else
    	{
    		leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphWeekViewList);
    		leftBarMonthView.invalidate();
    		if(graphLeftReadingLayout.getChildCount()==0)
    		{
    			graphLeftReadingLayout.addView(leftBarMonthView);
    		}
    	}

		// graphMonthView.getGraphWidth() needs the month view, which setupDefaults always creates
		// before this can run. The scroll view is linked to the date bar and the week graph once,
		// at creation. It is added last, so it sits above the week graph in the frame.
		if(graphWeekScrollView==null)
		{
			graphWeekScrollView=new GraphWeekScrollView(context,trackerBeanForGraphWeekViewList, graphMonthView.getGraphWidth());
			graphWeekScrollView.setDateBarWeekView(dateBarWeekView);
			graphWeekScrollView.setGraphWeekView(graphWeekView);
			graphLayout.addView(graphWeekScrollView);
    	}
		else
    	{
			graphLayout.addView(graphWeekScrollView);
    	}
	}

	@SuppressWarnings("deprecation")
	private void loadGraphDayViewList()
	{
		graphFadeImage.setVisibility(VISIBLE);
		
		if(dateBarDayView==null)
		{
			dateBarDayView=new DateBarDayView(context,trackerBeanForGraphDayViewList);
			dateScrollerLayout.addView(dateBarDayView);
    	}
    	else
    	{
    		dateBarDayView.invalidate();
    		if(dateScrollerLayout.getChildCount()==0)
    		{
    			dateScrollerLayout.addView(dateBarDayView);
    		}
    	}
		
		if(graphDayView==null)
		{
			graphDayView=new GraphDayView(context, pressureMinMaxForGraphDayViewList, trackerBeanForGraphDayViewList);
			graphLayout.addView(graphDayView);
    	}
    	else
    	{
    		graphDayView.setTrackerBeanList(trackerBeanForGraphDayViewList);
			graphDayView.setPressureMinMaxList(pressureMinMaxForGraphDayViewList);
    		graphDayView.invalidate();
    		graphLayout.addView(graphDayView);
    	}
		
		if(leftBarMonthView==null)
		{
			leftBarMonthView=new LeftBarMonthView(context,pressureMinMaxForGraphDayViewList);
			graphLeftReadingLayout.addView(leftBarMonthView);
    	}
    	else
    	{
    		leftBarMonthView.setPressureMinMaxList(pressureMinMaxForGraphDayViewList);
    		leftBarMonthView.invalidate();
    		if(graphLeftReadingLayout.getChildCount()==0)
    		{
    			graphLeftReadingLayout.addView(leftBarMonthView);
    		}
    	}
		
		// As in the week loader, the scroll view is linked to the day date bar and day graph only
		// when first created. Later loads just re-add it above the day graph.
		if(graphDayScrollView==null)
		{
			graphDayScrollView=new GraphDayScrollView(context,trackerBeanForGraphDayViewList, graphMonthView.getGraphWidth());
			graphDayScrollView.setDateBarDayView(dateBarDayView);
			graphDayScrollView.setGraphDayView(graphDayView);
			graphLayout.addView(graphDayScrollView);
    	}
		else
    	{
			graphLayout.addView(graphDayScrollView);
    	}
	}
	
	/**
	 * A private helper, not ViewGroup's method: it empties the plot, left-scale and date-bar
	 * containers so that the next loader's getChildCount checks see zero.
	 */
	private void removeAllViews()
	{
		graphLeftReadingLayout.removeAllViews();
		graphLayout.removeAllViews();
		dateScrollerLayout.removeAllViews();
	}
}
