/*
 * Robolectric tests of adding, editing and deleting medications from the My Meds list, which is
 * reached through the schedule screen's menu. Each screen is started for a result and built from
 * the intent its parent started. The next helper checks that this intent names the expected class,
 * and answer delivers a finished screen's result code and data back to its parent and runs the
 * main looper so the parent can refresh. One test fills every field, including notes from a
 * separate comment screen and a camera photo, and checks the stored row; the other renames a
 * medication and then deletes it.
 */
package com.belvarel.medical.tracker.mypills.home.medication;

import static com.belvarel.medical.HospitalTestSupport.waitForFocus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.PillsData;
import com.belvarel.medical.tracker.mypills.home.ScheduleActivity;
import com.belvarel.medical.tracker.mypills.mymeds.MedicationActivity;
import com.belvarel.medical.tracker.mypills.mymeds.MyMedsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddMedicationActivityTest {

	private MyMedsActivity myMeds;

	@Before
	public void openMyMeds() {
		ScheduleActivity schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		shadowOf(schedule).clickMenuItem(R.id.menu_item_mymeds);
		myMeds = Robolectric.buildActivity(MyMedsActivity.class, shadowOf(schedule).getNextStartedActivity()).setup().get();
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	private void answer(Activity to, Activity from) {
		// The request intent only needs to name the finished screen's class; the result code and
		// data come from that screen.
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addsMedicationWithNotes() throws InterruptedException {
		shadowOf(myMeds).clickMenuItem(R.id.menu_item_add);
		AddMedicationActivity add = next(myMeds, AddMedicationActivity.class);
		((EditText) add.findViewById(R.id.medsNameText)).setText("Ibuprofen");
		((EditText) add.findViewById(R.id.rxNumberText)).setText("RX-42");
		((Spinner) add.findViewById(R.id.kindSpinner)).setSelection(1);
		// Notes are written on their own comment screen, which is used only once its text field
		// has focus.
		add.findViewById(R.id.notesText).performClick();
		CommentActivity comment = waitForFocus(() -> next(add, CommentActivity.class), c -> c.findViewById(R.id.commenttext));
		((EditText) comment.findViewById(R.id.commenttext)).setText("After meals ");
		// The trailing space typed here is gone from the stored NOTES, which read 'After meals'.
		comment.findViewById(R.id.saveButton).performClick();
		answer(add, comment);
		// a photo from the camera
		add.findViewById(R.id.medsImage).performClick();
		// The first entry of the image dialog starts the camera capture intent checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		// The camera result carries the photo as a Bitmap under the "data" extra, as a capture
		// without an output file returns it.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		add.findViewById(R.id.saveButton).performClick();

		// Spinner position 1 is stored as KIND 'Capsule', and the photo must have been written as
		// a non-empty IMAGE_ORIGINAL.
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_MEDICATION WHERE NAME='Ibuprofen' AND RX_NUMBER='RX-42'"
				+ " AND KIND='Capsule' AND ROUTE='By mouth' AND NOTES='After meals' AND LENGTH(IMAGE_ORIGINAL)>0"
				+ " AND LOCAL_DELETE_STATUS=0"));
		assertEquals("Ibuprofen", shadowOf(add).getResultIntent().getStringExtra("NAME"));
		answer(myMeds, add);
		ListView list = (ListView) myMeds.findViewById(R.id.mymedsListView);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void editsAndDeletesAMedication() {
		int reminder = PillsData.reminder(PillsData.medication("Aspirin"), PillsData.patient("Ann"), "9:00 PM");
		PillsData.dose(reminder, 1, 21, false);
		openMyMeds();
		ListView list = (ListView) myMeds.findViewById(R.id.mymedsListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MedicationActivity medication = next(myMeds, MedicationActivity.class);
		assertEquals("Aspirin", ((TextView) medication.findViewById(R.id.pillName)).getText().toString());

		medication.findViewById(R.id.edit).performClick();
		AddMedicationActivity edit = next(medication, AddMedicationActivity.class);
		assertEquals("Aspirin", ((EditText) edit.findViewById(R.id.medsNameText)).getText().toString());
		((EditText) edit.findViewById(R.id.medsNameText)).setText("Aspirin 81");
		edit.findViewById(R.id.saveButton).performClick();
		// Renaming updates the existing row: there is still exactly one medication, and its kind
		// is unchanged.
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_MEDICATION WHERE NAME='Aspirin 81' AND KIND='Tablet'"));
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_MEDICATION"));
		answer(medication, edit);
		answer(myMeds, medication);
		assertEquals("Aspirin 81", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.medsName)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		medication = next(myMeds, MedicationActivity.class);
		medication.findViewById(R.id.edit).performClick();
		edit = next(medication, AddMedicationActivity.class);
		edit.findViewById(R.id.deleteButton).performClick();
		// Deleting asks for confirmation; the positive button marks the medication and its one
		// tracker row deleted instead of removing them.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_MEDICATION WHERE LOCAL_DELETE_STATUS=1"));
		assertEquals(1, PillsData.count("SELECT COUNT(*) FROM MYPILLS_TRACKER WHERE LOCAL_DELETE_STATUS=1"));
		assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("DELETE", -1));
		answer(medication, edit);
		assertTrue(medication.isFinishing());
		answer(myMeds, medication);
		assertEquals(0, list.getAdapter().getCount());
		// After the delete, the My Meds screen itself ends with result code 20, the same code the
		// add-reminder screen returns after a save.
		assertEquals(20, shadowOf(myMeds).getResultCode());
	}
}
