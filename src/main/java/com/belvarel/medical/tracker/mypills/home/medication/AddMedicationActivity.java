/*
 * Builds the medication form in three steps that must run in this order. init finds the views,
 * setupDefaults decides between add and edit and fills the form from MYPILLS_MEDICATION, and
 * setupEvents attaches the handlers. Two fields carry the state: a medicationId above 0 makes
 * saving an update, and image holds the compressed photo bytes from the database, the camera or
 * the gallery. Saving and deleting both end in closeActivity, which rebuilds the pill alarms
 * before returning the result. The notes are edited in CommentActivity, whose answer comes back
 * through onActivityResult.
 */
package com.belvarel.medical.tracker.mypills.home.medication;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.service.ReminderMaker;
import com.belvarel.medical.utils.ImageProcesser;

import java.io.InputStream;
import java.util.Calendar;

/**
 * Adds a medication (name, Rx number, route, kind, notes and photo), or edits or deletes one when
 * it is started with REQ_ACTIVITY_NAME 9 and a MEDICATION_ID. It answers with result 20 and the
 * extras its callers read: MEDS_ID (the medication's position in the medication list) and NAME
 * for the medication picker, DELETE (0 when the medication was deleted, 1 when it was saved) and
 * the REMINDER_ID it was given for the medication screen.
 */
public class AddMedicationActivity extends BaseActivity {

	/**
	 * Request codes for the two photo sources, told apart in onActivityResult next to the comment
	 * request.
	 */
	private static final int PICK_FROM_CAMERA = 10;
	private static final int PICK_FROM_GALLERY = 11;
	/**
	 * Longest side, in pixels, of the stored photo.
	 */
	private static final int PHOTO_SIZE = 256;

