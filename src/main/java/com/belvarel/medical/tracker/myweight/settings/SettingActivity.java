/*
 * Settings screen of the weight tracker. It shows goal weight, height, birth date, sex, activity
 * level and plan, and lets the user edit each one through a dialog or a child screen, with saved
 * changes written into WeightPreferences. The goal is stored in pounds and the height as a
 * "feet.inches" string whichever unit the switch shows; convertToSI and convertToUS only change
 * how those stored values are displayed. loadSettings reads the preferences and the latest logged
 * weight into fields, and getMyPlan then uses them to pick a gain or lose plan and store its type.
 * Leaving goes through closeActivity, which either returns a refresh result or, on first run,
 * records start dates and opens the main screen. A static flag in Weight_Constants lets onResume
 * act on a pending close or refresh code.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.app.ui.OnDateSetListener;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.home.MainScreenActivity;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.settings.info.BMIInfoActivity;
import com.belvarel.medical.tracker.myweight.utils.NumberFormatter;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.utils.DateConversion;
import com.negusoft.holoaccent.widget.AccentSwitch;

import java.util.Calendar;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class SettingActivity extends BaseActivity {

	private FrameLayout settings_heightLayout, settings_BirthLayout, settings_sexLayout,settings_activityLayout,settings_planLayout ;
	private FrameLayout settings_goalWeightLayout ;
	private TextView settings_birth, settings_sex, settings_height,settings_activityText,settings_planText ;
	private TextView settings_goalWeight;
	private AccentSwitch settings_unitsToggle ;
	
	/**
	 * Pickers are rebuilt each time their dialog opens, and the Save handlers read these fields,
	 * so they refer to the pickers of the dialog shown last. The second picker exists only in SI
	 * for goal weight (tenths of a kilogram) and only in US for height (inches).
	 */
	private NumberPicker myGoalWeightView1,myGoalWeightView2;
	private NumberPicker myHeightView1,myHeightView2;
	
	/**
	 * Plan type values written by getMyPlan: 2 when the goal is above the current weight, 1
	 * otherwise.
	 */
	private static final int ST_GAIN_WEIGHT = 2;
	private static final int ST_LOSE_WEIGHT = 1;
	/**
	 * units is filled from preferences by loadSettings and getMyPlan; sex holds the choice pending
	 * in the sex dialog until Save.
	 */
	private String units,sex ="";
	private float goalWeight;
	/**
	 * Latest logged weight, set only in loadSettings; getMyPlan compares the goal against it.
	 */
	private float currentWeight;

	private WeightPreferences weightPreferences; 
	private WeightCalculator weightCalculator;
	
   public void onCreate(Bundle savedInstanceState) 
   { 
	    super.onCreate(savedInstanceState); 
	    StatTracker.track_task(this, R.string.track_weight, R.string.track_update_info_task);
        setContentView(R.layout.weight_settings);
        
        // Both helpers must exist before loadSettings, which reads and converts through them.
        weightPreferences = new WeightPreferences(SettingActivity.this);
        weightCalculator = new WeightCalculator(SettingActivity.this);
        
        Button settings_doneButton = (Button) findViewById(R.id.settings_doneButton);
       
        settings_unitsToggle = (AccentSwitch) findViewById(R.id.settings_unitsToggle);
        settings_goalWeight = (TextView) findViewById(R.id.settings_goalWeight);
        settings_height = (TextView) findViewById(R.id.settings_height);
        settings_birth = (TextView) findViewById(R.id.settings_birth);
        settings_sex = (TextView) findViewById(R.id.settings_sex);
        settings_activityText = (TextView) findViewById(R.id.settings_activityText);
        settings_planText = (TextView) findViewById(R.id.settings_planText);

        settings_goalWeightLayout = (FrameLayout) findViewById(R.id.settings_goalWeightLayout);
        settings_heightLayout = (FrameLayout) findViewById(R.id.settings_heightLayout);
        settings_BirthLayout = (FrameLayout) findViewById(R.id.settings_BirthLayout);
        settings_sexLayout = (FrameLayout) findViewById(R.id.settings_sexLayout);
        settings_activityLayout = (FrameLayout) findViewById(R.id.settings_activityLayout);
        settings_planLayout = (FrameLayout) findViewById(R.id.settings_planLayout);
        
        // Runs before the units listener below is registered, so setting the switch here neither
        // rewrites the units nor sets the refresh result.
        loadSettings();
      
        // Unchecked means SI and checked means US. A later loadSettings that flips the switch also
        // fires this, storing the same units again. The units are stored at once, so the caller
        // is told to refresh (500) even when this screen is left with Back or Up.
        settings_unitsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
            		setResult(Weight_Constants.REFRESH_ACTIVITY);
            		if (!isChecked) { 
            				weightPreferences.setUnits("SI");
            				// Only the displayed text changes; the goal stays stored in pounds and
            				// the height as feet and inches.
            				convertToSI();
            		} 
            		else { 
            				weightPreferences.setUnits("US");
            				convertToUS();
            		} 
            	} 
            }); 
        
        settings_goalWeightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myGoalWeightAlert();	
			}
		});      
        
        settings_heightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myHeightAlert();	
			}
		});      
        
        settings_BirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateOfBirth();	
			}
		});     
        
        settings_sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexView();
			}
		});     
        
        findViewById(R.id.bmiLayout).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				openBMIInfoPage();
			}
		});
        
        settings_activityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ActivitiesActivity.class);
				// The activity and plan screens share request code 4, so a refresh from either one
				// updates both the activity and plan texts in onActivityResult.
				startActivityForResult(intent, 4);
				
			}
		});     

        settings_planLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, MyPlanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NAME", "SETTINGS");
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		});     
  
        
        settings_doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});      
   } 
   
   @Override
   public boolean onMenuItemSelected(int featureId, MenuItem item) {
       // The home button finishes without a result of its own; a units change has already set 500.
       switch (item.getItemId()) {
       	case android.R.id.home:
           // Called when the action bar home button is clicked.
       	finish();
       	break;
       }
	// Passed on to the superclass after finish, for home as well as for every other item.
	return super.onMenuItemSelected(featureId, item);
   }
   
