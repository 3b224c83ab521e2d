/*
 * Collects a user's current weight, goal weight and height, stores them through WeightPreferences
 * and then opens the plan screen. Weights are always stored in pounds and height as a
 * "feet.inches" string, whatever the chosen units. The text views show these stored values in
 * either US or SI form, and each number-picker dialog converts the picked value back to the stored
 * form on save. The text views double as the record of which fields are filled: an empty text
 * means "not entered", and both the Next check and the dialogs' starting values depend on that.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Edit screen for weight goal settings; the stored units setting, read with getUnits(), decides
 * both the display format and the layout of each picker dialog.
 */
public class MyGoalActivity extends BaseActivity {

	/**
	 * Pickers of the most recently opened dialog of each kind; the second picker holds tenths of a
	 * kilogram or inches, and each is created only for the unit system that uses it.
	 */
	private NumberPicker myCurrentWeightView1, myCurrentWeightView2, myHeightView1, myHeightView2, myGoalWeightView1, myGoalWeightView2;

	private Button nextButton;
	/**
	 * Shown values, and also the filled or empty state that the Next-button check and the dialog
	 * presets read.
	 */
	private TextView mygoal_currentWeight, mygoal_goalWeight, mygoal_Height;
	private WeightPreferences weightPreferences;

	private WeightCalculator weightCalculator;
	 
