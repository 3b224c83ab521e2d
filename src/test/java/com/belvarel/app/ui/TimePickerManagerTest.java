/*
 * Checks that a time picked in the appointment form's time picker is written back into its field
 * in 12-hour form.
 */
package com.belvarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belvarel.medical.R;
import com.belvarel.medical.contactus.AppointmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimePickerManagerTest {

    @Test
    public void aPickedTimeIsShownInTheAppointmentForm() {
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
        EditText time = (EditText) activity.findViewById(R.id.editTime);
        long now = SystemClock.uptimeMillis();
        // A single touch-down on the field is enough to open the time picker.
        time.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 15 in the 24-hour clock is 3 PM, so 15:05 should show as "3:05 PM" in the default
        // English locale.
        dialog.updateTime(15, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3:05 PM", time.getText().toString());
    }
}
