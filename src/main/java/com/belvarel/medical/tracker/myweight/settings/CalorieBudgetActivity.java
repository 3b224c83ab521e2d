/*
 * Collects birth date, sex and activity level for the calorie budget, shows the daily calorie
 * figure from WeightCalculator, and on Done records today's weight and marks calorie setup
 * complete. onCreate runs init, setUpDefaults and setUpEvents in that order, because the later two
 * use the views and helpers that init creates. Each edit is first saved to WeightPreferences, then
 * onCalorie refreshes the figure once both the birth and sex labels hold text. The activity level
 * is chosen in ActivitiesActivity and read back in onActivityResult.
 */
package com.belvarel.medical.tracker.myweight.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.app.ui.OnDateSetListener;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.tracker.myweight.utils.WeightCalculator;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalorieBudgetActivity extends BaseActivity {

	private Button doneButton;

	private FrameLayout calorie_BirthLayout;
	private FrameLayout calorie_sexLayout;
	private FrameLayout calorie_activityLayout;

	private TextView calorie_birth;
	private TextView calorie_sex;
	private TextView calorie_activityText;
	private TextView yourCalorie;
	private TextView myCalorie;

	private WeightPreferences weightPreferences;
	private WeightCalculator weightCalculator;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so a return without saving leaves the label and figure
		// unchanged.
		if(resultCode == Weight_Constants.REFRESH_ACTIVITY) {
			calorie_activityText.setText(getResources().getStringArray(R.array.my_activity)[weightPreferences.getMyActivity()]);
			onCalorie();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weight_calorie_budget_layout);
		init();
		setUpDefaults();
		setUpEvents();
	}

	private void init() {
		weightPreferences = new WeightPreferences(this);
		weightCalculator = new WeightCalculator(this);

		doneButton = (Button) findViewById(R.id.calorie_doneButton);

		calorie_BirthLayout = (FrameLayout) findViewById(R.id.calorie_BirthLayout);
		calorie_sexLayout = (FrameLayout) findViewById(R.id.calorie_sexLayout);
		calorie_activityLayout = (FrameLayout) findViewById(R.id.calorie_activityLayout);

		calorie_birth = (TextView) findViewById(R.id.calorie_birth);
		calorie_sex = (TextView) findViewById(R.id.calorie_sex);
		calorie_activityText = (TextView) findViewById(R.id.calorie_activityText);
		yourCalorie = (TextView) findViewById(R.id.yourCalorie);
		myCalorie = (TextView) findViewById(R.id.myCalorie);
	}

	private void setUpDefaults() {
		// When the settings flag is set, the calorie figure appears at once; otherwise only the
		// labels are filled and the figure waits for an edit.
		if (weightPreferences.isSettingsSet()) {
			calorie_birth.setText(weightPreferences.getDateOfBirth());
			showCalorie();
		} else {
			calorie_birth.setText(weightPreferences.getDateOfBirth());
			weightPreferences.getMyActivity();
		}
		// getSex falls back to the first R.array.sex entry, so this label holds text even before a
		// choice is made.
		calorie_sex.setText(weightPreferences.getSex());
		calorie_activityText.setText(getResources().getStringArray(
				R.array.my_activity)[weightPreferences.getMyActivity()]);
	}

	private void setUpEvents() {
		calorie_BirthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateOfBirth();
			}
		});

		calorie_sexLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexView();
			}
		});

		calorie_activityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(CalorieBudgetActivity.this,
						ActivitiesActivity.class);
				// Request code 500 is not checked on return; onActivityResult relies on the result
				// code alone.
				startActivityForResult(intent, 500);
				
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done does nothing while either the birth or the sex label is empty.
				if ("".equalsIgnoreCase(String.valueOf(calorie_birth.getText()))
						|| "".equalsIgnoreCase(String.valueOf(calorie_sex
								.getText()))) {
				} else {
					validate();
					moveNextActivity();
				}

			}
		});

	}

	private void showCalorie() {
		// Math.round on the calculator's float result rounds half up, so 1849.5 becomes "1850".
		String calorie = Integer.toString(Math.round(weightCalculator
				.calculateCalories()));
		yourCalorie.setText(getResources().getString(R.string.weight_your_calorie));
		myCalorie.setText(calorie + " "
				+ getResources().getString(R.string.weight_calorie_per_day));
	}

	private void showSexView() {
		final String[] items = getResources().getStringArray(R.array.sex);
		int mode = 0;
		String sexmode = calorie_sex.getText().toString();

		// Selects the preselected radio item: a label equal to items[0] or empty gives 0, one
		// equal to items[1] gives 1, and any other text keeps 0.
		if (sexmode.equalsIgnoreCase(items[0].toString()))
			mode = 0;
		else if (sexmode.equalsIgnoreCase(items[1].toString()))
			mode = 1;
		else if (sexmode.equalsIgnoreCase(""))
			mode = 0;

		// A one-element array lets the anonymous listeners share the tapped choice, since captured
		// locals must be final.
		final String[] chosenSex = new String[1];
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getResources().getString(R.string.weight_sex));
		ab.setSingleChoiceItems(items, mode,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The tapped sex is held until Save, which stores it, copies the stored
						// value to the label and recomputes.
						chosenSex[0] = items[whichButton];
					}

				});
		ab.setPositiveButton(getResources().getString(R.string.weight_save),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// If Save is pressed without a tap, nothing is stored and the label is
						// reset to the stored value.
						if (chosenSex[0] != null)
							weightPreferences.setSex(chosenSex[0]);
						calorie_sex.setText(weightPreferences.getSex());
						onCalorie();
						validate();
					}

				});
		ab.setNegativeButton(getResources().getString(R.string.weight_cancel),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked Cancel */
					}
				});
		ab.show();
	}

	private void showDateOfBirth() {
		new DatePickerManager(calorie_birth)
				.setOnDateSetListener(new OnDateSetListener() {
					@Override
					public void onDateSet(Calendar cal) {
						// Birth dates are stored as text in this pattern, for example "March 05,
						// 1990", and getDateOfBirth returns that string.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MMMM dd, yyyy");
						weightPreferences.setDateOfBirth(sdf.format(cal
								.getTime()));
						onCalorie();
						validate();
					}
				}).show(this);
	}

	private void onCalorie() {
		// The figure is refreshed only when both birth date and sex labels hold text.
		if (!calorie_birth.getText().toString().equalsIgnoreCase("")
				&& !calorie_sex.getText().toString().equalsIgnoreCase(""))
			showCalorie();
	}

	private void moveNextActivity() {
		Calendar currentDate = Calendar.getInstance();
		// Builds one row from today's date, the stored current weight (0 if unset) and an empty
		// comment; a weight of 72.5 gives the value list (date,72.5,'').
		String sqlQuery = "INSERT INTO WEIGHT_TRACKER(DATE,WEIGHT,COMMENT)"
				+ "VALUES('"
				+ DateConversion.convertCalendarToString(currentDate)
				+ "',"
				+ weightPreferences.getCurrentWeight() + ",'')";

		Constants.getDBConnection(this).executeQuery(sqlQuery);
		// The result code is set before finish so the caller receives it; SettingActivity is then
		// opened as a new screen.
		setResult(Weight_Constants.CLOSE_ACTIVTY);
		weightPreferences.saveCalorie(true);
		finish();
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
		
	}

	private void validate() {
		// Enables Done once at least one label has text, while Done's own handler still requires
		// both.
		if (!calorie_birth.getText().toString().equalsIgnoreCase("")
				|| !calorie_sex.getText().toString().equalsIgnoreCase("")) {
			enableDoneButton();
		}
	}

	private void enableDoneButton() {
		doneButton.setEnabled(true);
	}
}
