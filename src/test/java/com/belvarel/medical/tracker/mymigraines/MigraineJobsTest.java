/*
 * Exercises the migraine tracker from its main list. The tests cover adding and editing entries,
 * custom triggers and symptoms, deleting, the map of places, the reports and their emailed charts,
 * the info page, and backups with auto sync. Before each test the shared file folders are cleared,
 * the database is opened and the main screen is started, and every test then drives that screen.
 * Helpers from Screens start activities from the intents a screen launched, touch views at points,
 * tick rows and pass results back, so screen changes happen without a real activity stack. insert
 * writes an entry directly and refreshes the main list.
 */
package com.belvarel.medical.tracker.mymigraines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.belvarel.medical.tracker.mymigraines.Screens.*;
import static com.belvarel.medical.HospitalTestSupport.forgetSharedFileFolders;
import static com.belvarel.medical.HospitalTestSupport.waitFor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;
import org.robolectric.RuntimeEnvironment;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.SyncedAccount;
import com.belvarel.medical.tracker.mymigraines.home.MainScreenActivity;
import com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddMigraineActivity;
import com.belvarel.medical.tracker.mymigraines.maps.MapListingActivity;
import com.belvarel.medical.tracker.sync.SyncActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.ItemizedOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;

/** The migraine jobs, started from the main screen the trackers menu opens. */
@RunWith(RobolectricTestRunner.class)
public class MigraineJobsTest {

    /**
     * The main screen each test starts from; tests read its list and the intents it launched.
     */
    private MainScreenActivity main;