	/**
	 * Closes this screen when the next screen returns the close code, whatever request code was
	 * used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Weight_Constants.CLOSE_ACTIVTY){
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                StatTracker.track(this, R.string.track_weight_goal_added);
		setContentView(R.layout.weight_my_goal_layout);

		weightPreferences = new WeightPreferences(this);
		weightCalculator = new WeightCalculator(this);

		nextButton = (Button) findViewById(R.id.mygoal_nextButton);

		FrameLayout mygoal_currentWeightLayout = (FrameLayout) findViewById(R.id.mygoal_currentWeightLayout);
		FrameLayout mygoal_goalWeightLayout = (FrameLayout) findViewById(R.id.mygoal_goalWeightLayout);
		FrameLayout mygoal_heightLayout = (FrameLayout) findViewById(R.id.mygoal_heightLayout);

		mygoal_currentWeight = (TextView) findViewById(R.id.mygoal_currentWeight);
		mygoal_goalWeight = (TextView) findViewById(R.id.mygoal_goalWeight);
		mygoal_Height = (TextView) findViewById(R.id.mygoal_Height);

		CompoundButton mygoal_unitsToggle = (CompoundButton) findViewById(R.id.mygoal_unitsToggle);
		// The (int) cast truncates, so any stored weight below 1 lb gives "0" and is shown as
		// blank, meaning not yet entered.
		String currentWeight = String.valueOf((int)weightPreferences.getCurrentWeight());
		String goalWeight = String.valueOf((int)weightPreferences.getGoalWeight());

		if (currentWeight.equalsIgnoreCase("0")) {
			mygoal_currentWeight.setText("");
		} else {
			mygoal_currentWeight.setText(currentWeight + " lbs");
		}

		if (goalWeight.equalsIgnoreCase("0")) {
			mygoal_goalWeight.setText("");
		} else {
			mygoal_goalWeight.setText(goalWeight + " lbs");
		}

		// The raw stored "feet.inches" string is shown briefly; the convert call below reformats
		// it whenever it is non-empty.
		mygoal_Height.setText(""+ weightPreferences.getHeight());

		// Units are set before the toggle listener is attached, so this initial setChecked does
		// not write the units back or convert twice.
		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			mygoal_unitsToggle.setChecked(true);
			convertToUS();
		} else {
			mygoal_unitsToggle.setChecked(false);
			convertToSI();
		}

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any blank field blocks progress and triggers the missing-values alert; otherwise
				// the two weights are compared.
				if( "".equalsIgnoreCase(String.valueOf(mygoal_currentWeight.getText())) || 
						"".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText()))|| 
						"".equalsIgnoreCase(String.valueOf(mygoal_Height.getText()))  ){
				
					// Missing names come in the order height, goal weight, current weight.
					ArrayList<String> isValidateValue = validateSettings();
					int count = isValidateValue.size();
					if(count > 0){
						String missingValue = "";
						// Joins the names with commas and puts " and " before the last one, so
						// three names give "A,B and C", two give "A and B" and one gives just "A".
						for(int i=0;i<count ;i++){
							if(i==0){
								missingValue = isValidateValue.get(i);
							}else if(i == count-1){
								missingValue = missingValue +" and " + isValidateValue.get(i);
							}else{
								missingValue = missingValue +"," + isValidateValue.get(i);
							}
						}
						AccentAlertDialog.Builder alertDialogBuilder = new AccentAlertDialog.Builder(MyGoalActivity.this);
		
						// set title
						alertDialogBuilder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
		
						// set dialog message
						alertDialogBuilder
								.setMessage( getResources().getString(R.string.weight_validation_check_1) +" " +  missingValue + " ")
								.setNegativeButton(getResources().getString(R.string.weight_ok), null);
		
						// show alert dialog
						alertDialogBuilder.show();
					}
				}else{
				   // Compares the stored pound values exactly; in SI, equal kg picks convert to
				   // equal pounds and are rejected too.
				   if(weightPreferences.getCurrentWeight() == weightPreferences.getGoalWeight()){
						AccentAlertDialog.Builder alertDialogBuilder = new AccentAlertDialog.Builder(MyGoalActivity.this);
	
						// set title
						alertDialogBuilder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
	
						// set dialog message
						alertDialogBuilder
								.setMessage(getResources().getString(R.string.weight_same_value))
								.setNegativeButton(getResources().getString(R.string.weight_ok), null);
	
						// show alert dialog
						alertDialogBuilder.show();
				   }else{
					   // Only reached when all three fields are filled and the weights differ.
					   validate();
					   moveNextActivity();
				   }
				}
			   
			}
		});

		mygoal_currentWeightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myCurrentWeightAlert();
			}
		});

		mygoal_goalWeightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myGoalWeightAlert();
			}
		});

		mygoal_heightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myHeightAlert();
			}
		});

		// Checked means US. Only the display is reconverted; the stored pound and feet.inches
		// values stay unchanged.
		mygoal_unitsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					weightPreferences.setUnits("SI");
					convertToSI();
				} else {
					weightPreferences.setUnits("US");
					convertToUS();
				}
			}
		});

	}

	/**
	 * Reformats the filled fields from the stored values: weights as kilograms with one decimal,
	 * and height as whole centimetres.
	 */
	private void convertToSI() {
	
		if (!"".equalsIgnoreCase(String.valueOf(mygoal_currentWeight.getText()))) {
			mygoal_currentWeight.setText(String.format("%.1f",weightCalculator.convertlbsTokgs(weightPreferences.getCurrentWeight())) + " kg");
		} 
	
		if (!"".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText()))) {
			mygoal_goalWeight.setText(String.format("%.1f", weightCalculator.convertlbsTokgs(weightPreferences.getGoalWeight())) + " kg");
		} 
	
		if(!"".equalsIgnoreCase(String.valueOf(mygoal_Height.getText()))){
			// The part after the dot is whole inches, not a decimal fraction: "5.10" splits to 5
			// ft and 10 in.
			String myHeight[] = weightPreferences.getHeight().split("\\.");
			mygoal_Height.setText(String.valueOf((int) weightCalculator.convertFeetToCentimeter(Float.parseFloat(myHeight[0]),	Float.parseFloat(myHeight[1]))) + " " + Weight_Constants.UNITS_CM);
		}
	}

	/**
	 * Rebuilds the US text for each filled field from the stored values, so blank fields stay
	 * blank.
	 */
	private void convertToUS() {
	
		if (!"".equalsIgnoreCase(String.valueOf(mygoal_currentWeight.getText()))) {
			mygoal_currentWeight.setText(getStartWeight());
		} 
	
		if (!"".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText()))) {
			mygoal_goalWeight.setText(getGoalWeight());
		} 
	
		if(!"".equalsIgnoreCase(String.valueOf(mygoal_Height.getText()))){
			mygoal_Height.setText(getHeight());
		}
	
	}

	/**
	 * Clears every row of WEIGHT_TRACKER before the plan screen opens, so that screen starts with
	 * an empty tracker table.
	 */
	private void moveNextActivity() {
		String sqlQuery = "DELETE FROM WEIGHT_TRACKER";
		Constants.getDBConnection(this).executeQuery(sqlQuery);
		Intent intent = new Intent(this, MyPlanActivity.class);
		// Started for a result so that onActivityResult can close this screen when the plan flow
		// reports the close code.
		startActivityForResult(intent, 100);
	}

	/**
	 * Opens a weight picker for the current weight. Its starting values are set only after show(),
	 * from the stored weight if the field is filled or from a default chosen by sex.
	 */
	private void myCurrentWeightAlert() {

		LinearLayout currentWeightLayout = new LinearLayout(this);
		currentWeightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		currentWeightLayout.setOrientation(LinearLayout.HORIZONTAL);

		myCurrentWeightView1 = new NumberPicker(this);
		// Whole pounds or kilograms, up to 500.
		myCurrentWeightView1.setMaxValue(500);
		myCurrentWeightView1.setGravity(Gravity.CENTER_HORIZONTAL);
		currentWeightLayout.addView(myCurrentWeightView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// SI adds a tenths picker (0–9), so kilograms can be entered to one decimal place.
		if (!"US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))) {
			myCurrentWeightView2 = new NumberPicker(this);
			myCurrentWeightView2.setMaxValue(9);
			myCurrentWeightView2.setGravity(Gravity.CENTER_HORIZONTAL);
			currentWeightLayout.addView(myCurrentWeightView2, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView uom = new TextView(this);
		uom.setTextColor(Color.WHITE);
		uom.setTextSize(16);
		uom.setText(weightPreferences.getUnits().equalsIgnoreCase("US") ? "lbs" : "kg");
		uom.setGravity(Gravity.CENTER_VERTICAL);
		uom.setPadding(5, 0, 0, 0);
		currentWeightLayout.addView(uom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		AccentAlertDialog.Builder dialog = new AccentAlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.weight_current_weight));
		dialog.setView(currentWeightLayout);
		dialog.setPositiveButton(getResources().getString(R.string.weight_save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A whole part of 0 counts as no entry: the field is blanked and the stored weight
				// is left unchanged.
				if(!"0".equalsIgnoreCase(String.valueOf(myCurrentWeightView1.getValue()))){
				   onSaveCurrentWeight();
				}else{
					mygoal_currentWeight.setText("");
				}
			}
		});

		dialog.setNegativeButton(getResources().getString(R.string.weight_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();

		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			if (!String.valueOf(mygoal_currentWeight.getText()).equalsIgnoreCase("")) {
				myCurrentWeightView1.setValue((int)weightPreferences.getCurrentWeight());
			} else if(String.valueOf(weightPreferences.getSex()).equalsIgnoreCase("Male")){
				myCurrentWeightView1.setValue(165);
			} else {
				myCurrentWeightView1.setValue(130);
			}
		} else {
			if (!String.valueOf(mygoal_currentWeight.getText()).equalsIgnoreCase("")) {
				// Rounds the kilogram value to tenths and splits it across the two pickers. For
				// example, if the conversion gives 69.85 kg, then 698.5 rounds to 699, giving 69
				// on the first picker and 9 on the second.
				int startWeight = (int) Math.round(weightCalculator.convertlbsTokgs(weightPreferences.getCurrentWeight()) * 10.0);
				myCurrentWeightView1.setValue(startWeight / 10);
				myCurrentWeightView2.setValue(startWeight % 10);
			} else {
                                // The SI defaults are 74 kg for male and 59 kg otherwise, matching
                                // the US defaults of 165 lbs and 130 lbs.
                                int startWeight = "Male".equalsIgnoreCase(weightPreferences.getSex())?74:59;	
				myCurrentWeightView1.setValue(startWeight);
				// With a whole-number default this gives a tenths value of 0.
				myCurrentWeightView2.setValue((int)(startWeight * 10.0 % 10));
			}
		}
	}

	/**
	 * Goal-weight counterpart of the current-weight dialog, with the same layout, defaults and
	 * preset order; on save it writes the goal weight instead.
	 */
	private void myGoalWeightAlert() {

		LinearLayout goalWeightLayout = new LinearLayout(this);
		goalWeightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		goalWeightLayout.setOrientation(LinearLayout.HORIZONTAL);

		myGoalWeightView1 = new NumberPicker(this);
		myGoalWeightView1.setMaxValue(500);
		myGoalWeightView1.setGravity(Gravity.CENTER_HORIZONTAL);
		goalWeightLayout.addView(myGoalWeightView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		if (!String.valueOf(weightPreferences.getUnits()).equalsIgnoreCase("US")) {
			myGoalWeightView2 = new NumberPicker(this);
			myGoalWeightView2.setMaxValue(9);
			myGoalWeightView2.setGravity(Gravity.CENTER_HORIZONTAL);
			goalWeightLayout.addView(myGoalWeightView2, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		TextView uom = new TextView(this);
		uom.setTextColor(Color.WHITE);
		uom.setTextSize(16);
		uom.setText(weightPreferences.getUnits().equalsIgnoreCase("US") ? "lbs" : "kg");
		uom.setGravity(Gravity.CENTER_VERTICAL);
		uom.setPadding(5, 0, 0, 0);
		goalWeightLayout.addView(uom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		AccentAlertDialog.Builder dialog = new AccentAlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.weight_goal_weight));
		dialog.setView(goalWeightLayout);
		dialog.setPositiveButton( getResources().getString(R.string.weight_save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// As with current weight, a whole part of 0 blanks the field without storing
				// anything.
				if(myGoalWeightView1.getValue() != 0){
				    onSaveGoalWeight();
				}else{
					mygoal_goalWeight.setText("");
				
				}
			}
		});

		dialog.setNegativeButton(getResources().getString(R.string.weight_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dialog.show();

		// Presets run after show(), against the pickers created above; in SI the kilogram value is
		// rounded to tenths and split into whole and tenths.
		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			if (!"".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText()))) {
				myGoalWeightView1.setValue((int)weightPreferences.getGoalWeight());
			} else if("Male".equalsIgnoreCase(weightPreferences.getSex())){
				myGoalWeightView1.setValue(165);
			} else{
				myGoalWeightView1.setValue(130);
			}
		} else {
			if (!"".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText()))) {
				int goalWeight = (int) Math.round(weightCalculator.convertlbsTokgs(weightPreferences.getGoalWeight()) * 10.0);
				myGoalWeightView1.setValue(goalWeight / 10);
				myGoalWeightView2.setValue(goalWeight % 10);
			} else {
                                int goalWeight = "Male".equalsIgnoreCase(weightPreferences.getSex())?74:59;	
				myGoalWeightView1.setValue(goalWeight);
				myGoalWeightView2.setValue((int)(goalWeight * 10.0 % 10));
			}
		}
	}

	/**
	 * Height dialog. US uses a feet picker (1–8) and an inches picker (0–11); SI uses one
	 * centimetre picker (31–274). Initial values are filled in after show().
	 */
	private void myHeightAlert() {

		LinearLayout heightLayout = new LinearLayout(this);
		heightLayout.setOrientation(LinearLayout.HORIZONTAL);
		heightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		myHeightView1 = new NumberPicker(this);

		if ("US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))) {
			myHeightView1.setMinValue(1);
			myHeightView1.setMaxValue(8);
		} else {
			myHeightView1.setMinValue(31);
			myHeightView1.setMaxValue(274);
		}

		heightLayout.addView(myHeightView1, params);

		// The second picker exists only in US mode; the SI save path never reads it.
		if ("US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))) {
			myHeightView2 = new NumberPicker(this);
			myHeightView2.setMinValue(0);
			myHeightView2.setMaxValue(11);
			heightLayout.addView(myHeightView2, params);
		}

		AccentAlertDialog.Builder dialog = new AccentAlertDialog.Builder(this);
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
		// Must run after the pickers above are created, since it sets their values.
		setUpHeightValue();
	}

	/**
	 * Sets the height pickers from the stored "feet.inches" value when the field is filled, or
	 * from a default otherwise.
	 */
	private void setUpHeightValue() {
		if ("US".equalsIgnoreCase(String.valueOf(weightPreferences.getUnits()))) {
			String height;
				if(!"".equalsIgnoreCase(String.valueOf(mygoal_Height.getText()))){
					height = weightPreferences.getHeight();
				}else{
					// Default of 5 ft 7 in, in the same feet.inches form as the stored value.
					height ="5.7";
				}

			String[] myHeight = height.split("\\.");
			// A non-numeric part is caught and logged, and the pickers keep their values.
			try {
				myHeightView1.setValue(Integer.parseInt(myHeight[0]));
				myHeightView2.setValue(Integer.parseInt(myHeight[1]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			// Converts the stored feet and inches to centimetres, truncated to a whole number for
			// the picker.
			if(!"".equalsIgnoreCase(String.valueOf(mygoal_Height.getText()))){
				
				String[] myHeight = weightPreferences.getHeight().split("\\.");
				myHeightView1.setValue((int) weightCalculator.convertFeetToCentimeter(Float.parseFloat(myHeight[0]),Float.parseFloat(myHeight[1])));
			}else{
				// Default of 170 cm when no height has been entered.
				String height = "170";
				try {
					myHeightView1.setValue(Integer.parseInt(height));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}	
			}

		}
	}

	/**
	 * Stores the picked current weight in pounds and updates its text. In SI, the whole and tenths
	 * pickers are joined as "69.9", parsed and converted from kilograms to pounds. Afterwards the
	 * Next button state is checked again.
	 */
	private void onSaveCurrentWeight() {
		String startWeight;
		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			weightPreferences.setCurrentWeight(myCurrentWeightView1.getValue());
			mygoal_currentWeight.setText(getStartWeight());
		} else {
			startWeight = String.valueOf(myCurrentWeightView1.getValue()) + "."	+ String.valueOf(myCurrentWeightView2.getValue());
			mygoal_currentWeight.setText(startWeight + " kg");
			Log.i("Test", "Conversions - " + weightCalculator.convertkgsTolbs(Float.parseFloat(startWeight)));
			weightPreferences.setCurrentWeight(weightCalculator.convertkgsTolbs(Float.parseFloat(startWeight)));
		}

		validate();
	}

	/**
	 * Stores height as "feet.inches". US stores the two picker values directly; SI converts the
	 * picked centimetres to feet and whole inches, while the text shows the centimetre number as
	 * picked.
	 */
	private void onSaveHeightValue() {
		String height;

		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			height = String.valueOf(myHeightView1.getValue()) + "." + String.valueOf(myHeightView2.getValue());
			weightPreferences.setHeight(height);
			mygoal_Height.setText(getHeight());
		} else {

			height = String.valueOf(myHeightView1.getValue());

			int myHeightFeet = (int) weightCalculator.convertCentimeterToFeet(Float.parseFloat(height));
			int myHeightInches = (int) weightCalculator.convertCentimeterToInch(Float.parseFloat(height));
			// Total inches minus whole feet gives the remaining inches. For example, if the
			// calculator gives 5.58 ft and 66.9 in, truncation gives 5 and 66, and 66 − 60 = 6, so
			// the stored height is "5.6".
			myHeightInches = myHeightInches - (myHeightFeet * 12);// converting to height to ft.inches format

			int height1 = myHeightFeet;
			int height2 = myHeightInches;

			weightPreferences.setHeight(String.valueOf(height1 + "." + height2));
			mygoal_Height.setText(height);
		}

		validate();
	}

	/**
	 * Same flow as saving the current weight, but for the goal weight. The local named startWeight
	 * holds the kilogram text of the goal.
	 */
	private void onSaveGoalWeight() {
		float goalWeight;
		String startWeight;

		if (weightPreferences.getUnits().equalsIgnoreCase("US")) {
			weightPreferences.setGoalWeight(myGoalWeightView1.getValue());
			mygoal_goalWeight.setText(getGoalWeight());
		} else {
			// Joins whole and tenths into a decimal string such as "60.5", which is then parsed
			// and converted to pounds.
			startWeight = String.valueOf(myGoalWeightView1.getValue()) + "."
					+ String.valueOf(myGoalWeightView2.getValue());

			mygoal_goalWeight.setText(startWeight + " kg");
			goalWeight = (float) weightCalculator.convertkgsTolbs(Float.parseFloat(startWeight));
			weightPreferences.setGoalWeight(goalWeight);
		}

		validate();
	}

	/**
	 * The US display text for weight is whole pounds, truncated by the int cast.
	 */
	private String getStartWeight() {
		return String.valueOf((int)weightPreferences.getCurrentWeight()) + " lbs";
	}

	private String getGoalWeight() {
		return String.valueOf((int)weightPreferences.getGoalWeight()) + " lbs";
	}

	/**
	 * Turns the stored "5.7" into 5' 7" for display. It expects exactly one dot in the stored
	 * value.
	 */
	private String getHeight() {
		String[] myHeight = weightPreferences.getHeight().split("\\.");
		return myHeight[0] + "' " + myHeight[1] + "\"";
	}

	/**
	 * Returns the display names of the blank fields in the order height, goal weight, current
	 * weight; the list is empty when all three are filled.
	 */
	private ArrayList<String> validateSettings(){
		ArrayList<String> missingValue = new ArrayList<String>();
		if(  "".equalsIgnoreCase(String.valueOf(mygoal_Height.getText())) ){
			missingValue.add(getResources().getString(R.string.weight_height));
		}

		if(   "".equalsIgnoreCase(String.valueOf(mygoal_goalWeight.getText())) ){
			missingValue.add(getResources().getString(R.string.weight_goal_weight));
		}

		if(   "".equalsIgnoreCase(String.valueOf(mygoal_currentWeight.getText()))){
			missingValue.add(getResources().getString(R.string.weight_current_weight));
		}


		return missingValue;
	}

	private void validate() {
		// enable the next button once any field has a value
		if (String.valueOf(mygoal_currentWeight.getText()).length() != 0 || String.valueOf(mygoal_goalWeight.getText()).length() != 0 || 
				String.valueOf(mygoal_Height.getText()).length() != 0) {
			enableNextButton();
		} 
	}

	/**
	 * The shown code only ever enables the button and never disables it.
	 */
	private void enableNextButton() {
		nextButton.setEnabled(true);
	}


}