@Override
  protected void onActivityResult(int requestCode, int resultCode,
		  Intent data) {

	  // Only the refresh and close result codes are handled; any other result code is ignored.
	  if(resultCode == Weight_Constants.REFRESH_ACTIVITY){
		  if (requestCode == 4) {
			  // getMyActivity is used as an index into the my_activity string array, so it must
			  // stay inside that array's bounds.
			  settings_activityText.setText(getResources().getStringArray(R.array.my_activity)[weightPreferences.getMyActivity()]);	 
			  // update my plan text field
			  settings_planText.setText(getMyPlan());

		  }
		  // onActivityResult runs before onResume, so clearing the flag here stops onResume from
		  // reloading a second time.
		  if(requestCode == Weight_Constants.REQ_SYNC_ACTIVITY){
			  Weight_Constants.IS_SETTINGS_REDIRECT_FAILED = false;
			  loadSettings();
		  }
		  
	  }else if(resultCode == Weight_Constants.CLOSE_ACTIVTY){
		  Weight_Constants.IS_SETTINGS_REDIRECT_FAILED = false;
		  if(requestCode == Weight_Constants.REQ_SYNC_ACTIVITY){
			  loadSettings();
			  closeActivity();
		  }
		  
	  }
	  
}   

  @Override
  public void onResume() { 
      super.onResume(); 
      
	  Log.d("SyncActivity" , "IS_SETTINGS_REDIRECT_FAILED :  " + Weight_Constants.IS_SETTINGS_REDIRECT_FAILED );  

	  // The flag and SETTINGS_RESULT_CODE are static, so they outlive this activity instance. A
	  // close code reloads and then closes, and closeActivity clears the flag. A refresh code
	  // reloads without clearing it, so each later resume reloads again until onActivityResult or
	  // closeActivity clears it.
	  if(Weight_Constants.IS_SETTINGS_REDIRECT_FAILED){
		  if(Weight_Constants.SETTINGS_RESULT_CODE == Weight_Constants.CLOSE_ACTIVTY){
			  loadSettings();
			  closeActivity();
		  }else if(Weight_Constants.SETTINGS_RESULT_CODE == Weight_Constants.REFRESH_ACTIVITY){
			  loadSettings();
		  }
	  }

  } 
   
   private void loadSettings() {
	   units = weightPreferences.getUnits();
	   goalWeight = weightPreferences.getGoalWeight();
	   // A stored or logged weight that is not a number makes this throw NumberFormatException,
	   // which is not caught here.
	   currentWeight = Float.parseFloat(getCurrentWeight());
      
       settings_birth.setText(weightPreferences.getDateOfBirth());
       settings_sex.setText(weightPreferences.getSex());
       settings_activityText.setText(getResources().getStringArray(R.array.my_activity)[weightPreferences.getMyActivity()]);
       

       // Any value other than US, compared case-insensitively, is shown as SI.
       if(units.equalsIgnoreCase("US")){
    	   settings_unitsToggle.setChecked(true);
    	   
    	   convertToUS();
       }else{
    	   settings_unitsToggle.setChecked(false);
    	   
    	   convertToSI();
       }

       
   }
   private void convertToSI(){
	   
	   // The goal is stored in pounds, so it is converted to kilograms and rounded to one decimal
	   // for display.
	   settings_goalWeight.setText(NumberFormatter.Round(weightCalculator.convertlbsTokgs(weightPreferences.getGoalWeight()),1) + " kg");
       
	   // A stored "5.7" splits into 5 feet and 7 inches. A value saved from centimetres, such as
	   // "5.6.9", splits only at the first dot into 5 and 6.9, which parseFloat accepts.
	   String[] myHeight = weightPreferences.getHeight().split("\\.", 2);
	   try {
		// Height is rounded to the nearest whole centimetre.
		settings_height.setText(String.valueOf((int)Math.round(weightCalculator.convertFeetToCentimeter(Float.parseFloat(myHeight[0]), Float.parseFloat(myHeight[1]))) + " " + Weight_Constants.UNITS_CM ));	      
	} catch (NumberFormatException e) {
		// On a malformed height the old height text stays, and the plan text below is still
		// refreshed.
		e.printStackTrace();
	}
	   
	   
	   // Also rewrites the plan type in preferences, as getMyPlan does on every call.
	   settings_planText.setText(getMyPlan());
   }
   
   private void convertToUS(){
	   
	   // The goal is shown as whole pounds and the height as feet and inches; all three values are
	   // read from preferences, not from the fields.
	   settings_goalWeight.setText(getGoalWeight());
       settings_height.setText(getHeight());
	   settings_planText.setText(getMyPlan());
   }
   
   private String getHeight(){
	   
	   String height  = weightPreferences.getHeight();
	   
	   // An empty stored height shows an empty string instead of failing to parse.
	   if(!height.equalsIgnoreCase("")){
	
		   String[] myHeight = height.split("\\.", 2);
		 
		   try {
			   int[] feetInches = toFeetAndInches(myHeight);
			   // Example: a stored "5.11.6" gives 5 feet and 11.6 inches; the inches round to 12
			   // and carry over, so the text is 6' 0".
			   return feetInches[0] + "' " + feetInches[1] + "\"";
		   } catch (NumberFormatException e) {
			   // If the parts do not parse, they are shown exactly as stored.
			   return myHeight[0] + "' " +	myHeight[1] + "\"";
		   }
	   }else{
		   return "";
	   }
	   
   }
  
   // Rounds the inch part to a whole inch, carrying 12 inches into the feet.
   private int[] toFeetAndInches(String[] myHeight){
	   // Example: ["5","7"] gives 60 + 7 = 67 inches, which is 5 feet 7 inches. Both parts must
	   // parse, or NumberFormatException reaches the caller.
	   int totalInches = Integer.parseInt(myHeight[0]) * 12 + Math.round(Float.parseFloat(myHeight[1]));
	   return new int[]{totalInches / 12, totalInches % 12};
   }

   private String getGoalWeight(){

	   // The cast drops the fraction, so a stored 164.9 shows as 164 lbs.
	   return String.valueOf((int)weightPreferences.getGoalWeight())+ " lbs";
   }
   
   private void onSaveGoalWeight(){
	   
	   // Units are read again from preferences, the same check that decided which pickers the
	   // dialog built.
	   if(weightPreferences.getUnits().equalsIgnoreCase("US")){
		   weightPreferences.setGoalWeight(myGoalWeightView1.getValue());
		   settings_goalWeight.setText(getGoalWeight());
	   }else{

		   // Joins the whole and tenths pickers: 74 and 8 give "74.8", which is shown as kilograms
		   // and stored converted to pounds.
		   String startWeight = myGoalWeightView1.getValue()+ "." + myGoalWeightView2.getValue(); 
		   settings_goalWeight.setText(startWeight + " kg");
		   weightPreferences.setGoalWeight(weightCalculator.convertkgsTolbs(Float.parseFloat(startWeight)));
	   }
	   // The plan can switch between gain and lose when the new goal crosses the current weight.
	   settings_planText.setText(getMyPlan());
   }
   
   private void onSaveHeightValue(){

	   if(weightPreferences.getUnits().equalsIgnoreCase("US")){
		   // Feet and whole inches become the stored string: 5 and 7 give "5.7", and 5 and 10 give
		   // "5.10", which the split reads back as 10 inches rather than as a decimal.
		   String height =  myHeightView1.getValue() + "." + myHeightView2.getValue();
		   weightPreferences.setHeight(height);
		   settings_height.setText(getHeight());
	   }else{
		   // The SI picker value is whole centimetres.
		   int height = myHeightView1.getValue();
		   
		   // Whole feet come from the converter, and the remaining inches are taken from the total
		   // inch count so that the two parts agree.
		   int myHeightFeet = (int) Math.floor(weightCalculator.convertCentimeterToFeet(height));
		   
		   float myHeightInches = weightCalculator.convertCentimeterToInch(height);
		   
		   float inches = myHeightInches - myHeightFeet * 12;
		   // Stored in the same feet.inches form with one decimal of inches: 5 feet and 6.93
		   // inches give "5.6.9". Locale.US keeps the decimal separator a dot, so the later split
		   // and parseFloat still work.
		   weightPreferences.setHeight( String.format(Locale.US, "%d.%.1f", myHeightFeet , inches));

		   // The display shows the picked centimetres directly rather than converting the stored
		   // value back.
		   settings_height.setText(height + " " + Weight_Constants.UNITS_CM);
	   }
   }
   
   private void setUpHeightValue(){
	   // Called after the dialog is shown, to preset the pickers it just built.
	   if(weightPreferences.getUnits().toString().equalsIgnoreCase("US")){
		   	   
		   String height = "";
		   	// An empty height display means no height is stored, so 5 feet 7 inches is offered as
		   	// the default.
		   	if(!settings_height.getText().toString().equalsIgnoreCase("")){	   
		   		height = weightPreferences.getHeight();
		   	}else{
		    		height="5.7";	   	
		   	}

		   	String[] myHeight = height.split("\\.", 2);		   
		   	try {
				// Rounding and carrying keep the inch picker within 0 to 11 for heights saved from
				// centimetres.
				int[] feetInches = toFeetAndInches(myHeight);
				myHeightView1.setValue(feetInches[0]);
				myHeightView2.setValue(feetInches[1]);
			} catch (NumberFormatException e) {
				// If parsing fails, the pickers keep their initial values.
				e.printStackTrace();
			}
		   
	   }else{
		   
		   if(!"".equalsIgnoreCase(String.valueOf(settings_height.getText()))){
			   
			   String[] myHeight = weightPreferences.getHeight().split("\\.", 2);
			   // The stored feet and inches are converted to centimetres and rounded for the
			   // single SI picker.
			   myHeightView1.setValue((int)Math.round(weightCalculator.convertFeetToCentimeter(Float.parseFloat(myHeight[0]), Float.parseFloat(myHeight[1]))));
		   }else{
		   		// Default of 170 cm when no height is shown.
		   		myHeightView1.setValue(170);	   	
		   }
		   	   
	   }
   }
    	   
   
