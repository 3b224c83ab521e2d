package com.belvarel.medical;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belvarel.medical.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * What the hospital screens' tests share: waiting for the local server's answers (Ion calls back on
 * the main looper) and opening a drawer entry the way the user does.
 */
public final class HospitalTestSupport {

    private HospitalTestSupport() {
    }

    /**
     * FileProvider keeps each authority's folders in a static map, but each test has its own
     * temporary folders, so a test that shares files starts with the map empty.
     */
    public static void forgetSharedFileFolders() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
     * Opens a screen and runs the main looper until its field has the focus. A screen that gives the
     * focus from another thread sets the field's flag and then makes that thread throw
     * CalledFromWrongThreadException; this fails then. Other threads' throws are caught from before
     * the screen opens, whenever the screen's timer fires.
     */
    public static <T> T waitForFocus(Supplier<T> open, Function<T, View> field) throws InterruptedException {
        List<Throwable> wrongThread = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (e.getClass().getSimpleName().equals("CalledFromWrongThreadException")) {
                wrongThread.add(e);
            } else if (before != null) {
                before.uncaughtException(thread, e);
            }
        });
        // the user touched what opened the screen, so no view gets the focus on its own
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            T screen = open.get();
            waitFor(() -> field.apply(screen).isFocused());
            // the other thread throws just after it sets the flag
            Thread.sleep(200);
            assertTrue(wrongThread.toString(), wrongThread.isEmpty());
            return screen;
        } finally {
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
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
