package com.belvarel.medical;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.belvarel.medical.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What the hospital screens' tests share: waiting for the local server's answers (Ion calls back on
 * the main looper) and opening a drawer entry the way the user does.
 */
public final class HospitalTestSupport {

    private HospitalTestSupport() {
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs the main looper until the field has the window's focus. The window hears of a focus
     * change only when the focus is given on the main thread (the field's own flag is set even when
     * another thread's requestFocus throws).
     */
    public static void waitForFocus(Window window, View field) throws InterruptedException {
        View[] focused = new View[1];
        window.getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> focused[0] = now);
        waitFor(() -> focused[0] == field);
    }

    /**
     * The screen's options menu, with the items its fragments add, built as the action bar builds
     * it (the action bar itself builds it only when a frame is drawn).
     */
    public static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Starts the home screen, accepts its terms, and taps the drawer entry that names the class. */
    public static Fragment openFromDrawer(String className) {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            terms.findViewById(R.id.acceptButton).performClick();
        }
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        int index = Arrays.asList(home.getResources().getStringArray(R.array.hospital_menu_activity)).indexOf(className);
        // With health-day news on, the drawer starts with the user's personalize row.
        int position = index + (home.getResources().getBoolean(R.bool.enable_health_day) ? 1 : 0);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position,
                drawer.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }
}
