/*
 * Tests the e-mail sign-in and sign-up screens against the local server. next waits until an
 * activity has asked to start another one, checks the target class, and builds that target with
 * the captured intent; the tests use it to walk from screen to screen. enterCode reads the code
 * the server recorded for the address, submits it, and waits for the code screen to close. After
 * verification the tests check persistence, the connect screen's result, and the drawer header of
 * a newly built home activity.
 */
package com.belvarel.medical.home;

import static com.belvarel.medical.HospitalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;
import com.belvarel.medical.sharedpreferences.SharedPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** E-mail sign-in and sign-up from the connect screen, ending with the user in the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        LocalServer.start();
        Constants.SHARED_PERSISTENCE = null;
    }

    /** Opens the next screen that the activity started, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        // The next screen may start only after a server reply, so this polls with peek, which
        // leaves the intent queued for the get below.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the captured intent gives the new screen whatever extras the previous one
        // passed.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types the mailed code on the code screen and waits for the account. */
    private static void enterCode(SignInAuthCodeActivity codeScreen, String email) throws InterruptedException {
        ((TextView) codeScreen.findViewById(R.id.auth_code)).setText(LocalServer.lastAuthCode(email));
        codeScreen.findViewById(R.id.verify_button).performClick();
        // The code screen finishes once the account is verified, so this marks the end of sign-in.
        waitFor(codeScreen::isFinishing);
    }

    @Test
    public void signInWithTheMailedCode() throws Exception {
        ActivityController<FirstLaunchActivity> connect = Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        connect.get().findViewById(R.id.signinButton).performClick();
        SignInActivity signIn = next(connect.get(), SignInActivity.class);
        ((TextView) signIn.findViewById(R.id.email)).setText("casey@example.org");
        signIn.findViewById(R.id.connect_button).performClick();
        enterCode(next(signIn, SignInAuthCodeActivity.class), "casey@example.org");

        SharedPersistence persistence = Constants.getPersistence(RuntimeEnvironment.getApplication());
        // Only checks that an id longer than four characters was issued, not its value.
        assertTrue(persistence.getUserID().length() > 4);
        assertEquals("casey@example.org", persistence.getEmailID());
        // Back on the connect screen, the signed-in user is handed back to the caller.
        connect.pause().resume();
        assertTrue(connect.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(connect.get()).getResultCode());
    }

    @Test
    public void wrongCodeKeepsTheUserSignedOut() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.email)).setText("drew@example.org");
        signIn.findViewById(R.id.connect_button).performClick();
        SignInAuthCodeActivity codeScreen = next(signIn, SignInAuthCodeActivity.class);
        String code = LocalServer.lastAuthCode("drew@example.org");
        ((TextView) codeScreen.findViewById(R.id.auth_code)).setText(code.equals("000000") ? "111111" : "000000");
        codeScreen.findViewById(R.id.verify_button).performClick();
        String error = codeScreen.getString(R.string.unable_to_verify_account_or_contact_server);
        // The failure shows only as a toast, so the test polls for the toast's text.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Constants.getPersistence(codeScreen).getUserID());
        assertTrue(!codeScreen.isFinishing());
    }

    @Test
    public void signUpShowsTheNewUserInTheDrawer() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.first_name)).setText("Robin");
        ((TextView) signUp.findViewById(R.id.email)).setText("robin@example.org");
        signUp.findViewById(R.id.signup_button).performClick();
        enterCode(next(signUp, SignInAuthCodeActivity.class), "robin@example.org");

        Constants.getPersistence(signUp).setTermsAccepted(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer's header is filled by posted work, so the looper runs before item 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
        CustomAction header = (CustomAction) drawer.getAdapter().getItem(0);
        assertEquals("Robin", header.getTitle());
        // For a signed-in user, the header entry opens the profile fragment.
        assertTrue(header.getFragment() instanceof ProfileFragment);
    }
}