private void myGoalWeightAlert() {
	   
	   LinearLayout goalWeightLayout = new LinearLayout(this);
	   goalWeightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	   goalWeightLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		myGoalWeightView1 = new NumberPicker(this);
		// Whole units from 0 to 500, in pounds or kilograms depending on the units; Save treats 0
		// as clearing the goal.
		myGoalWeightView1.setMinValue(0);
		myGoalWeightView1.setMaxValue(500);
		myGoalWeightView1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		goalWeightLayout.addView(myGoalWeightView1, params);
		
		if(!"US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))){
			// SI adds a tenths picker, so a goal in kilograms can be set to one decimal.
			myGoalWeightView2 = new NumberPicker(this);
			myGoalWeightView2.setMinValue(0);
			myGoalWeightView2.setMaxValue(9);
			myGoalWeightView2.setGravity(Gravity.CENTER_HORIZONTAL);
			goalWeightLayout.addView(myGoalWeightView2, params);
		}
		
		
		
		TextView uom = new TextView(this);
		uom.setTextColor(Color.WHITE);
		uom.setTextSize(16);
		uom.setText(weightPreferences.getUnits().equalsIgnoreCase("US") ? "lbs" : "kg");
		uom.setGravity(Gravity.CENTER_VERTICAL);
		uom.setPadding(5, 0, 0, 0);
		goalWeightLayout.addView(uom, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.weight_goal_weight));
		dialog.setView(goalWeightLayout);
		
		dialog.setPositiveButton(getResources().getString(R.string.weight_save), new DialogInterface.OnClickListener() {

			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A zero picker clears the displayed goal but leaves the stored goal and the plan
				// unchanged.
				if(myGoalWeightView1.getValue() != 0){
					onSaveGoalWeight();
				}else{
					
					settings_goalWeight.setText("");
				}
				
			}
		});
		
		dialog.setNegativeButton(getResources().getString(R.string.weight_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});		
		// The pickers are preset after show; the Save handler reads them only when clicked, so
		// this order is enough.
		dialog.show();
		
		
		if(weightPreferences.getUnits().equalsIgnoreCase("US")){

			// A non-empty display means a goal is stored; otherwise a default based on the stored
			// sex is offered.
			if(!"".equalsIgnoreCase(settings_goalWeight.getText().toString())){

				myGoalWeightView1.setValue((int)weightPreferences.getGoalWeight());
			}else{

 				// Any sex other than "Male", compared case-insensitively, gets the lower default.
 				if("Male".equalsIgnoreCase(weightPreferences.getSex().toString())){
					myGoalWeightView1.setValue(165);
				}else{
					myGoalWeightView1.setValue(130);	
				}
			}
		}else{
			
			if(!"".equalsIgnoreCase(settings_goalWeight.getText().toString())){

				// The converted goal is multiplied by ten, rounded and then split: 74.83 kg gives
				// 748, so 74 and tenths 8.
				int value = (int) Math.round(weightCalculator.convertlbsTokgs(weightPreferences.getGoalWeight()) * 10.0);
				
		  		myGoalWeightView1.setValue(value / 10);
		  		myGoalWeightView2.setValue(value % 10);
			}else{
				float value;
			if(weightPreferences.getSex().toString().equalsIgnoreCase("Male")){
						value = 74.8f;
				}else{ 
						value = 59.0f;
				}
				myGoalWeightView1.setValue((int)value);
				// The tenths of the default: 59.0 gives 59 and 0, and 74.8 gives 74 and 8.
				myGoalWeightView2.setValue((int)(value*10.0%10.0));
			}   
		} 
	}
