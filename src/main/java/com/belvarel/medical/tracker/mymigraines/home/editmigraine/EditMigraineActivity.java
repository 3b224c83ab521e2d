/*
 * Shows one stored migraine record. It reads a row from the ADD_MIGRAINE table by the id in the
 * launching intent, then fills the date, time, stress, pain-location and description views. It
 * highlights body-part images according to the pain level and centres a map on the recorded
 * coordinates with one marker. onCreate runs init, then setupDefaults (which reads the id and
 * calls loadContents), then setupEvents, so the views must be found before any contents load. The
 * edit menu item opens AddMigraineActivity for a result, and a refresh result either reloads this
 * record or closes this screen; pressing Back or releasing a touch on the full-map image also
 * closes it.
 */
package com.belvarel.medical.tracker.mymigraines.home.editmigraine;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.Migraine_Constants;
import com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddMigraineActivity;
import com.belvarel.medical.tracker.mymigraines.maps.MappingActivity;
import com.belvarel.medical.utils.DateConversion;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.negusoft.holoaccent.AccentHelper;

import java.util.Calendar;

/*
 * Description	:  Created for View Edit Migraine in Map
 */

public class EditMigraineActivity extends MapActivity {

	/**
	 * Marker drawable handed to each new EditItemizedOverlay created in addMarker.
	 */
	private Drawable			defaultMarker;
	/**
	 * The images the layout starts with, captured in init; loadContents puts these back before
	 * applying highlighted images, so a reload never keeps a previous record's highlight.
	 */
	private Drawable			frontDefault, backDefault, neckDefault, faceDefault;
	private TextView			dateText, timeText, painLocationText, stressLevelText, descriptionText;
	private ImageView			backImg, frontImg, neckImg, faceImg, viewFullMap;
	private MapController		mapController;
	private MapView				mapView;
	/**
	 * Record id read from the MIGRAINE_ID extra; used in the query and forwarded to the edit
	 * screen.
	 */
	private int					migraineId;
	/**
	 * Created in init on the UI thread; used to clear the press tint on the full-map image after
	 * 500 ms.
	 */
	private Handler				mHandler;
	/**
	 * Lower-case pain-level word set by loadContents and used as the suffix of drawable names. If
	 * the stored level matches none of the three constants, it keeps the value from an earlier
	 * load or stays null.
	 */
	private String				painLevelText;
	
