/*
 * Checks the e-mail and first name typed in, then creates a fresh random sign-in hash, stores it
 * in persistence, and posts e-mail, name, hash and app id to the auth_code endpoint. Once the post
 * succeeds it opens SignInAuthCodeActivity with the e-mail and closes itself. The stored hash is
 * what the code screen later sends back, so it is saved before the request goes out. Skip records
 * a tracking event and closes; the have-an-account link replaces this screen with SignInActivity.
 */
package com.belvarel.medical.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.UUID;

/**
 * Creates an account from an e-mail address and a first name. The server sends a validation code
 * to the address, as for sign-in, and the code screen follows.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        findViewById(R.id.signup_button).setOnClickListener(this);
        findViewById(R.id.already_have_account).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                // Tracked before finish, so the skip is counted even though the screen closes at
                // once.
                StatTracker.track(this, R.string.track_signup_skip);
                finish();
                break;
            case R.id.signup_button:
                validateInputsAndSignUp();
                break;
            case R.id.already_have_account:
                // Finishes after starting sign-in, so going back from there does not return to
                // sign-up.
                startActivity(new Intent(this, SignInActivity.class));
                finish();
                break;
        }
    }

    private void validateInputsAndSignUp() {
        final String email = String.valueOf(((TextView) findViewById(R.id.email)).getText()).trim();
        String firstName = String.valueOf(((TextView) findViewById(R.id.first_name)).getText()).trim();
        // Both checks must pass: the platform's e-mail pattern must accept the address, and the
        // name must not be blank after trimming. Otherwise a dialog explains and nothing is sent.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || firstName.length() == 0) {
            new AccentAlertDialog.Builder(this)
                    .setMessage(getString(R.string.please_enter_a_valid_email_and_name))
                    .show();
            return;
        }
        // As for sign-in, the code screen sends this hash back with the code.
        String signInHash = UUID.randomUUID().toString();
        // Each sign-up replaces the stored hash, so the code screen always sends the hash of the
        // latest request.
        Constants.getPersistence(this).setSignInHash(signInHash);
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("first_name", firstName);
        params.addProperty("app_hash", signInHash);
        params.addProperty("app_id", getString(R.string.bundle_id));
        Ion.with(this, String.format(getString(R.string.web_uri_format), "auth_code"))
                .setJsonObjectBody(params)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Only an exception keeps the user here. The reply body is not inspected,
                        // so whatever JSON the server returns moves on to the code screen.
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(SignUpActivity.this, R.string.unable_to_verify_account_or_contact_server, Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(new Intent(SignUpActivity.this, SignInAuthCodeActivity.class)
                                    .putExtra(Constants.BUNDLE_EMAIL, email));
                            finish();
                        }
                    }
                });
    }
}