private void myHeightAlert() {
	
	LinearLayout heightLayout = new LinearLayout(this);
	heightLayout.setOrientation(LinearLayout.HORIZONTAL);
	heightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	
	
	myHeightView1 = new NumberPicker(this);
	
	// US uses feet from 1 to 8 plus an inch picker; SI uses a single centimetre picker from 31 to
	// 274.
	if("US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))){
		myHeightView1.setMinValue(1);
		myHeightView1.setMaxValue(8);
	}else{
		myHeightView1.setMinValue(31);
		myHeightView1.setMaxValue(274);
	}
	heightLayout.addView(myHeightView1, params);
	
	if("US".equalsIgnoreCase(weightPreferences.getUnits().toString())){
		myHeightView2 = new NumberPicker(this);
		myHeightView2.setMinValue(0);
		myHeightView2.setMaxValue(11);
		heightLayout.addView(myHeightView2, params);
	}

	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	dialog.setTitle(getResources().getString(R.string.weight_height));
	dialog.setView(heightLayout);
	dialog.setPositiveButton(getResources().getString(R.string.weight_save), new DialogInterface.OnClickListener() {

		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			onSaveHeightValue();
			
		}
	});
	
	dialog.setNegativeButton(getResources().getString(R.string.weight_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});	
	
	dialog.show();
	
	// Must come after the pickers are created above; it uses myHeightView2 only in US, where that
	// picker was just built.
	setUpHeightValue();
	
} 

