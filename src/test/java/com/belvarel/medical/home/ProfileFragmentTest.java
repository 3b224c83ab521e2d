/*
 * Exercises the profile screen inside the home activity against the local server. setUp signs in a
 * unique user and builds the home activity. It then taps the first drawer entry and keeps the
 * profile fragment from the content frame, and every test depends on that order. Each edit is
 * checked twice: first in local persistence, which the tests poll because saving finishes later,
 * then in the server's profile JSON fetched through serverProfile. The photo tests write a small
 * JPEG to the file the camera intent names and then deliver a camera result, once in place and
 * once after the activity is recreated.
 */
package com.belvarel.medical.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.util.Calendar;

import server.LocalServer;

/** The profile, opened from the drawer header: load, edit, photo upload and sign out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileFragmentTest {

    private String userId;
    /**
     * Kept so a test can recreate the activity; home is then reassigned to the new instance.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ProfileFragment profile;

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
        String email = "sam" + System.nanoTime() + "@example.org";
        userId = Accounts.signIn(RuntimeEnvironment.getApplication(), email, "Sam");
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // Drawer position 0 is the header entry, and clicking it puts the profile fragment into
        // the content frame.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        // The fragment change is posted, so the looper must run before findFragmentById can see
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        profile = (ProfileFragment) home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private JsonObject serverProfile() throws Exception {
        return JsonParser.parseString(Accounts.user(userId, "profile")).getAsJsonObject();
    }

    @Test
    public void editsNameGenderAndBirthDateOnTheServer() throws Exception {
        TextView name = (TextView) profile.getView().findViewById(R.id.nameText);
        assertEquals("Sam", name.getText().toString());
        name.setText("Samantha");
        // Sends the keyboard's Done action to the field, which is the trigger this test uses to
        // commit the typed name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The local value is polled first because the save completes off the test thread; only
        // then is the server copy read.
        waitFor(() -> "Samantha".equals(Constants.getPersistence(home).getFirstName()));
        assertEquals("Samantha", serverProfile().get("first_name").getAsString());

        profile.getView().findViewById(R.id.radio_female).performClick();
        waitFor(() -> "F".equals(Constants.getPersistence(home).getGenderString()));
        assertEquals("F", serverProfile().get("gender").getAsString());

        long now = SystemClock.uptimeMillis();
        // The birth-date field is opened by a touch-down event rather than a click, so a synthetic
        // ACTION_DOWN at (0,0) is dispatched to bring up the picker.
        profile.getView().findViewById(R.id.dobText).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so Calendar.MARCH is month index 2 and the local string
        // shows month 03.
        picker.updateDate(1984, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1984-03-05".equals(Constants.getPersistence(home).getDOBString()));
        // The same date is held in two formats: year-month-day locally and day, abbreviated month,
        // year on the server.
        assertEquals("5-Mar-1984", serverProfile().get("dob").getAsString());
    }

    @Test
    public void takenPhotoIsUploadedToTheProfile() throws Exception {
        // The photo is the small image fragment's view in the frame.
        ((android.view.ViewGroup) profile.getView().findViewById(R.id.gender_image_frame)).getChildAt(0).performClick();
        // Tapping the photo starts an image-capture intent, which the test reads from the shadow
        // instead of launching a camera.
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 by 40 JPEG to the path in EXTRA_OUTPUT, so the result handler finds an image
        // file there.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK hands control back to the profile, which uploads the file.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The image URL starts empty and is only filled once the upload returns, hence the length
        // check.
        waitFor(() -> Constants.getPersistence(home).getUserImageUrl().length() > 0);
        String imageUrl = Constants.getPersistence(home).getUserImageUrl();
        assertTrue(imageUrl.startsWith(LocalServer.BASE + "/uploads/"));
        // The server copy can lag behind local persistence, and serverProfile may throw meanwhile,
        // so any exception counts as not ready yet.
        waitFor(() -> {
            try {
                return imageUrl.equals(serverProfile().get("image_url").getAsString());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedIsStillUploaded() throws Exception {
        android.view.View photo = ((android.view.ViewGroup) profile.getView().findViewById(R.id.gender_image_frame)).getChildAt(0);
        android.app.Fragment camera = null;
        // Finds the fragment whose root view is the photo view, because its internal key is needed
        // to route the result after recreation.
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f.getView() == photo) camera = f;
        }
        photo.performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // mWho is the key the activity uses to send a result to the fragment that asked for it;
        // the test relies on the restored fragment carrying the same key.
        String who = ReflectionHelpers.getField(camera, "mWho");
        // The system recreates the screen while the camera is in front, then delivers the result.
        home = controller.recreate().get();
        // Calls the activity's hidden result dispatch with the saved fragment key, so the result
        // goes to the restored fragment rather than to the activity itself.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));

        // An upload URL here shows that the recreated fragment still knew which file to send.
        waitFor(() -> Constants.getPersistence(home).getUserImageUrl().length() > 0);
        assertTrue(Constants.getPersistence(home).getUserImageUrl().startsWith(LocalServer.BASE + "/uploads/"));
    }

    @Test
    public void signOutForgetsTheUser() {
        profile.getView().findViewById(R.id.signOutButton).performClick();
        // Sign-out's effects are posted to the main looper; idling lets them finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPersistence persistence = Constants.getPersistence(home);
        assertEquals("", persistence.getUserID());
        assertEquals("", persistence.getFirstName());
        // The signed-out user's id is kept as the previous user id, while the current id and name
        // are blanked.
        assertEquals(userId, persistence.getPreviousUserID());
        assertTrue(!(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment));
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        // With no user signed in, the drawer's first entry becomes the personalize action instead
        // of the profile header.
        assertEquals(home.getString(R.string.personalize), ((CustomAction) drawer.getAdapter().getItem(0)).getTitle());
    }
}
