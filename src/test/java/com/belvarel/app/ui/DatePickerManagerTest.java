/*
 * Checks the date picker on two screens. On a glucose edit screen, it checks that the picker
 * starts at the stored date and that saving keeps the stored time. On the appointment form, it
 * checks that a picked date is written in the field and becomes the next picker's start.
 */
package com.belvarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.belvarel.medical.R;
import com.belvarel.medical.contactus.AppointmentActivity;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.myglucose.home.GlucoseEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DatePickerManagerTest {

    /** On an edit screen the picker opens at the stored date; another picked date is the one saved. */
    @Test
    public void editingStoresAnotherPickedDate() {
        // The database must be open before the row is inserted, and the activity then reads that
        // same row.
        DBSQLite.openDatabase(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        // The stored time 09:30:00 is expected to survive when only the date changes.
        row.put("DATE", "2020-03-05 09:30:00");
        row.put("GLUCOSE", 120);
        row.put("COMMENTS", "before breakfast");
        long id = DBSQLite.getMyDatabase().insert("GLUCOSE_TRACKER", null, row);

        // TRACKER_ID puts the screen into edit mode for the inserted row. SELECTED_DATE is set to
        // a different day, so the year-2020 assert shows that the picker uses the stored row, not
        // this extra.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), GlucoseEntryActivity.class)
                .putExtra("TRACKER_ID", (int) id).putExtra("SELECTED_DATE", "2026-12-16");
        GlucoseEntryActivity activity = Robolectric.buildActivity(GlucoseEntryActivity.class, edit).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN on the field is enough to open the picker.
        activity.findViewById(R.id.dateText).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2020, dialog.getDatePicker().getYear());
        assertEquals(5, dialog.getDatePicker().getDayOfMonth());
        // Calendar months count from zero, so JULY is stored as "07". The expected result is
        // 2021-07-10 with the original time kept.
        dialog.updateDate(2021, Calendar.JULY, 10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the dialog's button run before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.menu_item_save);

        Cursor cursor = DBSQLite.getMyDatabase().rawQuery(
                "SELECT DATE FROM GLUCOSE_TRACKER WHERE ID = ?", new String[] {String.valueOf(id)});
        cursor.moveToFirst();
        // Only the date part is replaced; "09:30:00" comes from the original row.
        assertEquals("2021-07-10 09:30:00", cursor.getString(0));
        cursor.close();
    }

    /** The picked date is written in the field, and the next picker opens at it. */
    @Test
    public void aPickedDateIsShownAndReopened() {
        // The appointment form opens a date picker during setup, so the latest dialog is that
        // picker.
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2027, Calendar.JANUARY, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText date = (EditText) activity.findViewById(R.id.editDate);
        // The expected text assumes the test's default English locale.
        assertEquals("January 15, 2027", date.getText().toString());

        long now = SystemClock.uptimeMillis();
        // Touching the field again must open a new picker at the date already in the field, not at
        // today.
        date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2027, picker.getYear());
        assertEquals(Calendar.JANUARY, picker.getMonth());
        assertEquals(15, picker.getDayOfMonth());
    }
}