private void showDateOfBirth() {
	   
    // The manager is given the birth-date view; the listener below only stores the picked date.
    DatePickerManager datePickerManager = new DatePickerManager(settings_birth);
    // Reading and writing use the same "MMMM dd, yyyy" pattern, so the stored text converts back
    // and forth without change.
    datePickerManager.setCalendar(DateConversion.convertStringToCalendar(weightPreferences.getDateOfBirth(), "MMMM dd, yyyy"));
    datePickerManager.setOnDateSetListener(new OnDateSetListener() {
        public void onDateSet(Calendar cal) {
           
            weightPreferences.setDateOfBirth(DateConversion.convertCalendarToString(cal, "MMMM dd, yyyy"));
        }
    });
    datePickerManager.show(SettingActivity.this);

 
	}
private void showSexView() {
	
	final String[] items = getResources().getStringArray(R.array.sex);
   
	int mode = 0;

	String sexmode = settings_sex.getText().toString();
	// The current display chooses the preselected row: the first item, the second item, or the
	// first item when the display is empty or matches neither.
	if(sexmode.equalsIgnoreCase(items[0].toString())){
		mode = 0;
	}else if(sexmode.equalsIgnoreCase(items[1].toString())){
		mode = 1;
	}else if(sexmode.equalsIgnoreCase("")){
		mode = 0;
	}
	
	// Seeded from preferences, so pressing Save without tapping a row writes the stored value back
	// unchanged.
	sex = weightPreferences.getSex(); 
	
	
    AlertDialog.Builder ab = new AlertDialog.Builder(this);
    ab.setTitle(getResources().getString(R.string.weight_sex));
    ab.setSingleChoiceItems(items, mode, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	// Only remembers the tap; nothing is stored until Save.
        	sex = items[whichButton];
        }
    }).setPositiveButton(getResources().getString(R.string.weight_save), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	
        	settings_sex.setText(sex);
        	
        	weightPreferences.setSex(sex);
         }
    }).setNegativeButton(getResources().getString(R.string.weight_cancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            /* User clicked Cancel */
        }
    });
  
    ab.show();

}
private String getMyPlan(){
	String plan ="";
	// Units and goal are read again here, so a change made just before this call is used;
	// currentWeight still comes from the last loadSettings.
	units = weightPreferences.getUnits();
	goalWeight = weightPreferences.getGoalWeight();

	if(units.equalsIgnoreCase("US")){
		
		// A goal strictly above the current weight means gain; a goal equal to or below it counts
		// as lose.
		if(goalWeight > currentWeight){
			weightPreferences.setMyPlanType(ST_GAIN_WEIGHT);	
			// getMyPlan indexes the string array for these units and this direction, so its value
			// must be valid in each of the four arrays.
			plan = getResources().getStringArray(R.array.my_plan_us_gain)[weightPreferences.getMyPlan()] ;
		}else{			
			weightPreferences.setMyPlanType(ST_LOSE_WEIGHT);
			plan = getResources().getStringArray(R.array.my_plan_us_lose)[weightPreferences.getMyPlan()] ;
			
		}
	
	}else{
		
		if(goalWeight > currentWeight){
			weightPreferences.setMyPlanType(ST_GAIN_WEIGHT);	
			plan = getResources().getStringArray(R.array.my_plan_si_gain)[weightPreferences.getMyPlan()] ;
		}else{			
			weightPreferences.setMyPlanType(ST_LOSE_WEIGHT);
			plan = getResources().getStringArray(R.array.my_plan_si_lose)[weightPreferences.getMyPlan()] ;
			
		}
		
	}
	
	return plan;
}

