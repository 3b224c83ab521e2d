/*
 * Builds the weight statistics screen from TrackerBean entries ordered newest first, taking the
 * last entry as the start and the first as the current one. The constructor inflates the layout
 * and looks up its views, then setupDefaults fills progress, averages, calories and the history
 * list in a fixed order. setProgressValues writes the change text that setAverageValues later
 * parses back, and computes the goal-date text that loadComment puts in the list header. Callers
 * display the inflated layout returned by getView rather than this View itself.
 */
package com.belvarel.medical.tracker.myweight.viewprogress.statictics;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.modal.TrackerBean;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.NumberFormatter;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StatisticsView extends View {

	/**
	 * Label appended to every figure: "lbs" when the units preference equals "US", otherwise "kg".
	 */
	private String units;
	private Context context;
	private View view;
	private float startWeight;
	private float currentWeight;
	private String startDate;
	private String currentDate;
	private float goalWeight;
	private ArrayList<TrackerBean> trackerBeanList;
	private TextView myWeightStatusText;
	private TextView myWeightStatus;
	private TextView myRemainingWeight;
	private TextView myWeightPerDayAverage;
	private TextView myWeightPerWeekAverage;
	private TextView myWeightCalorieToday;
	private TextView myWeightCalorieWeekly;
	private ListView commentListView;
	private WeightCalculator weightCalculator;
	private WeightPreferences weightPreferences;
	private TextView reachGoal;
	private String planDate;
	private float weightDiff;
	private float daysDiff;

	public StatisticsView(Context context, ArrayList<TrackerBean> trackerBeanList) {
		super(context);
		this.context = context;
		this.trackerBeanList = trackerBeanList;
		// init must run first because setupDefaults writes into the views it looks up.
		this.init();
		this.setupDefaults();
	}

	/**
	 * Inflates the statistics layout and finds its views.
	 */
	private void init() {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.weight_statistics_view, null);
		weightCalculator =new WeightCalculator(context);
		weightPreferences = new WeightPreferences(context);
		myWeightStatusText = (TextView) view
				.findViewById(R.id.myWeightStatusText);
		myWeightStatus = (TextView) view.findViewById(R.id.myWeightStatus);
		myRemainingWeight = (TextView) view.findViewById(R.id.myRemainingWeight);
		myWeightPerDayAverage = (TextView) view.findViewById(R.id.myWeightPerDayAverage);
		myWeightPerWeekAverage = (TextView) view.findViewById(R.id.myWeightPerWeekAverage);
		myWeightCalorieToday = (TextView) view.findViewById(R.id.myWeightCalorieToday);
		myWeightCalorieWeekly = (TextView) view.findViewById(R.id.myWeightCalorieWeekly);
		commentListView = (ListView) view.findViewById(R.id.commentListView);
		
	}

	/**
	 * Sets the units and the start and current entries, then fills the view.
	 */
	private void setupDefaults() {
		
		if (weightPreferences.getUnits()
				.equalsIgnoreCase("US")) {
				units = "lbs";
			} else {
				units = "kg";
		}
		// With no entries both weights are zero and both dates are today, so the progress branches
		// below are skipped and the figures stay at zero.
		if (trackerBeanList.size() > 0) {
			
			TrackerBean startTrackerbean = this.trackerBeanList.get(trackerBeanList.size() - 1);
			TrackerBean currentTrackerbean = this.trackerBeanList.get(0);
			startWeight = startTrackerbean.getWeight();
			startDate = startTrackerbean.getStrDate();
			currentWeight = currentTrackerbean.getWeight();
			currentDate = currentTrackerbean.getStrDate();
		} else {
			startWeight = 0;
			startDate = DateConversion
					.convertCalendarToString(Calendar.getInstance());
			currentDate = startDate;
			currentWeight = 0;
		}

		// Order matters: setAverageValues parses the change text set by setProgressValues, and
		// loadComment shows the planDate computed there.
		setProgressValues();
		setAverageValues();
		setCaloriesValues();
		loadComment();
	}
	
	private void setProgressValues() {

		float weightStatus = 0;
		float remainingWeight = 0;
		goalWeight = weightPreferences.getGoalWeight();
		// Runs before the SI conversion below, so the goal date is worked out from the unconverted
		// goal and current weights.
		planDate =getReachGoal();
		if (weightPreferences.getUnits().equalsIgnoreCase(
				"SI")) {
			goalWeight =  weightCalculator.convertlbsTokgs(goalWeight);
			currentWeight = weightCalculator.convertlbsTokgs(currentWeight);
			startWeight = weightCalculator.convertlbsTokgs(startWeight);
		}
		
		// Example: start 200 and current 190 show the lost label with a change of 10; a zero
		// weight at either end leaves the change at 0.
		if (startWeight > 0
				&& currentWeight > 0) {
			if (currentWeight > startWeight) {
				myWeightStatusText.setText(context.getResources().getString(R.string.weight_gain));
				weightStatus = currentWeight
						- startWeight;
			} else {
				myWeightStatusText.setText(context.getResources().getString(R.string.weight_lost));
				weightStatus = startWeight
						- currentWeight;
			}
		}
		
		if (goalWeight > 0
				&& currentWeight > 0) {
			// Remaining weight is the absolute gap, so goal 180 with current 190 and goal 200 with
			// current 190 both give 10.
			if (currentWeight < goalWeight) {
				remainingWeight = goalWeight
						- currentWeight;
			} else {
				remainingWeight = currentWeight
						- goalWeight;
			}
		} 
		
		myWeightStatus.setText(String.valueOf(NumberFormatter.Round(weightStatus,
				0))
				+ " " + units);
		myRemainingWeight.setText(String.valueOf(NumberFormatter.Round(remainingWeight,
				0))
				+ " " + units);

	}
	
	private void setAverageValues() {

		long numberOfDays = getNumberOfDays();

		if(numberOfDays > 0)
		{
			// Strips the unit label from the change text and parses the rest; Float.parseFloat
			// ignores the leftover space. Example: a change of 10 over 20 days gives 0.5 per day
			// and 3.5 per week.
			float weightStatus = Float.parseFloat(myWeightStatus.getText()
					.toString().replace(units, ""));

			float perDayAverage = weightStatus / numberOfDays;

			myWeightPerDayAverage.setText(String.valueOf(NumberFormatter.Round(perDayAverage, 1))
					+ " " + units);

			myWeightPerWeekAverage.setText(String.valueOf(NumberFormatter.Round(7 * perDayAverage, 1))
					+ " " + units);
		}
		else
		{
			// When the day count is not positive, the change text is overwritten as well,
			// replacing whatever setProgressValues showed.
			myWeightStatus.setText("0.0" + " " + units);
			myWeightPerDayAverage.setText("0.0" + " " + units);
			myWeightPerWeekAverage.setText("0.0" + " " + units);
		}
	}
	
	
	private void setCaloriesValues() {
		
		// The daily value is rounded to a whole number first, and the weekly figure is seven times
		// that, e.g. 2000 gives 14000.
		String calorie = Integer.toString(Math.round(weightCalculator.calculateCalories()));
		myWeightCalorieToday.setText(calorie);
		myWeightCalorieWeekly.setText(String.valueOf(Integer.parseInt(calorie) * 7));
	}
	
	
	private void loadComment() {

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated against the list without attaching it, then added before
		// setAdapter so it sits above the history rows.
		ViewGroup header = (ViewGroup) layoutInflater.inflate(R.layout.weight_comment_list_header_layout, commentListView, false);
		reachGoal = (TextView) header.findViewById(R.id.reach_goal);
		reachGoal.setText(planDate);
		commentListView.addHeaderView(header);
		commentListView
				.setAdapter(new StatisticsListingAdapter(context,
						R.layout.weight_statistics_view_list, this.trackerBeanList));
	}
	
	private String getReachGoal()
	{
		// Logs the current weight before any SI conversion.
		Log.i("Statistics View", "Current Weight"+currentWeight);
		if(goalWeight > currentWeight)
			weightDiff = (goalWeight-currentWeight);
		else
			weightDiff = (currentWeight-goalWeight);
		
		// Days to goal are the gap divided by the factor for the chosen plan, times seven; e.g. a
		// gap of 10 with a factor of 2 gives 35 days, and the int cast below drops any fraction
		// before the days are added to today.
		daysDiff = weightDiff/weightCalculator.weightFactor(weightPreferences.getMyPlan())*7;
		
		SimpleDateFormat dateformat = new SimpleDateFormat("MMMM dd, yyyy");
		
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, (int)daysDiff);
		String newdate = dateformat.format(cal.getTime()).toString();
		return newdate;
	
	}
	
	/**
	 * This method gets the number of days between the start date and current date.
	 */
	public long getNumberOfDays() {

		
		// The days DateConversion reports between the two. Both date strings must be in yyyy-MM-dd
		// form.
		return DateConversion.getDateDifference(
				DateConversion.convertStringToCalendar(startDate, "yyyy-MM-dd"),
				DateConversion.convertStringToCalendar(currentDate, "yyyy-MM-dd"));

	}

	/**
	 * This method returns the Statistics view back to the caller.
	 */
	public View getView() {
		
		return this.view;
	}

}
