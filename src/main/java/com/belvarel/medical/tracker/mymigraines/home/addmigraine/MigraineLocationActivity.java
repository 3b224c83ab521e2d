/*
 * Lets the user mark pain on four tappable images (neck, back, forehead, face) and returns the
 * choice to the caller. The selection lives in painLocationList as codes "1" to "4" in the order
 * tapped. loadPainSelection seeds it from the "PAINLOCATION" extra, each touch listener toggles
 * one code and swaps its image, and painLocationSelection rebuilds both the "##"-joined result
 * string and the readable label after every change. Back, save and home all call closeActivity,
 * which hands back that string under the same key, so the format read on start is the format
 * returned.
 */
package com.belvarel.medical.tracker.mymigraines.home.addmigraine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import java.util.ArrayList;
import java.util.Collections;

public class MigraineLocationActivity extends BaseActivity {

	private TextView locationOfPainText;
	/**
	 * Selected region codes in tap order; the touch handlers keep each code in the list at most
	 * once.
	 */
	private ArrayList<String> painLocationList;
	/**
	 * Scratch string reused for both the joined and the display form; it must be empty before
	 * painLocationSelection runs because that method's first loop appends to it.
	 */
	private String painLocation = "";
	/**
	 * The "##"-joined codes, e.g. "2##3", that are returned to the caller.
	 */
	private String painLocationBundleString = "";
	/**
	 * Each bitmap is both the one currently shown and the one used for hit testing, so it is
	 * replaced whenever its image toggles.
	 */
	private Bitmap bmpImgFront;
	private Bitmap bmpImgBack;
	private Bitmap bmpImgNeck;
	private Bitmap bmpImgFace;
	private ImageView backImage;
	private ImageView frontImage;
	private ImageView neckImage;
	private ImageView faceImage;

