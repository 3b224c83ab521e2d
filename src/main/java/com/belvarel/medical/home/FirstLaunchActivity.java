package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;

/**
 * The "connect" screen shown after the terms and from the drawer header while no one is signed
 * in: sign in, sign up, or skip. Once the user is signed in (the code screen stored a user id),
 * it goes on to personalize the news when it was opened for that (PERSONALIZE_NEWS), then returns
 * RESULT_OK so the caller refreshes.
 */
public class FirstLaunchActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_PERSONALIZE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch);
        findViewById(R.id.signinButton).setOnClickListener(this);
        findViewById(R.id.signupButton).setOnClickListener(this);
        findViewById(R.id.skipButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signinButton:
                startActivity(new Intent(this, SignInActivity.class));
                break;
            case R.id.signupButton:
                startActivity(new Intent(this, SignUpActivity.class));
                break;
            case R.id.skipButton:
                StatTracker.track(this, R.string.track_signup_skip);
                finish();
                break;
        }
    }

    /**
     * Sign-in ends on the code screen, which stores the user id; back here that id tells that the
     * user is connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing() && Constants.getPersistence(this).getUserID().length() > 4) {
            if (getIntent().getBooleanExtra(Constants.BUNDLE_PERSONALIZE_NEWS, false)) {
                getIntent().removeExtra(Constants.BUNDLE_PERSONALIZE_NEWS);
                startActivityForResult(new Intent(this, PersonalizeNewsActivity.class), REQUEST_PERSONALIZE);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERSONALIZE) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
