/*
 * Exercises the cholesterol tracker on Robolectric. Rows are written straight into
 * CHOLESTEROL_TRACKER through insert, the main screen is started with an empty intent, and each
 * test checks the list, the entry screen's saves and refusals, or the info and graph screens.
 * Entry screens are built from the intent the main screen tried to start, and results are handed
 * back with receiveResult, so the list refresh is tested without real activity switching. count
 * reads the table directly to show what a save or delete left behind. One test also uses
 * SyncedAccount to check that a saved reading reaches the server backup.
 */
package com.belvarel.medical.tracker.mycholesterol.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.mycholesterol.bean.TrackerBean;
import com.belvarel.medical.tracker.mycholesterol.graph.GraphStatsActivity;
import com.belvarel.medical.tracker.mymigraines.settings.MigraineInfoActivity;
import com.belvarel.medical.utils.DateConversion;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * The cholesterol tracker's jobs, started as the trackers menu starts it: a plain intent to its
 * MainScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CholesterolTrackerTest {

    /**
     * Writes a row under the column names the tracker reads, with DATE in the stored yyyy-MM-dd
     * HH:mm:ss form; the returned row id lets a test match the edit intent's TRACKER_ID.
     */
    private static long insert(String date, int total, int ldl, int hdl, int tri, String comment) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("TOTAL", total);
        values.put("LDL", ldl);
        values.put("HDL", hdl);
        values.put("TRI", tri);
        values.put("COMMENTS", comment);
        return DBSQLite.getMyDatabase().insert("CHOLESTEROL_TRACKER", null, values);
    }

    private static MainScreenActivity startMain() {
        // An empty intent is what the trackers menu sends this screen, so no extras are set.
        return Robolectric.buildActivity(MainScreenActivity.class, new Intent()).setup().get();
    }

    private static int count(String where) {
        // where is appended as raw SQL text, so an empty string counts every row and callers must
        // pass a whole WHERE clause.
        Cursor cursor = DBSQLite.getMyDatabase().rawQuery("SELECT * FROM CHOLESTEROL_TRACKER " + where, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOneSectionPerYearWithColouredValues() {
        insert("2026-02-10 09:00:00", 190, 140, 65, 100, "");
        insert("2025-03-01 08:00:00", 250, 120, 35, 160, "before diet");
        MainScreenActivity main = startMain();

        ListView list = (ListView) main.findViewById(R.id.listView);
        // Two readings in different years give four rows: a year header, its reading, then the
        // next year's header and its reading, with years running oldest first.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("2025", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // Year headers are disabled, so tapping them does not open the editor.
        assertFalse(list.getAdapter().isEnabled(0));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("SATURDAY MARCH 1", text(row, R.id.dateText));
        TextView total = (TextView) row.findViewById(R.id.totalText);
        assertEquals("250", total.getText().toString());
        // Each value is coloured by its own range. Here total 250 and HDL 35 share one colour, LDL
        // 120 stays white, and triglycerides 160 take a third colour.
        assertEquals(Color.parseColor("#FF3939"), total.getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.ldlText)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF3939"), ((TextView) row.findViewById(R.id.hdlText)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FEB405"), ((TextView) row.findViewById(R.id.triText)).getCurrentTextColor());
        // Comments are shown wrapped in double quotes.
        assertEquals("\"before diet\"", text(row, R.id.commentText));
        assertEquals("2026", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // getItem gives the bean behind a reading row, so position 3 is the later year's reading
        // with total 190.
        assertEquals(190, ((TrackerBean) list.getAdapter().getItem(3)).getTotalValue());
    }

    @Test
    public void addRejectsASecondReadingTheSameDay() throws InterruptedException {
        // Created before the main screen so the account and auto sync settings are in place when
        // the save starts a backup.
        SyncedAccount account = new SyncedAccount();
        MainScreenActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EntryScreenActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add request uses request code 1; the test later hands the entry screen's result back
        // under the same intent.
        assertEquals(1, add.requestCode);

        EntryScreenActivity entry = Robolectric.buildActivity(EntryScreenActivity.class, add.intent).setup().get();
        ((NumberPicker) entry.findViewById(R.id.totalPicker)).setValue(210);
        ((NumberPicker) entry.findViewById(R.id.ldlPicker)).setValue(135);
        ((NumberPicker) entry.findViewById(R.id.hdlPicker)).setValue(45);
        ((NumberPicker) entry.findViewById(R.id.triPicker)).setValue(170);
        ((TextView) entry.findViewById(R.id.commentText)).setText("lab test");
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        // A save that stores a row sets result code 30 on the entry screen.
        assertEquals(30, shadowOf(entry).getResultCode());
        // The stored DATE is today's date, a space and a time, so LIKE with a trailing " %"
        // matches any time today.
        assertEquals(1, count("WHERE TOTAL=210 AND LDL=135 AND HDL=45 AND TRI=170 AND COMMENTS='lab test' AND DATE LIKE '"
                + DateConversion.convertCalendarToString(Calendar.getInstance()) + " %'"));

        // Passing the result back makes the main screen reload, and the list then holds one year
        // header and the new reading.
        shadowOf(main).receiveResult(add.intent, 30, null);
        assertEquals(2, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        // With auto sync on, the saved reading is backed up to the user's account.
        assertTrue(account.backupOf("cholesterol").contains("<Total>210</Total><Ldl>135</Ldl>"));

        // A second editor from the same add intent defaults to today, so saving it hits the rule
        // of one reading per day.
        EntryScreenActivity second = Robolectric.buildActivity(EntryScreenActivity.class, add.intent).setup().get();
        shadowOf(second).clickMenuItem(R.id.menu_item_save);
        // The refused save leaves the editor open and adds no row, so the table still holds one.
        assertFalse(second.isFinishing());
        assertEquals(main.getString(R.string.cholesterol_reading_exist_for_this_date),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, count(""));
    }

    @Test
    public void editRejectsAFutureDateThenSavesAndDeletes() {
        long id = insert("2026-02-10 09:00:00", 190, 140, 65, 100, "");
        MainScreenActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Position 1 is the reading; position 0 is its year header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The editor learns which row to load from the TRACKER_ID int extra, which must equal the
        // id insert returned.
        assertEquals(id, edit.intent.getIntExtra("TRACKER_ID", 0));

        EntryScreenActivity entry = Robolectric.buildActivity(EntryScreenActivity.class, edit.intent).setup().get();
        NumberPicker total = (NumberPicker) entry.findViewById(R.id.totalPicker);
        assertEquals(190, total.getValue());
        TextView date = (TextView) entry.findViewById(R.id.dateText);
        assertEquals("February 10, 2026", date.getText().toString());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The editor reads the date back from this text in the "MMMM d, yyyy" form, so setting the
        // text is enough to change the date it saves.
        date.setText(DateConversion.convertCalendarToString(tomorrow, "MMMM d, yyyy"));
        total.setValue(185);
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cholesterol_readings_cannot_be_made_for_future_dates),
                shadowOf(alert).getMessage().toString());
        // The refused save must leave the stored total untouched.
        assertEquals(1, count("WHERE TOTAL=190"));

        // A past date is accepted, and the row keeps its stored time of day, so it becomes the
        // next day at 09:00:00.
        date.setText("February 11, 2026");
        shadowOf(entry).clickMenuItem(R.id.menu_item_save);
        assertEquals(30, shadowOf(entry).getResultCode());
        assertEquals(1, count("WHERE TOTAL=185 AND DATE='2026-02-11 09:00:00'"));

        // A fresh editor on the same intent loads the edited row, and delete removes it from the
        // table outright.
        entry = Robolectric.buildActivity(EntryScreenActivity.class, edit.intent).setup().get();
        shadowOf(entry).clickMenuItem(R.id.menu_item_delete);
        assertEquals(30, shadowOf(entry).getResultCode());
        assertEquals(0, count(""));
    }

    @Test
    public void infoPageAndGraphWithAverages() {
        insert("2025-03-01 08:00:00", 250, 120, 35, 160, "");
        insert("2026-02-10 09:00:00", 190, 140, 65, 100, "");
        MainScreenActivity main = startMain();

        shadowOf(main).clickMenuItem(R.id.menu_item_info);
        Intent info = shadowOf(main).getNextStartedActivity();
        // The cholesterol info page reuses the migraine tracker's info activity, which is told
        // through BUNDLE_SELECTION_ID which raw page to show.
        assertEquals(MigraineInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(R.raw.cholesterol, info.getIntExtra(Constants.BUNDLE_SELECTION_ID, 0));
        MigraineInfoActivity page = Robolectric.buildActivity(MigraineInfoActivity.class, info).setup().get();
        // Only one word of the page is checked, since the whole HTML is handed to the web view as
        // data.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.infoWebView)).getLastLoadDataWithBaseURL().data.contains("LDL"));

        shadowOf(main).clickMenuItem(R.id.menu_item_graph);
        Intent graph = shadowOf(main).getNextStartedActivity();
        assertEquals(GraphStatsActivity.class.getName(), graph.getComponent().getClassName());
        GraphStatsActivity stats = Robolectric.buildActivity(GraphStatsActivity.class, graph).setup().get();
        TextView avgTotal = (TextView) stats.findViewById(R.id.avgTotal);
        // Averages over both readings: total (250+190)/2 = 220, LDL (120+140)/2 = 130, HDL
        // (35+65)/2 = 50, triglycerides (160+100)/2 = 130.
        assertEquals("220", avgTotal.getText().toString());
        // The average total is coloured by the same ranges used for a single reading.
        assertEquals(Color.parseColor("#FEB405"), avgTotal.getCurrentTextColor());
        assertEquals("130", text(stats.findViewById(R.id.statsLayout), R.id.avgLDL));
        assertEquals("50", text(stats.findViewById(R.id.statsLayout), R.id.avgHDL));
        assertEquals("130", text(stats.findViewById(R.id.statsLayout), R.id.avgTRI));

        FrameLayout graphLayout = (FrameLayout) stats.findViewById(R.id.graphLayout);
        // The graph view has no size in a test, so it is measured, laid out and drawn into a 400
        // by 300 bitmap to run its drawing code; the test passes as long as that does not throw.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        View view = graphLayout.getChildAt(0);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.draw(new Canvas(bitmap));
    }
}
