/*
 * Shows one hospital's details from the launching intent's extras, without any map. onCreate reads
 * the device's last known position into current_lat and current_log, fills in the name and type,
 * and adds a tappable row for each non-empty phone, web and address extra. The menu then uses that
 * state. Directions run from the device position to the hospital's lat and lon. Adding a contact
 * inserts a raw contact plus name, phone, website, address and photo rows in one batch.
 */
package com.belvarel.medical.location;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocationInfoNoMapActivity extends BaseActivity {

	/**
	 * Hospital coordinates from the LATITUDE and LONGITUDE extras, used here only as the
	 * destination in the directions URL.
	 */
	private double lat, lon;
	private TextView hospitalName;
	/**
	 * Defaults to "" so the postal row that addContacts always inserts has a value even when no
	 * address extra was given.
	 */
	private String hospitalAddress = "";
	/**
	 * These stay null when the matching extra is empty; addContacts uses that null to leave out
	 * the phone and website rows.
	 */
	private String hospitalPhone, hospitalWeb;

	/**
	 * Start point for directions, replaced in onCreate only when a last known location is found.
	 */
	private double current_log = -112.3651123;
	private double current_lat = 42.1545105;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.location_information);

		LinearLayout locationInfoLayout = (LinearLayout) findViewById(R.id.locationInfoLayout);
		hospitalName = (TextView) findViewById(R.id.hospitalName);
		TextView hospitalType = (TextView) findViewById(R.id.hospitalType);

		LocationManager mLocationManager = (LocationManager) 
		getSystemService(Context.LOCATION_SERVICE);
		// Enabled providers are tried in list order, and the first non-null last known fix is
		// used.
		List<String> providers = mLocationManager.getProviders(true);
		Location location = null;

		for (String provider : providers) {
			location = mLocationManager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		if (location != null) {
			current_log = location.getLongitude();
			current_lat = location.getLatitude();
		} 

		Bundle b = getIntent().getExtras();

		// Every field below comes from these extras, so a launch without any fails at once.
		if(b==null) throw new AssertionError();

		String strHospitalName = b.getString("HOSPITAL_NAME");
		hospitalName.setText(strHospitalName);
		setTitle(strHospitalName);
		lat = b.getDouble("LATITUDE");
		lon = b.getDouble("LONGITUDE");
		hospitalType.setText(b.getString("HOSPITAL_TYPE"));

		// Phone
		if(!"".equals(b.getString("HOSPITAL_PHONE"))){
			hospitalPhone = b.getString("HOSPITAL_PHONE");
			locationInfoLayout.addView(infoDetails(getResources().getString(R.string.phone), hospitalPhone, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Dashes are stripped first, so "555-0100" dials "tel:5550100";
						// ACTION_DIAL opens the dialer without placing the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hospitalPhone.replace("-", "")));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}));
		}

		// Web
		if(!"".equals(b.getString("HOSPITAL_WEB"))){
			hospitalWeb = b.getString("HOSPITAL_WEB");
			locationInfoLayout.addView(infoDetails(getResources().getString(R.string.web), hospitalWeb, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try
					{
						// If no app can open the URL, a short message is shown.
						Intent i  = new Intent(Intent.ACTION_VIEW, Uri.parse(hospitalWeb));
						startActivity(i); 
					}
					catch(ActivityNotFoundException anfe){
						anfe.printStackTrace();
						Toast.makeText(LocationInfoNoMapActivity.this, String.format(getString(R.string.unable_to_load_website_address), hospitalWeb), Toast.LENGTH_SHORT).show();
					}
				}
			}));
		}

		// Address
		if(!"".equals(b.getString("HOSPITAL_ADDRESS"))){
			hospitalAddress = b.getString("HOSPITAL_ADDRESS");
			locationInfoLayout.addView(infoDetails(getResources().getString(R.string.address), hospitalAddress, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.e("Location Search","Address Text");
					// The tap is recorded before either map intent starts.
					StatTracker.track_task(LocationInfoNoMapActivity.this, R.string.track_places, R.string.track_directions_task);
					try {
						// Uri.encode escapes spaces and commas, so "1 Main St, Town" becomes
						// "1%20Main%20St%2C%20Town" before it is placed into the format string.
						Intent myIntent = new Intent(
								Intent.ACTION_VIEW, 
								Uri.parse(String.format(getString(R.string.google_geo_uri),Uri.encode(hospitalAddress))));  
						startActivity(myIntent);
					} catch (ActivityNotFoundException e) {
						// Reached only when no app accepts the first URI; the second one is built
						// from the same encoded address.
						Intent myIntent = new Intent(
								Intent.ACTION_VIEW, 
								Uri.parse(String.format(getString(R.string.google_map_uri),Uri.encode(hospitalAddress))));
						startActivity(myIntent);
					}
				}
			}));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.location_info_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three items handled here; other items defer to the superclass.
		boolean consumed = true;

		switch(item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
		
		case R.id.menu_add_contact:
			addContacts();
			break;

		case R.id.menu_directions_to_here:
			showDirection();
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}


	/**
	 * Builds one horizontal row with a right-aligned label column and a value column that fills
	 * the remaining width. The listener is set on the whole row, so a tap anywhere on it fires.
	 */
	private LinearLayout infoDetails(String Title, String TitleValues,View.OnClickListener onClickListener){

		LinearLayout contactDetailsLayout = new LinearLayout(this);
		contactDetailsLayout.setPadding(10, 10, 15, 10);

		contactDetailsLayout.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setGravity(Gravity.RIGHT);
		// The label width comes from Constants.convertPXToDIP(83, this), which keeps all labels in
		// one aligned column.
		titleLayout.setLayoutParams(new ViewGroup.LayoutParams(Constants.convertPXToDIP(83, this), ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(this); title.setTextSize(13.0f); title.setTextColor(Color.parseColor("#888888")); title.setText(Title); title.setGravity(Gravity.RIGHT); title.setPadding(0, 0, 15, 0);
		titleLayout.addView(title);

		LinearLayout valueLayout = new LinearLayout(this);
		valueLayout.setPadding(10, 0, 0, 0);
		valueLayout.setGravity(Gravity.LEFT);

		TextView value = new TextView(this); value.setTextSize(16.0f); value.setText(TitleValues); value.setGravity(Gravity.LEFT);
		value.setTextColor(Color.parseColor("#323232"));
		value.setPadding(0, 0, 10, 0);
		valueLayout.addView(value);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contactDetailsLayout.addView(titleLayout);
		// MATCH_PARENT gives the value column the width left after the label.
		contactDetailsLayout.addView(valueLayout, layoutParams);
		contactDetailsLayout.setOnClickListener(onClickListener);

		return contactDetailsLayout;															

	}

	private void showDirection(){
		// Example: a device at 40.0,-75.0 and a hospital at 40.1,-75.2 give the query
		// saddr=40.0,-75.0&daddr=40.1,-75.2.
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("http://maps.google.com/maps?" + 
						"saddr=" + String.valueOf(current_lat) + "," + String.valueOf(current_log) +
						"&daddr="   + lat + "," + lon ));
		startActivity(intent);
	}


	private void addContacts(){
		// The app icon is used as the contact photo; PNG is lossless, so quality 0 is ignored.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 
				R.drawable.icon);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
		byte[] bitmap_bytes = bos.toByteArray(); 

		try {	

			ArrayList<ContentProviderOperation> contentProviderArray = new ArrayList<ContentProviderOperation>();

			// This insert must stay at index 0. Every data row below calls
			// withValueBackReference(..., 0) to take the raw contact id that this insert produces.
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
			// A null account type and name create a contact that is not tied to any sync account.
			builder.withValue(RawContacts.ACCOUNT_TYPE, null);
			builder.withValue(RawContacts.ACCOUNT_NAME, null);

			ContentProviderOperation contentProvider = builder.build();
			contentProviderArray.add(contentProvider);

			// The display name is taken from the name view, which onCreate filled from the
			// HOSPITAL_NAME extra.
			contentProviderArray.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, hospitalName.getText())
					.build());

			// hospitalPhone is still null when the phone extra was empty, and then no phone row
			// is inserted.
			if (hospitalPhone != null)
			contentProviderArray.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
					.withValue(Phone.NUMBER, hospitalPhone)
					.build());

			// Same rule as the phone row: the website row is only added when the web extra was
			// non-empty.
			if (hospitalWeb != null)
			contentProviderArray.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI)
					.withValueBackReference(Website.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL , hospitalWeb)
					.build());

			// Unlike the phone and web rows, the postal row is always inserted, with "" when no
			// address was given.
			contentProviderArray.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI)
					.withValueBackReference(StructuredPostal.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.FORMATTED_ADDRESS , hospitalAddress)
					.build());

			// The photo row also always goes in, holding the PNG bytes encoded above.
			contentProviderArray.add(ContentProviderOperation.newInsert(
					Data.CONTENT_URI)
					.withValueBackReference(Photo.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO , bitmap_bytes)
					.build());

			// All inserts are sent in one batch.
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderArray); 
			Toast.makeText(this, getResources().getString(R.string.contact_added),Toast.LENGTH_SHORT).show();

		} catch (RemoteException e) { 
			// A failure in the provider or in any single operation ends in one of these catches,
			// and both show the same failure toast.
			Toast.makeText(this, getResources().getString(R.string.contact_failed_to_added),Toast.LENGTH_SHORT).show();
		} catch (OperationApplicationException e) { 
			Toast.makeText(this, getResources().getString(R.string.contact_failed_to_added),Toast.LENGTH_SHORT).show();
		}
	}

}