    @Before
    public void openMainScreen() throws ReflectiveOperationException {
        forgetSharedFileFolders();
        // The database is opened before the main screen starts, so its first list query has a
        // table to read.
        DBSQLite.openDatabase(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainScreenActivity.class)).setup().get();
    }

    @Test
    public void logMigraineWithLocationAndSymptoms() {
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddMigraineActivity add = start(AddMigraineActivity.class, addIntent);
        // Tapping the moderate stress image and the severe pain image should store STRESS_LEVEL 1
        // and PAIN_LEVEL 2, as checked after the save.
        touch(add.findViewById(R.id.stressModerateImage), 5, 5);
        touch(add.findViewById(R.id.painSevereImage), 5, 5);

        // Pain location: tap the forehead picture, then save.
        add.findViewById(R.id.locationOfPainLayout).performClick();
        Intent locationIntent = shadowOf(add).getNextStartedActivity();
        Activity location = start(locationIntent);
        // A tap near the top-left of the front picture selects the forehead, which the location
        // screen names in its text.
        touch(location.findViewById(R.id.frontImage), 48, 48);
        assertEquals("Forehead", ((TextView) location.findViewById(R.id.locationOfPainText)).getText().toString().trim());
        shadowOf(location).clickMenuItem(R.id.menu_item_save);
        // The location screen's result is passed back to the add screen by hand, since no real
        // activity stack runs.
        returnResult(add, locationIntent, location);

        // Symptoms: the seeded list, tick Nausea and go back.
        add.findViewById(R.id.symptomsLayout).performClick();
        Intent symptomsIntent = shadowOf(add).getNextStartedActivity();
        Activity symptoms = start(symptomsIntent);
        checkRow(symptoms, "Nausea");
        shadowOf(symptoms).clickMenuItem(android.R.id.home);
        returnResult(add, symptomsIntent, symptoms);
        // The symptoms row shows how many symptoms are ticked, here one.
        assertEquals("1", ((TextView) add.findViewById(R.id.symptomsText)).getText().toString());

        shadowOf(add).clickMenuItem(R.id.menu_item_save);
        Cursor row = DBSQLite.getMyDatabase().rawQuery(
                "SELECT STRESS_LEVEL, PAIN_LEVEL, PAIN_LOCATION, SYMPTOMS, MAP_LAT FROM ADD_MIGRAINE", null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals(2, row.getInt(1));
        // The forehead is stored as the location code "3".
        assertEquals("3", row.getString(2));
        assertEquals("Nausea", row.getString(3));
        // The stored latitude must match the value the test expects to six decimal places.
        assertEquals(44.024792, row.getDouble(4), 1e-6);
        row.close();
        // Saving reloads the main list with the new entry.
        assertEquals(1, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void addCustomTriggerShowsInTheList() {
        // An empty TRIGGERS extra opens the trigger list with nothing ticked.
        Activity triggers = start(new Intent(main, com.belvarel.medical.tracker.mymigraines.home.addmigraine.TriggersActivity.class)
                .putExtra("TRIGGERS", ""));
        shadowOf(triggers).clickMenuItem(R.id.menu_item_add);
        Intent addIntent = shadowOf(triggers).getNextStartedActivity();
        Activity addTrigger = start(addIntent);
        ((EditText) addTrigger.findViewById(R.id.addTriggerText)).setText("Bright screens");
        shadowOf(addTrigger).clickMenuItem(R.id.menu_item_save);
        // New custom triggers are stored with STATUS 1; the backup test below deletes rows by that
        // flag.
        assertEquals(1, count("SELECT * FROM MIGRAINE_TRIGGERS WHERE TRIGGERS='Bright screens' AND STATUS=1"));
        returnResult(triggers, addIntent, addTrigger);
        // Once the result is back, the new trigger appears as a row that can be ticked.
        checkRow(triggers, "Bright screens");
    }

    @Test
    public void viewAndEditKeepsTheStoredDate() {
        // insert always sets STRESS_LEVEL 0, which the view screen shows as "Mild STRESS".
        insert("2026-03-05 10:30:00", 1.5, 2.5, 0);
        clickRow((ListView) main.findViewById(R.id.listView), 0);
        Activity view = start(shadowOf(main).getNextStartedActivity());
        // The date is spelt out in upper case with the weekday.
        assertEquals("THURSDAY, MARCH 5, 2026", ((TextView) view.findViewById(R.id.dateText)).getText().toString());
        assertEquals("Mild STRESS", ((TextView) view.findViewById(R.id.stressLevelText)).getText().toString());

        shadowOf(view).clickMenuItem(R.id.menu_item_edit);
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        AddMigraineActivity edit = start(AddMigraineActivity.class, editIntent);
        touch(edit.findViewById(R.id.painModerateImage), 5, 5);
        shadowOf(edit).clickMenuItem(R.id.menu_item_save);
        // Moderate pain is saved as PAIN_LEVEL 1, and the stored date is kept unchanged.
        assertEquals(1, count("SELECT * FROM ADD_MIGRAINE WHERE PAIN_LEVEL=1 AND DATE='2026-03-05 10:30:00'"));
        returnResult(view, editIntent, edit);
        // The view screen closes once the edit's result reaches it.
        assertTrue(view.isFinishing());
    }

    @Test
    public void deleteMarksTheRowAndEmptiesTheList() {
        insert("2026-03-05 10:30:00", 1.5, 2.5, 0);
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Deleting sets LOCAL_DELETE_STATUS rather than removing the row, and the list leaves
        // marked rows out.
        main.onContextItemSelected(deleteItem(list, 0));
        assertEquals(1, count("SELECT * FROM ADD_MIGRAINE WHERE LOCAL_DELETE_STATUS=1"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void mapShowsOnePlaceAndListsItsMigraines() {
        // Two entries at the same coordinates collapse into one marker.
        insert("2026-03-05 10:30:00", 44.5, -92.5, 2);
        insert("2026-03-06 10:30:00", 44.5, -92.5, 1);
        shadowOf(main).clickMenuItem(R.id.menu_item_map);
        Activity map = start(shadowOf(main).getNextStartedActivity());
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
        assertEquals(1, overlay.size());

        // The map is centred on the place: tap its marker there.
        Point p = mapView.getProjection().toPixels(mapView.getMapCenter(), new Point());
        // The touch lands five pixels above the map's centre point, where the marker for the place
        // is.
        touch(mapView, p.x, p.y - 5);
        // The balloon opens once the looper has run.
        idle();
        TextView balloon = (TextView) mapView.findViewById(R.id.headAcheCountText);
        // The balloon counts both entries at this place.
        assertEquals("2 Headaches Reported", balloon.getText().toString());
        mapView.findViewById(R.id.balloon_item_disclosure).performClick();
        Intent listing = shadowOf(map).getNextStartedActivity();
        assertEquals(MapListingActivity.class.getName(), listing.getComponent().getClassName());
        Activity list = start(listing);
        // The listing shows both migraines for the place.
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void reportsShowLocationPieAndSeverityBars() {
        insert("2026-03-05 10:30:00", 1.5, 2.5, 2);
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        reports.findViewById(R.id.mainReport_locationOfPain).performClick();
        Activity pie = start(shadowOf(reports).getNextStartedActivity());
        // When there is data, the pie image is shown and the empty-report text is hidden.
        assertEquals(View.VISIBLE, pie.findViewById(R.id.shadeImage).getVisibility());
        assertEquals(View.GONE, pie.findViewById(R.id.reportText).getVisibility());

        reports.findViewById(R.id.mainReport_severity_overtime).performClick();
        Activity bars = start(shadowOf(reports).getNextStartedActivity());
        // The severity chart adds its bars into this layout.
        assertTrue(((android.view.ViewGroup) bars.findViewById(R.id.barChartLayout)).getChildCount() > 0);
    }

    @Test
    public void emailedReportAttachesTheSeverityChart() throws Exception {
        // The entry is stamped with the current time in the stored form.
        insert(com.belvarel.medical.utils.DateConversion.convertCalendarToString(java.util.Calendar.getInstance(),
                "yyyy-MM-dd HH:mm:ss"), 1.5, 2.5, 2);
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        shadowOf(reports).clickMenuItem(R.id.menu_item_share);
        Activity generate = start(shadowOf(reports).getNextStartedActivity());
        generate.findViewById(R.id.severityChk).performClick();
        generate.findViewById(R.id.createButton).performClick();
        Intent chooser = null;
        // Up to 400 rounds of idling plus a 50 ms sleep, about twenty seconds, for the chart to be
        // built in the background and the chooser to be started.
        for (int i = 0; i < 400 && chooser == null; i++) {
            idle();
            Thread.sleep(50);
            chooser = shadowOf(generate).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<android.net.Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the severity chart was ticked, so exactly one file is attached.
        assertEquals(1, files.size());
        // The image goes out as a content URI that the chosen app is granted to read.
        assertEquals("content", files.get(0).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The URI must open through the content resolver and give a non-empty image.
        assertTrue(IOUtils.toByteArray(generate.getContentResolver().openInputStream(files.get(0))).length > 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("Migraine"));
    }

    @Test
    public void infoPageShowsTheMigrainePage() {
        shadowOf(main).clickMenuItem(R.id.menu_item_info);
        Activity info = start(shadowOf(main).getNextStartedActivity());
        ShadowWebView web = shadowOf((android.webkit.WebView) info.findViewById(R.id.infoWebView));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Migraine tracker"));
    }

    @Test
    public void saveAsksForTheStressLevelFirst() {
        shadowOf(main).clickMenuItem(R.id.menu_item_add);
        AddMigraineActivity add = start(AddMigraineActivity.class, shadowOf(main).getNextStartedActivity());
        touch(add.findViewById(R.id.painSevereImage), 5, 5);
        shadowOf(add).clickMenuItem(R.id.menu_item_save);
        assertEquals("Please select a stress level.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No row is written until a stress level is chosen, and the editor stays open.
        assertEquals(0, count("SELECT * FROM ADD_MIGRAINE"));
        assertFalse(add.isFinishing());
    }

    @Test
    public void customTriggerAlreadyListedIsRefusedWhateverItsCase() {
        Activity addTrigger = start(new Intent(main, com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddSymptomsTriggerActivity.class)
                .putExtra("TABLE", "MIGRAINE_TRIGGERS").putExtra("FIELD", "TRIGGERS"));
        ((EditText) addTrigger.findViewById(R.id.addTriggerText)).setText("caffeine");
        shadowOf(addTrigger).clickMenuItem(R.id.menu_item_save);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("already in the list"));
        // Exactly one row matches without regard to case, so the new entry was not added beside
        // the existing one.
        assertEquals(1, count("SELECT * FROM MIGRAINE_TRIGGERS WHERE lower(TRIGGERS)='caffeine'"));
    }

    @Test
    public void noneClearsTheOtherSymptoms() {
        Activity symptoms = start(new Intent(main, com.belvarel.medical.tracker.mymigraines.home.addmigraine.SymptomsActivity.class)
                .putExtra("SYMPTOMS", "Aura##Nausea"));
        checkRow(symptoms, "None");
        shadowOf(symptoms).clickMenuItem(android.R.id.home);
        // Ticking None drops the others, so the result carries an empty string.
        assertEquals("", shadowOf(symptoms).getResultIntent().getStringExtra("SYMPTOMS"));
    }

    @Test
    public void symptomsPieShowsWhenTheNewestEntryHasNone() {
        insert("2026-03-05 10:30:00", 1.5, 2.5, 2);
        insert("2026-03-06 10:30:00", 1.5, 2.5, 2);
        // The newer entry gets no symptoms while the older keeps "Aura", and the pie must still
        // show.
        DBSQLite.getMyDatabase().execSQL("UPDATE ADD_MIGRAINE SET SYMPTOMS='' WHERE DATE='2026-03-06 10:30:00'");
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        reports.findViewById(R.id.mainReport_symptoms).performClick();
        Activity pie = start(shadowOf(reports).getNextStartedActivity());
        assertEquals(View.VISIBLE, pie.findViewById(R.id.shadeImage).getVisibility());
        assertEquals(View.GONE, pie.findViewById(R.id.reportText).getVisibility());
    }

    @Test
    public void symptomsPieShowsMoreSymptomsThanItHasColours() {
        insert("2026-03-05 10:30:00", 1.5, 2.5, 2);
        StringBuilder symptoms = new StringBuilder("Symptom 0");
        int colours = main.getResources().getStringArray(R.array.migraine_piechart_colors).length;
        // Builds one more name than there are colours: with 5 colours it makes "Symptom 0" to
        // "Symptom 5", six names joined by "##".
        for (int i = 1; i <= colours; i++) {
            symptoms.append("##Symptom ").append(i);
        }
        DBSQLite.getMyDatabase().execSQL("UPDATE ADD_MIGRAINE SET SYMPTOMS='" + symptoms + "'");
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        reports.findViewById(R.id.mainReport_symptoms).performClick();
        Activity pie = start(shadowOf(reports).getNextStartedActivity());
        assertEquals(View.VISIBLE, pie.findViewById(R.id.shadeImage).getVisibility());
    }

    @Test
    public void emailedReportAttachesAndListsTheLocationChart() throws Exception {
        insert(com.belvarel.medical.utils.DateConversion.convertCalendarToString(java.util.Calendar.getInstance(),
                "yyyy-MM-dd HH:mm:ss"), 1.5, 2.5, 2);
        shadowOf(main).clickMenuItem(R.id.menu_item_reports);
        Activity reports = start(shadowOf(main).getNextStartedActivity());
        shadowOf(reports).clickMenuItem(R.id.menu_item_share);
        Activity generate = start(shadowOf(reports).getNextStartedActivity());
        // External storage is reported as mounted before the report is built.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        generate.findViewById(R.id.locationOfPainChk).performClick();
        generate.findViewById(R.id.createButton).performClick();
        // peek leaves the chooser queued, so the next line can still take it.
        waitFor(() -> shadowOf(generate).peekNextStartedActivity() != null);
        Intent send = shadowOf(generate).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Location of pain"));
        ArrayList<android.net.Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attached chart's file is named after its report.
        assertEquals("Location-of-pain.png", new File(files.get(0).getPath()).getName());
    }

    @Test
    public void editedMigraineIsBackedUpWithAutoSyncOn() throws Exception {
        // Auto sync is set up before the edit, so the saved change is backed up.
        SyncedAccount account = new SyncedAccount();
        insert("2026-03-05 10:30:00", 1.5, 2.5, 0);
        clickRow((ListView) main.findViewById(R.id.listView), 0);
        Intent viewIntent = shadowOf(main).getNextStartedActivity();
        Activity view = start(viewIntent);
        shadowOf(view).clickMenuItem(R.id.menu_item_edit);
        Intent editIntent = shadowOf(view).getNextStartedActivity();
        AddMigraineActivity edit = start(AddMigraineActivity.class, editIntent);
        touch(edit.findViewById(R.id.painModerateImage), 5, 5);
        shadowOf(edit).clickMenuItem(R.id.menu_item_save);
        returnResult(view, editIntent, edit);
        // Results are passed back in order, from editor to view and then from view to main, as
        // returning from each screen would do.
        returnResult(main, viewIntent, view);
        assertTrue(account.backupOf("migraine").contains("<PainLevel>1</PainLevel>"));
    }

    @Test
    public void restoredCustomTriggerStaysInTheNextBackup() throws Exception {
        SyncedAccount account = new SyncedAccount();
        Activity addTrigger = start(new Intent(main, com.belvarel.medical.tracker.mymigraines.home.addmigraine.AddSymptomsTriggerActivity.class)
                .putExtra("TABLE", "MIGRAINE_TRIGGERS").putExtra("FIELD", "TRIGGERS"));
        ((EditText) addTrigger.findViewById(R.id.addTriggerText)).setText("Bright screens");
        shadowOf(addTrigger).clickMenuItem(R.id.menu_item_save);
        // Opening the sync screen restores the account's backup, then backs up again. Deleting the
        // trigger after the first opening stands for a fresh install.
        for (int install = 0; install < 2; install++) {
            // Reset so that getLatestDialog gives this round's sync dialog, not the one from the
            // round before.
            ShadowDialog.reset();
            Robolectric.buildActivity(SyncActivity.class).setup();
            // Waits until the sync screen's dialog has closed, by which time the restore and
            // backup are done.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Deleting the custom triggers between rounds means the second round can only get the
            // trigger back from the restore.
            DBSQLite.getMyDatabase().execSQL("DELETE FROM MIGRAINE_TRIGGERS WHERE STATUS=1");
        }
        // The next backup still holds the one custom trigger.
        assertTrue(account.backupOf("migraine").contains("<TriggersListCount>1</TriggersListCount>"));
    }

    /**
     * Writes an entry with stress 0, two pain locations joined by "##", one symptom and one
     * trigger; only the date, place and pain vary. Refreshing the main list and idling makes the
     * new row visible before the test reads it.
     */
    private void insert(String date, double lat, double lon, int pain) {
        ContentValues values = new ContentValues();
        values.put("DATE", date);
        values.put("MAP_LAT", lat);
        values.put("MAP_LONG", lon);
        values.put("STRESS_LEVEL", 0);
        values.put("PAIN_LEVEL", pain);
        values.put("PAIN_LOCATION", "3##1");
        values.put("DURATION", "2");
        values.put("SYMPTOMS", "Aura");
        values.put("TRIGGERS", "Noise");
        DBSQLite.getMyDatabase().insert("ADD_MIGRAINE", null, values);
        main.refreshListings();
        idle();
    }
}
