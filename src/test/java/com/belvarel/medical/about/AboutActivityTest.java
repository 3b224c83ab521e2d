/*
 * Drives the About screen through clicks and checks the intents it starts, the terms dialog, and
 * the persisted setting that five logo taps change.
 */
package com.belvarel.medical.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About: version from the assets, e-mail support, terms, review, and turning statistics off. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity about;

    @Before
    public void setUp() {
        // Clearing the cached persistence makes each test start from the setting it reads afresh.
        Constants.SHARED_PERSISTENCE = null;
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsVersionAndOpensSupportTermsAndReview() throws Exception {
        String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
        // The version line must contain the revision from version.txt in parentheses; for example,
        // revision "abc" requires "(abc)".
        String revision = new String(about.getAssets().open("version.txt").readAllBytes()).trim();
        assertTrue(version.contains("(" + revision + ")"));

        about.findViewById(R.id.emailsupportButton).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        String chooserOrSend = mail.getAction();
        // The support button may start a chooser; in that case the send intent is carried in
        // EXTRA_INTENT.
        Intent send = Intent.ACTION_CHOOSER.equals(chooserOrSend) ? (Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT) : mail;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(about.getString(R.string.email_support_address), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.termsButton).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) terms.findViewById(R.id.messageEditText)).getText().toString().startsWith("TERMS OF USE"));

        about.findViewById(R.id.reviewButton).performClick();
        // The review button opens the store page for this package through a market: link.
        assertEquals("market://details?id=" + about.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void fiveLogoTapsTurnStatisticsOff() {
        // Exactly five taps are made here, and the setting must be on after the fifth.
        for (int i = 0; i < 5; i++) {
            about.findViewById(R.id.axialLogo).performClick();
        }
        assertTrue(Constants.getPersistence(about).isTrackingDisabled());
    }
}
