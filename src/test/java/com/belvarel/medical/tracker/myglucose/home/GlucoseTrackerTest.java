/*
 * Exercises the glucose tracker. Rows are written straight into GLUCOSE_TRACKER, the main screen
 * starts from an empty intent, and the entry, info, share and progress screens are reached through
 * the menu items the main screen handles. The entry screen is built from the intent the main
 * screen started, and its result goes back through receiveResult so the main list reloads. today
 * builds timestamps within the current day, so checks that depend on recent readings keep holding
 * as time passes. The add-and-edit test also uses SyncedAccount to check the server backup.
 */
package com.belvarel.medical.tracker.myglucose.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.myglucose.viewprogress.ViewProgressActivity;
import com.belvarel.medical.utils.DateConversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Calendar;

/**
 * The glucose tracker's jobs, started as the trackers menu starts it: a plain intent to its
 * MainScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GlucoseTrackerTest {

    /**
     * Writes a row under the column names the tracker reads, with DATE in the stored yyyy-MM-dd
     * HH:mm:ss form.
     */
    private static long insert(String date, int glucose, String comment) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("GLUCOSE", glucose);
        values.put("COMMENTS", comment);
        return DBSQLite.getMyDatabase().insert("GLUCOSE_TRACKER", null, values);
    }

    private static MainScreenActivity startMain() {
        return Robolectric.buildActivity(MainScreenActivity.class, new Intent()).setup().get();
    }

    /**
     * Gives today at the given hour with minutes and seconds zeroed, so today(7) is seven in the
     * morning of the current day in the stored form.
     */
    private static String today(int hour) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        return DateConversion.convertCalendarToString(now, "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void listShowsReadingsNewestFirst() {
        insert("2026-01-05 08:00:00", 110, "");
        insert("2026-02-10 21:30:00", 140, "after dinner");
        MainScreenActivity main = startMain();

        ListView list = (ListView) main.findViewById(R.id.bloodPressureList);
        assertEquals(2, list.getAdapter().getCount());
        // Readings are listed newest first, so the later reading is at position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("140", ((TextView) row.findViewById(R.id.glucoseText)).getText().toString());
        assertEquals("after dinner", ((TextView) row.findViewById(R.id.commentText)).getText().toString());
        // Dates are shown as day, short month and two-digit year, followed by a twelve-hour time.
        assertEquals("10-Feb-26 9:30 PM", ((TextView) row.findViewById(R.id.dateText)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        // An empty comment hides its text view rather than leaving a blank line.
        assertEquals(View.GONE, row.findViewById(R.id.commentText).getVisibility());
    }

    @Test
    public void addThenEditAReading() throws InterruptedException {
        // Set up first so auto sync is on before the save.
        SyncedAccount account = new SyncedAccount();
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GlucoseEntryActivity.class.getName(), add.intent.getComponent().getClassName());
        // Adding uses request code 13 with TRACKER_ID 0, which marks a new reading rather than an
        // existing row.
        assertEquals(13, add.requestCode);
        assertEquals(0, add.intent.getIntExtra("TRACKER_ID", -1));

        GlucoseEntryActivity entry = Robolectric.buildActivity(GlucoseEntryActivity.class, add.intent).setup().get();
        ((TextView) entry.findViewById(R.id.numberText)).setText("126");
        ((TextView) entry.findViewById(R.id.commentText)).setText("it's fasting");
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        // A save that stores a row answers with result code 500 and closes the editor.
        assertEquals(500, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());

        Cursor row = DBSQLite.getMyDatabase().rawQuery("SELECT * FROM GLUCOSE_TRACKER", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(126, row.getInt(row.getColumnIndex("GLUCOSE")));
        assertEquals("it's fasting", row.getString(row.getColumnIndex("COMMENTS")));
        String date = row.getString(row.getColumnIndex("DATE"));
        // The new reading is stamped with the current time, so its DATE starts with today's date
        // in the default form.
        assertTrue(date.startsWith(DateConversion.convertCalendarToString(Calendar.getInstance())));
        row.close();

        // Handing the result back reloads the main list, which then holds the one reading.
        shadowOf(main).receiveResult(add.intent, 500, null);
        ListView list = (ListView) main.findViewById(R.id.bloodPressureList);
        assertEquals(1, list.getAdapter().getCount());
        // With auto sync on, the saved reading is backed up to the user's account.
        assertTrue(account.backupOf("glucose").contains("<Glucose>126</Glucose>"));

        // Tapping the row opens the same editor on that reading; its stored date, not today, is kept.
        date = "2025-01-05 08:00:00";
        // Moving the row to an older date lets the edit show that the editor keeps the stored date
        // instead of stamping today.
        DBSQLite.getMyDatabase().execSQL("UPDATE GLUCOSE_TRACKER SET DATE='" + date + "'");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // Editing passes the row's id, which is above zero for any inserted row.
        assertTrue(edit.intent.getIntExtra("TRACKER_ID", 0) > 0);
        entry = Robolectric.buildActivity(GlucoseEntryActivity.class, edit.intent).setup().get();
        TextView number = (TextView) entry.findViewById(R.id.numberText);
        assertEquals("126", number.getText().toString());
        number.setText("131");
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);

        row = DBSQLite.getMyDatabase().rawQuery("SELECT * FROM GLUCOSE_TRACKER", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(131, row.getInt(row.getColumnIndex("GLUCOSE")));
        // The edit changed only the value; the date set above is still stored.
        assertEquals(date, row.getString(row.getColumnIndex("DATE")));
        row.close();
    }

    @Test
    public void savingWithNoGlucoseValueStoresNothing() {
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        GlucoseEntryActivity entry = Robolectric.buildActivity(GlucoseEntryActivity.class, add.intent).setup().get();
        ((TextView) entry.findViewById(R.id.numberText)).setText("");
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        // The editor stays open and no row is written.
        assertFalse(entry.isFinishing());
        Cursor rows = DBSQLite.getMyDatabase().rawQuery("SELECT * FROM GLUCOSE_TRACKER", null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void infoPageFlipsInAndOut() {
        MainScreenActivity main = startMain();
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.glucose_flipper);
        shadowOf(main).clickMenuItem(R.id.menu_item_info);
        // Child 1 is the info page and child 0 the list; the info item flips forward and close
        // flips back.
        assertEquals(1, flipper.getDisplayedChild());
        String page = shadowOf((android.webkit.WebView) main.findViewById(R.id.diabetes))
                .getLastLoadDataWithBaseURL().data;
        // The info page's HTML is handed to the web view as data.
        assertTrue(page.contains("mg/dL"));
        shadowOf(main).clickMenuItem(R.id.menu_item_close);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void shareSendsTheLogByEmail() {
        // One reading today and one older. The current value and the two-month average use only
        // the recent 140, while the minimum of 90 and its date come from the older row.
        insert(today(7), 140, "high");
        insert("2025-01-05 08:00:00", 90, "");
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("My Glucose Progress", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("My current glucose: 140 mg/dL"));
        assertTrue(body, body.contains("Average of the last 2 months: 140 mg/dL"));
        assertTrue(body, body.contains("Minimum: 90 mg/dL"));
        // The older reading's date appears in the log in dd-MMM-yyyy form.
        assertTrue(body, body.contains("05-Jan-2025"));
    }

    @Test
    public void progressShowsStatisticsAndGraphs() throws InterruptedException {
        // Two readings today and one older give a minimum of 60, a maximum of 150, and a
        // last-two-months average of (100+150)/2 = 125, which leaves out the older row.
        insert(today(7), 100, "");
        insert(today(20), 150, "late");
        insert("2025-11-03 09:00:00", 60, "");
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_graph);
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ViewProgressActivity.class.getName(), next.intent.getComponent().getClassName());

        ViewProgressActivity progress = Robolectric.buildActivity(ViewProgressActivity.class, next.intent).setup().get();
        FrameLayout frame = (FrameLayout) progress.findViewById(R.id.frameLayout);
        // The statistics load in the background, and a child appearing in the frame shows they are
        // done.
        waitFor(() -> frame.getChildCount() > 0);
        assertEquals("60", ((TextView) progress.findViewById(R.id.minimumsGlucoseText)).getText().toString());
        assertEquals("150", ((TextView) progress.findViewById(R.id.maximumsGlucoseText)).getText().toString());
        assertEquals("125", ((TextView) progress.findViewById(R.id.last2MonthsGlucoseText)).getText().toString());
        // The log list holds all three readings.
        assertEquals(3, ((ListView) progress.findViewById(R.id.listView)).getAdapter().getCount());

        // The graph button swaps the frame's child for a flipper of graphs.
        progress.findViewById(R.id.graphButton).performClick();
        View graph = frame.getChildAt(0);
        assertTrue(graph instanceof ViewFlipper);
        TextView month = (TextView) graph.findViewById(R.id.monthText);
        // The month graph opens on the current month, labelled in upper case in "MMM yyyy" form.
        assertEquals(DateConversion.convertCalendarToString(Calendar.getInstance(), "MMM yyyy").toUpperCase(),
                month.getText().toString());
        draw(graph);
        graph.findViewById(R.id.weekText).performClick();
        // Choosing the week view relabels this text as "Month"; the test later taps that label
        // too.
        assertEquals("Month", month.getText().toString());
        draw(graph);
        graph.findViewById(R.id.dayText).performClick();
        // Each mode is drawn after switching to it, so every graph's drawing code runs; no pixels
        // are checked.
        draw(graph);
        month.performClick();
        draw(graph);
    }

    /** Lays the view out at a phone's size and draws it, as the screen would. */
    static void draw(View view) {
        // Exact 800 by 480 specs give the view a fixed size, because nothing else measures it in a
        // test.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }
}