	/*
	    * AccentHelper to replace custom holo accent colors.
	*/
    private final AccentHelper mAccentHelper = new AccentHelper();

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including the strings and drawables used in
        // loadContents, goes through the accent helper's wrapped Resources.
        return mAccentHelper.getResources(this, super.getResources());
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Up navigation is handled here on older platform versions only
		if (Build.VERSION.SDK_INT <= 15) {
	        	// Only the home (up) item is consumed here; any other id falls through to the
	        	// superclass.
	        	switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					return true;
				default:
					break;
				}
        }
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Called when this activity is created. The views are initialized,
	 * the migraine details are loaded and the events are set up
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_edit_migraine);
		
		init();
		setupDefaults();
		setupEvents();
	}

	
	/**
	 * Called after child activity's finish This will be called with a request
	 * code and result code of the corresponding activity by which the current activity
	 * is started
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the edit screen's refresh result is handled; any other request or result code is
		// ignored.
		if (requestCode == Constants.REQ_MIGRAINE_EDITACTIVITY && resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
			Bundle mBundle = data.getExtras();
			// A value of 0 redraws this record in place; a value of 1 closes this screen and
			// passes the refresh code on to its own caller.
			if (mBundle.getInt("EDIT_MIGRANINE") == 0) {
				// The map is cleared before loadContents re-centres it and replaces the marker
				// overlay.
				mapView.invalidate();
				mapView.removeAllViews();
				loadContents();
			} else if (mBundle.getInt("EDIT_MIGRANINE") == 1) {
				mapView.invalidate();
				mapView.removeAllViews();

				setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
				finish();
				
			}

		} 
	}
	
	/**
	 * Called when key down action is performed
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back sets the refresh result before finishing so the caller can reload; the superclass
		// is still called and its value returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mapView.invalidate();
			mapView.removeAllViews();

			// To close the map activity
			setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called to populate the option Menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Called when menu item is clicked
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		// The edit item opens the edit screen for this record; the return value still comes from
		// the superclass.
		if (item.getItemId() == R.id.menu_item_edit) {
			openAddMigraineActivity();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called on starting an Activity
	 */
	public void onStart() {
		super.onStart();
	}

	/**
	 * Initialize all the requried items for this MapView
	 */
	private void init() {
		dateText = (TextView) findViewById(R.id.dateText);
		timeText = (TextView) findViewById(R.id.timeText);
		painLocationText = (TextView) findViewById(R.id.painlocationText);
		stressLevelText = (TextView) findViewById(R.id.stressLevelText);
		descriptionText = (TextView) findViewById(R.id.descriptionText);
		backImg = (ImageView) findViewById(R.id.backImage);
		frontImg = (ImageView) findViewById(R.id.frontImage);
		neckImg = (ImageView) findViewById(R.id.neckImage);
		faceImg = (ImageView) findViewById(R.id.faceImage);
		// Must run before any loadContents call, since loadContents resets the images to these
		// drawables.
		frontDefault = frontImg.getDrawable();
		backDefault = backImg.getDrawable();
		neckDefault = neckImg.getDrawable();
		faceDefault = faceImg.getDrawable();
		mapView = (MapView) findViewById(R.id.mapView);
		viewFullMap = (ImageView) findViewById(R.id.viewFullMap);
		// This call goes through the overridden getResources, so the marker is resolved through
		// the accent helper.
		defaultMarker=this.getResources().getDrawable(R.drawable.migraine_green_marker);
		mHandler = new Handler();
	}
	
	/**
	 * Setup default items
	 */
	private void setupDefaults() {
		
		// getExtras returns null when the intent carries no extras, so the launching intent must
		// supply them.
		migraineId = getIntent().getExtras().getInt("MIGRAINE_ID");
		
		mapView.setSatellite(false);
		// The controller must exist before loadContents, which uses it to move and zoom the map.
		mapController = mapView.getController();
		loadContents();
	}
	
	/**
	 * Setup The Events
	 */
	@SuppressWarnings("deprecation")
	private void setupEvents() {
		viewFullMap.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean flag = false;
				// On press the image gets a translucent dark tint as feedback, cleared 500 ms
				// later. On release the full map opens. Returning true for the press is what lets
				// the release event arrive; other actions return false.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						flag = true;
						viewFullMap.setColorFilter(0x50000000, PorterDuff.Mode.SRC_ATOP);
						mHandler.postDelayed(new Runnable(){
							public void run(){
								viewFullMap.setColorFilter(0x00000000,PorterDuff.Mode.SRC_ATOP);
							}
						}, 500);
					break;
					case MotionEvent.ACTION_UP:
						flag = true;
						// openMapActivity finishes this activity; the tint is still cleared
						// afterwards.
						openMapActivity();
						viewFullMap.setColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP);
						break;
				}
				return flag;
			}
		});
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map, and MapActivity requires this to be reported.
		return false;
	}
	
	/**
	 * Load the contents
	 */
	private void loadContents() {
			// Rows flagged as deleted, either locally or on the server, are excluded.
			String strSql = "SELECT * FROM ADD_MIGRAINE WHERE ID='"+migraineId+"' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0 ";
			Cursor migraineResultSet = Constants.getDBConnection(this).select(strSql);
			// If no row matches, the views keep whatever they showed before and the cursor is
			// simply closed.
			if (migraineResultSet.getCount() > 0) {
				// Each matching row overwrites the same views, so the last row read is what is
				// shown.
				while (migraineResultSet.moveToNext()) {
					String date = migraineResultSet.getString(migraineResultSet.getColumnIndex("DATE"));
					double mapLat = migraineResultSet.getDouble(migraineResultSet.getColumnIndex("MAP_LAT"));
					double mapLong = migraineResultSet.getDouble(migraineResultSet.getColumnIndex("MAP_LONG"));
					int stressLevel = migraineResultSet.getInt(migraineResultSet.getColumnIndex("STRESS_LEVEL"));
					int painLevel = migraineResultSet.getInt(migraineResultSet.getColumnIndex("PAIN_LEVEL"));
					String painLocation = migraineResultSet.getString(migraineResultSet.getColumnIndex("PAIN_LOCATION"));
					String duration = migraineResultSet.getString(migraineResultSet.getColumnIndex("DURATION"));
					String symptoms = migraineResultSet.getString(migraineResultSet.getColumnIndex("SYMPTOMS"));
					String triggers = migraineResultSet.getString(migraineResultSet.getColumnIndex("TRIGGERS"));
					
					// The stored value is parsed as "yyyy-MM-dd HH:mm:ss". For example, a time
					// part of 14:05:00 is shown as "2:05PM" by the "h:mmaaa" pattern.
					Calendar cal = DateConversion.convertStringToCalendar(date, "yyyy-MM-dd HH:mm:ss");
					dateText.setText(DateConversion.convertCalendarToString(cal, "EEEE, MMMM d, yyyy").toUpperCase());
					timeText.setText(DateConversion.convertCalendarToString(cal, "h:mmaaa"));
				
					
					// A stress level outside the three constants leaves the text and colour
					// unchanged.
					if(stressLevel == Migraine_Constants.MILD){
						stressLevelText.setTextColor(Color.parseColor("#6CE819"));
						stressLevelText.setText(getResources().getString(R.string.migraine_mild) +" STRESS");
					}else if(stressLevel == Migraine_Constants.MODERATE){
						stressLevelText.setTextColor(Color.parseColor("#fdaa5c"));
						stressLevelText.setText(getResources().getString(R.string.migraine_moderate) +" STRESS");
					}else if(stressLevel == Migraine_Constants.SEVERE){
						stressLevelText.setTextColor(Color.parseColor("#FF5E5E"));
						stressLevelText.setText(getResources().getString(R.string.migraine_severe) +" STRESS");
					}
					
					// Pain locations are stored as codes 1-4 separated by "##"
					painLocation = painLocation.replace("1", getResources().getString(R.string.migraine_neck)).replace("2", getResources().getString(R.string.migraine_back)).replace("3", getResources().getString(R.string.migraine_forehead)).replace("4", getResources().getString(R.string.migraine_face));
					// After the replacement, a stored value of "1##3" becomes the neck and
					// forehead strings joined by "##". That is lower-cased and split into two
					// entries.
					String[] painLocationArr = painLocation.toLowerCase().split("##");
					if(painLevel == Migraine_Constants.MILD){
						painLocationText.setTextColor(Color.parseColor("#6CE819"));
						painLevelText = getResources().getString(R.string.migraine_mild).toLowerCase();
					}else if(painLevel == Migraine_Constants.MODERATE){
						painLocationText.setTextColor(Color.parseColor("#fdaa5c"));
						painLevelText = getResources().getString(R.string.migraine_moderate).toLowerCase();
					}else if(painLevel == Migraine_Constants.SEVERE){
						painLocationText.setTextColor(Color.parseColor("#FF5E5E"));
						painLevelText = getResources().getString(R.string.migraine_severe).toLowerCase();
					}
						
					int drawableId;
					// With several locations, only the first is shown, upper-cased and followed by
					// ",...". Otherwise the whole replaced string is shown, since split always
					// returns at least one element.
					if(painLocationArr.length>1){
						painLocationText.setText(painLocationArr[0].toUpperCase()+",...");
					}else if(painLocationArr.length==1){
						painLocationText.setText(painLocation);
					}
					
					// All four images are reset first so that only this record's locations end up
					// highlighted.
					frontImg.setImageDrawable(frontDefault);
					backImg.setImageDrawable(backDefault);
					neckImg.setImageDrawable(neckDefault);
					faceImg.setImageDrawable(faceDefault);
					for (String loc : painLocationArr) {
						
						// The forehead location drives the front image. The drawable name is built
						// as "migraine_" plus the lower-case location, "_" and the pain word, and
						// the resource is looked up by that name.
						if(loc.equalsIgnoreCase(getResources().getString(R.string.migraine_forehead).toLowerCase())){
							// Loading String Name into Integer Image
				            drawableId = getResources().getIdentifier("migraine_"+loc+"_"+painLevelText, "drawable", getPackageName());
				            frontImg.setImageResource(drawableId);
						}
						
						if(loc.equalsIgnoreCase(getResources().getString(R.string.migraine_back).toLowerCase())){
			            	drawableId = getResources().getIdentifier("migraine_"+loc+"_"+painLevelText, "drawable", getPackageName());
							backImg.setImageResource(drawableId);
			            }
			            
			            if(loc.equalsIgnoreCase(getResources().getString(R.string.migraine_face).toLowerCase())){
			            	drawableId = getResources().getIdentifier("migraine_"+loc+"_"+painLevelText, "drawable", getPackageName());
							faceImg.setImageResource(drawableId);
			            }
			            
			            if(loc.equalsIgnoreCase(getResources().getString(R.string.migraine_neck).toLowerCase())){
			            	drawableId = getResources().getIdentifier("migraine_"+loc+"_"+painLevelText, "drawable", getPackageName());
							neckImg.setImageResource(drawableId);
			            }	
			            
					}
					
					// Only "0" and "1" take the singular, so "1" becomes "1 hour" and "3" becomes
					// "3 hours".
					if("0".equalsIgnoreCase(duration) || "1".equalsIgnoreCase(duration)){
						duration = duration+" "+"hour";
					}else{
						duration = duration+" "+"hours";
					}
					
					String migraineDescription = "Duration of "+duration;
					// Empty lists are skipped and "##" separators become commas. For example,
					// duration "2" with symptoms "A##B" gives "Duration of 2 hours, A, B".
					if(!"".equalsIgnoreCase(symptoms)){
						migraineDescription += ", "+symptoms.replace("##", ", ");
					}
					if(!"".equalsIgnoreCase(triggers)){
						migraineDescription += ", "+triggers.replace("##", ", ");
					}
					
					descriptionText.setText(migraineDescription);
					
					// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and
					// truncated; for example, 12.345678 becomes 12345678.
					final GeoPoint currPoint = new GeoPoint((int) (mapLat * 1E6), (int) (mapLong * 1E6));
					mapController.animateTo(currPoint);
					mapController.setCenter(currPoint);
					mapController.setZoom(13);
					addMarker(currPoint);
				}
			}
			// The cursor is closed after the loop whether or not a row was found.
			migraineResultSet.close();
	}
	
	/**
	 * Called on display of the AddMigraineActivity
	 */
	private void openAddMigraineActivity() {
		
		Bundle mBundle = new Bundle();
		// The same request constant is sent as the ACTIVITY_NAME extra and used as the request
		// code that onActivityResult matches.
		mBundle.putInt("ACTIVITY_NAME", Constants.REQ_MIGRAINE_EDITACTIVITY);
		mBundle.putInt("MIGRAINE_ID", migraineId);
		Intent detailIntent = new Intent(this, AddMigraineActivity.class);
		detailIntent.putExtras(mBundle);
		startActivityForResult(detailIntent, Constants.REQ_MIGRAINE_EDITACTIVITY);
	}
	
	/**
	 * Called on the display of the MapActivity
	 */
	private void openMapActivity() {
		// Remove the added old maps
		mapView.invalidate();
		// Views added to the map are removed before leaving this screen.
		mapView.removeAllViews();

		Intent  explorerIntent = new Intent(this, MappingActivity.class);
		explorerIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		explorerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(explorerIntent);
		
		// This activity finishes right after starting the map screen, without setting a result.
		finish();
	}
	
	/**
	 * Add marker for a given GeoPoint
	 * @param geoPoint
	 */
	private void addMarker(GeoPoint geoPoint){
		  EditItemizedOverlay placesItemizedOverlay = new EditItemizedOverlay(this, defaultMarker);
		  
		  // Existing overlays are cleared so that each load shows exactly one marker, an item with
		  // an empty title and snippet.
		  if(mapView.getOverlays().size()!=0){
			  mapView.getOverlays().clear();
		  }
		  
		  // Create a overlay item
	      OverlayItem overlayitem = new OverlayItem(geoPoint, "", "");
	      placesItemizedOverlay.addOverlayItem(overlayitem);
	      mapView.getOverlays().add(placesItemizedOverlay);
	}
}
