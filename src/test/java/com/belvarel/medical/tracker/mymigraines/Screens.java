/*
 * Test helpers that drive the tracker screens as a user would, from Robolectric on the main
 * looper. Each helper that starts a screen, taps, ticks or clicks ends by calling idle, so posted
 * work is done before the test asserts. A test keeps the intent a screen started, starts it with
 * start, acts on it, then gives its result back with returnResult.
 */
package com.belvarel.medical.tracker.mymigraines;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Drives the tracker screens in tests the way a user does. */
public final class Screens {

    /**
     * Only static helpers; no instances.
     */
    private Screens() {
    }

    public static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity start(Intent intent) {
        // Needs an intent with an explicit component; the class named there is loaded and built,
        // and an unknown class fails the test as an AssertionError.
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the screen through creation to a resumed, visible state before it is
        // returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        // The finished screen must already have called finish, or the test fails here.
        assertTrue(finished.isFinishing());
        // The started intent lets the caller match the result to its request; code and data are
        // read from the finished screen.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** A tap at (x, y) of the view, delivered through its parent as the screen delivers it. */
    public static void touch(View view, int x, int y) {
        View parent = (View) view.getParent();
        // View-local (x, y) becomes parent coordinates: e.g. left 20, top 40, no scroll, (5, 5)
        // gives (25, 45).
        float px = x + view.getLeft() - parent.getScrollX();
        float py = y + view.getTop() - parent.getScrollY();
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart: a short tap, not a long press.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle();
    }

    /** Ticks the check box labelled label, scrolling the list to the end when it is not shown. */
    public static void checkRow(Activity activity, String label) {
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // First pass checks the rows on show; if the label is missing, selecting the last row lays
        // out the end and a second pass checks again.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.checkbox);
                // An exact, case-sensitive match on the box text.
                if (label.contentEquals(box.getText())) {
                    box.performClick();
                    idle();
                    return;
                }
            }
            list.setSelection(list.getCount() - 1);
            idle();
        }
        throw new AssertionError("no row " + label);
    }

    public static int count(String sql) {
        // Returns the query's row count; the cursor is closed before returning.
        Cursor cursor = DBSQLite.getMyDatabase().rawQuery(sql, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    public static void clickRow(ListView list, int position) {
        // Position is used as child index and id alike, so it must be a row on show.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** The delete item of a list's context menu, for the row at position. */
    public static MenuItem deleteItem(ListView list, int position) {
        // The menu item carries this info so onContextItemSelected can tell which row it is for.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
        return new RoboMenuItem(R.id.menu_item_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
