/*
 * Runs mood tracker jobs end to end under Robolectric, starting each from the main screen and
 * moving through its screens with the Screens helpers. Before each test the database is opened and
 * the main screen built; insert writes an ADD_MOOD row straight to the database and refreshes that
 * screen's list. Tests then check the stored rows in ADD_MOOD and MOOD_TRIGGERS, the lists, the
 * backup, the map, the reports and the emailed report.
 */
package com.belvarel.medical.tracker.mymood;

import static com.belvarel.medical.HospitalTestSupport.forgetSharedFileFolders;
import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static com.belvarel.medical.HospitalTestSupport.waitForFocus;
import static com.belvarel.medical.tracker.mymigraines.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.mymood.home.MainScreenActivity;
import com.belvarel.medical.tracker.sync.SyncActivity;
import com.belvarel.medical.utils.DateConversion;
import com.google.android.maps.MapView;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

/** The mood jobs, started from the main screen the trackers menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MoodJobsTest {

    /**
     * Rebuilt before every test; insert refreshes its list.
     */
    private MainScreenActivity main;

    @Before
    public void openMainScreen() throws ReflectiveOperationException {
        forgetSharedFileFolders();
        // The database is opened before the screen is built, as the screen fills its list from it.
        DBSQLite.openDatabase(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class)).setup().get();
    }

    @Test
    public void logMoodWithJournalSymptomsAndTriggers() {
        // Add flow: each sub-screen is started from the kept intent, then returnResult hands its
        // result back to the add screen.
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        Activity add = start(shadowOf(main).getNextStartedActivity());
        // (5, 5) lands inside the image, so the tap reaches it.
        touch(add.findViewById(R.id.depressionModerateImage), 5, 5);
        touch(add.findViewById(R.id.anxietyLowImage), 5, 5);
        ((Spinner) add.findViewById(R.id.energySpinner)).setSelection(2);
        ((Spinner) add.findViewById(R.id.sleepSpinner)).setSelection(2);

        add.findViewById(R.id.journalLayout).performClick();
        // Kept so returnResult can match the journal's result to this request.
        Intent journalIntent = shadowOf(add).getNextStartedActivity();
        Activity journal = start(journalIntent);
        ((EditText) journal.findViewById(R.id.commenttext)).setText("Slept badly ");
        // The text typed ends with a space, but the stored journal at the end is "Slept badly", so
        // it is saved trimmed.
        journal.findViewById(R.id.saveBtn).performClick();
        returnResult(add, journalIntent, journal);

        add.findViewById(R.id.symptomsLayout).performClick();
        Intent symptomsIntent = shadowOf(add).getNextStartedActivity();
        Activity symptoms = start(symptomsIntent);
        checkRow(symptoms, "Insomnia");
        // Home finishes the screen with its result; returnResult fails if it did not.
        shadowOf(symptoms).clickMenuItem(android.R.id.home);
        returnResult(add, symptomsIntent, symptoms);

        // Triggers: add one of the user's own to the list and tick it.
        add.findViewById(R.id.triggersLayout).performClick();
        Intent triggersIntent = shadowOf(add).getNextStartedActivity();
        Activity triggers = start(triggersIntent);
        // The new trigger screen saves into the trigger list, which must then show the new row,
        // found by checkRow after scrolling to the end if needed.
        shadowOf(triggers).clickMenuItem(R.id.menu_item_add);
        Intent newTriggerIntent = shadowOf(triggers).getNextStartedActivity();
        Activity newTrigger = start(newTriggerIntent);
        ((EditText) newTrigger.findViewById(R.id.addTriggerText)).setText("Night shifts");
        shadowOf(newTrigger).clickMenuItem(R.id.menu_item_save);
        returnResult(triggers, newTriggerIntent, newTrigger);
        checkRow(triggers, "Night shifts");
        shadowOf(triggers).clickMenuItem(android.R.id.home);
        returnResult(add, triggersIntent, triggers);

        shadowOf(add).clickMenuItem(R.id.menu_item_save);
        Cursor row = DBSQLite.getMyDatabase().rawQuery(
                "SELECT DEPRESSION_LEVEL, ANXIETY_LEVEL, ENERGY_LEVEL, HOURS_OF_SLEEP, JOURNAL, SYMPTOMS, TRIGGERS, MAP_LAT FROM ADD_MOOD", null);
        // Stored levels are not the picks as made: moderate depression is 1, low anxiety 2, energy
        // spinner position 2 is 0, and sleep position 2 is 7 hours.
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals(2, row.getInt(1));
        assertEquals(0, row.getInt(2));
        assertEquals(7, row.getInt(3));
        assertEquals("Slept badly", row.getString(4));
        assertEquals("Insomnia", row.getString(5));
        assertEquals("Night shifts", row.getString(6));
        // the map pin, left where the screen put it
        assertEquals(44.024792, row.getDouble(7), 1e-6);
        row.close();
        // The trigger added on screen is stored with STATUS 1, the same mark the restore test
        // looks for.
        assertEquals(1, count("SELECT * FROM MOOD_TRIGGERS WHERE TRIGGERS='Night shifts' AND STATUS=1"));
        ListView list = (ListView) main.findViewById(R.id.listView);
        // One row, whose stored depression level 1 is shown as "Moderate Depression".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Moderate Depression", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.txtDepressionLevel)).getText().toString());
    }

    @Test
    public void editKeepsTheStoredDateIsBackedUpAndRestoresTheUsersTriggers() throws Exception {
        // Made before any edit, so its backupOf later holds what the edit sent.
        SyncedAccount account = new SyncedAccount();
        ContentValues trigger = new ContentValues();
        trigger.put("TRIGGERS", "Night shifts");
        trigger.put("STATUS", 1);
        // Stored with STATUS 1 before the mood row, as a trigger of the user's own.
        DBSQLite.getMyDatabase().insert("MOOD_TRIGGERS", null, trigger);
        insert("2026-03-05 10:30:00", 1.5, 2.5);
        clickRow((ListView) main.findViewById(R.id.listView), 0);
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        Activity edit = start(editIntent);
        // The inserted row has ANXIETY_LEVEL 1; high anxiety stores 0, and the count checks the
        // DATE is unchanged.
        touch(edit.findViewById(R.id.anxietyHighImage), 5, 5);
        shadowOf(edit).clickMenuItem(R.id.menu_item_save);
        assertEquals(1, count("SELECT * FROM ADD_MOOD WHERE ANXIETY_LEVEL=0 AND DATE='2026-03-05 10:30:00'"));
        returnResult(main, editIntent, edit);
        // With auto sync on, the edit is backed up, with the user's own trigger.
        assertTrue(account.backupOf("mood").contains("<AnxietyLevel>0</AnxietyLevel>"));

        // A fresh install restores the trigger as the user's own, so the next backup keeps it.
        DBSQLite.getMyDatabase().delete("MOOD_TRIGGERS", "TRIGGERS='Night shifts'", null);
        // Clears earlier dialogs so getLatestDialog is the sync screen's.
        ShadowDialog.reset();
        Robolectric.buildActivity(SyncActivity.class).setup();
        idle();
        // waitFor keeps checking until the sync screen's dialog has closed, and only then is the
        // restored table read.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count("SELECT * FROM MOOD_TRIGGERS WHERE TRIGGERS='Night shifts' AND STATUS=1"));
    }

    @Test
    public void backAfterChangingOnlyTheSleepAsksToSave() {
        insert("2026-03-05 10:30:00", 1.5, 2.5);
        clickRow((ListView) main.findViewById(R.id.listView), 0);
        Activity edit = start(shadowOf(main).getNextStartedActivity());
        ((Spinner) edit.findViewById(R.id.sleepSpinner)).setSelection(3);
        // Only the sleep spinner changed, yet back must keep the screen open and show the save
        // dialog.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deleteMarksTheRowAndEmptiesTheList() {
        insert("2026-03-05 10:30:00", 1.5, 2.5);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The activity gets the delete item with its row info, as a long press would give it.
        main.onContextItemSelected(deleteItem(list, 0));
        // The row is kept but flagged LOCAL_DELETE_STATUS 1, and the list leaves it out.
        assertEquals(1, count("SELECT * FROM ADD_MOOD WHERE LOCAL_DELETE_STATUS=1"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void mapShowsOnePlaceAndListsItsMoods() {
        // Two moods at the same point, so the map has one place holding both.
        insert("2026-03-05 10:30:00", 44.5, -92.5);
        insert("2026-03-06 10:30:00", 44.5, -92.5);
        shadowOf(main).clickMenuItem(R.id.menu_item_map);
        Activity map = start(shadowOf(main).getNextStartedActivity());
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // The map centre is turned into screen pixels, and the tap lands 5 pixels above it.
        Point p = mapView.getProjection().toPixels(mapView.getMapCenter(), new Point());
        touch(mapView, p.x, p.y - 5);
        assertEquals("2 Moods Reported", ((TextView) mapView.findViewById(R.id.headAcheCountText)).getText().toString());
        // The disclosure button of the balloon opens the list of that place's moods.
        mapView.findViewById(R.id.balloon_item_disclosure).performClick();
        Activity list = start(shadowOf(map).getNextStartedActivity());
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void reportsShowDepressionPieAndSleepBars() {
        // Dated now, not the fixed date the other tests use.
        insert(now(), 1.5, 2.5);
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        // Row 0 of the report list opens the depression pie; row 2 opens the bar chart checked
        // below.
        clickRow((ListView) reports.findViewById(R.id.listview_mymood_mainreports), 0);
        Activity pie = start(shadowOf(reports).getNextStartedActivity());
        assertEquals("Depression Levels", pie.getTitle().toString());
        assertEquals(View.VISIBLE, pie.findViewById(R.id.shadeImage).getVisibility());

        clickRow((ListView) reports.findViewById(R.id.listview_mymood_mainreports), 2);
        Activity bars = start(shadowOf(reports).getNextStartedActivity());
        assertTrue(((ViewGroup) bars.findViewById(R.id.barChartLayout)).getChildCount() > 0);
    }

    @Test
    public void emailedReportAttachesEveryTickedChartAndGivesExerciseInMinutes() throws Exception {
        insert(now(), 1.5, 2.5);
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        shadowOf(reports).clickMenuItem(R.id.menu_item_share);
        Activity generate = start(shadowOf(reports).getNextStartedActivity());
        // The pie charts are written only to mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Four charts ticked, so four files are expected at the end.
        generate.findViewById(R.id.sleepChk).performClick();
        generate.findViewById(R.id.depressionLevelChk).performClick();
        generate.findViewById(R.id.anxietyLevelChk).performClick();
        generate.findViewById(R.id.energyLevelChk).performClick();
        generate.findViewById(R.id.createButton).performClick();
        Intent chooser = null;
        // Polls up to 400 times, 50 ms apart (about 20 seconds), running the main looper each time
        // until the chooser intent has been started.
        for (int i = 0; i < 400 && chooser == null; i++) {
            idle();
            Thread.sleep(50);
            chooser = shadowOf(generate).getNextStartedActivity();
        }
        assertNotNull(chooser);
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, files.size());
        for (Uri file : files) {
            // Each attachment must be a content URI that reads back non-empty.
            assertEquals("content", file.getScheme());
            assertTrue(file.toString(), IOUtils.toByteArray(generate.getContentResolver().openInputStream(file)).length > 0);
        }
        assertEquals("MyMood Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Sleep Duration, Depression Levels, Anxiety Levels, Energy Levels"));
        // "30 Minutes" comes from the EXERCISE_MINUTES value of 30 set in insert.
        assertTrue(text, text.contains("30 Minutes"));
    }

    @Test
    public void infoPageShowsTheMoodPage() {
        shadowOf(main).clickMenuItem(R.id.menu_item_info);
        Activity info = start(shadowOf(main).getNextStartedActivity());
        // The text loaded into the web view must mention the mood tracker.
        assertTrue(shadowOf((WebView) info.findViewById(R.id.infoWebView)).getLastLoadDataWithBaseURL().data
                .contains("Mood tracker"));
    }

    @Test
    public void journalAndNewTriggerScreensFocusTheirFieldOnTheMainThread() throws Exception {
        // In touch mode nothing has focus on its own; the screen must give it on the main thread.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // waitForFocus starts the screen, then checks the given field gains focus; the journal
        // screen needs a COMMENT extra, the trigger screen TABLE and FIELD extras.
        waitForFocus(() -> start(new Intent(main, com.belvarel.medical.tracker.mymood.home.addmood.JournalActivity.class)
                .putExtra("COMMENT", "")), journal -> journal.findViewById(R.id.commenttext));
        waitForFocus(() -> start(new Intent(main, com.belvarel.medical.tracker.mymood.home.addmood.AddSymptomsTriggerActivity.class)
                .putExtra("TABLE", "MOOD_TRIGGERS").putExtra("FIELD", "TRIGGERS")), newTrigger -> newTrigger.findViewById(R.id.addTriggerText));
    }

    private static String now() {
        // Formats the current time as yyyy-MM-dd HH:mm:ss, the same form as the fixed dates.
        return DateConversion.convertCalendarToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
    }

    private void insert(String date, double lat, double lon) {
        // Every row gets the same levels: depression 2, anxiety 1, sleep 7, energy 1, exercise 30
        // minutes; only date and place vary.
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("MAP_LAT", lat);
        values.put("MAP_LONG", lon);
        values.put("DEPRESSION_LEVEL", 2);
        values.put("ANXIETY_LEVEL", 1);
        values.put("HOURS_OF_SLEEP", 7);
        values.put("ENERGY_LEVEL", 1);
        values.put("EXERCISE_MINUTES", 30);
        values.put("JOURNAL", "");
        values.put("SYMPTOMS", "Insomnia");
        values.put("TRIGGERS", "Overeating");
        DBSQLite.getMyDatabase().insert("ADD_MOOD", null, values);
        // The main list only shows the new row after refreshListings and idle.
        main.refreshListings();
        idle();
    }
}