	private EditText nameText, rxNumberText;
	private Spinner routeSpinner, kindSpinner;
	private TextView notesText;
	private ImageView medsImage;
	private Button saveButton, deleteButton;
	private byte[] image;
	/**
	 * Stays 0 when adding, which makes saveMedication insert. It comes from the extras when
	 * editing and from the new row id after an insert.
	 */
	private int medicationId;
	/**
	 * Only passed back in the result; 0 when the extras lack it.
	 */
	private int reminderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_add_medication);

		init();
		setupDefaults();
		setupEvents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The comment screen returns the edited notes under the COMMENT key.
		if (requestCode == Pills_Constants.REQ_COMMENT_ACTIVITY && resultCode == Pills_Constants.REFRESH_ACTIVITY) {
			notesText.setText(data.getExtras().getString(Pills_Constants.BUNDLE_IDENTIFIER_COMMENT));
		} else if (requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK && data != null) {
			// The camera app returns a small bitmap under "data" when no output file is requested,
			// as here.
			setPhoto((Bitmap) data.getExtras().get("data"));
		} else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// decodeStream gives null for data it cannot decode, and setPhoto ignores null.
				// Any exception while opening or reading shows a file error toast.
				setPhoto(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				Toast.makeText(this, R.string.mypills_fileIOIssue, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void init() {
		medsImage = (ImageView) findViewById(R.id.medsImage);
		nameText = (EditText) findViewById(R.id.medsNameText);
		rxNumberText = (EditText) findViewById(R.id.rxNumberText);
		routeSpinner = (Spinner) findViewById(R.id.routeSpinner);
		kindSpinner = (Spinner) findViewById(R.id.kindSpinner);
		notesText = (TextView) findViewById(R.id.notesText);
		saveButton = (Button) findViewById(R.id.saveButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
	}

	/**
	 * An edit loads the stored medication and offers Delete; an add starts empty.
	 */
	private void setupDefaults() {
		medsImage.setImageResource(R.drawable.mypills_no_med_image);
		Bundle extras = getIntent().getExtras();
		// getInt gives 0 for a missing key. So any start other than the edit request, including
		// one without extras, opens an empty add form.
		if (extras == null || extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_REQ_ACTIVITY_NAME) != Pills_Constants.REQ_MEDICATION_ACTIVITY) {
			setTitle(R.string.mypills_add_medication);
			return;
		}
		medicationId = extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_MEDICATION_ID);
		reminderId = extras.getInt(Pills_Constants.BUNDLE_IDENTIFIER_REMINDER_ID);
		deleteButton.setVisibility(View.VISIBLE);
		Cursor cursor = DBSQLite.getMyDatabase().query("MYPILLS_MEDICATION", null, "MEDICATION_ID=?",
				new String[]{String.valueOf(medicationId)}, null, null, null);
		// If no row matches the id, the fields keep their defaults.
		if (cursor.moveToFirst()) {
			setTitle(cursor.getString(cursor.getColumnIndex("NAME")));
			nameText.setText(cursor.getString(cursor.getColumnIndex("NAME")));
			rxNumberText.setText(cursor.getString(cursor.getColumnIndex("RX_NUMBER")));
			selectItem(routeSpinner, cursor.getString(cursor.getColumnIndex("ROUTE")));
			selectItem(kindSpinner, cursor.getString(cursor.getColumnIndex("KIND")));
			notesText.setText(cursor.getString(cursor.getColumnIndex("NOTES")));
			// Keeping the stored bytes in image means an edit without a new photo writes the same
			// photo back.
			image = cursor.getBlob(cursor.getColumnIndex("IMAGE_ORIGINAL"));
			if (image != null) {
				medsImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(image));
			}
		}
		cursor.close();
	}

	private void setupEvents() {
		medsImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openAddPhoto();
			}
		});
		notesText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddMedicationActivity.this, CommentActivity.class);
				intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_COMMENT, notesText.getText().toString());
				startActivityForResult(intent, Pills_Constants.REQ_COMMENT_ACTIVITY);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveMedication();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(AddMedicationActivity.this)
						.setMessage(R.string.mypills_delete_medication_confirm)
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteMedication();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});
	}

	private void selectItem(Spinner spinner, String value) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<CharSequence> adapter = (ArrayAdapter<CharSequence>) spinner.getAdapter();
		// getPosition gives -1 for a value not among the spinner's items, such as null, and the
		// spinner then keeps its default.
		int position = adapter.getPosition(value);
		if (position >= 0) {
			spinner.setSelection(position);
		}
	}

	private void openAddPhoto() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.mypills_method)
				.setItems(R.array.mypills_add_photo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 0 is the camera, 1 the gallery, in the order of R.array.mypills_add_photo.
						Intent intent = id == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
								: new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						try {
							// When no app handles the intent, a toast explains instead.
							startActivityForResult(intent, id == 0 ? PICK_FROM_CAMERA : PICK_FROM_GALLERY);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(AddMedicationActivity.this, R.string.mypills_photoPickerNotFoundText,
									Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Keeps the photo at most PHOTO_SIZE pixels on its longer side.
	 */
	private void setPhoto(Bitmap photo) {
		if (photo == null) {
			return;
		}
		// Example: 1024 × 768 gives 256/1024 = 0.25, so 256 × 192. A 200 × 100 photo gives min(1,
		// 1.28) = 1, so it is never enlarged.
		float scale = Math.min(1f, (float) PHOTO_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
		// Math.max(1, …) keeps a side from rounding to 0: for 3000 × 2 the scale is about 0.085,
		// the height 0.17 rounds to 0, and 1 is used.
		Bitmap scaled = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
				Math.max(1, Math.round(photo.getHeight() * scale)), true);
		// image is what saveMedication stores; the view shows a rounded bitmap made from the same
		// bytes.
		image = ImageProcesser.getBitmapAsByteArray(scaled);
		medsImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(image));
	}

	private void saveMedication() {
		String name = nameText.getText().toString().trim();
		// The name is trimmed first, so one of only spaces is refused too.
		if (name.equals("")) {
			new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setMessage(R.string.mypills_enter_medication_name)
					.setPositiveButton(android.R.string.ok, null)
					.show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("RX_NUMBER", rxNumberText.getText().toString().trim());
		// Route and kind are saved as item labels, which setupDefaults maps back through
		// selectItem.
		values.put("ROUTE", routeSpinner.getSelectedItem().toString());
		values.put("KIND", kindSpinner.getSelectedItem().toString());
		values.put("NOTES", notesText.getText().toString().trim());
		values.put("IMAGE_ORIGINAL", image);
		SQLiteDatabase db = DBSQLite.getMyDatabase();
		// An update leaves the delete flags as stored; only a new row sets both to 0.
		if (medicationId > 0) {
			db.update("MYPILLS_MEDICATION", values, "MEDICATION_ID=?", new String[]{String.valueOf(medicationId)});
		} else {
			values.put(Pills_Constants.localDelete, 0);
			values.put(Pills_Constants.serverDelete, 0);
			// The new row id is kept so closeActivity can work out the list position; insert gives
			// -1 if the row was not written.
			medicationId = (int) db.insert("MYPILLS_MEDICATION", null, values);
		}
		closeActivity(name, 1);
	}

	/**
	 * The medication and every dose of its reminders are flagged as deleted locally. The doses are
	 * also marked as scheduled, so that ReminderMaker arms no alarm for them.
	 */
	private void deleteMedication() {
		SQLiteDatabase db = DBSQLite.getMyDatabase();
		String[] id = new String[]{String.valueOf(medicationId)};
		ContentValues values = new ContentValues();
		values.put(Pills_Constants.localDelete, 1);
		db.update("MYPILLS_MEDICATION", values, "MEDICATION_ID=?", id);
		// values still holds the local delete flag, so this dose update sets both columns.
		values.put("NOTIFICATION_SCHEDULED", 1);
		// The medication's reminders are found through the subquery; MYPILLS_REMINDER rows
		// themselves are not changed here.
		db.update("MYPILLS_TRACKER", values,
				"REMINDER_ID IN (SELECT REMINDER_ID FROM MYPILLS_REMINDER WHERE MEDICATION_ID=?)", id);
		// An empty name and DELETE 0 tell the caller the medication is gone; MEDS_ID is then 0.
		closeActivity("", 0);
	}

	/**
	 * The alarms are made again, so that their messages carry the medication as it is now.
	 */
	private void closeActivity(String name, int isSaved) {
		// Existing alarms are cancelled first, then built again from now on with the current
		// tables.
		ReminderMaker.cancelReminder(this);
		new ReminderMaker(this).makeReminders(Calendar.getInstance(), true);
		Intent intent = new Intent();
		// Only a save sends the list position; a delete sends 0.
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_ID, isSaved == 1 ? getListPosition() : 0);
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_NAME, name);
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_DELETE, isSaved);
		intent.putExtra(Pills_Constants.BUNDLE_IDENTIFIER_REMINDER_ID, reminderId);
		setResult(Pills_Constants.REFRESH_ACTIVITY, intent);
		finish();
	}

	/**
	 * The position of this medication among the medications that are not deleted, in the order
	 * the medication picker lists them.
	 */
	private int getListPosition() {
		// Example: with undeleted ids 3, 5 and 8 and medicationId 8, two ids are smaller, so the
		// zero-based position is 2.
		Cursor cursor = DBSQLite.getMyDatabase().rawQuery("SELECT COUNT(*) FROM MYPILLS_MEDICATION"
				+ " WHERE LOCAL_DELETE_STATUS=0 AND SERVER_DELETE_STATUS=0 AND MEDICATION_ID<?",
				new String[]{String.valueOf(medicationId)});
		// COUNT(*) always yields one row, so moveToFirst has a row to move to.
		cursor.moveToFirst();
		int position = cursor.getInt(0);
		cursor.close();
		return position;
	}
}
