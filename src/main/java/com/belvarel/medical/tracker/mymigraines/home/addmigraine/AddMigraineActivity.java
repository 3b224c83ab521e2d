/*
 * Records or edits a single migraine entry: date and time, stress and pain level, pain location,
 * duration, symptoms, triggers and a map position, saved as one row of the ADD_MIGRAINE table.
 * Pain location, symptoms and triggers are chosen in child activities; each is sent the current
 * "##"-joined string and returns a new one through onActivityResult. The map position starts at a
 * fixed default point and is then replaced by the first location fix, a long press or a marker
 * drag, all of which write current_lat and current_long. With a MIGRAINE_ID extra the row is
 * loaded first, and its values are kept as a snapshot so Back can tell whether anything changed.
 * Saving validates the levels and location, then inserts when migraineId is 0 or updates when it
 * is above 0.
 */
package com.belvarel.medical.tracker.mymigraines.home.addmigraine;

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.LoggingUtils;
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
 * The gesture callbacks below zoom on double tap and place the marker on long press; the other
 * callbacks return false and so leave those events unhandled.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class AddMigraineActivity extends MapActivity implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {

    // Used for the insert and the update; loadContents reads through Constants.getDBConnection
    // instead.
    private SQLiteDatabase db;
    private LinearLayout locationOfPainLayout, symptomsLayout, triggersLayout;
    private MapView mapView;
    private DatePickerManager mDatePickerManager;
    private Spinner durationSpinner;
    private View stressLowImage, stressModerateImage, stressSevereImage, painLowImage, painModerateImage, painSevereImage;
    private TextView symptomsText, triggersText, painLocationText, dateText, timeText;
    // Scratch lists filled from split "##" strings; only painLocationList keeps its contents after
    // the text is built.
    private ArrayList<String> painLocationList, symptomsList, triggersList;
    // Map position in plain degrees, written to MAP_LAT and MAP_LONG; set by the default point, a
    // location fix, a long press, a drag or a loaded row.
    private double current_lat, current_long;
    // stressLevel and painLevel hold the R.string id of the chosen level, with 0 meaning nothing
    // chosen yet; tempStressLevel and tempPainLevel hold the loaded 0 to 2 values; migraineId 0
    // means a new entry and above 0 means an edit.
    private int stressLevel, painLevel, tempStressLevel, tempPainLevel, migraineId = 0;
    // Shared split buffer, reused by every method that splits a "##" string.
    private String[] count;
    // "##"-joined selections, sent to the child activities and stored unchanged in the database;
    // the two duration strings hold the spinner item text and its unit.
    private String symptomsBundle = "", triggersBundle = "", durationNoBundle = "0", durationHourBundle = "Hour";
    private MapController mapController;
    private GeoPoint point;
    private ProgressBar progressbar;

    // isLoadContents is true only after an existing row is loaded; isMoved records whether the
    // finger moved during the current marker drag.
    private boolean isLoadContents, isMoved = false;

    private LocationManager locationManager;
    private LocationListener myLocationListener;
    // Non-null while a marker drag is in progress; it lives in the activity so it survives each
    // replacement of the overlay during the drag.
    private OverlayItem inDrag = null;

    private PlacesItemizedOverlay placesItemizedOverlay;
    private Drawable defaultMarker;
    // Pixel position of the marker at the touch that started a drag, used to put it back when the
    // finger does not move.
    private int xDragTouchOffset = 0, yDragTouchOffset = 0;
    // The temp values are the loaded pain location, symptoms and triggers, compared with the
    // current ones when Back is pressed.
    private String tempPainLocation = "", painLocationBundle = "", tempSymptoms = "", tempTriggers = "";

    private final AccentHelper mAccentHelper = new AccentHelper();

    @Override
    public Resources getResources() {
        // Every getResources call in this class, including the strings and drawables below, goes
        // through the accent helper.
        return mAccentHelper.getResources(this, super.getResources());
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // On API 15 and lower the home item finishes here without setting a result; on newer
        // versions the item is passed to the superclass.
        if(Build.VERSION.SDK_INT <= 15) {
            switch(item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
        }
        return super.onMenuItemSelected(featureId,item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migraine_addmigraine);
        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // init must run first because it finds the views and, through initialiseMapView, creates
        // mapController and locationManager, which loadContents uses; mDatePickerManager only
        // exists after setupEvents, and insertToDatabase needs it.
        init();
        setupDefaults();
        setupEvents();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates; locationManager and the listener are created in
        // initialiseMapView.
        locationManager.removeUpdates(myLocationListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventConsumed;
        // In edit mode the levels are first turned into 0 to 2 values so they can be compared with
        // the loaded snapshot. Duration is not part of the comparison. If nothing changed, the
        // activity finishes with EDIT_MIGRANINE 0; otherwise the save prompt is shown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isLoadContents) {
                checkStressLevel();
                if (tempStressLevel == stressValue && tempPainLevel == painValue && tempPainLocation.equalsIgnoreCase(painLocationBundle)
                        && tempSymptoms.equalsIgnoreCase(symptomsBundle) && tempTriggers.equalsIgnoreCase(triggersBundle)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("EDIT_MIGRANINE",0);
                    intent.putExtras(bundle);
                    setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
                    finish();
                }else {
                    saveChangesAlert();
                }
            }else {
                // For a new entry, an empty location and symptom and trigger counts of "0" count
                // as untouched, so the activity closes without asking even if a level was tapped.
                if (String.valueOf(painLocationText.getText()).equalsIgnoreCase("") && String.valueOf(symptomsText.getText()).equalsIgnoreCase("0") && String.valueOf(triggersText.getText()).equalsIgnoreCase("0")) {
                    closeActivity();
                } else {
                    saveChangesAlert();
                }
            }
            // Back returns false here whether the activity finishes or the prompt is shown.
            eventConsumed = false;
        }else {
            eventConsumed = super.onKeyDown(keyCode,event);
        }
        return eventConsumed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed;
        int actionId = item.getItemId();
        switch(actionId) {
            // Save validates first and only writes if the checks pass; home closes without saving.
            case R.id.menu_item_save:
                saveMenuPressed();
                eventConsumed = true;
                break;
            case android.R.id.home:
                closeActivity();
                eventConsumed = true;
                break;
            default:
                eventConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return eventConsumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQ_PAINLOCATION_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            // The list is rebuilt from the returned string; when the bundle or the string is null,
            // count keeps whatever it last held and that is added instead.
            painLocationList.clear();
            Bundle bundle = data.getExtras();
            if(bundle!=null){
                painLocationBundle = bundle.getString("PAINLOCATION");
                if(painLocationBundle!=null) {
                    count = painLocationBundle.split("##");
                }
            }
            Collections.addAll(painLocationList, count);
            setMigraineLocationText();
        }
        if (requestCode == Constants.REQ_SYMPTOMS_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            // Cleared first so a result without extras shows a count of 0.
            symptomsBundle = "";
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                symptomsBundle = bundle.getString("SYMPTOMS");
            }
            setSymptomsText();
        }
        if (requestCode == Constants.REQ_TRIGGER_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            triggersBundle = "";
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                triggersBundle = bundle.getString("TRIGGERS");
            }
            setTriggerText();
        }
        if (requestCode == Constants.REQ_DURATION_ACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Only the number drives the spinner; the unit in DURATION_HOUR is stored but not
                // shown here.
                durationNoBundle = bundle.getString("DURATION");
                durationHourBundle = bundle.getString("DURATION_HOUR");
                setDurationText();
            }
        }
    }

    private void init() {
        mapView = (MapView) findViewById(R.id.mapView);
        dateText = (TextView) findViewById(R.id.dateText);
        timeText = (TextView)findViewById(R.id.timeText);
        progressbar = (ProgressBar)findViewById(R.id.progress_bar);
        stressLowImage = findViewById(R.id.stressLowImage);
        stressModerateImage = findViewById(R.id.stressModerateImage);
        stressSevereImage = findViewById(R.id.stressSevereImage);
        painLowImage = findViewById(R.id.painLowImage);
        painModerateImage = findViewById(R.id.painModerateImage);
        painSevereImage = findViewById(R.id.painSevereImage);
        locationOfPainLayout = (LinearLayout)findViewById(R.id.locationOfPainLayout);
        painLocationText = (TextView)findViewById(R.id.painLocationText);
        durationSpinner = (Spinner)findViewById(R.id.durationSpinner);
        symptomsLayout = (LinearLayout)findViewById(R.id.symptomsLayout);
        symptomsText = (TextView)findViewById(R.id.symptomsText);
        triggersLayout = (LinearLayout)findViewById(R.id.triggersLayout);
        triggersText = (TextView)findViewById(R.id.triggersText);
        painLocationList = new ArrayList<String>();
        symptomsList = new ArrayList<String>();
        triggersList = new ArrayList<String>();
        db =  DBSQLite.getMyDatabase();

        // This drawable is the normal marker, the hit-test shape for drags and the size used to
        // decide when to pan the map.
        defaultMarker = getResources().getDrawable(R.drawable.migraine_green_marker);

        mapView.setEnabled(true);
        // initialiseMapView hides the progress bar again as its first step.
        progressbar.setVisibility(View.VISIBLE);
        initialiseMapView();
        // Unselected colors for all six level views; each touch handler gives its own view the
        // selected color and restores these for its two siblings.
        stressLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
        stressModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
        stressSevereImage.setBackgroundColor(Color.parseColor("#681414"));
        painLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
        painModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
        painSevereImage.setBackgroundColor(Color.parseColor("#681414"));
    }


    private void setupDefaults() {
        isLoadContents = false;
        // Extras choose the mode: REQ_MIGRAINE_ACTIVITY prefills the date and time text,
        // REQ_MIGRAINE_EDITACTIVITY loads the row, and no extras fall back to the current date and
        // time.
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            int requestActivityId = bundle.getInt("ACTIVITY_NAME");
            if (requestActivityId == Constants.REQ_MIGRAINE_ACTIVITY) {
                String selectedDate =bundle.getString("SELECTED_DATE");
                if(null != selectedDate) {
                    dateText.setText(selectedDate.toUpperCase());
                }
                timeText.setText(bundle.getString("CURRENT_TIME"));
            }else if(requestActivityId == Constants.REQ_MIGRAINE_EDITACTIVITY) {
                migraineId = bundle.getInt("MIGRAINE_ID");
                loadContents();
            }
        }else {
            Calendar todayCal = Calendar.getInstance();
            dateText.setText(DateConversion.convertCalendarToString(todayCal,"EEEE, MMMM d, yyyy "));
            timeText.setText(DateConversion.convertCalendarToString(todayCal,"h:mmaaa"));
        }
    }

    private void setupEvents() {
        // Returning false lets the MapView go on handling its own touches.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The picker owns the chosen date; insertToDatabase reads it back from getCalendar and
        // takes only the time from timeText.
        mDatePickerManager = new DatePickerManager(dateText);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePickerManager.show(AddMigraineActivity.this);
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

        locationOfPainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationOfPainActivity();
            }
        });

        // A touch listener runs on every MotionEvent of a touch, so the selection is made on the
        // first touch; returning false leaves the view's normal handling in place.
        stressLowImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                stressLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
                // The string id is stored, not a number; checkStressLevel turns it into 0, 1 or 2
                // before saving.
                stressLevel = R.string.migraine_mild;
                stressModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                stressSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                return false;
            }
        });

        stressModerateImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                stressModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
                stressLevel =  R.string.migraine_moderate;
                stressLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                stressSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                return false;
            }
        });

        stressSevereImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                stressSevereImage.setBackgroundColor(Color.parseColor("#F60707"));
                stressLevel =  R.string.migraine_severe;
                stressLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                stressModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                return false;
            }
        });

        // Pain level views follow the same pattern as the stress views above.
        painLowImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                painLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
                painLevel = R.string.migraine_mild;
                painModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                painSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                return false;
            }
        });

        painModerateImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                painModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
                painLevel = R.string.migraine_moderate;
                painLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                painSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                return false;
            }
        });

        painSevereImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                painSevereImage.setBackgroundColor(Color.parseColor("#F60707"));
                painLevel =  R.string.migraine_severe;
                painLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                painModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                return false;
            }
        });
    }

    // Shows the default point at zoom 13 and then asks for location updates; the first fix moves
    // the marker and the listener removes itself.
    private void initialiseMapView(){
        Log.d(LoggingUtils.tagForSelf(this), "initialiseMapView");
        progressbar.setVisibility(View.GONE);
        mapView.setSatellite(false);
        mapController = mapView.getController();
        // GeoPoint takes microdegrees, so 44024792 matches the 44.024792 stored in current_lat.
        point = new GeoPoint(44024792, -92469721);
        mapController.animateTo(point);
        point = new GeoPoint(44024792, -92469721);
        current_lat = 44.024792;
        current_long = -92.469721;
        mapController.setCenter(point);
        mapController.setZoom(13);
        addMarker(point);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Log.d(LoggingUtils.tagForSelf(this),String.format("initializeMapView (network provider available: %b)",locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
        myLocationListener = new MyLocationListener();
        // GPS updates are always requested, with a minimum of 100 ms and 50 m between updates;
        // network updates are added only when that provider is enabled.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,100L,50.0F, myLocationListener);

        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
           locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50L, 50.0F, myLocationListener);
        }
    }

    private void openSymptomsActivity(){
        // The current selection is sent so the child can show it; the result comes back to
        // onActivityResult under the same request code.
        Bundle bundle = new Bundle();
        bundle.putString("SYMPTOMS", symptomsBundle);
        Intent intent = new Intent(AddMigraineActivity.this, SymptomsActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQ_SYMPTOMS_ACTIVITY);
    }

    private void openTriggersActivity(){
        Bundle bundle = new Bundle();
        bundle.putString("TRIGGERS", triggersBundle);
        Intent intent = new Intent(AddMigraineActivity.this, TriggersActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQ_TRIGGER_ACTIVITY);
    }

    private void openLocationOfPainActivity(){
        Bundle bundle = new Bundle();
        bundle.putString("PAINLOCATION", painLocationBundle);
        Intent intent = new Intent(AddMigraineActivity.this, MigraineLocationActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQ_PAINLOCATION_ACTIVITY);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    // Joins the codes with " , " and puts " & " before the last one, then replaces each digit code
    // with its label; for example ["2","1"] becomes "2 & 1", then the back and neck strings.
    private void setMigraineLocationText() {
        int count = painLocationList.size();
        if(count > 0){
            String painLocation = "";
            for(int i = 0; i <count;i++){
                if(i==0){
                    painLocation = painLocationList.get(i);
                }else if(i == count-1){
                    painLocation = painLocation + " & "+painLocationList.get(i);
                }else{
                    painLocation = painLocation + " , "+painLocationList.get(i);
                }
            }
            painLocationText.setText(painLocation.replace("1", getResources().getString(R.string.migraine_neck))
                    .replace("2",getResources().getString(R.string.migraine_back))
                    .replace("3", getResources().getString(R.string.migraine_forehead))
                    .replace("4", getResources().getString(R.string.migraine_face)));
        }else{
            // An empty location text is what saveMenuPressed rejects and what Back treats as
            // untouched.
            String painLocation = "";
            painLocationText.setText(painLocation);
        }
    }

    // Shows the number of "##"-separated triggers, for example "a##b##c" shows 3. String.split
    // drops trailing empty strings, so "##" splits into no entries and shows 0.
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

    // Same counting as setTriggerText, for symptoms.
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

    private void setDurationText(){
        // Selects the spinner item equal to durationNoBundle, matched by ArrayAdapter.getPosition;
        // the unit string plays no part.
        ArrayAdapter adapter = (ArrayAdapter) durationSpinner.getAdapter();
        if(null != adapter) {
            int spinnerPosition = adapter.getPosition(durationNoBundle);
            durationSpinner.setSelection(spinnerPosition, true);
        }

    }

    // Numeric levels 0 to 2 as stored in STRESS_LEVEL and PAIN_LEVEL.
    private int stressValue, painValue;

    // A level of 0 matches no case and leaves the previous numeric value unchanged.
    private void checkStressLevel(){
        switch(stressLevel){
            case R.string.migraine_mild:
                stressValue = 0;
                break;
            case R.string.migraine_moderate:
                stressValue =1;
                break;
            case R.string.migraine_severe:
                stressValue =2;
                break;
        }

        switch(painLevel){
            case R.string.migraine_mild:
                painValue =0;
                break;
            case R.string.migraine_moderate:
                painValue =1;
                break;
            case R.string.migraine_severe:
                painValue =2;
                break;
        }
    }

    private void insertToDatabase(){
        checkStressLevel();

        // Combines the picker date with the hour and minute parsed from timeText; for example
        // "9:05PM" gives hour 21 and minute 5 on the picked day, written as "yyyy-MM-dd HH:mm:ss".
        Calendar date = mDatePickerManager.getCalendar();
        Calendar calendarTime = DateConversion.convertStringToCalendar(String.valueOf(timeText.getText()), "h:mmaaa");
        date.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        date.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        String migraineDate = DateConversion.convertCalendarToString(date,"yyyy-MM-dd HH:mm:ss");
        // The saved duration is read from the spinner at save time and replaces any value from a
        // result or a loaded row.
        durationNoBundle = String.valueOf(durationSpinner.getSelectedItem());
        if(migraineId == 0){
            try{
                // Without setTransactionSuccessful, endTransaction rolls the insert back; an
                // SQLException is printed and the activity still closes.
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("DATE", migraineDate);
                values.put("MAP_LAT", current_lat);
                values.put("MAP_LONG", current_long);
                values.put("STRESS_LEVEL", stressValue);
                values.put("PAIN_LEVEL", painValue);
                values.put("PAIN_LOCATION",painLocationBundle);
                values.put("DURATION",durationNoBundle);
                values.put("SYMPTOMS",symptomsBundle);
                values.put("TRIGGERS",triggersBundle);
                db.insert("ADD_MIGRAINE", null, values);
                db.setTransactionSuccessful();

                // Only new entries are tracked; the update path does not call the tracker.
                StatTracker.track(this,R.string.track_migraine_added);
            }catch (SQLException sql) {
                sql.printStackTrace();
            }finally {
                db.endTransaction();
            }
            closeActivity();
        }else if(migraineId > 0){
            updateValuesToDB(migraineDate);
        }


    }

    // Checks stress, then pain, then location, and shows the first failure; duration, symptoms and
    // triggers are optional.
    private void saveMenuPressed(){

        if(stressLevel==0 ){
            validatorErrorAlert(R.string.migraine_please_select_stress_level);
        }else if(painLevel==0){
            validatorErrorAlert(R.string.migraine_please_select_pain_level);
        }else if(String.valueOf(painLocationText.getText()).equalsIgnoreCase("")){
            validatorErrorAlert(R.string.migraine_please_select_pain_location);
        }else {
            insertToDatabase();
        }
    }

    // Shows a message-only alert whose OK button just dismisses it.
    private void validatorErrorAlert(int alert){
        new AccentAlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(alert).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    // Refreshes the main screen through its static reference when one is set, then finishes with
    // EDIT_MIGRANINE 1.
    private void closeActivity(){
        if(Migraine_Constants.mainScreenActivity !=null){
            Migraine_Constants.mainScreenActivity.refreshListings();
        }
        Intent intent = new Intent();
        Bundle bundle =new Bundle();
        bundle.putInt("EDIT_MIGRANINE",1);
        intent.putExtras(bundle);
        setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
        finish();
    }


    private void loadContents(){
        // Set first so Back and the save prompt know they are in edit mode.
        isLoadContents = true;
        // Rows marked as deleted locally or on the server are excluded, so a missing or deleted id
        // leaves the form at its defaults.
        String sqlQuery = "SELECT * FROM ADD_MIGRAINE WHERE ID='"+ migraineId + "' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ";
        Cursor migraineResultSet = Constants.getDBConnection(this).select(sqlQuery);
        if(migraineResultSet.getCount() > 0) {
            String date, painLocation, duration, symptoms, triggers;
            while (migraineResultSet.moveToNext()) {
                date = migraineResultSet.getString(migraineResultSet.getColumnIndex("DATE"));
                current_lat = migraineResultSet.getDouble(migraineResultSet.getColumnIndex("MAP_LAT"));
                current_long = migraineResultSet.getDouble(migraineResultSet.getColumnIndex("MAP_LONG"));
                stressValue = migraineResultSet.getInt(migraineResultSet.getColumnIndex("STRESS_LEVEL"));
                painValue = migraineResultSet.getInt(migraineResultSet.getColumnIndex("PAIN_LEVEL"));
                painLocation = migraineResultSet.getString(migraineResultSet.getColumnIndex("PAIN_LOCATION"));
                duration = migraineResultSet.getString(migraineResultSet.getColumnIndex("DURATION"));
                symptoms = migraineResultSet.getString(migraineResultSet.getColumnIndex("SYMPTOMS"));
                triggers = migraineResultSet.getString(migraineResultSet.getColumnIndex("TRIGGERS"));
                Calendar dateTime = DateConversion.convertStringToCalendar(date,"yyyy-MM-dd HH:mm:ss");
                dateText.setText(DateConversion.convertCalendarToString(dateTime,"EEEE, MMMM d, yyyy").toUpperCase());
                timeText.setText(DateConversion.convertCalendarToString(dateTime,"h:mmaaa"));
                // Snapshot of the loaded values; Back compares it with the current values to
                // decide whether to prompt.
                tempStressLevel = stressValue;
                tempPainLevel = painValue;
                tempPainLocation = painLocation;
                tempSymptoms = symptoms;
                tempTriggers = triggers;
                // Turns the stored 0 to 2 values back into string ids and the same colors the
                // touch handlers set.
                if (stressValue == 0) {
                    stressLevel = R.string.migraine_mild;
                    stressLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
                    stressModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                    stressSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                } else if (stressValue ==1) {
                    stressLevel =  R.string.migraine_moderate;
                    stressModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
                    stressLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                    stressSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                } else if (stressValue ==2) {
                    stressLevel =  R.string.migraine_severe;
                    stressSevereImage.setBackgroundColor(Color.parseColor("#F60707"));
                    stressLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                    stressModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                }
                if (painValue == 0) {
                    painLevel = R.string.migraine_mild;
                    painLowImage.setBackgroundColor(Color.parseColor("#68C70C"));
                    painModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                    painSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                } else if (painValue ==1) {
                    painLevel = R.string.migraine_moderate;
                    painModerateImage.setBackgroundColor(Color.parseColor("#FFCA00"));
                    painLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                    painSevereImage.setBackgroundColor(Color.parseColor("#681414"));
                } else if (painValue ==2) {
                    painLevel =  R.string.migraine_severe;
                    painSevereImage.setBackgroundColor(Color.parseColor("#F60707"));
                    painLowImage.setBackgroundColor(Color.parseColor("#3A5520"));
                    painModerateImage.setBackgroundColor(Color.parseColor("#825D16"));
                }
                painLocationBundle = painLocation;
                if(painLocationBundle!=null) {
                    count = painLocationBundle.split("##");
                }
                // painLocationList is still empty here because loadContents only runs during
                // setup.
                Collections.addAll(painLocationList, count);
                setMigraineLocationText();
                triggersBundle = triggers;
                setTriggerText();

                symptomsBundle = symptoms;
                setSymptomsText();
                durationNoBundle = duration;
                // The unit is "HOUR" for a duration of "1" and "HOURS" for anything else.
                if("1".equalsIgnoreCase(durationNoBundle)){
                    durationHourBundle =  "HOUR";
                }else {
                    durationHourBundle =  "HOURS";
                }
                setDurationText();
                // Degrees to microdegrees, truncated by the int cast; 44.0247925 becomes 44024792.
                point = new GeoPoint((int) (current_lat * 1E06), (int) (current_long * 1E06));
                mapController.animateTo(point);
                point = new GeoPoint((int) (current_lat * 1E06), (int) (current_long * 1E06));
                mapController.setCenter(point);
                mapController.setZoom(13);
                addMarker(point);

                // Stops location updates so a later fix cannot move the saved position.
                locationManager.removeUpdates(myLocationListener);

                progressbar.setVisibility(View.GONE);
                // A disabled map makes onLongPress ignore long presses, so the loaded position
                // stays fixed.
                mapView.setEnabled(false);
            }
        }
        // The cursor is closed even when no row matched.
        migraineResultSet.close();
    }

    private void updateValuesToDB(String migraineDate) {
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("DATE", migraineDate);
            values.put("MAP_LAT", current_lat);
            values.put("MAP_LONG", current_long);
            values.put("STRESS_LEVEL", stressValue);
            values.put("PAIN_LEVEL", painValue);
            values.put("PAIN_LOCATION",painLocationBundle);
            values.put("DURATION",durationNoBundle);
            values.put("SYMPTOMS",symptomsBundle);
            values.put("TRIGGERS",triggersBundle);
            // Writes the same columns as the insert into the row with this ID; failure handling
            // matches insertToDatabase.
            db.update("ADD_MIGRAINE", values, "ID= '" +migraineId+"'", null);
            db.setTransactionSuccessful();
        }catch (SQLException sql) {
            sql.printStackTrace();
        }finally {
            db.endTransaction();
        }
        closeActivity();
    }

    // Yes runs the normal save, which may show a validation alert instead of closing. No discards
    // the changes: edit mode finishes with EDIT_MIGRANINE 0 and new mode closes with 1.
    private void saveChangesAlert(){
        new AccentAlertDialog.Builder(this).setTitle(getResources().getString(android.R.string.dialog_alert_title)).setMessage(getResources().getString(R.string.migraine_do_u_want_to_save_changes))
                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        saveMenuPressed();
                    }
                })
                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(isLoadContents) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("EDIT_MIGRANINE",0);
                            intent.putExtras(bundle);
                            setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, intent);
                            finish();
                        }else {
                            closeActivity();
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        MapController mapController = mapView.getController();
        return mapController.zoomInFixing((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Works only while the map is enabled, and only below the height convertPXToDIP gives for
        // 30.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mapView.isEnabled()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if(y > Migraine_Constants.convertPXToDIP(30, this)) {
                    GeoPoint pt = mapView.getProjection().fromPixels(x, y);

                    // Replaces any marker with one at the pressed point and converts microdegrees
                    // to degrees: 44024792 / 1000000 = 44.024792.
                    if(mapView.getOverlays().size() != 0 ){
                        mapView.getOverlays().clear();
                    }

                    current_lat = (double) pt.getLatitudeE6() / 1000000;
                    current_long = (double) pt.getLongitudeE6() / 1000000;
                    addMarker(pt);

                    // Stops location updates so a later fix cannot override the chosen point.
                    locationManager.removeUpdates(myLocationListener);

                    // Near the left or right edge, and near the top or bottom, the map is panned
                    // so the new marker stays in view.
                    if (x < Migraine_Constants.convertPXToDIP(15, this) || Migraine_Constants.convertPXToDIP(15, this) + x > mapView.getWidth())
                        callForAdjustViewBounds(x, y);

                    if (y < Migraine_Constants.convertPXToDIP(60, this) || Migraine_Constants.convertPXToDIP(10, this) + y > mapView.getHeight())
                        callForAdjustViewBounds(x, Migraine_Constants.convertPXToDIP(35, this) + y);

                    if (Migraine_Constants.convertPXToDIP(15, this) + y > mapView.getHeight())
                        adjustMapViewBounds(0, Migraine_Constants.convertPXToDIP(15, this));
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    // Handles location updates: the first fix moves the marker and stops further updates.
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Log.d(LoggingUtils.tagForSelf(this), "onLocationChanged");
            progressbar.setVisibility(View.GONE);
            if (mapView.getOverlays().size() != 0) {
                mapView.getOverlays().clear();
            }
            point = new GeoPoint((int) (loc.getLatitude() * 1E06), (int) (loc.getLongitude() * 1E06));
            mapController.animateTo(point);
            point = new GeoPoint((int) (loc.getLatitude() * 1E06), (int) (loc.getLongitude() * 1E06));
            // The coordinates stored for saving are rounded by MathUtils.roundDecimals, while the
            // marker uses the unrounded fix.
            current_lat = MathUtils.roundDecimals(loc.getLatitude());
            current_long = MathUtils.roundDecimals(loc.getLongitude());
            mapController.setCenter(point);
            mapController.setZoom(13);
            addMarker(point);

            locationManager.removeUpdates(myLocationListener);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(LoggingUtils.tagForSelf(this), String.format("onProviderDisabled (provider:%s)",provider));
            progressbar.setVisibility(View.GONE);
            if (mapView.getOverlays().size() != 0) {
                mapView.getOverlays().clear();
            }
            point = new GeoPoint(44024792, -92469721);
            mapController.animateTo(point);
            point = new GeoPoint(44024792, -92469721);
            current_lat = 44.024792;
            current_long = -92.469721;
            mapController.setCenter(point);
            mapController.setZoom(13);
            addMarker(point);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(LoggingUtils.tagForSelf(this),"onProviderEnabled");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(LoggingUtils.tagForSelf(this),String.format("onStatusChanged (provider:%s,status:%d",provider,status));
        }
    }

    // Overlay holding the single marker; addMarker and setDragImagePosition each build a new
    // instance holding one item, which replaces the old one.
    private class PlacesItemizedOverlay extends ItemizedOverlay<OverlayItem> {
        private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
        private Context context;

        private PlacesItemizedOverlay(Context aContext, Drawable marker) {
            // boundCenterBottom anchors the drawable at its bottom center, on the map point.
            super(boundCenterBottom(marker));
            context = aContext;
        }

        private void addOverlayItem(OverlayItem item) {
            items.add(item);
            // populate must follow each add so ItemizedOverlay reads size and createItem again.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return items.get(i);
        }

        public int size() {
            return items.size();
        }

        @Override
        protected boolean onTap(int index) {
            return true;
        }

        /**
         * Drag handling: on down, the touch is hit-tested against the marker and, if hit, the pin
         * drawable is drawn 35 (scaled) pixels above. On move, the pin follows the finger. On up,
         * the normal marker is dropped at the finger, or back at its start if it never moved, and
         * the map pans when the drop is near an edge.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event, MapView map) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            boolean result = false;

            if (action == MotionEvent.ACTION_DOWN) {
                // There is always exactly one item, so index 0 is the marker.
                OverlayItem item = items.get(0);
                Point ptMarker = new Point();
                mapView.getProjection().toPixels(item.getPoint(), ptMarker);

                // hitTest takes the touch relative to the marker's anchor pixel.
                if (hitTest(item, defaultMarker, x - ptMarker.x, y - ptMarker.y)) {
                    xDragTouchOffset = ptMarker.x;
                    yDragTouchOffset = ptMarker.y;
                    result = true;
                    inDrag = item;
                    setDragImagePosition(ptMarker.x, ptMarker.y - Migraine_Constants.convertPXToDIP(35, context), getResources().getDrawable(R.drawable.migraine_green_pin_marker));
                }
            } else if (action == MotionEvent.ACTION_MOVE && inDrag != null) {
                setDragImagePosition(x, y - Migraine_Constants.convertPXToDIP(35, context), getResources().getDrawable(R.drawable.migraine_green_pin_marker));
                result = true;
                isMoved = true;
            } else if (action == MotionEvent.ACTION_UP && inDrag != null) {
                if (isMoved)
                    setDragImagePosition(x, y - Migraine_Constants.convertPXToDIP(35, context), defaultMarker);
                else
                    setDragImagePosition(xDragTouchOffset, yDragTouchOffset, defaultMarker);

                isMoved = false;
                result = true;
                inDrag = null;
                callForAdjustViewBounds(x, y);
            }
            // A handled drag event is consumed; anything else goes to the default overlay
            // handling.
            return (result || super.onTouchEvent(event, mapView));
        }
    }

    // Clears all overlays and adds a fresh single-marker overlay at the given point; current_lat
    // and current_long are not changed here.
    private void addMarker(GeoPoint geoPoint){
        placesItemizedOverlay = new PlacesItemizedOverlay(this, defaultMarker);

        if(mapView.getOverlays().size() != 0 ){
            mapView.getOverlays().clear();
        }
        placesItemizedOverlay.addOverlayItem(new OverlayItem(geoPoint,"",""));
        mapView.getOverlays().add(placesItemizedOverlay);
    }

    // Draws the marker at a screen pixel and stores that pixel's map position as the coordinates
    // to save, so during a drag the stored point is the one drawn 35 (scaled) pixels above the
    // finger.
    private void setDragImagePosition(int x, int y, Drawable marker) {
        if(mapView.getOverlays().size() != 0 ){
            mapView.getOverlays().clear();
        }
        GeoPoint gPoint = mapView.getProjection().fromPixels(x, y);
        placesItemizedOverlay = new PlacesItemizedOverlay(this, marker);
        placesItemizedOverlay.addOverlayItem(new OverlayItem(gPoint,"",""));
        mapView.getOverlays().add(placesItemizedOverlay);

        current_lat = (double) gPoint.getLatitudeE6() / 1000000;
        current_long = (double) gPoint.getLongitudeE6() / 1000000;
    }

    // Checks each edge and corner separately and pans for every check that holds, so a corner drop
    // pans for each single edge and again for the corner. For example, with a marker 40 wide, a
    // map 480 wide and x = 450, 40 + 450 = 490 > 480, so the map pans right by 40 plus the scaled
    // 15.
    private void callForAdjustViewBounds(int x, int y){
        if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth()) {
            adjustMapViewBounds(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this), 0);
        }
        if (x < defaultMarker.getIntrinsicWidth()) {
            adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this)), 0);
        }
        if ((y - Migraine_Constants.convertPXToDIP(25, this)) > mapView.getHeight()) {
            adjustMapViewBounds(0, (y - Migraine_Constants.convertPXToDIP(25, this) - mapView.getHeight()) + Migraine_Constants.convertPXToDIP(15, this));
        }
        if (y - Migraine_Constants.convertPXToDIP(65, this) < defaultMarker.getIntrinsicHeight()) {
            adjustMapViewBounds(0, -(defaultMarker.getIntrinsicHeight() + Migraine_Constants.convertPXToDIP(10, this)) + (y - Migraine_Constants.convertPXToDIP(65, this)));
        }
        if ((x < defaultMarker.getIntrinsicWidth()) && ((y - Migraine_Constants.convertPXToDIP(25, this)) > mapView.getHeight())) {
            adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this)), (y - Migraine_Constants.convertPXToDIP(25, this) - mapView.getHeight()) + Migraine_Constants.convertPXToDIP(15, this));
        }
        if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth() && (y - Migraine_Constants.convertPXToDIP(25, this)) > mapView.getHeight()) {
            adjustMapViewBounds(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this), (y - Migraine_Constants.convertPXToDIP(25, this) - mapView.getHeight()) + Migraine_Constants.convertPXToDIP(15, this));
        }
        if ((defaultMarker.getIntrinsicWidth() + x) > mapView.getWidth() && (y - Migraine_Constants.convertPXToDIP(65, this)) < defaultMarker.getIntrinsicHeight()) {
            adjustMapViewBounds(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this), -(defaultMarker.getIntrinsicHeight() + Migraine_Constants.convertPXToDIP(10, this)) + (y - Migraine_Constants.convertPXToDIP(65, this)));
        }
        if ((x < defaultMarker.getIntrinsicWidth()) && (y - Migraine_Constants.convertPXToDIP(65, this)) < defaultMarker.getIntrinsicHeight()) {
            adjustMapViewBounds(-(defaultMarker.getIntrinsicWidth() + Migraine_Constants.convertPXToDIP(15, this)), -(defaultMarker.getIntrinsicHeight() + Migraine_Constants.convertPXToDIP(10, this)) + (y - Migraine_Constants.convertPXToDIP(65, this)));
        }
    }

    // Moves the current center by the given pixel offset and animates to the result; for example,
    // a center pixel (240,400) plus (55,0) animates to the map point at (295,400).
    private void adjustMapViewBounds(int x,int y){
        GeoPoint adjustedPoint = mapView.getMapCenter();
        Point mPoint = new Point();
        mapView.getProjection().toPixels(adjustedPoint, mPoint);

        int mX = (mPoint.x + x);
        int mY = (mPoint.y + y);

        adjustedPoint = mapView.getProjection().fromPixels(mX, mY);
        mapView.getController().animateTo(adjustedPoint);
    }
}
