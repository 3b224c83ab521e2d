/*
 * Checks the insurance screens against the local SQLite table, which the tests read directly
 * through rows. add builds the add screen and types the patient's details. For the patient photo
 * and then the card's front photo it taps the image, picks the dialog's first item, writes a small
 * JPEG to the file path the test uses, returns RESULT_OK, and finally saves. The tests follow a
 * card from the empty list through adding, a refused duplicate, the detail screen's mail share,
 * edit and delete, and the notes field's comment screen. Results between screens are passed by
 * hand with receiveResult, because the tests build each started activity themselves.
 */
package com.belvarel.medical.insurance;

import static com.belvarel.medical.HospitalTestSupport.forgetSharedFileFolders;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static com.belvarel.medical.HospitalTestSupport.waitForFocus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode lets Bitmap.compress produce real JPEG bytes for the photo files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsuranceActivityTest {

    private static Cursor rows() {
        // The tests read columns by position: 0 user id, 1 patient name, 2 birth date, 3 carrier,
        // 4 and 5 the two photo thumbnails.
        return DBSQLite.getMyDatabase().rawQuery(
                "SELECT USER_ID, PATIENT_NAME, DOB, INSURANCE_CARRIER, USER_IMAGE_THUMBNAIL, FRONT_IMAGE_THUMBNAIL FROM INSURANCE", null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the add screen with a patient, takes the patient's and the card's front photos with the camera, and saves. */
    private static AddInsuranceActivity add(Intent intent, String name, String carrier) throws Exception {
        final AddInsuranceActivity activity = Robolectric.buildActivity(AddInsuranceActivity.class, intent).setup().get();
        type(activity, R.id.patientText, name);
        type(activity, R.id.dobText, "March 5, 1980");
        type(activity, R.id.insuranceCarrierText, carrier);
        type(activity, R.id.groupNumberText, "G-100");
        type(activity, R.id.memberNumberText, "M-200");
        // Both image views go through the same dialog and camera flow, which fills thumbnails 4
        // and 5 of the row.
        for (int image : new int[] {R.id.userPhoto, R.id.frontImage}) {
            activity.findViewById(image).performClick();
            // Choosing item 0 of the photo dialog is what starts the image-capture intent checked
            // below.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The JPEG is written to tempPhoto.jpeg under external storage before the result is
            // delivered, creating the folder if needed.
            File photo = new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpeg");
            photo.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(photo);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The result carries no data intent; the image comes only from the file written above.
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        }
        // Returns right after tapping save; callers then wait for the screen to finish or for an
        // alert.
        activity.findViewById(R.id.saveButton).performClick();
        return activity;
    }

    @Test
    public void addsACardWithAPhotoAndRefusesTheSamePatientAndCarrierTwice() throws Exception {
        InsuranceActivity list = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        // With no cards yet, the list's empty view is what opens the add screen.
        list.findViewById(android.R.id.empty).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AddInsuranceActivity.class.getName(), addIntent.getComponent().getClassName());

        final AddInsuranceActivity first = add(addIntent, "Pat O'Neil", "Acme Health");
        waitFor(first::isFinishing);
        Cursor cursor = rows();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Pat O'Neil", cursor.getString(1));
        // The long-form date typed on the form is stored as year-month-day.
        assertEquals("1980-03-05", cursor.getString(2));
        assertNotNull(cursor.getBlob(4));
        assertNotNull(cursor.getBlob(5));
        cursor.close();

        // The add screen's refresh code is fed back by hand so the list reloads from the table,
        // now with one row.
        shadowOf(list).receiveResult(addIntent, Constants.RESULT_CODE_REFRESH_ACTIVITY, null);
        assertEquals(1, list.getListAdapter().getCount());

        final AddInsuranceActivity second = add(addIntent, "Pat O'Neil", "Acme Health");
        // A duplicate of patient and carrier is reported in an alert naming the patient; the
        // second screen stays open and the table still has one row.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Pat O'Neil"));
        assertFalse(second.isFinishing());
        cursor = rows();
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void detailEditsDeletesAndMailsTheCard() throws Exception {
        forgetSharedFileFolders();
        waitFor(add(new Intent(RuntimeEnvironment.getApplication(), AddInsuranceActivity.class), "Sam Lee", "Acme Health")::isFinishing);
        Cursor cursor = rows();
        cursor.moveToFirst();
        // Column 0 of the row is the id the detail screen is opened with.
        int id = cursor.getInt(0);
        cursor.close();

        Intent show = new Intent(RuntimeEnvironment.getApplication(), InsuranceInfoActivity.class)
                .putExtra(Constants.BUNDLE_SELECTION_ID, id);
        final InsuranceInfoActivity info = Robolectric.buildActivity(InsuranceInfoActivity.class, show).setup().get();
        assertEquals("Sam Lee", ((TextView) info.findViewById(R.id.patientText)).getText().toString());
        // The detail screen shows the long form even though the table holds year-month-day.
        assertEquals("March 5, 1980", ((TextView) info.findViewById(R.id.dobText)).getText().toString());

        info.findViewById(R.id.emailShareLayout).performClick();
        // The camera's intent of the add screen is still on the list, so wait for the chooser itself.
        waitFor(() -> Intent.ACTION_CHOOSER.equals(shadowOf(info).peekNextStartedActivity().getAction()));
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Sam Lee"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Acme Health"));
        // The card's picture goes out as a content URI that the chosen app can read.
        Uri card = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content", card.getScheme());
        // Reading the stream through the content resolver shows that the URI resolves to a
        // non-empty file.
        assertTrue(IOUtils.toByteArray(info.getContentResolver().openInputStream(card)).length > 0);

        shadowOf(info).clickMenuItem(R.id.menu_item_edit);
        // Edit is started for a result, so its intent is taken from the for-result queue.
        Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
        final AddInsuranceActivity editor = Robolectric.buildActivity(AddInsuranceActivity.class, edit).setup().get();
        assertEquals("Sam Lee", ((EditText) editor.findViewById(R.id.patientText)).getText().toString());
        type(editor, R.id.insuranceCarrierText, "Beta Care");
        editor.findViewById(R.id.saveButton).performClick();
        waitFor(editor::isFinishing);
        cursor = rows();
        cursor.moveToFirst();
        assertEquals("Beta Care", cursor.getString(3));
        // Changing only the carrier leaves the stored date in its year-month-day form.
        assertEquals("1980-03-05", cursor.getString(2));
        cursor.close();

        shadowOf(info).clickMenuItem(R.id.menu_item_delete);
        // Delete sets the refresh result code, and the row is already gone when the assertions
        // run, without any wait.
        assertEquals(Constants.RESULT_CODE_REFRESH_ACTIVITY, shadowOf(info).getResultCode());
        cursor = rows();
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void notesAreWrittenInTheCommentScreen() throws Exception {
        AddInsuranceActivity add = Robolectric.buildActivity(AddInsuranceActivity.class).setup().get();
        add.findViewById(R.id.notesText).performClick();
        Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(CommentActivity.class.getName(), open.getComponent().getClassName());

        // In touch mode, as on a device, the field has focus only when the screen gives it, which it
        // must do on the main thread.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        CommentActivity comment = waitForFocus(() -> Robolectric.buildActivity(CommentActivity.class, open).setup().get(),
                screen -> screen.findViewById(R.id.commenttext));
        ((EditText) comment.findViewById(R.id.commenttext)).setText("  Bring the card  ");
        comment.findViewById(R.id.saveButton).performClick();
        assertEquals(Constants.RESULT_CODE_REFRESH_ACTIVITY, shadowOf(comment).getResultCode());
        // Passes the comment screen's result code and data back to the add screen, as the
        // framework would on return.
        shadowOf(add).receiveResult(open, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        assertEquals("Bring the card", ((EditText) add.findViewById(R.id.notesText)).getText().toString());
    }
}
