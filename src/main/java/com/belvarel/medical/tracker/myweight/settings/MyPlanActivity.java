/*
 * Shows a choice of weight-change paces and the date when the goal weight would be reached at the
 * chosen pace. onCreate takes the start weight and compares it with the goal to decide between
 * gain and lose. It then fills a single-choice list from a string array chosen by units and
 * direction, and shows the projected date. Tapping a row saves the choice and recomputes the date
 * through getPlanDate and showPlanDate, which share daysDiff. The button either opens
 * CalorieBudgetActivity or, when a non-empty NAME extra was passed, returns REFRESH_ACTIVITY.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MyPlanActivity extends BaseActivity{
	
	private ListView planListView ;
	private TextView reachYourGoal;
	private TextView myPlanDate;
	
	private WeightPreferences weightPreferences;
	private WeightCalculator weightCalculator;

	/**
	 * Index of the checked row, also passed to weightFactor to get the pace.
	 */
	private int myPlan;
	private int myPlanStatus;
	/**
	 * Days from today to the goal, written by getPlanDate and read by showPlanDate.
	 */
	private int daysDiff;
	private float startWeight;
	
	private String bundleName = "";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A CLOSE_ACTIVTY result from CalorieBudgetActivity (request 100) is passed back up, so
		// this screen closes with it.
		if(resultCode == Weight_Constants.CLOSE_ACTIVTY){
			closeActivity();
		}
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight_my_plan_layout);

		weightPreferences = new WeightPreferences(MyPlanActivity.this);
		weightCalculator = new WeightCalculator(MyPlanActivity.this);
		
		Button nextButton = (Button) findViewById(R.id.myplan_nextButton);
		
		planListView   = (ListView) findViewById(R.id.planListView);
		reachYourGoal  = (TextView)findViewById(R.id.reachYourGoal); 
		myPlanDate     = (TextView)findViewById(R.id.myPlanDate);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			bundleName = bundle.getString("NAME");
			if("SETTINGS".equalsIgnoreCase(bundleName)){
				nextButton.setText(getResources().getString(R.string.weight_done));
			}
		}
		
		// The saved row is restored only once settings exist or when opened from settings;
		// otherwise the first row is preselected.
		if(weightPreferences.isSettingsSet() || bundleName.equalsIgnoreCase("SETTINGS")){
			myPlan = weightPreferences.getMyPlan();
		}
		else{
			myPlan = 0;
		}
		
		startWeight = Float.parseFloat(getStartWeight());
		float goalWeight = weightPreferences.getGoalWeight();
		
		// Equal start and goal weights fall to LOSE. The chosen type is also stored in
		// preferences.
		if(goalWeight > startWeight) {
			myPlanStatus = Weight_Constants.GAIN;
			weightPreferences.setMyPlanType(Weight_Constants.GAIN);
		} else {
			myPlanStatus = Weight_Constants.LOSE;
			weightPreferences.setMyPlanType(Weight_Constants.LOSE);
		}
		
		loadPlanListView(getMyPlanList(myPlanStatus));
		getPlanDate(myPlanStatus);
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bundleName.equalsIgnoreCase("")){
					moveNextActivity();
				}
				else{
					setResult(Weight_Constants.REFRESH_ACTIVITY);
					finish();
				}
			}
		});
	}
	
	private void moveNextActivity(){
		Intent intent = new Intent(MyPlanActivity.this,CalorieBudgetActivity.class);
		startActivityForResult(intent, 100);
	}
	
	private void closeActivity(){
		setResult(Weight_Constants.CLOSE_ACTIVTY);
		finish();
	}
	
	private void loadPlanListView(ArrayList<String> planList){
		
		
		// The height allows one fixed 50-unit row per entry, minus 5, so all rows show without
		// scrolling; e.g. if the conversion yields 100 per row, four rows give 395.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(

				LinearLayout.LayoutParams.MATCH_PARENT,Constants.convertPXToDIP(50, MyPlanActivity.this)*(planList.size())-5);
		layoutParams.setMargins(8, 10, 8, 5);
		planListView.setLayoutParams(layoutParams);

		MyPlanAdapter optionListAdapter = new MyPlanAdapter(MyPlanActivity.this,android.R.layout.simple_list_item_checked,planList);

		planListView.setAdapter(optionListAdapter);

		planListView.setItemsCanFocus(false);
		planListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Single-choice mode is set before this call because ListView ignores checked state when
		// choice mode is none.
		planListView.setItemChecked(myPlan, true);
		
		planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myPlan = position;

				weightPreferences.setMyPlan(position);

				getPlanDate(myPlanStatus);
			}
		});

	}
	
	private void getPlanDate(int planStatus){
		
		float weightDiff = 0;
		
		if(planStatus == Weight_Constants.GAIN){
			weightDiff = (weightPreferences.getGoalWeight()) - startWeight;
		}
		else{
			weightDiff = startWeight - (weightPreferences.getGoalWeight());
		}
		
		// The factor for the chosen row is treated as weight change per week. For example, a
		// difference of 10 with a factor of 2 gives 5 weeks, so 35 days; the int cast truncates
		// any fractional day.
		float weeks = (weightCalculator.weightFactor(myPlan));
		
		
		daysDiff = (int) ((weightDiff/weeks) * 7);
		
		showPlanDate();
	}
	
	private void showPlanDate(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
		Calendar cal = Calendar.getInstance();
		// The projected date is counted from the current date and time, so it moves forward each
		// day the screen is reopened.
		cal.add(Calendar.DATE, daysDiff);
		String newDate = dateFormat.format(cal.getTime());
		
		reachYourGoal.setText(getResources().getString(R.string.weight_you_should_be_able));
		myPlanDate.setText(newDate);
		myPlanDate.setTextColor(Color.parseColor("#7dd1e6"));
	}
	
	
	private ArrayList<String> getMyPlanList(int planStatus){
		ArrayList<String> planList = new ArrayList<String>();
		
		int planArray = 0;
		// Only "US" selects the US arrays; any other unit value uses the SI arrays.
		if("US".equalsIgnoreCase(weightPreferences.getUnits())){
			if(Weight_Constants.LOSE == planStatus ){
				planArray = R.array.my_plan_us_lose;
			}
			else{
				planArray = R.array.my_plan_us_gain;
			}
		}
		else
			if(Weight_Constants.LOSE == planStatus ){
				planArray = R.array.my_plan_si_lose;
			}
			else{
				planArray = R.array.my_plan_si_gain;
			}
				
		
		String[] getPlanArray =  getResources().getStringArray(planArray);
		Collections.addAll(planList, getPlanArray);
		
		return planList;
	}
	
	private String getStartWeight(){
		String weight = String.valueOf(weightPreferences.getCurrentWeight());
		String sql = "SELECT WEIGHT FROM WEIGHT_TRACKER ORDER BY DATE DESC LIMIT 1";
		Cursor activeDatesResultSet = Constants.getDBConnection(this).select(sql);
		// The query returns at most one row, the most recent entry, so the loop just reads its
		// WEIGHT. With an empty table the current weight from preferences is kept. Either way,
		// onCreate parses the result with Float.parseFloat.
		if(activeDatesResultSet.getCount() > 0){

			while(activeDatesResultSet.moveToNext()){
				weight = activeDatesResultSet.getString(activeDatesResultSet.getColumnIndex("WEIGHT"));
			}
		}
		activeDatesResultSet.close();
		return weight;
	}
}
