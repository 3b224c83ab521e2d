/*
 * Runs the blood pressure tracker's screens under Robolectric, seeding the PRESSURE_TRACKER table
 * through static helpers and checking the results both on screen and by querying the table.
 * Robolectric only records the activities a screen starts, so each test builds the next screen
 * from the recorded intent and hands its result back with receiveResult. The add and edit flow
 * shows this chain: main screen, entry screen, comment screen, then back again. The progress and
 * share tests read their figures from the same table.
 */
package com.belvarel.medical.tracker.mypressure.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static com.belvarel.medical.HospitalTestSupport.waitForFocus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.mypressure.settings.info.InfoActivity;
import com.belvarel.medical.tracker.mypressure.utils.EmailComposerView;
import com.belvarel.medical.tracker.mypressure.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * The blood pressure tracker's jobs, started as the trackers menu starts it: a plain intent to
 * its MainScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureTrackerTest {

    /**
     * Returns the new row's id from SQLiteDatabase.insert, which is -1 if the insert fails; the
     * delete test later uses the id to find the row that must survive.
     */
    private static long insert(String date, int systolic, int diastolic, int pulse, String comment) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("SYSTOLIC", systolic);
        values.put("DIASTOLIC", diastolic);
        values.put("PULSE", pulse);
        values.put("COMMENTS", comment);
        return DBSQLite.getMyDatabase().insert("PRESSURE_TRACKER", null, values);
    }

    /**
     * setup() runs create, start and resume, so the list is filled before the activity is
     * returned.
     */
    private static MainScreenActivity startMain() {
        return Robolectric.buildActivity(MainScreenActivity.class, new Intent()).setup().get();
    }

    /**
     * Gives today's date at the given hour on the hour. For example, today(7) gives today's date
     * followed by 07:00:00; milliseconds are left as they are, but the pattern drops them.
     */
    private static String today(int hour) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        return DateConversion.convertCalendarToString(now, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The clause is appended as raw SQL, so an empty string counts every row. The cursor is closed
     * before returning.
     */
    private static int count(String where) {
        Cursor cursor = DBSQLite.getMyDatabase().rawQuery("SELECT * FROM PRESSURE_TRACKER " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listShowsReadingsNewestFirstInTheirColours() {
        // Inserted oldest first so that the assertions on row 0 show the list reorders by date
        // rather than keeping insertion order.
        insert("2026-01-05 08:00:00", 110, 70, 60, "");
        insert("2026-02-10 21:30:00", 150, 85, 72, "after a run");
        MainScreenActivity main = startMain();

        ListView list = main.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Asking the adapter for a fresh view at position 0 checks the newest reading, 150/85/72,
        // without the list having to be laid out.
        View row = list.getAdapter().getView(0, null, list);
        TextView systolic = (TextView) row.findViewById(R.id.systolicText);
        TextView diastolic = (TextView) row.findViewById(R.id.diastolicText);
        assertEquals("150", systolic.getText().toString());
        assertEquals(Color.parseColor("#AE0202"), systolic.getCurrentTextColor());
        assertEquals("85", diastolic.getText().toString());
        assertEquals(Color.parseColor("#C77900"), diastolic.getCurrentTextColor());
        assertEquals("72", ((TextView) row.findViewById(R.id.pulseText)).getText().toString());
        assertEquals("after a run", ((TextView) row.findViewById(R.id.commentText)).getText().toString());
        // The older 110 reading is shown in grey, while the 150 and 85 readings above took the two
        // parsed colours.
        row = list.getAdapter().getView(1, null, list);
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.systolicText)).getCurrentTextColor());
    }

    @Test
    public void addThenEditAReading() throws InterruptedException {
        // Created before the main screen starts, so its backup can be read once the reading is
        // saved.
        SyncedAccount account = new SyncedAccount();
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PressureEntryActivity.class.getName(), add.intent.getComponent().getClassName());
        // The main screen checks this request code when the entry screen's result comes back.
        assertEquals(13, add.requestCode);

        // Built from the recorded intent, which carries no TRACKER_ID, so the entry screen opens
        // for a new reading.
        PressureEntryActivity entry = Robolectric.buildActivity(PressureEntryActivity.class, add.intent).setup().get();
        ((NumberPicker) entry.findViewById(R.id.systolicPicker)).setValue(135);
        ((NumberPicker) entry.findViewById(R.id.diastolicPicker)).setValue(88);
        ((NumberPicker) entry.findViewById(R.id.pulsePicker)).setValue(64);
        // touching the comment opens its screen; Done brings the text back
        IntentForResult open = touchComment(entry);
        // The comment screen is built inside the wait, and the test goes on only once its text box
        // is found and focused.
        CommentActivity comment = waitForFocus(() -> Robolectric.buildActivity(CommentActivity.class, open.intent).setup().get(),
                c -> c.findViewById(R.id.commenttext));
        ((EditText) comment.findViewById(R.id.commenttext)).setText(" morning ");
        comment.findViewById(R.id.doneButton).performClick();
        // Done set the comment screen's result; passing that result to the entry screen puts the
        // trimmed text into its comment field.
        shadowOf(entry).receiveResult(open.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        // Saving sets result code 500, which the main screen is given below to make it reload.
        assertEquals(500, shadowOf(entry).getResultCode());
        // The stored comment has lost its spaces (" morning " became 'morning'). The stored DATE
        // must begin with today's converted date followed by a space.
        assertEquals(1, count("WHERE SYSTOLIC=135 AND DIASTOLIC=88 AND PULSE=64 AND COMMENTS='morning' AND DATE LIKE '"
                + DateConversion.convertCalendarToString(Calendar.getInstance()) + " %'"));

        // Passing back the same 500 code makes the main screen reload the list, which now holds
        // the one saved reading.
        shadowOf(main).receiveResult(add.intent, 500, null);
        ListView list = main.getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("morning", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.commentText)).getText().toString());
        // With auto sync on, the saved reading is backed up to the user's account.
        assertTrue(account.backupOf("pressure").contains("<Systolic>135</Systolic><Diastolic>88</Diastolic>"));

        // Clicking the row opens the entry screen for editing; its intent must carry the row's
        // positive TRACKER_ID.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(edit.intent.getIntExtra("TRACKER_ID", 0) > 0);
        entry = Robolectric.buildActivity(PressureEntryActivity.class, edit.intent).setup().get();
        NumberPicker systolic = (NumberPicker) entry.findViewById(R.id.systolicPicker);
        assertEquals(135, systolic.getValue());
        assertEquals("morning", ((TextView) entry.findViewById(R.id.commentText)).getText().toString());
        // Back from the comment screen leaves the comment as it was
        IntentForResult reopen = touchComment(entry);
        // The reopened comment screen is given the current comment through its intent, so it
        // starts with "morning".
        comment = Robolectric.buildActivity(CommentActivity.class, reopen.intent).setup().get();
        assertEquals("morning", ((EditText) comment.findViewById(R.id.commenttext)).getText().toString());
        ((EditText) comment.findViewById(R.id.commenttext)).setText("evening");
        // Back is pressed after typing "evening"; the check below shows the result passed on does
        // not replace the comment.
        comment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(entry).receiveResult(reopen.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
        systolic.setValue(128);
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        // Only systolic changed, to 128. Diastolic 88 and comment 'morning' are kept.
        assertEquals(1, count("WHERE SYSTOLIC=128 AND DIASTOLIC=88 AND COMMENTS='morning'"));
        // Still one row in all, so saving an edited reading updates its row instead of inserting a
        // new one.
        assertEquals(1, count(""));
    }

    /**
     * A touch-down alone is dispatched, so the comment field is expected to react on touch rather
     * than on click. Returns the recorded start of the comment screen.
     */
    private static IntentForResult touchComment(PressureEntryActivity entry) {
        entry.findViewById(R.id.commentText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        IntentForResult open = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), open.intent.getComponent().getClassName());
        return open;
    }

    @Test
    public void longPressDeletesThePressedReading() {
        // The id of the older reading is kept so the test can show that this reading survived the
        // delete.
        long older = insert("2026-01-05 08:00:00", 110, 70, 60, "");
        insert("2026-02-10 21:30:00", 150, 85, 72, "");
        MainScreenActivity main = startMain();
        ListView list = main.getListView();

        // The first row is the newest reading; deleting it leaves the older one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The delete is picked by the menu item's title matching the pressure_delete string, with
        // the list's id as the item id.
        main.onContextItemSelected(new RoboMenuItem(list.getId()).setTitle(main.getString(R.string.pressure_delete)));
        assertEquals(1, count("WHERE ID=" + older));
        assertEquals(1, count(""));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void infoAndShare() {
        // Today at 07:00 makes this the newest reading, the one reported as current.
        insert(today(7), 130, 82, 66, "");
        // This older reading gives the minimum (118/76 below 130/82) and the start of the day
        // count.
        insert("2025-01-05 08:00:00", 118, 76, 58, "");
        MainScreenActivity main = startMain();

        shadowOf(main).clickMenuItem(R.id.menu_item_settings);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity page = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        String shown = shadowOf(page.getWindow().getDecorView()).innerText();
        assertTrue(shown, shown.contains("About blood pressure"));
        assertTrue(shown, shown.contains("Normal: below 120 / 80 mmHg"));

        shadowOf(main).clickMenuItem(R.id.menu_item_share);
        // The share menu starts a wrapper intent; the mail itself is the one held in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My Blood Pressure Progress", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("My current blood pressure: 130/82 mmHg, pulse 66"));
        assertTrue(body, body.contains("Minimum: 118/76 mmHg, pulse 58"));
        assertTrue(body, body.contains("05-Jan-2025"));
        // Once the e-mail is composed, its day count spans the oldest to the newest reading.
        EmailComposerView composer = new EmailComposerView(main);
        // The day count is only checked after showMyEmail, which composes the mail from the stored
        // readings.
        composer.showMyEmail();
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2025, 1, 5), LocalDate.now()), composer.getNumberOfDays());
    }

    @Test
    public void progressShowsStatisticsAndGraphs() throws InterruptedException {
        // Two readings today and one older one. The expected last-two-months systolic of 130 is
        // the mean of today's 120 and 140.
        insert(today(7), 120, 80, 60, "");
        insert(today(20), 140, 90, 70, "");
        insert("2025-11-03 09:00:00", 100, 60, 50, "");
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_graph);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewProgressActivity.class.getName(), next.getComponent().getClassName());

        ViewProgressActivity progress = Robolectric.buildActivity(ViewProgressActivity.class, next).setup().get();
        FrameLayout frame = (FrameLayout) progress.findViewById(R.id.frameLayout);
        // The statistics view is added to the frame some time after setup; the assertions that
        // follow need it there.
        waitFor(() -> frame.getChildCount() > 0);
        // Minimums and maximums cover all three readings: systolic 100 and pulse 50 come from the
        // older one, and diastolic 90 comes from today's 140/90.
        assertEquals("100", ((TextView) progress.findViewById(R.id.minimumsSystolicText)).getText().toString());
        assertEquals("50", ((TextView) progress.findViewById(R.id.minumumsPulseText)).getText().toString());
        assertEquals("90", ((TextView) progress.findViewById(R.id.maximumsDiastolicText)).getText().toString());
        assertEquals("130", ((TextView) progress.findViewById(R.id.last2MonthsSystolicText)).getText().toString());

        // The graph button swaps the frame's child for a ViewFlipper holding the graphs.
        progress.findViewById(R.id.graphButton).performClick();
        View graph = frame.getChildAt(0);
        assertTrue(graph instanceof ViewFlipper);
        // Each draw follows a switch between the graph's views, so every one of them gets drawn at
        // least once.
        draw(graph);
        graph.findViewById(R.id.weekText).performClick();
        draw(graph);
        graph.findViewById(R.id.dayText).performClick();
        draw(graph);
    }

    /**
     * Measures the view to exactly 800 by 480, lays it out at that size, then draws it onto an
     * offscreen bitmap so its drawing code runs.
     */
    static void draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }
}
