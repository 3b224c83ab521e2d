/*
 * Works only through the main looper: settle() lets the server's answers and layout arrive between
 * steps. save() draws the window onto a white bitmap, optionally dims it and centres a dialog's
 * own window on top, then writes a PNG.
 */
package com.belvarel.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.belvarel.medical.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.LocalServer;

/**
 * The start: starts the local server, launches HomeActivity as the launcher does, with Robolectric as the host,
 * and saves what the screen shows under target/screens/ (the first screen with its terms dialog, then the open
 * drawer). Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the server's answers time to reach the screen before it is captured.
        settle();
        View screen = activity.getWindow().getDecorView();
        // This is null when no dialog was shown, for example if the terms were already accepted.
        Dialog terms = ShadowDialog.getLatestDialog();
        save(screen, terms == null ? null : terms.getWindow().getDecorView(), "home.png");
        if (terms != null) {
            // Accepting removes the terms dialog, so it does not cover the drawer in the second
            // capture.
            terms.findViewById(R.id.acceptButton).performClick();
        }
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        settle();
        save(screen, null, "drawer.png");
    }

    /**
     * Runs 30 rounds of 100 ms of looper time plus 50 ms of real sleep. That is about 3 s of
     * simulated time and 1.5 s of wall time, which lets other threads deliver their results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void save(View screen, View dialog, String name) throws Exception {
        // The views may not paint every pixel, so the bitmap is cleared to white first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog != null) {
            // A translucent black layer dims the screen as a dialog's backdrop.
            canvas.drawColor(0x99000000);
            // Centres the dialog; for example, a 720-wide screen with a 600-wide dialog gives an
            // offset of 60.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // The relative path resolves against the working directory the run starts in.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot saved: " + file.getAbsolutePath());
    }
}
