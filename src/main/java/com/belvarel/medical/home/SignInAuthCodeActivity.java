/*
 * Takes the e-mail passed in the starting intent and the code the user types, and posts both with
 * the stored sign-in hash and the app id to the auth_code/verify endpoint. When the reply carries
 * a user id, it saves that id, the e-mail and the first name to shared persistence and closes with
 * RESULT_OK. The hash must already be in persistence, as SignUpActivity stores one before it asks
 * for the code. A network error, an empty reply or a reply without user_id only shows a toast and
 * leaves the screen open for another try.
 */
package com.belvarel.medical.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Second step of e-mail sign-in (and sign-up): the user types the code the server mailed. The
 * code goes back with the e-mail and the hash that asked for it; the server answers with the
 * account, which becomes the signed-in user.
 */
public class SignInAuthCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * E-mail from the intent extra; it is shown, sent with the code, and saved as the e-mail id on
     * success.
     */
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_authcode);
        mEmail = getIntent().getStringExtra(Constants.BUNDLE_EMAIL);
        ((TextView) findViewById(R.id.email)).setText(mEmail);
        findViewById(R.id.verify_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a code of only spaces counts as empty and is never sent.
        String code = String.valueOf(((TextView) findViewById(R.id.auth_code)).getText()).trim();
        if (code.length() == 0) {
            Toast.makeText(this, R.string.check_your_email_for_your_validation_code, Toast.LENGTH_LONG).show();
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("email", mEmail);
        params.addProperty("auth_code", code);
        // Read from persistence at click time; it is the hash stored when the code was requested.
        params.addProperty("app_hash", Constants.getPersistence(this).getSignInHash());
        params.addProperty("app_id", getString(R.string.bundle_id));
        Ion.with(this, String.format(getString(R.string.web_uri_format), "auth_code/verify"))
                .setJsonObjectBody(params)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject account) {
                        // A reply with user_id missing, null or empty fails just like a transport
                        // error, since text maps missing and null members to "".
                        if (e != null || account == null || text(account, "user_id").length() == 0) {
                            Toast.makeText(SignInAuthCodeActivity.this, R.string.unable_to_verify_account_or_contact_server, Toast.LENGTH_LONG).show();
                            return;
                        }
                        SharedPersistence persistence = Constants.getPersistence(SignInAuthCodeActivity.this);
                        persistence.setUserID(text(account, "user_id"));
                        persistence.setEmailID(mEmail);
                        persistence.setFirstName(text(account, "first_name"));
                        // Persistence is written before this, so the caller can read the new user
                        // as soon as it sees RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Reads a member as a string, giving "" for a missing member or a JSON null, so callers can
     * test the length without null checks.
     */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