private void openBMIInfoPage() {

	Intent intent = new Intent(SettingActivity.this, BMIInfoActivity.class);
	startActivity(intent);
	
}

// latest logged weight, or the stored current weight when nothing is logged
private String getCurrentWeight(){
	
	String startWeight = String.valueOf(weightPreferences.getCurrentWeight());
	
	// Newest row by DATE, so the current weight follows the last logged entry.
	String sqlQuery = "SELECT WEIGHT FROM WEIGHT_TRACKER ORDER BY DATE DESC LIMIT 1";

	Cursor activeDatesResultSet = Constants.getDBConnection(this).select(sqlQuery);
		 
	// With no rows the stored current weight is returned; because of LIMIT 1 the loop reads at
	// most one row.
	if (activeDatesResultSet.getCount() > 0) {
		
		while (activeDatesResultSet.moveToNext()) {			
			startWeight = activeDatesResultSet.getString(activeDatesResultSet.getColumnIndex("WEIGHT")); 
		}
	}
	// Closed before returning, so the cursor is released on both paths.
	activeDatesResultSet.close();
	
	return startWeight;
	
}

private void closeActivity(){
	
	// Cleared first, so onResume does not act on an old redirect after this screen closes.
	Weight_Constants.IS_SETTINGS_REDIRECT_FAILED = false;
	
	// Users whose settings are already saved just get a refresh result returned to the caller.
	if(weightPreferences.isSettingsSet()){
		
		setResult(Weight_Constants.REFRESH_ACTIVITY);
		
		finish();
	}else{

		// Save first time user stats
		Calendar currentDate = Calendar.getInstance();
		// Marks the settings as saved, so later closes take the branch above.
		weightPreferences.saveSettings(true);
		weightPreferences.saveStartDate(DateConversion.convertCalendarToString(currentDate, "MMM. dd yyyy"));

		// Date.getYear counts from 1900, so adding 1899 gives last year; getMonth is zero-based
		// like Calendar, so the date becomes the first of this month one year back.
		currentDate.set(currentDate.getTime().getYear()+1899, currentDate.getTime().getMonth(), 1);
		
		weightPreferences.saveApplicationStartDate(DateConversion.convertCalendarToString(currentDate));

		
		// On first run the flow continues to the main screen instead of returning a result.
		Intent intent = new Intent(this, MainScreenActivity.class);
		
		startActivity(intent);
		finish();
	}
}

}
