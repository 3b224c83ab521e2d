/*
 * Records one mood entry, either new or an edit of an existing ADD_MOOD row, from a form of
 * depression and anxiety level tiles, energy, exercise and sleep spinners, a date and time, a map
 * marker, and journal, symptom and trigger text returned by child activities. onCreate runs init,
 * then setupDefaults, then setupEvents; that order matters because loadContents, reached from
 * setupDefaults in edit mode, uses the map controller and location listener that init creates.
 * User choices build up in fields: level labels set by tile touches, the *Bundle strings set by
 * onActivityResult, and current_lat/current_long set by the location listener, a long press or a
 * marker drag. On save, checkStressLevel and readSpinnerValues turn those fields into numbers, and
 * insertToDatabase writes them through an insert or, via updateValuesToDB, an update before
 * closeActivity reports back to the caller. Back handling compares the form with a baseline
 * captured at load time to decide whether to offer saving.
 */
package com.belvarel.medical.tracker.mymood.home.addmood;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymood.constants.Mood_Constants;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.MathUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.negusoft.holoaccent.AccentHelper;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Extends MapActivity for the embedded MapView and implements the gesture callbacks; the only ones
 * with behaviour are double-tap zoom and long-press marker placement.
 */
@SuppressWarnings("deprecation")
public class AddMoodActivity extends MapActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	private MapView mapView;
	private TextView dateText, timeText;
	private LinearLayout commentLayout, symptomsLayout, triggersLayout;
	private TextView commentNoText, symptomsText, triggersText, txtCommentCode;
	private Spinner spinEnergyLevel, spinExercise, spinSleep;
	private MapController mapController;
	private GeoPoint point;
	private Drawable defaultMarker;
	private ProgressBar progressbar;
	private LocationManager locationManager;
	private LocationListener myLocationListener;
	private PlacesItemizedOverlay placesItemizedOverlay;
	/**
	 * Location saved with the entry, in plain degrees; set by initialiseMapView, the location fix,
	 * a long press, a drag and loadContents, and written as MAP_LAT/MAP_LONG.
	 */
	private double current_lat, current_long;
	/**
	 * Numbers written to the database: depression and anxiety use 2 for low, 1 for moderate and 0
	 * for high; energy uses 2, 1 and 0 for spinner positions 0, 1 and 2; exerciseValue holds
	 * minutes.
	 */
	private int depressionValue, anxietyValue, sleepValue, exerciseValue, energyValue;
	private View depressionLowImage, depressionModerateImage, depressionHighImage;
	private View anxietyLowImage, anxietyModerateImage, anxietySevereImage;
	/**
	 * Localized label of the selected tile in each row; empty until a tile is touched or an entry
	 * is loaded, and saveMenuPressed refuses to save while either is empty.
	 */
	private String depressionLevelString = "", anxietyLevelString = "";
	/**
	 * Screen pixel position of the marker when a drag starts, used to put it back when the finger
	 * lifts without moving.
	 */
	private int xDragTouchOffset = 0, yDragTouchOffset = 0;

	/**
	 * Holds the picked date; insertToDatabase takes the day from its calendar and the time of day
	 * from timeText.
	 */
	private DatePickerManager mDatePickerManager;
	private SQLiteDatabase sqliteDB;
	/**
	 * Row ID of the entry being edited; 0 means a new row is inserted, a positive value means that
	 * row is updated.
	 */
	private int migraineId = 0;
	/**
	 * Set by ACTION_MOVE during a marker drag so ACTION_UP can tell a drag from a plain press.
	 */
	private boolean isMoved = false;

	private ArrayList<String> symptomsList;
	private ArrayList<String> triggersList;

	private String[] count;
	/**
	 * Item being dragged, or null; kept on the activity rather than on the overlay because every
	 * drag step replaces the overlay object.
	 */
	private OverlayItem inDrag = null;
	/**
	 * True only in edit mode, set by loadContents; selects the baseline comparison in onKeyDown
	 * and the no-refresh exit in saveChangesAlert.
	 */
	private boolean isLoadContents;

	/**
	 * Baseline values as loaded from the database, compared with the current values on back press
	 * to detect edits.
	 */
	private int tempDepressionLevel, tempAnxietyLevel, tempSleepValue, tempEnergyLevel, tempExerciseValue;
	private String tempSymptoms = "", tempTriggers = "", tempComment = "";
	/**
	 * Current journal text and "##"-joined symptom and trigger lists, passed to the child
	 * activities and written to the JOURNAL, SYMPTOMS and TRIGGERS columns.
	 */
	private String symptomsBundle = "", triggersBundle = "", commentBundle = "";

	/**
	 * Supplies the accent-styled Resources returned by getResources.
	 */
	private final AccentHelper mAccentHelper = new AccentHelper();
	
	/**
	 * Every getResources call in this class, including the label lookups compared in
	 * checkStressLevel, goes through the accent helper's wrapped Resources.
	 */
	@Override
	public Resources getResources() {
		return mAccentHelper.getResources(this, super.getResources());
	}
	
	/**
	 * On API 15 and below the Up button is handled here by a plain finish with no result set; on
	 * newer levels it reaches super, which dispatches options items to onOptionsItemSelected,
	 * where home calls closeActivity.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (Build.VERSION.SDK_INT <= 15) {
			final int itemId = item.getItemId();
			switch (itemId) {
			case android.R.id.home:
				finish();
				return true;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Sets the layout and enables Up navigation in the action bar, then builds views, fills
	 * defaults and attaches listeners in that order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymood_inputmood);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		init();
		setupDefaults();
		setupEvents();
	}
	
	/**
	 * Intercepts the back key so unsaved changes can be offered for saving; super.onKeyDown is
	 * reached only for other keys, and after handling back the method returns false.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Edit mode: the form counts as unchanged only when every number and text matches the
			// loaded baseline.
			if (isLoadContents) {
				// Updates depressionValue, anxietyValue and the spinner values from the current
				// selections first; otherwise the comparison below would test stale values against
				// the loaded baseline.
				checkStressLevel();
				readSpinnerValues();
				// Texts are compared ignoring case, so a case-only edit counts as no change; an
				// unchanged edit leaves with EDIT_MOOD 0 and no list refresh.
				if (((tempDepressionLevel == depressionValue) && (tempAnxietyLevel == anxietyValue) && (tempSleepValue == sleepValue) && (tempEnergyLevel == energyValue) && (tempExerciseValue == exerciseValue) 
					&& (tempSymptoms.equalsIgnoreCase(symptomsBundle)) && (tempTriggers.equalsIgnoreCase(triggersBundle)) && (tempComment.equalsIgnoreCase(commentBundle)))) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("EDIT_MOOD", 0);
					intent.putExtras(bundle);
					setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
					finish();
				} else {
					saveChangesAlert();
				}
			} else {
				// For a new entry the form counts as empty when no level tile was touched and the
				// symptom, trigger and journal counts all read "0"; spinners, date and map
				// position are not part of this test.
				if ((depressionLevelString.equalsIgnoreCase("")) && (anxietyLevelString.equalsIgnoreCase("")) && (String.valueOf(symptomsText.getText()).equalsIgnoreCase("0"))
						&& (String.valueOf(triggersText.getText()).equalsIgnoreCase("0")) && (String.valueOf(commentNoText.getText()).equalsIgnoreCase("0"))) {
					closeActivity();
				} else {
					saveChangesAlert();
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflates the menu holding the save item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Home closes with a refresh result and does not save; the save item validates and then
		// stores the entry.
		boolean consumed = true;
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			closeActivity();
			break;
		case R.id.menu_item_save:
			saveMenuPressed();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops location updates if still registered, so a late fix cannot reach views after the
		// activity is gone.
		if (locationManager != null && myLocationListener != null) {
			locationManager.removeUpdates(myLocationListener);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Sleep result: converts the returned label to a number through the sleep-duration string
		// array.
		if (requestCode == Constants.REQ_SLEEPDURATION_ACTIVITY) {
			if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
				sleepValue = 0;
				Bundle extras = data.getExtras();
				if (extras != null) {
                    Log.e("Add Migraine", "SleepDurationResultCode" + extras.getString("SLEEPDURATION"));
				}
				String returnedHrs = null;
                if (extras != null) {
                    returnedHrs = extras.getString("SLEEPDURATION");
                }
				sleepValue = getSleepDuration(returnedHrs);
			}
		}
		// Journal result: an empty returned comment leaves commentBundle as "", which
		// setCommentText shows as count 0.
		if (requestCode == Constants.REQ_COMMENT_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				commentBundle = "";
				Bundle extras = data.getExtras();
				String commentStr = null;
				if (extras != null) {
					commentStr = extras.getString("COMMENT");
				}
				if (!"".equalsIgnoreCase(commentStr)) {
					commentBundle = commentStr;
				}
				setCommentText();
			}
		}
		// Symptom and trigger results replace the stored "##"-joined string and recount it.
		if (requestCode == Constants.REQ_SYMPTOMS_ACTIVITY) {
			if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
				symptomsBundle = "";
				Bundle extras = data.getExtras();
				if (extras != null) {
					symptomsBundle = extras.getString("SYMPTOMS");
				}
				setSymptomsText();
			}
		}
		if (requestCode == Constants.REQ_TRIGGER_ACTIVITY) {
			if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
				triggersBundle = "";
				Bundle extras = data.getExtras();
				if (extras != null) {
					triggersBundle = extras.getString("TRIGGERS");
				}
				setTriggerText();
			}
		}
	}
	
	/**
	 * Looks up every view, opens the shared database, loads the marker drawable and puts the map
	 * on its default point; all three tiles of each row start in the unselected colours that the
	 * touch listeners later restore.
	 */
	private void init() {
		mapView = (MapView) findViewById(R.id.mapView);
		dateText = (TextView) findViewById(R.id.dateText);
		timeText = (TextView) findViewById(R.id.timeText);
		progressbar = (ProgressBar) findViewById(R.id.progress_bar);

		depressionLowImage = findViewById(R.id.depressionLowImage);
		depressionModerateImage = findViewById(R.id.depressionModerateImage);
		depressionHighImage = findViewById(R.id.depressionHighImage);
		anxietyLowImage = findViewById(R.id.anxietyLowImage);
		anxietyModerateImage = findViewById(R.id.anxietyModerateImage);
		anxietySevereImage = findViewById(R.id.anxietyHighImage);

		spinEnergyLevel = (Spinner) findViewById(R.id.energySpinner);
		spinExercise = (Spinner) findViewById(R.id.exerciseSpinner);
		spinSleep = (Spinner) findViewById(R.id.sleepSpinner);

		commentLayout = (LinearLayout) findViewById(R.id.journalLayout);
		symptomsLayout = (LinearLayout) findViewById(R.id.symptomsLayout);
		commentNoText = (TextView) findViewById(R.id.commentNoText);
		txtCommentCode = (TextView) findViewById(R.id.commentText);
		symptomsText = (TextView) findViewById(R.id.symptomsText);

		triggersLayout = (LinearLayout) findViewById(R.id.triggersLayout);
		triggersText = (TextView) findViewById(R.id.triggersText);

		// Scratch lists used only while counting symptoms and triggers.
		symptomsList = new ArrayList<String>();
		triggersList = new ArrayList<String>();

		// Shared database handle used for inserts and updates; loadContents reads through
		// Constants.getDBConnection instead.
		sqliteDB = DBSQLite.getMyDatabase();

		defaultMarker = this.getResources().getDrawable(R.drawable.migraine_green_marker);
		mapView.setEnabled(true);
		progressbar.setVisibility(View.VISIBLE);
		// Creates mapController and registers the location listener, both of which loadContents
		// relies on.
		initialiseMapView();

		depressionLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
		depressionModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
		depressionHighImage.setBackgroundColor(Color.parseColor("#681414"));

		anxietyLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
		anxietyModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
		anxietySevereImage.setBackgroundColor(Color.parseColor("#681414"));
	}
	
	/**
	 * Chooses new or edit mode from the ACTIVITY_NAME extra; any other ID loads nothing and sets
	 * no defaults, and having no extras at all is treated as a new entry with an explicit date
	 * pattern.
	 */
	private void setupDefaults() {
		isLoadContents = false;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			int requestActivityId = bundle.getInt("ACTIVITY_NAME");
			if (requestActivityId == Constants.REQ_MOOD_ACTIVITY) {
				dateText.setText(DateConversion.convertCalendarToString(Calendar.getInstance(), null));
				timeText.setText(DateConversion.convertCalendarToString(Calendar.getInstance(), "h:mmaaa"));
				// New-entry defaults; energy 2 matches spinner position 0 in readSpinnerValues.
				sleepValue = 3;
				energyValue = 2;
				commentNoText.setText("0");
			} else if (requestActivityId == Constants.REQ_MOOD_EDITACTIVITY) {
				// Loads the row with this ID and switches to edit mode.
				migraineId = bundle.getInt("MOOD_ID");
				loadContents();
			}
		} else {
			Calendar todayCal = Calendar.getInstance();
			dateText.setText(DateConversion.convertCalendarToString(todayCal, "EEEE, MMMM d, yyyy "));
			timeText.setText(DateConversion.convertCalendarToString(todayCal, "h:mmaaa"));
			sleepValue = 3;
			energyValue = 2;
			commentNoText.setText("0");
		}
	}
	
	private void setupEvents() {
		// Returning false lets the MapView keep its own touch handling.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent arg1) {
				return false;
			}
		});
		mapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				/* Empty on purpose */
			}
		});
		// The date picker writes back into dateText and keeps the calendar that insertToDatabase
		// reads.
		mDatePickerManager = new DatePickerManager(dateText);
		dateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDatePickerManager.show(AddMoodActivity.this);
			}
		});
		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCommentInputActivity();
			}
		});
		symptomsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSymptomsActivity();
			}
		});
		triggersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTriggersActivity();
			}
		});
		// Each tile listener highlights its own tile, stores the matching level label and resets
		// the other two tiles of its row, so one tile per row looks selected; checkStressLevel
		// later reads the label, not the colour. Returning false leaves the event unconsumed.
		depressionLowImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				depressionLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
				depressionLevelString = getResources().getString(R.string.mymood_low);
				depressionModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				depressionHighImage.setBackgroundColor(Color.parseColor("#681414"));
				return false;
			}
		});
		depressionModerateImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				depressionModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
				depressionLevelString = getResources().getString(R.string.mymood_moderate);
				depressionLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
				depressionHighImage.setBackgroundColor(Color.parseColor("#681414"));
				return false;
			}
		});
		depressionHighImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				depressionHighImage.setBackgroundColor(Color.parseColor("#F60707"));
				depressionLevelString = getResources().getString(R.string.mymood_high);
				depressionLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
				depressionModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				return false;
			}
		});
		anxietyLowImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				anxietyLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
				anxietyLevelString = getResources().getString(R.string.mymood_low);
				anxietyModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				anxietySevereImage.setBackgroundColor(Color.parseColor("#681414"));
				return false;
			}
		});
		anxietyModerateImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				anxietyModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
				anxietyLevelString = getResources().getString(R.string.mymood_moderate);
				anxietyLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
				anxietySevereImage.setBackgroundColor(Color.parseColor("#681414"));
				return false;
			}
		});
		anxietySevereImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View arg0, final MotionEvent ev) {
				anxietySevereImage.setBackgroundColor(Color.parseColor("#F60707"));
				anxietyLevelString = getResources().getString(R.string.mymood_high);
				anxietyLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
				anxietyModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				return false;
			}
		});
	}

	/**
	 * Starts the map on a fixed default point, stored both as an E6 GeoPoint and as the matching
	 * degrees in current_lat/current_long, then asks for live location updates to replace it.
	 */
	private void initialiseMapView() {
		progressbar.setVisibility(View.GONE);
		mapView.setSatellite(false);
		mapController = mapView.getController();
		// GeoPoint takes microdegrees: 44024792 / 1E6 = 44.024792, the value assigned to
		// current_lat below.
		GeoPoint currPoint = new GeoPoint(44024792, -92469721);
		mapController.animateTo(currPoint);
		point = currPoint;
		current_lat = 44.024792;
		current_long = -92.469721;
		mapController.setCenter(currPoint);
		mapController.setZoom(13);
		addMarker(point);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();
		try {
			// Network provider with a 50 ms minimum interval and a 50 m minimum distance; if
			// registering throws, GPS is tried, and if that also throws the map keeps the default
			// point with no message.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50, 50, myLocationListener);
		} catch (Exception e) {
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50, 50, myLocationListener);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Each launcher passes the current text so the child can show it, and the request code routes
	 * the reply to the matching branch of onActivityResult.
	 */
	private void openCommentInputActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("COMMENT", commentBundle);
		Intent intent = new Intent(this, JournalActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, Constants.REQ_COMMENT_ACTIVITY);
	}

	private void openSymptomsActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("SYMPTOMS", symptomsBundle);
		Intent intent = new Intent(this, SymptomsActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, Constants.REQ_SYMPTOMS_ACTIVITY);
	}

	private void openTriggersActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("TRIGGERS", triggersBundle);
		Intent intent = new Intent(this, TriggersActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, Constants.REQ_TRIGGER_ACTIVITY);
	}

	/**
	 * commentNoText serves as a 0/1 journal indicator that onKeyDown reads; the label text is the
	 * same in both cases.
	 */
	private void setCommentText() {
		if (!commentBundle.equalsIgnoreCase("")) {
			commentNoText.setText("1");
			txtCommentCode.setText(getString(R.string.mymood_entry));
		} else {
			commentNoText.setText("0");
			txtCommentCode.setText(getString(R.string.mymood_entry));
		}
	}

	/**
	 * Shows the number of "##"-separated triggers; for example "A##B##C" splits into three parts
	 * and displays "3". The list is cleared afterwards, so only the count remains.
	 */
	private void setTriggerText() {
		triggersList.clear();
		if (!triggersBundle.equalsIgnoreCase("")) {
			count = triggersBundle.split("##");
			if (count.length > 0) {
				Collections.addAll(triggersList, count);
				triggersText.setText(Integer.toString(triggersList.size()));
				triggersList.clear();
			} else {
				triggersText.setText("0");
				triggersList.clear();
			}
		} else {
			triggersText.setText("0");
			triggersList.clear();
		}
	}

	/**
	 * Same counting as setTriggerText, applied to symptoms.
	 */
	private void setSymptomsText() {
		symptomsList.clear();
		if (!symptomsBundle.equalsIgnoreCase("")) {
			count = symptomsBundle.split("##");
			if (count.length > 0) {
				Collections.addAll(symptomsList, count);
				symptomsText.setText(Integer.toString(symptomsList.size()));
				symptomsList.clear();
			} else {
				symptomsText.setText("0");
				symptomsList.clear();
			}
		} else {
			symptomsText.setText("0");
			symptomsList.clear();
		}
	}

	/**
	 * Maps level labels to stored numbers: low 2, moderate 1, high 0 in both rows. An empty or
	 * unmatched label leaves the previous number in place, and that number starts at 0.
	 */
	private void checkStressLevel() {
		if (depressionLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_low))) {
			depressionValue = 2;
		} else if (depressionLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_moderate))) {
			depressionValue = 1;
		} else if (depressionLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_high))) {
			depressionValue = 0;
		}
		if (anxietyLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_high))) {
			anxietyValue = 0;
		} else if (anxietyLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_moderate))) {
			anxietyValue = 1;
		} else if (anxietyLevelString.equalsIgnoreCase(getResources().getString(R.string.mymood_low))) {
			anxietyValue = 2;
		}
	}

	/**
	 * Reads energyValue, exerciseValue and sleepValue from their spinners.
	 */
	private void readSpinnerValues() {
		// Energy is 2 for position 0 and for any position other than 1 or 2.
		energyValue = 2;
		int spinIndex = spinEnergyLevel.getSelectedItemPosition();
		if (spinIndex == 1) {
			energyValue = 1;
		} else if (spinIndex == 2) {
			energyValue = 0;
		}
		// Exercise positions 0 to 5 map to 0, 15, 30, 60, 90 and 130 minutes; loadContents uses
		// the reverse table, so both must change together.
		spinIndex = spinExercise.getSelectedItemPosition();
		exerciseValue = 0;
		if (spinIndex == 1) {
			exerciseValue = 15;
		} else if (spinIndex == 2) {
			exerciseValue = 30;
		} else if (spinIndex == 3) {
			exerciseValue = 60;
		} else if (spinIndex == 4) {
			exerciseValue = 90;
		} else if (spinIndex == 5) {
			exerciseValue = 130;
		}
		// Sleep is recomputed from the spinner position here, and this is the value saved.
		sleepValue = MoodUtils.getSleepDuration(spinSleep.getSelectedItemPosition());
	}

	/**
	 * Builds the timestamp and the numbers, then inserts a new row when migraineId is 0 or updates
	 * the existing row when it is positive; a negative ID writes nothing and the activity stays
	 * open.
	 */
	private void insertToDatabase() {
		checkStressLevel();
		Calendar date = mDatePickerManager.getCalendar();
		// Takes the day from the picker and the hour and minute from timeText; for example
		// "3:05PM" gives HOUR_OF_DAY 15 and MINUTE 5 on the picked day, then formatted as
		// yyyy-MM-dd HH:mm:ss.
		Calendar calendarTime = DateConversion.convertStringToCalendar(String.valueOf(timeText.getText()), "h:mmaaa");
		date.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
		date.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
		String migraineDate = DateConversion.convertCalendarToString(date, "yyyy-MM-dd HH:mm:ss");
        Log.e("Migraine Date", "Migraine Date" + migraineDate);
		readSpinnerValues();

		if (migraineId == 0) {
			try{
				// endTransaction in finally commits only when setTransactionSuccessful was
				// reached; a SQLException is printed and the activity still closes.
				sqliteDB.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("DATE", migraineDate);
				values.put("MAP_LAT", current_lat);
				values.put("MAP_LONG", current_long);
				values.put("DEPRESSION_LEVEL", depressionValue);
				values.put("ANXIETY_LEVEL", anxietyValue);
				values.put("HOURS_OF_SLEEP", sleepValue);
				values.put("ENERGY_LEVEL", energyValue);
				values.put("EXERCISE_MINUTES", exerciseValue);
				values.put("JOURNAL", commentBundle);
				values.put("SYMPTOMS", symptomsBundle);
				values.put("TRIGGERS", triggersBundle);
				sqliteDB.insert("ADD_MOOD", null, values);
				sqliteDB.setTransactionSuccessful();
				// Usage events are sent only after the insert path marks the transaction
				// successful.
				StatTracker.track(this, R.string.track_mood_added);
				StatTracker.track_value(this, R.string.track_mood, R.string.track_anxiety_level, anxietyLevelString);
			}catch(SQLException sql){
	            sql.printStackTrace();
	        }finally{
	        	sqliteDB.endTransaction();
	        }
			// Closing with a refresh result happens whether or not the insert succeeded.
			closeActivity();
		} else if (migraineId > 0) {
			updateValuesToDB(migraineDate);
		}
	}

	/**
	 * Validates depression first, then anxiety, showing one message per attempt; only when both
	 * labels are set is the entry written.
	 */
	private void saveMenuPressed() {
		if (depressionLevelString.equalsIgnoreCase("")) {
			validatorErrorAlert(R.string.mymood_please_select_mood_level);
		} else if (anxietyLevelString.equalsIgnoreCase("")) {
			validatorErrorAlert(R.string.mymood_please_select_energy_level);
		} else {
			insertToDatabase();
		}
	}

	/**
	 * Single-button alert with the given message resource; the form stays open for correction.
	 */
	private void validatorErrorAlert(int alert) {
		new AccentAlertDialog.Builder(this)
				.setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage(alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Refreshes the main list screen if one is registered, then returns
	 * RESULT_CODE_REFRESH_ACTIVITY with EDIT_MOOD 1 so the caller knows data may have changed.
	 */
	private void closeActivity() {
		if(Mood_Constants.mainScreenActivity != null){
			Mood_Constants.mainScreenActivity.refreshListings();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("EDIT_MOOD", 1);
		intent.putExtras(bundle);
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
		finish();
	}
	
	/**
	 * Fills the form from the row with migraineId and captures the baseline used by onKeyDown; it
	 * must run after initialiseMapView, since it moves the map and unregisters the location
	 * listener.
	 */
	private void loadContents() {
		// Set first so back handling takes the edit path even when no row is found.
		isLoadContents = true;
		String sqlQuery = "SELECT * FROM ADD_MOOD WHERE ID='"+ migraineId +"' ";
		Cursor moodResultSet = Constants.getDBConnection(this).select(sqlQuery);

		// The loop fills fields once per returned row; a single ID match gives one pass, and with
		// no row the form stays blank while in edit mode.
		if (moodResultSet.getCount() > 0) {
			while (moodResultSet.moveToNext()) {
				String date = moodResultSet.getString(moodResultSet.getColumnIndex("DATE"));
				current_lat = moodResultSet.getDouble(moodResultSet.getColumnIndex("MAP_LAT"));
				current_long = moodResultSet.getDouble(moodResultSet.getColumnIndex("MAP_LONG"));
				int depLevel = moodResultSet.getInt(moodResultSet.getColumnIndex("DEPRESSION_LEVEL"));
				int anxietyLevel = moodResultSet.getInt(moodResultSet.getColumnIndex("ANXIETY_LEVEL"));
				int energyLevel = moodResultSet.getInt(moodResultSet.getColumnIndex("ENERGY_LEVEL"));
				int hoursOfSleep = moodResultSet.getInt(moodResultSet.getColumnIndex("HOURS_OF_SLEEP"));
				int exerciseMinutes = moodResultSet.getInt(moodResultSet.getColumnIndex("EXERCISE_MINUTES"));
				String comment = moodResultSet.getString(moodResultSet.getColumnIndex("JOURNAL"));
				String symptoms = moodResultSet.getString(moodResultSet.getColumnIndex("SYMPTOMS"));
				String triggers = moodResultSet.getString(moodResultSet.getColumnIndex("TRIGGERS"));

				Calendar dateTime = DateConversion.convertStringToCalendar(date, "yyyy-MM-dd HH:mm:ss");
				dateText.setText(DateConversion.convertCalendarToString(dateTime, "EEEE, MMMM d, yyyy").toUpperCase());
				timeText.setText(DateConversion.convertCalendarToString(dateTime, "h:mmaaa"));
				// The baseline holds the raw stored numbers; back press compares them with numbers
				// that checkStressLevel and readSpinnerValues rebuild from the restored
				// selections, so untouched controls compare equal.
				tempDepressionLevel = depLevel;
				tempAnxietyLevel = anxietyLevel;
				sleepValue = hoursOfSleep;
				tempSleepValue = hoursOfSleep;
				energyValue = energyLevel;
				tempEnergyLevel = energyLevel;
				exerciseValue = exerciseMinutes;
				tempExerciseValue = exerciseMinutes;
				tempComment = comment;
				tempSymptoms = symptoms;
				tempTriggers = triggers;
				// Restores spinner positions from stored values; energy 2 gives position 0, 1
				// gives 1 and anything else 2, and exercise minutes outside the known table give
				// position 0.
				spinSleep.setSelection(MoodUtils.getSleepDurationIndex(hoursOfSleep));
				int exerciseIndex = 0;
				if (exerciseMinutes == 130) {
					exerciseIndex = 5;
				} else if (exerciseMinutes == 90) {
					exerciseIndex = 4;
				} else if (exerciseMinutes == 60) {
					exerciseIndex = 3;
				} else if (exerciseMinutes == 30) {
					exerciseIndex = 2;
				} else if (exerciseMinutes == 15) {
					exerciseIndex = 1;
				}
				spinExercise.setSelection(exerciseIndex);
				if (energyLevel == 2) {
					spinEnergyLevel.setSelection(0);
				} else if (energyLevel == 1) {
					spinEnergyLevel.setSelection(1);
				} else {
					spinEnergyLevel.setSelection(2);
				}

				// Restores tile colours and labels exactly as a touch would; a stored level
				// outside 0 to 2 leaves the label empty, which blocks saving until a tile is
				// touched.
				if (depLevel == 2) {
					depressionLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
					depressionLevelString = getResources().getString(R.string.mymood_low);
					depressionModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
					depressionHighImage.setBackgroundColor(Color.parseColor("#681414"));
				} else if (depLevel == 1) {
					depressionModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
					depressionLevelString = getResources().getString(R.string.mymood_moderate);
					depressionLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
					depressionHighImage.setBackgroundColor(Color.parseColor("#681414"));
				} else if (depLevel == 0) {
					depressionHighImage.setBackgroundColor(Color.parseColor("#F60707"));
					depressionLevelString = getResources().getString(R.string.mymood_high);
					depressionLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
					depressionModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				}

				if (anxietyLevel == 2) {
					anxietyLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
					anxietyLevelString = getResources().getString(R.string.mymood_low);
					anxietyModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
					anxietySevereImage.setBackgroundColor(Color.parseColor("#681414"));
				} else if (anxietyLevel == 1) {
					anxietyModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
					anxietyLevelString = getResources().getString(R.string.mymood_moderate);
					anxietyLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
					anxietySevereImage.setBackgroundColor(Color.parseColor("#681414"));
				} else if (anxietyLevel == 0) {
					anxietySevereImage.setBackgroundColor(Color.parseColor("#F60707"));
					anxietyLevelString = getResources().getString(R.string.mymood_high);
					anxietyLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
					anxietyModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
				}
				// Passing the stored texts through the same setters updates the counts shown and
				// the strings handed to child activities.
				commentBundle = comment;
				setCommentText();
				triggersBundle = triggers;
				setTriggerText();
				symptomsBundle = symptoms;
				setSymptomsText();

				// Converts degrees to microdegrees for GeoPoint; for example 44.024792 becomes
				// 44024792.
				GeoPoint currPoint = new GeoPoint((int) (current_lat * 1E6), (int) (current_long * 1E6));
				mapController.animateTo(currPoint);
				point = currPoint;
				mapController.setCenter(currPoint);
				mapController.setZoom(13);
				addMarker(point);
				// Stops live updates so a later fix cannot move the stored location.
				locationManager.removeUpdates(myLocationListener);
				
				progressbar.setVisibility(View.GONE);
				// Disabling the map makes onLongPress ignore presses, so a long press cannot
				// replace the stored marker.
				mapView.setEnabled(false);
			}
		}
		moodResultSet.close();
	}

	/**
	 * Writes the same columns as the insert path to the row matching migraineId inside a
	 * transaction, then closes with a refresh result whether or not the update succeeded.
	 */
	private void updateValuesToDB(String migraineDate) {

		try {
			sqliteDB.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("DATE", migraineDate);
			values.put("MAP_LAT", current_lat);
			values.put("MAP_LONG", current_long);
			values.put("DEPRESSION_LEVEL", depressionValue);
			values.put("ANXIETY_LEVEL", anxietyValue);
			values.put("HOURS_OF_SLEEP", sleepValue);
			values.put("ENERGY_LEVEL", energyValue);
			values.put("EXERCISE_MINUTES", exerciseValue);
			values.put("JOURNAL", commentBundle);
			values.put("SYMPTOMS", symptomsBundle);
			values.put("TRIGGERS", triggersBundle);
			sqliteDB.update("ADD_MOOD", values, "ID= '" + migraineId + "'", null);
			sqliteDB.setTransactionSuccessful();
		} catch (SQLException sql) {
			sql.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
		}

		closeActivity();
	}

	/**
	 * Yes runs the normal save path, which may still stop on a validation alert; No discards
	 * changes: an edit leaves with EDIT_MOOD 0 and no refresh, a new entry leaves through
	 * closeActivity.
	 */
	private void saveChangesAlert() {
		new AccentAlertDialog.Builder(this)
				.setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage(getResources().getString(R.string.migraine_do_u_want_to_save_changes))
				.setPositiveButton(getResources().getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveMenuPressed();
							}
						})
				.setNegativeButton(getResources().getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (isLoadContents) {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("EDIT_MOOD", 0);
									intent.putExtras(bundle);
									setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
									finish();
								} else {
									closeActivity();
								}

							}
						}).show();
	}
	
	/**
	 * Looks up the sleep value for a returned label using the sleep-duration string array.
	 */
	private int getSleepDuration(String txt) {
		String[] durationList = getResources().getStringArray(R.array.mymood_sleepduration_list);
		return MoodUtils.getSleepDuration(durationList, txt);
	}
	
	/**
	 * Zooms in while keeping the tapped pixel at the same screen position.
	 */
	@Override
	public boolean onDoubleTap(final MotionEvent event) {
		MapController controller = mapView.getController();
		return controller.zoomInFixing((int) event.getX(), (int) event.getY());
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDown(final MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(final MotionEvent arg0, final MotionEvent arg1, final float arg2, final float arg3) {
		return false;
	}

	/**
	 * Places the marker where a long press lands, only while the map is enabled and only below a
	 * top band of Constants.convertPXToDIP(30, this) pixels; the pixel is projected to a GeoPoint
	 * and stored in degrees.
	 */
	@Override
	public void onLongPress(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mapView.isEnabled()) {
        	int x = (int) event.getX();
    		int y = (int) event.getY();
    		if (y>Constants.convertPXToDIP(30,this)) {
    			GeoPoint pt = mapView.getProjection().fromPixels(x, y);
    			if (mapView.getOverlays().size() != 0) {
    				mapView.getOverlays().clear();
    			}
    			// E6 to degrees: a latitudeE6 of 44024792 becomes 44.024792.
    			current_lat = pt.getLatitudeE6() / (double) 1E6;
    			current_long = pt.getLongitudeE6() / (double) 1E6;
    			addMarker(pt);
    			// A manual placement stops live updates so a later fix cannot overwrite it.
    			locationManager.removeUpdates(myLocationListener);
    			
    			// Near the left or right edge, or near the top or bottom, the map is panned so the
    			// new marker stays fully visible.
    			if (x<Constants.convertPXToDIP(15,this) || (Constants.convertPXToDIP(15,this) + x) > mapView.getWidth()) {
    				callForAdjustViewBounds(x,y);
    			}
    			if (y<Constants.convertPXToDIP(60,this) || (Constants.convertPXToDIP(10,this) + y) > mapView.getHeight()) {
    				callForAdjustViewBounds(x,Constants.convertPXToDIP(35,this)+ y);
    			}
    			// Close to the bottom edge, an extra downward pan of the converted 15 pixels
    			// follows.
    			if ((Constants.convertPXToDIP(15,this) + y) > mapView.getHeight()) {
    				adjustMapViewBounds(0,Constants.convertPXToDIP(15,this));
    			}
    		}
        }
	}

	@Override
	public boolean onScroll(final MotionEvent arg0, final MotionEvent arg1, final float arg2, final float arg3) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent arg0) {
		/* Empty on purpose */
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent arg0) {
		return false;
	}

	/**
	 * Map overlay holding the single marker item; besides drawing it, it lets the user drag the
	 * marker to a new spot.
	 */
	private class PlacesItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		private Context context;

		private PlacesItemizedOverlay(final Context aContext, final Drawable marker) {
			// boundCenterBottom anchors the drawable's bottom centre on the point, so the pin's
			// tip marks the location.
			super(boundCenterBottom(marker));
			this.context = aContext;
		}

		private void addOverlayItem(final OverlayItem item) {
			// populate must follow each add so ItemizedOverlay re-reads size and createItem.
			items.add(item);
			this.populate();
		}

		@Override
		protected OverlayItem createItem(final int index) {
			return items.get(index);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(final int index) {
			// Taps on the marker are consumed and do nothing else.
			return true;
		}

		@Override
		public boolean onTouchEvent(final MotionEvent event, final MapView map) {

			// ACTION_DOWN starts a drag only when the touch hits the marker, MOVE redraws a lifted
			// pin under the finger, and UP drops the normal marker and pans if it ended near an
			// edge. Each step calls setDragImagePosition, which replaces this overlay, so drag
			// state lives in activity fields.
			final int action = event.getAction();
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean result = false;

			if (action == MotionEvent.ACTION_DOWN) {
				// Each overlay built by addMarker or setDragImagePosition holds exactly one item,
				// so index 0 is the marker.
				OverlayItem item = items.get(0);
				Point p = new Point();
				mapView.getProjection().toPixels(item.getPoint(), p);
				// hitTest takes the touch point relative to the marker's anchor pixel.
				if (hitTest(item, defaultMarker, x - p.x, y - p.y)) {
					xDragTouchOffset = p.x;
					yDragTouchOffset = p.y;
					result = true;
					inDrag = item;
					// The pin is drawn Constants.convertPXToDIP(35, context) pixels above the
					// touch so the finger does not cover it.
					setDragImagePosition(p.x,p.y-Constants.convertPXToDIP(35,context),getResources().getDrawable(R.drawable.migraine_green_pin_marker));
				}
			} else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
				// current_lat/current_long follow each move, since setDragImagePosition records
				// the projected point.
				setDragImagePosition(x,y-Constants.convertPXToDIP(35,context),getResources().getDrawable(R.drawable.migraine_green_pin_marker));
				result = true;
				isMoved = true;
			} else if (action == MotionEvent.ACTION_UP && inDrag != null) {
				// A press without movement puts the marker back at its starting pixel instead of
				// the lifted position.
				if (isMoved) {
					setDragImagePosition(x,y-Constants.convertPXToDIP(35,context),defaultMarker);
				} else {
					setDragImagePosition(xDragTouchOffset,yDragTouchOffset,defaultMarker);
				}
				isMoved = false;
				result = true;
				inDrag = null;
				callForAdjustViewBounds(x,y);
			}
			// Events not handled above go to ItemizedOverlay's own handling.
			if (result || super.onTouchEvent(event, mapView)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Uses the first location fix and then unregisters, so the marker moves to the device position
	 * once and later fixes cannot override a user's placement.
	 */
	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(final Location location) {
			progressbar.setVisibility(View.GONE);
			if (mapView.getOverlays().size() != 0) {
				mapView.getOverlays().clear();
			}
			GeoPoint currPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			mapController.animateTo(currPoint);
			point = currPoint;
			// Stored degrees are rounded with MathUtils.roundDecimals, while the GeoPoint uses the
			// unrounded fix.
			current_lat = MathUtils.roundDecimals(location.getLatitude());
			current_long = MathUtils.roundDecimals(location.getLongitude());
			mapController.setCenter(currPoint);
			mapController.setZoom(13);
			addMarker(point);
			locationManager.removeUpdates(myLocationListener);
		}

		/**
		 * When the provider is disabled, the map and stored coordinates return to the same default
		 * point that initialiseMapView uses.
		 */
		public void onProviderDisabled(final String provider) {
			progressbar.setVisibility(View.GONE);
			if (mapView.getOverlays().size() != 0) {
				mapView.getOverlays().clear();
			}
			GeoPoint currPoint = new GeoPoint(44024792, -92469721);
			mapController.animateTo(currPoint);
			point = currPoint;
			current_lat = 44.024792;
			current_long = -92.469721;
			mapController.setCenter(currPoint);
			mapController.setZoom(13);
			addMarker(point);
		}

		public void onProviderEnabled(final String provider) { /* Empty on purpose */ }
		public void onStatusChanged(final String provider, final int status, final Bundle extras) { /* Empty on purpose */ }
	}

	/**
	 * Clears every overlay and adds a fresh one-item overlay, so the map shows only this marker.
	 */
	private void addMarker(final GeoPoint geoPoint) {
		placesItemizedOverlay = new PlacesItemizedOverlay(this, defaultMarker);
		if (mapView.getOverlays().size() != 0) {
			mapView.getOverlays().clear();
		}
		placesItemizedOverlay.addOverlayItem(new OverlayItem(geoPoint, "", ""));
		mapView.getOverlays().add(placesItemizedOverlay);
	}
	
	/**
	 * Rebuilds the marker at a screen pixel with the given drawable and stores that pixel's
	 * location in degrees; this is how a drag changes the saved location.
	 */
	private void setDragImagePosition(int x,int y,Drawable marker) {
		if (mapView.getOverlays().size() != 0) {
			mapView.getOverlays().clear();
		}
		GeoPoint gPoint = mapView.getProjection().fromPixels(x,y);
		placesItemizedOverlay = new PlacesItemizedOverlay(this,marker);
		placesItemizedOverlay.addOverlayItem(new OverlayItem(gPoint,"",""));
		mapView.getOverlays().add(placesItemizedOverlay);
		current_lat = gPoint.getLatitudeE6()/(double) 1E6;
		current_long = gPoint.getLongitudeE6()/(double) 1E6;
	}
	
	/**
	 * Pans the map when a marker at pixel (x, y) sits within a marker's size of an edge. For
	 * example, with a marker 40 px wide, x = 700 and a 720 px wide map, 740 > 720, so the view
	 * shifts right by 40 plus the converted 15. Each matching test issues its own pan, and a
	 * corner matches both a single-axis test and a combined one.
	 */
	private void callForAdjustViewBounds(int x, int y) {
		if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth()) {
			adjustMapViewBounds((defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)), 0);
		}				
		if (x<defaultMarker.getIntrinsicWidth()) {
			adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)), 0);
		}
		// Past the bottom: pans down by how far y, less the converted 25, overshoots the height,
		// plus the converted 15.
		if ((y - Constants.convertPXToDIP(25,this))> mapView.getHeight()) {
			adjustMapViewBounds(0,y - Constants.convertPXToDIP(25,this) - mapView.getHeight() + Constants.convertPXToDIP(15,this));
		}
		// Near the top: the offset is negative, so the map pans up far enough to show the marker's
		// full height.
		if ((y - Constants.convertPXToDIP(65,this)) < defaultMarker.getIntrinsicHeight()) {
			adjustMapViewBounds(0,-(defaultMarker.getIntrinsicHeight()+Constants.convertPXToDIP(10,this))+(y- Constants.convertPXToDIP(65,this)));
		}
		if (x<defaultMarker.getIntrinsicWidth() && (y - Constants.convertPXToDIP(25,this))> mapView.getHeight()) {
			adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)),y - Constants.convertPXToDIP(25,this) - mapView.getHeight() + Constants.convertPXToDIP(15,this));
		}
		if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth() && (y - Constants.convertPXToDIP(25,this))> mapView.getHeight()) {
			adjustMapViewBounds((defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)),y - Constants.convertPXToDIP(25,this) - mapView.getHeight() + Constants.convertPXToDIP(15,this));
		}
		if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth() && (y - Constants.convertPXToDIP(65,this)) < defaultMarker.getIntrinsicHeight()) {
			adjustMapViewBounds((defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)),-(defaultMarker.getIntrinsicHeight() + Constants.convertPXToDIP(10,this)) + (y - Constants.convertPXToDIP(65,this)));
		}
		if (x<defaultMarker.getIntrinsicWidth() && (y - Constants.convertPXToDIP(65,this)) < defaultMarker.getIntrinsicHeight()) {
			adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Constants.convertPXToDIP(15,this)),-(defaultMarker.getIntrinsicHeight() + Constants.convertPXToDIP(10,this)) + (y - Constants.convertPXToDIP(65,this)));
		}
	}
	
	/**
	 * Shifts the map centre by (x, y) screen pixels: the centre is projected to pixels, offset,
	 * projected back and animated to; for example a centre at pixel (360, 400) with offset (55, 0)
	 * moves to (415, 400), bringing content on the right into view.
	 */
	private void adjustMapViewBounds(int x , int y) {
		GeoPoint adjustedPoint = mapView.getMapCenter();
		Point mPoint = new Point();
		mapView.getProjection().toPixels(adjustedPoint, mPoint);
		int mX = mPoint.x;
		int mY = mPoint.y;
		mX = mX + x;
		mY = mY + y;
		adjustedPoint = mapView.getProjection().fromPixels(mX, mY);
		mapView.getController().animateTo(adjustedPoint);
	}
}
