/*
 * Tests the app's SQLite helper on a fresh database. The first test checks each expected table in
 * sqlite_master and compares the seeded symptom and trigger tables with their string arrays. It
 * then opens the database again and expects no second round of seeding. The second test writes
 * rows with raw SQL that set only some columns, and checks that the column defaults satisfy the
 * filters used elsewhere. It also checks that a query still succeeds after the underlying
 * connection is closed.
 */
package com.belvarel.medical.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DBSQLiteTest {

    /**
     * The application context comes from Robolectric.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void freshDatabaseHasEveryTableAndTheSeededSymptomsAndTriggers() {
        // openDatabase is expected to create every table and seed the lookup tables on first open.
        DBSQLite db = DBSQLite.openDatabase(context);
        for (String table : new String[] {"GLUCOSE_TRACKER", "PRESSURE_TRACKER", "CHOLESTEROL_TRACKER",
                "WEIGHT_TRACKER", "ADD_MIGRAINE", "MIGRAINE_SYMPTOMS", "MIGRAINE_TRIGGERS", "ADD_MOOD",
                "MOOD_SYMPTOMS", "MOOD_TRIGGERS", "INSURANCE", "Pregnancy_Course", "Pregnancy_Progress",
                "MYPILLS_MEDICATION", "MYPILLS_PATIENT", "MYPILLS_REMINDER", "MYPILLS_TRACKER",
                "MYPILLS_MEDICATION_TEMP", "MYPILLS_PATIENT_TEMP", "MYPILLS_REMINDER_TEMP", "MYPILLS_TRACKER_TEMP"}) {
            // getRowAvailability is true when the query returns a row, so each lookup proves that
            // one table exists.
            assertTrue(table, db.getRowAvailability(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name='" + table + "'"));
        }
        assertSeeded(db, "MIGRAINE_SYMPTOMS", R.array.migrains_symptoms_list);
        assertSeeded(db, "MIGRAINE_TRIGGERS", R.array.migrains_triggers_list);
        assertSeeded(db, "MOOD_SYMPTOMS", R.array.mymood_symptoms_list);
        assertSeeded(db, "MOOD_TRIGGERS", R.array.mymood_triggers_list);

        // Opening again neither recreates nor seeds twice.
        DBSQLite.openDatabase(context);
        // The expected count is taken from a set, so repeated names in the array count once;
        // seeding twice would push the row count above it.
        assertEquals(new HashSet<String>(Arrays.asList(context.getResources()
                .getStringArray(R.array.migrains_symptoms_list))).size(),
                db.getRowCount("MIGRAINE_SYMPTOMS", ""));
    }

    /** The screens list symptoms from SELECT * by position: 0 is ID, 1 the name; all seeds have STATUS 0. */
    private void assertSeeded(DBSQLite db, String table, int arrayId) {
        // A set drops duplicates and order, so the comparison below checks only which names are
        // present.
        Set<String> expected = new HashSet<String>(Arrays.asList(context.getResources().getStringArray(arrayId)));
        // An empty resource array would make the set comparison pass against an empty table, so it
        // is ruled out first.
        assertFalse(table, expected.isEmpty());
        Set<String> names = new HashSet<String>();
        Cursor cursor = db.select("SELECT * FROM " + table);
        while (cursor.moveToNext()) {
            // The first column is the ID and must be positive for every seeded row.
            assertTrue(cursor.getInt(0) > 0);
            names.add(cursor.getString(1));
            assertEquals(0, cursor.getInt(cursor.getColumnIndex("STATUS")));
        }
        cursor.close();
        // Set equality also catches names that are in the table but not in the array.
        assertEquals(table, expected, names);
    }

    @Test
    public void rowsWrittenWithoutFlagsOrCommentsPassTheFiltersTheScreensUse() {
        // getMyDatabase may be the first call of a run; Constants may keep a helper of an earlier run.
        SQLiteDatabase sqlite = DBSQLite.getMyDatabase();
        // getDBConnection returns the helper that other code keeps; the raw SQLiteDatabase above
        // is used for direct writes.
        DBSQLite db = Constants.getDBConnection(context);
        // Only DATE and PAIN_LEVEL are set, so the count below can be 1 only if both delete-status
        // columns default to 0.
        sqlite.execSQL("INSERT INTO ADD_MIGRAINE(DATE,PAIN_LEVEL) VALUES('2024-03-05 10:00:00',2)");
        sqlite.execSQL("INSERT INTO WEIGHT_TRACKER(DATE,WEIGHT) VALUES('2024-03-05',150.5)");

        // DATE is compared as text: '2024-03-05 10:00:00' sorts after '2024-03-01' and before
        // '2024-03-06', so the row falls inside the range.
        assertEquals(1, db.getRowCount("ADD_MIGRAINE",
                "WHERE DATE BETWEEN '2024-03-01' AND '2024-03-06' and LOCAL_DELETE_STATUS=0 and SERVER_DELETE_STATUS=0"));
        assertEquals(0, db.getRowCount("ADD_MIGRAINE", "WHERE DATE < '2024-03-01'"));
        Cursor cursor = db.select("SELECT * FROM WEIGHT_TRACKER WHERE DATE='2024-03-05'");
        assertTrue(cursor.moveToFirst());
        // COMMENT was never written, so this expects its default to be an empty string, not null.
        assertEquals("", cursor.getString(cursor.getColumnIndex("COMMENT")));
        cursor.close();

        // A closed connection is reopened for the helper that callers keep.
        sqlite.close();
        // The query runs after the raw connection was closed, so it passes only if the helper
        // reopens it.
        assertTrue(db.getRowAvailability("SELECT * FROM WEIGHT_TRACKER WHERE DATE='2024-03-05'"));
    }
}
