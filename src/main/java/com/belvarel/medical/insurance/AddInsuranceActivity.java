/*
 * Lets the user create or edit one insurance profile: patient name, date of birth, carrier, group
 * and member numbers, a phone number, notes and up to three pictures (a patient photo and the
 * card's front and back). onCreate maps the views, wires the listeners and, when the launching
 * intent carries extras, loads the stored row for the given USER_ID into the form. Pictures come
 * back through onActivityResult from the camera or gallery, are rotated upright and kept as
 * bitmaps, with flags recording which slot changed. Saving validates the required fields on the UI
 * thread, then runs saveInsurance in SaveInsuranceTask, which checks for a duplicate name and
 * carrier pair, inserts or updates the INSURANCE row in a transaction and finishes with a refresh
 * result.
 */
package com.belvarel.medical.insurance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.InsuranceBean;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.ImageProcesser;
import com.belvarel.medical.utils.UIWarnings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Form state lives in fields shared between UI callbacks and the background save; the slot flags
 * and bitmaps set in onActivityResult are what saveInsurance reads later.
 */
public class AddInsuranceActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched in the switch of
	 * onActivityResult; the notes editor uses Constants.REQ_COMMENT_ACTIVITY instead.
	 */
	private final static int PICK_FROM_CAMERA = 0;
	private final static int PICK_FROM_GALLERY = 1;
	/**
	 * File name that getTempFile creates under the external storage root.
	 */
	private final static String TEMP_PHOTO_FILE = "tempPhoto.jpg";

	private ImageView userPhoto, frontImage, backImage;
	private TextView editPhotoText, editFrontText, editBackText;
	private EditText patientText, insuranceCarrierText, groupNumberText,
			memberNumberText, phoneNumberText, notesText, dobText;
	private Button saveButton;

	/**
	 * isUserPhoto, isFrontImage and isBackImage name the slot the next picked picture goes to, and
	 * each image click listener sets exactly one of them. The EditVisible flags become true once a
	 * slot shows a real image, loaded or picked, and isUpdate marks edit mode.
	 */
	private boolean isUserPhoto, isFrontImage, isBackImage, isUserEditVisible,
			isFrontEditVisible, isBackEditVisible, isUpdate;
	/**
	 * Set only when a new picture was picked for the slot; saveInsurance writes a slot's bytes
	 * only when this and the matching visible flag are both true, so stored images that were not
	 * replaced are left untouched on update.
	 */
	private boolean isUserPhotoEdited, isFrontImageEdited, isBackImageEdited;

	/**
	 * Rotated bitmaps from the last pick for each slot; these, not the rounded previews, are
	 * encoded on save.
	 */
	private Bitmap userPhotoData, frontPhotoData, backPhotoData;
	/**
	 * Shown while the save runs; cancelling it cancels saveInsuranceTask.
	 */
	private ProgressDialog progressDialog = null;
	private SaveInsuranceTask saveInsuranceTask = null;
	/**
	 * Created on the UI thread in init, so runnables posted from the background save run on the UI
	 * thread.
	 */
	private Handler mHandler = null;

	// Bean to retrieve insurance detail
	private InsuranceBean insuranceBean;

	// The id of the patient for which the insurance detail will be updated
	private int patientID;
	
	/**
	 * Absolute path of the camera output file, set in doTakePhotoAction and read back, then
	 * deleted, when the camera result arrives.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		super.onCreate(savedInstanceState);
		// The order matters: init creates the views, progressDialog and mHandler before
		// setupEvents attaches listeners to them and setupDefaults configures the dialog and may
		// fill the fields.
		setContentView(R.layout.add_insurance);
		UIWarnings.displayWarningOnDeviceEncryptionStatus(this);
		init();
		setupEvents();
		setupDefaults();
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Locks the screen to portrait each time the activity comes to the front.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The notes editor result is handled before the switch; the returned text replaces the
		// notes field, trimmed of surrounding whitespace.
		if (requestCode == Constants.REQ_COMMENT_ACTIVITY) {
			if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
				Bundle extra = data.getExtras();
				String notes = extra
						.getString(Constants.BUNDLE_CONTENT);
				notesText.setText(notes.trim());
			}
		}

		switch (requestCode) {

		case PICK_FROM_CAMERA:
			if (resultCode == RESULT_OK) {

				// Decodes a subsampled bitmap instead of the full resolution to keep the bitmaps
				// held for the three slots small in memory.
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 5;

				Bitmap photo = BitmapFactory.decodeFile(path, option);
				// getExifOrientation yields 0, 90, 180 or 270 degrees; anything other than 90, 180
				// and 270 falls into the else branches below and is applied as a 0 degree
				// rotation.
				int orientation = getExifOrientation(path);
				Log.d("Add Insurance","Orientation"+orientation);
				// The slot chosen by the last image click decides which bitmap field and preview
				// receive the picture; for example orientation 90 with isFrontImage set calls
				// setGalleryImageFrontPhoto(90F, photo), turning an 800x600 decode into a 600x800
				// bitmap.
				if (isUserPhoto) {
					if (orientation == 90) {
						userPhotoData = setGalleryImage(90F, photo);
					} else if (orientation == 180) {
						userPhotoData = setGalleryImage(180F, photo);
					} else if (orientation == 270) {
						userPhotoData = setGalleryImage(270F, photo);
					} else {
						userPhotoData = setGalleryImage(0F, photo);
					}
				} else if (isFrontImage) {
					if (orientation == 90) {
						frontPhotoData = setGalleryImageFrontPhoto(90F, photo);
					} else if (orientation == 180) {
						frontPhotoData = setGalleryImageFrontPhoto(180F, photo);
					} else if (orientation == 270) {
						frontPhotoData = setGalleryImageFrontPhoto(270F, photo);
					} else {
						frontPhotoData = setGalleryImageFrontPhoto(0F, photo);
					}
				} else if (isBackImage) {
					if (orientation == 90) {
						backPhotoData = setGalleryImageBackPhoto(90F, photo);
					} else if (orientation == 180) {
						backPhotoData = setGalleryImageBackPhoto(180F, photo);
					} else if (orientation == 270) {
						backPhotoData = setGalleryImageBackPhoto(270F, photo);
					} else {
						backPhotoData = setGalleryImageBackPhoto(0F, photo);
					}
				}

				// Deletes the capture file once decoded, so each camera pick writes a new file at
				// the same path.
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}

				Log.d("CameraTestActivity", "Got image from Camera");
			}
			break;

		case PICK_FROM_GALLERY:
			if (resultCode == RESULT_OK) {

				Log.d("CameraTestActivity", "Got image from gallery");

				// Resolves the picked content URI to a file path and the MediaStore orientation in
				// degrees, reading only the first cursor row; when the query returns a null cursor
				// nothing changes.
				Uri imageUri = data.getData();
				String[] columns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.ORIENTATION };
				Cursor cursor = getContentResolver().query(imageUri, columns,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(columns[0]);
					int orientationColumnIndex = cursor
							.getColumnIndex(columns[1]);
					String filePath = cursor.getString(columnIndex);
					int orientation = cursor.getInt(orientationColumnIndex);

					// Same subsampled decode as the camera branch, and the degree value then
					// selects the rotation in the same way.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 5;
					Bitmap photo = BitmapFactory.decodeFile(filePath, options);

					if (isUserPhoto) {
						if (orientation == 90) {
							userPhotoData = setGalleryImage(90F, photo);
						} else if (orientation == 180) {
							userPhotoData = setGalleryImage(180F, photo);
						} else if (orientation == 270) {
							userPhotoData = setGalleryImage(270F, photo);
						} else {
							userPhotoData = setGalleryImage(0F, photo);
						}
					} else if (isFrontImage) {
						if (orientation == 90) {
							frontPhotoData = setGalleryImageFrontPhoto(90F,
									photo);
						} else if (orientation == 180) {
							frontPhotoData = setGalleryImageFrontPhoto(180F,
									photo);
						} else if (orientation == 270) {
							frontPhotoData = setGalleryImageFrontPhoto(270F,
									photo);
						} else {
							frontPhotoData = setGalleryImageFrontPhoto(0F,
									photo);
						}
					} else if (isBackImage) {
						if (orientation == 90) {
							backPhotoData = setGalleryImageBackPhoto(90F, photo);
						} else if (orientation == 180) {
							backPhotoData = setGalleryImageBackPhoto(180F,
									photo);
						} else if (orientation == 270) {
							backPhotoData = setGalleryImageBackPhoto(270F,
									photo);
						} else {
							backPhotoData = setGalleryImageBackPhoto(0F, photo);
						}
					}
					cursor.close();
				}
			}
			break;
		}
	}

	/**
	 * Listens the event when a touch takes place outside the edit text
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the keyboard on every press anywhere in the window, then passes the event on
		// unchanged so views still receive their touches and clicks.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftKeyWindowBoard();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Map the UI components to the objects */
	private void init() {
		userPhoto = (ImageView) findViewById(R.id.userPhoto);
		frontImage = (ImageView) findViewById(R.id.frontImage);
		backImage = (ImageView) findViewById(R.id.backImage);
		editPhotoText = (TextView) findViewById(R.id.editPhotoText);
		editFrontText = (TextView) findViewById(R.id.editFrontText);
		editBackText = (TextView) findViewById(R.id.editBackText);
		patientText = (EditText) findViewById(R.id.patientText);
		insuranceCarrierText = (EditText) findViewById(R.id.insuranceCarrierText);
		groupNumberText = (EditText) findViewById(R.id.groupNumberText);
		memberNumberText = (EditText) findViewById(R.id.memberNumberText);
		phoneNumberText = (EditText) findViewById(R.id.preCertificationPhoneNumberText);
		notesText = (EditText) findViewById(R.id.notesText);
		dobText = (EditText) findViewById(R.id.dobText);
		saveButton = (Button) findViewById(R.id.saveButton);
		// The dialog and handler are built here, on the UI thread, because setupEvents and the
		// background save both use them.
		progressDialog = new ProgressDialog(this);
		mHandler = new Handler();
	}

	/** Configure event Listener for initiated objects */
	private void setupEvents() {
		// Cancel the save operation
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Asks the running save task to stop, interrupting its thread; the dialog is shown
				// just before saveInsuranceTask is assigned in the save button listener.
				saveInsuranceTask.cancel(true);
			}
		});

		phoneNumberText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Reformats the number when the field loses focus, so the text that gets saved is
				// already formatted.
				if (hasFocus == false) {
					formatPhoneNumber();
				}
			}
		});

		phoneNumberText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean action = false;
						try {
							// Done hides the keyboard and formats the number, and returning true
							// consumes the action; any other action returns false so the editor's
							// default handling runs.
							if (actionId == EditorInfo.IME_ACTION_DONE) {
								AddInsuranceActivity.this.hideSoftKeyWindowBoard();
								action = true;
							}
						} catch (NullPointerException e) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								action = true;
							}
						}

						if (action) {
							AddInsuranceActivity.this.formatPhoneNumber();
							return true;
						}
						return false;
					}
				});

		// click event listener for the add user photo control
		userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Marks the patient photo as the target slot before the camera or gallery opens;
				// onActivityResult reads these flags when the picture returns.
				isUserPhoto = true;
				isFrontImage = false;
				isBackImage = false;
				// Formats the phone number before leaving for another screen, because opening the
				// picker need not move focus off the phone field.
				formatPhoneNumber();
				openAddPhoto();
			}
		});

		// click event listener for the add front image control
		frontImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isUserPhoto = false;
				isFrontImage = true;
				isBackImage = false;
				formatPhoneNumber();
				openAddPhoto();
			}
		});

		// click event listener for the add back image control
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isUserPhoto = false;
				isFrontImage = false;
				isBackImage = true;
				formatPhoneNumber();
				openAddPhoto();
			}
		});

		notesText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				formatPhoneNumber();
				// Notes are edited in CommentActivity, which receives the current trimmed text and
				// returns the new text to onActivityResult.
				openCommentActivity();
			}
		});

		dobText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDateTimePicker(AddInsuranceActivity.this);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks required fields in the order name, date of birth, carrier; the first one
				// that is empty after trimming gets an alert and focus, and nothing is saved.
				if (patientText.getText().toString().trim()
						.equalsIgnoreCase("")) {
					validatorErrorAlert(R.string.please_enter_the_patient_name);
					patientText.requestFocus();
				} else if (dobText.getText().toString().trim()
						.equalsIgnoreCase("")) {
					validatorErrorAlert(R.string.please_enter_the_date_of_birth);
					dobText.requestFocus();
				} else if (insuranceCarrierText.getText().toString().trim()
						.equalsIgnoreCase("")) {
					validatorErrorAlert(R.string.please_enter_the_insurance_carrier);
					insuranceCarrierText.requestFocus();
				} else {
					// Shows the spinner, then runs the save on the thread pool executor;
					// doInBackground never reads the single string argument.
					progressDialog.show();
					saveInsuranceTask = new SaveInsuranceTask();
				    saveInsuranceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ ""});
				}
			}
		});

	}

	/**
	 * Initialize all the required components
	 */
	private void setupDefaults() {
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Saving...");

		isUserPhotoEdited = false;
		isUserEditVisible = false;
		isFrontImageEdited = false;
		isFrontEditVisible = false;
		isBackImageEdited = false;
		isBackEditVisible = false;
		isUpdate = false;

		// Any extras at all switch the screen to update mode; getInt returns 0 when
		// BUNDLE_SELECTION_ID is absent.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isUpdate = true;
			patientID = extras.getInt(Constants.BUNDLE_SELECTION_ID);
		}

		if (isUpdate) {
			setInsuranceDetail(patientID);
		}

	}

	/** This method is used to format the entered phone number */
	private void formatPhoneNumber() {
		// A blank field is left as it is; otherwise the Editable is formatted in place using the
		// format type for the device locale.
		if (!phoneNumberText.getText().toString().trim().equals("")) {
			PhoneNumberUtils.formatNumber(phoneNumberText.getEditableText(),
					PhoneNumberUtils.getFormatTypeForLocale(Locale.getDefault()));
		}
	}

	/**
	 * This method is used to retrieve the insurance details corresponding to
	 * the given patientID
	 * 
	 * @param patientId
	 *            - The patient for which the insurance details will be fetched
	 */
	private void setInsuranceDetail(int patientId) {
		// Reads the row for the id into a bean and copies it into the form; when no row matches,
		// insuranceBean stays null and the fields keep their empty defaults.
		int id = 0;
		String name = null, DOB = null, insuranceCarrier = null, groupNumber = null, memberNumber = null, phoneNumber = null, notes = null;
		byte[] userPhotobyte = null, cardFrontPhoto = null, cardBackPhoto = null;

		// Select records from Db for the given patient id
		Cursor resultSet = Constants
				.getDBConnection(this)
				.select("SELECT USER_ID,PATIENT_NAME,DOB,INSURANCE_CARRIER,GROUP_NUMBER,MEMBER_NUMBER,PHONE_NUMBER,NOTES,USER_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = "
						+ patientId);

		// Only the first matching row is read; its DOB is reformatted to the "MMMM d, yyyy"
		// display pattern that showDateTimePicker and saveInsurance parse, for example March 5,
		// 1985.
		if (resultSet.getCount() > 0) {
			if (resultSet.moveToNext()) {
				id = resultSet.getInt(resultSet.getColumnIndex("USER_ID"));
				name = resultSet.getString(resultSet
						.getColumnIndex("PATIENT_NAME"));
				DOB = DateConversion.getFormattedDateAsString(resultSet
						.getString(resultSet.getColumnIndex("DOB")),
						"MMMM d, yyyy");
				insuranceCarrier = resultSet.getString(resultSet
						.getColumnIndex("INSURANCE_CARRIER"));
				groupNumber = resultSet.getString(resultSet
						.getColumnIndex("GROUP_NUMBER"));
				memberNumber = resultSet.getString(resultSet
						.getColumnIndex("MEMBER_NUMBER"));
				phoneNumber = resultSet.getString(resultSet
						.getColumnIndex("PHONE_NUMBER"));
				notes = resultSet.getString(resultSet
						.getColumnIndex("NOTES"));
				userPhotobyte = resultSet.getBlob(resultSet
						.getColumnIndex("USER_IMAGE_THUMBNAIL"));
			}
			
			// The front and back card thumbnails are read with their own queries on the same
			// USER_ID, and each cursor is closed right after its blob is taken.
			Cursor frontThumbNailResultSet = Constants
					.getDBConnection(this)
					.select("SELECT FRONT_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = "
							+ patientId);
			if (frontThumbNailResultSet.moveToNext()) {
				cardFrontPhoto = frontThumbNailResultSet.getBlob(frontThumbNailResultSet
						.getColumnIndex("FRONT_IMAGE_THUMBNAIL"));
			}
			frontThumbNailResultSet.close();
			
			Cursor backThumbnailResultSet = Constants
					.getDBConnection(this)
					.select("SELECT BACK_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = "
							+ patientId);
        	if(backThumbnailResultSet.moveToNext()){
        		cardBackPhoto = backThumbnailResultSet.getBlob(backThumbnailResultSet
        				.getColumnIndex("BACK_IMAGE_THUMBNAIL"));
        	}
        	backThumbnailResultSet.close();

			// Built only when a row exists; saveInsurance later compares against its name and
			// carrier for the duplicate check.
			insuranceBean = new InsuranceBean(id, name, DOB, insuranceCarrier,
					groupNumber, memberNumber, phoneNumber, notes,
					userPhotobyte, cardFrontPhoto, cardBackPhoto);
		}
		resultSet.close();

		if (insuranceBean != null) {
			patientText.setText(insuranceBean.getName());
			dobText.setText(insuranceBean.getDOB());
			insuranceCarrierText.setText(insuranceBean.getInsuranceCarrier());
			groupNumberText.setText(insuranceBean.getGroupNumber());
			memberNumberText.setText(insuranceBean.getMemberNumber());
			// The stored phone number is passed through PhoneNumberUtils.formatNumber for display.
			phoneNumberText.setText(PhoneNumberUtils
					.formatNumber(insuranceBean.getPhoneNumber()));
			notesText.setText(insuranceBean.getNotes());

			// Set the user photo if it exists
			byte[] userPhotoData = insuranceBean.getUserPhoto();
			// A stored image shows as a rounded preview and sets the slot's visible flag but not
			// its edited flag, so saving without a new pick leaves the stored blob as it is; a
			// null blob shows the placeholder drawable.
			if (userPhotoData == null) {
				userPhoto.setImageResource(R.drawable.no_img);
			} else {
				userPhoto.setImageBitmap(ImageProcesser
						.getbyteAsRoundedBitmap(userPhotoData));
				isUserEditVisible = true;
				editPhotoText.setVisibility(View.VISIBLE);
			}

			// Set the image of insurance front card if it exists
			byte[] frontImageData = insuranceBean.getCardFrontPhoto();
			if (frontImageData == null) {
				frontImage.setImageResource(R.drawable.frontimage);
			} else {
				frontImage.setImageBitmap(ImageProcesser
						.getbyteAsRoundedBitmap(frontImageData));
				isFrontEditVisible = true;
				editFrontText.setVisibility(View.VISIBLE);
			}

			// Set the image of insurance back card if it exists
			byte[] backImageData = insuranceBean.getCardBackPhoto();
			if (backImageData == null) {
				backImage.setImageResource(R.drawable.backimage);
			} else {
				backImage.setImageBitmap(ImageProcesser
						.getbyteAsRoundedBitmap(backImageData));
				isBackEditVisible = true;
				editBackText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Save the insurance information in DB. Save the patient data if no profile
	 * exist with the same name-insurance carrier combination. When updating an
	 * existing profile, the check is made only if the name or the insurance
	 * carrier was changed.
	 */
	private void saveInsurance() {
		// retrieve UI values
		String name = patientText.getText().toString();

		// Parses the displayed date and converts it back into the storage string form produced by
		// DateConversion.convertCalendarToString.
		Calendar dateString = DateConversion.convertStringToCalendar(
				dobText.getText().toString(), "MMMM d, yyyy");
		String dob = DateConversion.convertCalendarToString(dateString);
		String insuranceCarrier = insuranceCarrierText.getText().toString();
		String groupNumber = groupNumberText.getText().toString();
		String memberNumber = memberNumberText.getText().toString();
		String phoneNumber = phoneNumberText.getText().toString();
		String notes = notesText.getText().toString();

		byte[] userImageData = null;
		byte[] frontImageData = null;
		byte[] backImageData = null;

		// user photo
		if (isUserEditVisible) {
			if (isUserPhotoEdited) {
				userImageData = ImageProcesser
						.getBitmapAsByteArray(userPhotoData);
			}
		}

		// front image
		if (isFrontEditVisible) {
			if (isFrontImageEdited) {
				frontImageData = ImageProcesser
						.getBitmapAsByteArray(frontPhotoData);
			}
		}

		// back image
		if (isBackEditVisible) {
			if (isBackImageEdited) {
				backImageData = ImageProcesser
						.getBitmapAsByteArray(backPhotoData);
			}
		}

		SQLiteDatabase sqliteDB = DBSQLite.getMyDatabase();

		// Insert the insurance and patients details in db, New User
		if (!isUpdate) {
			// Single quotes are doubled before being placed in the literal, so a name like O'Neil
			// becomes O''Neil in the query.
			String sqlQuery = "SELECT * FROM INSURANCE WHERE PATIENT_NAME ='"
					+ name.replace("'", "''") + "' AND INSURANCE_CARRIER = '"
					+ insuranceCarrier.replace("'", "''") + "'";
			// When a profile with this name and carrier exists, the alert is posted to mHandler so
			// it runs on the UI thread, and the method returns without saving or finishing.
			if (Constants.getDBConnection(this).getRowAvailability(sqlQuery)) {
				final String alert = getString(
						R.string.patient_with_insurance_carrier_already_exist)
						.replace("#1", name);
				mHandler.post(new Runnable() {
					public void run() {
						validatorErrorAlert(alert);
					}
				});
				return;
			}

			// On SQLException endTransaction runs without the success mark, so the transaction
			// rolls back and the method returns with the screen still open.
			try {
				sqliteDB.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("PATIENT_NAME", name);
				values.put("DOB", dob);
				values.put("INSURANCE_CARRIER", insuranceCarrier);
				values.put("GROUP_NUMBER", groupNumber);
				values.put("MEMBER_NUMBER", memberNumber);
				values.put("PHONE_NUMBER", phoneNumber);
				values.put("NOTES", notes);
				// Each image is stored twice, with the same bytes in the ORIGINAL and THUMBNAIL
				// columns.
				if (userImageData != null) {
					values.put("USER_IMAGE_ORIGINAL", userImageData);
					values.put("USER_IMAGE_THUMBNAIL", userImageData);
				}

				if (frontImageData != null) {
					values.put("FRONT_IMAGE_ORIGINAL", frontImageData);
					values.put("FRONT_IMAGE_THUMBNAIL", frontImageData);
				}

				if (backImageData != null) {
					values.put("BACK_IMAGE_ORIGINAL", backImageData);
					values.put("BACK_IMAGE_THUMBNAIL", backImageData);
				}
				sqliteDB.insert("INSURANCE", null, values);
				sqliteDB.setTransactionSuccessful();

				// Records the add event only after a new profile is inserted; the update branch
				// does not track.
				StatTracker.track(this, R.string.track_insurance_profile_add);

			} catch (SQLException e) {
				e.printStackTrace();
				return;
			} finally {
				sqliteDB.endTransaction();
			}
		} else {
			// In edit mode the duplicate check runs only when the name or carrier differs from the
			// loaded values ignoring case; changing "ann" to "Ann" with the same carrier skips it.
			if (!(name.equalsIgnoreCase(insuranceBean.getName()) && insuranceCarrier
					.equalsIgnoreCase(insuranceBean.getInsuranceCarrier()))) {
				String sqlQuery = "SELECT * FROM INSURANCE WHERE PATIENT_NAME ='"
						+ name.replace("'", "''")
						+ "' AND INSURANCE_CARRIER = '"
						+ insuranceCarrier.replace("'", "''") + "'";
				if (Constants.getDBConnection(this).getRowAvailability(sqlQuery)) {
					final String alert = getString(
							R.string.patient_with_insurance_carrier_already_exist)
							.replace("#1", name);
					mHandler.post(new Runnable() {
						public void run() {
							validatorErrorAlert(alert);
						}
					});
					return;
				}
			}

			try {
				sqliteDB.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("PATIENT_NAME", name);
				values.put("DOB", dob);
				values.put("INSURANCE_CARRIER", insuranceCarrier);
				values.put("GROUP_NUMBER", groupNumber);
				values.put("MEMBER_NUMBER", memberNumber);
				values.put("PHONE_NUMBER", phoneNumber);
				values.put("NOTES", notes);
				if (userImageData != null) {
					values.put("USER_IMAGE_ORIGINAL", userImageData);
					values.put("USER_IMAGE_THUMBNAIL", userImageData);
				}

				if (frontImageData != null) {
					values.put("FRONT_IMAGE_ORIGINAL", frontImageData);
					values.put("FRONT_IMAGE_THUMBNAIL", frontImageData);
				}

				if (backImageData != null) {
					values.put("BACK_IMAGE_ORIGINAL", backImageData);
					values.put("BACK_IMAGE_THUMBNAIL", backImageData);
				}
				// Updates only the row loaded at start; image columns missing from values keep
				// their stored data.
				sqliteDB.update("INSURANCE", values, "USER_ID= '" + patientID
						+ "'", null);
				sqliteDB.setTransactionSuccessful();
			} catch (SQLException sql) {
				sql.printStackTrace();
				return;
			} finally {
				sqliteDB.endTransaction();
			}
		}

		// Reached only after a write that threw no SQLException; the duplicate and error paths
		// return earlier and leave the activity open.
		isUserPhotoEdited = false;
		isFrontImageEdited = false;
		isBackImageEdited = false;
		setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
		finish();
	}

	/**
	 * Shows a spinner-style DatePicker in a dialog, seeded from the field, and writes the chosen
	 * date back in "MMMM d, yyyy" form unless it lies in the future.
	 */
	private void showDateTimePicker(Context context) {
		final LinearLayout dLayout = new LinearLayout(context);
		dLayout.setOrientation(LinearLayout.VERTICAL);
		dLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final DatePicker datePicker = new DatePicker(context);
		// Spinner mode and hiding the calendar view need API 11 or later, so older devices get the
		// default picker.
		if (Build.VERSION.SDK_INT >= 11) {
			datePicker.setSpinnersShown(true);
			datePicker.setCalendarViewShown(false);
		}
		String dateString = dobText.getText().toString();
		if (!dateString.equals("")) {
			// Date.getYear counts from 1900 and getMonth from zero, which matches DatePicker's
			// zero-based month: "March 5, 1985" gives 85+1900=1985, month 2, day 5. An empty field
			// starts at January 1, 1990.
			Date date = DateConversion.stringToDate(dateString, "MMMM d, yyyy");
			datePicker.init(date.getYear() + 1900, date.getMonth(),
					date.getDate(), null);
		} else {
			Date date = DateConversion.stringToDate("JANUARY 1, 1990",
					"MMMM d, yyyy");
			datePicker.init(date.getYear() + 1900, date.getMonth(),
					date.getDate(), null);
		}
		dLayout.addView(datePicker, params);

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.select_date);
		dialog.setView(dLayout);
		dialog.setPositiveButton(
				getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1, int which) {
						// Remove focus from datePicker
						datePicker.clearFocus();

						// The calendar keeps the current time of day, so today's date is not after
						// the second instance taken a moment later and is accepted, while tomorrow
						// is rejected with an alert.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"MMMM d, yyyy");
						String dateValue = sdf.format(calendar.getTime());

						// Disable dates after today's date
						if (calendar.after(Calendar.getInstance())) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									AddInsuranceActivity.this);
							dialog.setTitle(android.R.string.dialog_alert_title);
							dialog.setMessage(R.string.dob_cannot_be_made_for_future_dates);
							dialog.setPositiveButton(
									getResources().getString(
											android.R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							dialog.show();
						} else {
							dobText.setText(dateValue);
						}
					}
				});

		dialog.setNegativeButton(getResources().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/** To hide the keypad */
	private void hideSoftKeyWindowBoard() {
		// Hide the keypad
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token in this window works here; the patient field is used as that
		// view.
		mgr.hideSoftInputFromWindow(patientText.getWindowToken(), 0);
	}

	private void openCommentActivity() {
		Intent intent = new Intent(this, CommentActivity.class);
		Bundle extra = new Bundle();
		extra.putString(Constants.BUNDLE_CONTENT,
				notesText.getText().toString().trim());
		intent.putExtras(extra);
		startActivityForResult(intent, Constants.REQ_COMMENT_ACTIVITY);
	}

	// Select camera or get from gallery
	private void openAddPhoto() {
		// Item 0 starts the camera and item 1 the gallery, following the order of the
		// mypills_add_photo string array; both report back through onActivityResult.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.mypills_method));
		dialog.setItems(getResources().getStringArray(R.array.mypills_add_photo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (id == 0) {
							doTakePhotoAction();
						}
						if (id == 1) {
							openGallery();
						}
					}
				});
		dialog.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void doTakePhotoAction() {
		
		// The camera app is asked to write its full-size image to this path through EXTRA_OUTPUT;
		// onActivityResult decodes it from path, not from the returned intent.
		path = Environment.getExternalStorageDirectory() + "/" + "tempPhoto.jpeg";
		File file = new File(path);
		Uri output = Uri.fromFile(file);
		
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PICK_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			// Without a camera app a toast is shown and no result will arrive.
			Toast.makeText(this, R.string.mypills_photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	// Open the gallery to select a photo
	private void openGallery() {
		try {
			// ACTION_PICK on the external images collection returns a content URI that
			// onActivityResult resolves through MediaStore.
			Intent intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PICK_FROM_GALLERY);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.mypills_photoPickerNotFoundText,
					Toast.LENGTH_LONG).show();
		}
	}

	public Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	private File getTempFile() {
		// Returns a file in the external storage root, created if absent, or null when storage is
		// not mounted; a creation failure only shows a toast and the File is still returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File f = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {
				Toast.makeText(this, R.string.mypills_fileIOIssue,
						Toast.LENGTH_LONG).show();
			}
			return f;
		} else {
			return null;
		}
	}

	/** This method is used to display the validation alert */
	private void validatorErrorAlert(int alert) {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								android.R.string.dialog_alert_title))
				.setMessage(alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Used for the duplicate message whose "#1" placeholder has already been replaced by the
	 * patient name.
	 */
	private void validatorErrorAlert(String alert) {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(
								android.R.string.dialog_alert_title))
				.setMessage(alert)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/** This method is used to set the photo from the gallery or camera */
	private Bitmap setGalleryImage(Float matrixRotateValue, Bitmap photo) {

		// preRotate plus createBitmap over the whole source builds the turned bitmap, so a 90 or
		// 270 degree turn swaps width and height. Only the preview is passed through
		// getRoundedCornerBitmap; the returned bitmap is the unrounded one that gets saved.
		Matrix matrix = new Matrix();
		matrix.preRotate(matrixRotateValue);
		Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), matrix, false);
		userPhoto.setImageBitmap(ImageProcesser.getRoundedCornerBitmap(bitmap,
				4));
		// Marks the slot as showing a newly picked image so saveInsurance will encode the returned
		// bitmap.
		isUserEditVisible = true;
		isUserPhotoEdited = true;
		editPhotoText.setVisibility(View.VISIBLE);
		return bitmap;

	}

	/** This method is used to set the photo from the gallery or camera */
	private Bitmap setGalleryImageFrontPhoto(Float matrixRotateValue,
			Bitmap photo) {

		// Same rotation and preview steps as setGalleryImage, applied to the card front view and
		// its flags.
		Matrix matrix = new Matrix();
		matrix.preRotate(matrixRotateValue);
		Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), matrix, false);
		frontImage.setImageBitmap(ImageProcesser.getRoundedCornerBitmap(bitmap,
				4));
		isFrontEditVisible = true;
		isFrontImageEdited = true;
		editFrontText.setVisibility(View.VISIBLE);
		return bitmap;

	}

	/** This method is used to set the photo from the gallery or camera */
	private Bitmap setGalleryImageBackPhoto(Float matrixRotateValue,
			Bitmap photo) {

		// Same rotation and preview steps as setGalleryImage, applied to the card back view and
		// its flags.
		Matrix matrix = new Matrix();
		matrix.preRotate(matrixRotateValue);
		Bitmap bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
				photo.getHeight(), matrix, false);
		backImage.setImageBitmap(ImageProcesser.getRoundedCornerBitmap(bitmap,
				4));
		isBackEditVisible = true;
		isBackImageEdited = true;
		editBackText.setVisibility(View.VISIBLE);
		return bitmap;

	}

	/**
	 * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
	 * and 270, while a missing tag (-1), an unreadable file or any other value gives 0.
	 */
	private static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
			Log.e("e", "cannot read exif");
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}
		return degree;
	}
	
	/**
	 * Runs saveInsurance off the UI thread; the result is always null and only marks completion.
	 */
	private class SaveInsuranceTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
        	saveInsurance();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	// Runs on the UI thread after the save returns, whether it wrote the row or stopped at
        	// the duplicate check or an SQL error; a cancelled task does not reach this method.
        	progressDialog.dismiss();
        }
    }

}