	/**
	 * Track which image variant each view shows, which decides whether the next tap selects or
	 * clears that region.
	 */
	private boolean isFrontSelected = false;
	private boolean isBackSelected = false;
	private boolean isNeckSelected = false;
	private boolean isFaceSelected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.migraine_location);
		init();
		setupDefaults();
		setupEvents();

	}

	/**used to close the activity in physical click of back button*/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result intent is set before the superclass handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**used to create the menu*/
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**used for click the menu item*/

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.menu_item_save:
			// Save and the home button both close and return the current selection; no path here
			// discards the changes.
			case android.R.id.home:
				closeActivity();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**used to initialize all the controls*/
	private void init() {

		backImage = (ImageView) findViewById(R.id.backImage);
		frontImage = (ImageView) findViewById(R.id.frontImage);
		neckImage = (ImageView) findViewById(R.id.neckImage);
		faceImage = (ImageView) findViewById(R.id.faceImage);
		locationOfPainText = (TextView) findViewById(R.id.locationOfPainText);

		// Requests a collection before the four full-size decodes below.
		System.gc();

		bmpImgFront = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_front);
		bmpImgBack = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_back);
		bmpImgFace = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_face);
		bmpImgNeck = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_neck);

		painLocationList = new ArrayList<>();

	}

	/**used to setup default values*/
	private void setupDefaults() {
		loadPainSelection();

	}

	/**used to implements control events*/

	private void setupEvents() {

		backImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// View-relative touch coordinates are used directly as bitmap pixel indices; the
				// bounds check keeps getPixel from throwing when they fall outside the bitmap.
				int x = (int) event.getX();	
				int y = (int) event.getY();
				// ignore touches outside the bitmap
				if (x < 0 || y < 0 || x >= bmpImgBack.getWidth() || y >= bmpImgBack.getHeight())
					return false;
				final int touchColor = bmpImgBack.getPixel(x, y);
				// An ARGB int is negative when its alpha byte is 128 or more, so only touches on
				// largely opaque pixels toggle; transparent areas are ignored.
				if (touchColor < 0) {
					// Selecting swaps in the highlighted bitmap and appends "2"; clearing restores
					// the plain bitmap and removes it.
					if (!isBackSelected) {
						bmpImgBack = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_backsel);
						backImage.setImageBitmap(bmpImgBack);
						isBackSelected = true;

						if (!painLocationList.contains("2"))
							painLocationList.add("2");

						// Cleared first because painLocationSelection appends to this field.
						painLocation = "";
						painLocationSelection();
					} else {
						bmpImgBack = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_back);
						backImage.setImageBitmap(bmpImgBack);
						isBackSelected = false;

						if (painLocationList.contains("2"))
							painLocationList.remove("2");

						painLocation = "";
						painLocationSelection();
					}

				}
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;
			}
		});

		frontImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// ignore touches outside the bitmap
				if (x < 0 || y < 0 || x >= bmpImgFront.getWidth() || y >= bmpImgFront.getHeight())
					return false;
				final int touchColor = bmpImgFront.getPixel(x, y);
				// Same opacity test and toggle as the back image, for code "3", shown as forehead.
				if (touchColor < 0) {
					if (!isFrontSelected) {
						bmpImgFront = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_frontsel);
						frontImage.setImageBitmap(bmpImgFront);
						isFrontSelected = true;
						if (!painLocationList.contains("3"))
							painLocationList.add("3");

						painLocation = "";
						painLocationSelection();
					} else {
						bmpImgFront = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_front);
						frontImage.setImageBitmap(bmpImgFront);
						isFrontSelected = false;
						if (painLocationList.contains("3"))
							painLocationList.remove("3");

						painLocation = "";
						painLocationSelection();
					}

				}
				return false;
			}
		});

		faceImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// ignore touches outside the bitmap
				if (x < 0 || y < 0 || x >= bmpImgFace.getWidth() || y >= bmpImgFace.getHeight())
					return false;
				final int touchColor = bmpImgFace.getPixel(x, y);
				// Same toggle for the face, code "4".
				if (touchColor < 0) {
					if (!isFaceSelected) {
						bmpImgFace = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_facesel);
						faceImage.setImageBitmap(bmpImgFace);
						isFaceSelected = true;
						if (!painLocationList.contains("4"))
							painLocationList.add("4");

						painLocation = "";
						painLocationSelection();
					} else {
						bmpImgFace = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_face);
						faceImage.setImageBitmap(bmpImgFace);
						isFaceSelected = false;
						if (painLocationList.contains("4"))
							painLocationList.remove("4");

						painLocation = "";
						painLocationSelection();
					}

				}
				return false;
			}
		});

		neckImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// ignore touches outside the bitmap
				if (x < 0 || y < 0 || x >= bmpImgNeck.getWidth() || y >= bmpImgNeck.getHeight())
					return false;
				final int touchColor = bmpImgNeck.getPixel(x, y);
				// Same toggle for the neck, code "1"; its removal below skips the contains check,
				// which behaves the same since removing an absent code does nothing.
				if (touchColor < 0) {
					if (!isNeckSelected) {
						bmpImgNeck = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_necksel);
						neckImage.setImageBitmap(bmpImgNeck);
						isNeckSelected = true;
						if (!painLocationList.contains("1"))
							painLocationList.add("1");

						painLocation = "";
						painLocationSelection();
					} else {
						bmpImgNeck = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_neck);
						neckImage.setImageBitmap(bmpImgNeck);
						isNeckSelected = false;
						painLocationList.remove("1");
						painLocation = "";
						painLocationSelection();
					}

				}
				return false;
			}
		});

	}

	/**used to implements the location of pain selection*/

	private void painLocationSelection() {

		// Joins codes with "##" and strips the trailing separator, e.g. ["2","3"] gives "2##3##"
		// then "2##3"; an empty list leaves the returned string empty.
		if (painLocationList.size() > 0) {
			for (String aPainLocationList : painLocationList) {
				painLocation = painLocation + aPainLocationList + "##";
			}
		} else {
			painLocation = "";
		}

		if (!painLocation.equalsIgnoreCase("")) {
			painLocation = painLocation.substring(0, painLocation.length() - 2);
			painLocationBundleString = painLocation;

		} else {
			painLocationBundleString = "";
		}

		// Builds the label with " , " between codes and " & " before the last, e.g. ["1","2","4"]
		// gives "1 , 2 & 4", then replaces each digit with its localized region name; a single
		// code is shown alone.
		int count = painLocationList.size();

		if (count > 0) {

			painLocation = "";

			for (int i = 0; i < count; i++) {

				if (i == 0) {

					painLocation = painLocationList.get(i);

				} else if (i == (count - 1)) {

					painLocation = painLocation + " & " + painLocationList.get(i);

				} else {

					painLocation = painLocation + " , " + painLocationList.get(i);

				}
			}

			locationOfPainText.setText(painLocation.replace("1", getResources().getString(R.string.migraine_neck)).replace("2", getResources().getString(R.string.migraine_back)).replace("3", getResources().getString(R.string.migraine_forehead)).replace("4", getResources().getString(R.string.migraine_face)));

			// The shadow is applied only when there is label text.
			locationOfPainText.setShadowLayer(4, 0, 0, Color.parseColor(getString(R.color.migraine_shadow_color)));

		} else {
			painLocation = "";
			locationOfPainText.setText(painLocation);
		}

	}

	/**used to load the pain selection*/

	private void loadPainSelection() {

		Bundle myBundle = getIntent().getExtras();

		if (myBundle != null) {

			// The extra may be absent or empty, in which case nothing is preselected.
			painLocationBundleString = myBundle.getString("PAINLOCATION");

			if (painLocationBundleString != null && (!"".equalsIgnoreCase(painLocationBundleString))) {

				String[] values = painLocationBundleString.split("##");

				// Codes are added as given, without the duplicate check the touch handlers use.
				Collections.addAll(painLocationList, values);

				// Runs before the images are restored so the label and returned string match the
				// incoming selection even if the user taps nothing.
				painLocationSelection();

				// Each restored code switches its view to the selected bitmap and sets its flag,
				// so the next tap on that region clears it.
				for (String aPainLocationList : painLocationList) {

					if (aPainLocationList.equalsIgnoreCase("1")) {

						bmpImgNeck = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_necksel);
						neckImage.setImageBitmap(bmpImgNeck);
						isNeckSelected = true;

					} else if (aPainLocationList.equalsIgnoreCase("3")) {
						bmpImgFront = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_frontsel);
						frontImage.setImageBitmap(bmpImgFront);
						isFrontSelected = true;
					} else if (aPainLocationList.equalsIgnoreCase("4")) {
						bmpImgFace = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_facesel);
						faceImage.setImageBitmap(bmpImgFace);
						isFaceSelected = true;
					} else if (aPainLocationList.equalsIgnoreCase("2")) {
						bmpImgBack = BitmapFactory.decodeResource(getResources(), R.drawable.migraine_backsel);
						backImage.setImageBitmap(bmpImgBack);
						isBackSelected = true;
					}

				}
			}
		}
	}

	/**used to finish the current activity and return back to previous*/

	private void closeActivity() {
		Bundle mBundle = new Bundle();
		Intent mIntent = new Intent();
		// Same "##" format loadPainSelection parses, so passing this back in restores the same
		// selection.
		mBundle.putString("PAINLOCATION", painLocationBundleString);
		mIntent.putExtras(mBundle);
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY, mIntent);
		finish();
	}

}
