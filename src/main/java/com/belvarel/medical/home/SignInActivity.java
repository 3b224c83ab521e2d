/*
 * Starts email sign-in. A tap on connect checks the email pattern. It then stores a new random
 * sign-in hash and sends email, hash and app id as JSON to the auth_code endpoint. On success it
 * opens SignInAuthCodeActivity with the email and finishes. Skip logs a tracker event and
 * finishes. The no-account link opens SignUpActivity.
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

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);

        findViewById(R.id.connect_button).setOnClickListener(this);
        findViewById(R.id.dont_have_account).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
            	StatTracker.track(this, R.string.track_signup_skip);
                finish();
                break;
            case R.id.connect_button:
            	validateInputsAndSignIn();
            	break;
            case R.id.dont_have_account:
            	startActivity(new Intent(this, SignUpActivity.class)
            	.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            	break;
        }
    }

	private void validateInputsAndSignIn() {
		TextView emailText = (TextView)findViewById(R.id.email);
		final String email = String.valueOf(emailText.getText());
		// Only the email is checked against the platform pattern; an empty field fails it.
		boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		if (!isValidEmail) {
			new AccentAlertDialog.Builder(this)
				.setMessage("Please enter a valid email and name")
				.show();
		} else {
			// A new hash is made and stored on every attempt, before the request, so it replaces
			// any earlier one even if this request fails.
			String signInHash = UUID.randomUUID().toString();
			Constants.getPersistence(this).setSignInHash(signInHash);
			JsonObject params = new JsonObject();
			params.addProperty("email", email);
			params.addProperty("app_hash", signInHash);
			params.addProperty("app_id", getString(R.string.bundle_id));
	        Ion.with(this, String.format(getString(R.string.web_uri_format), "auth_code"))
	        	.setJsonObjectBody(params)
	        	.asJsonObject()
	        		.setCallback(new FutureCallback<JsonObject>(){
						@Override
						public void onCompleted(
								Exception e,
								JsonObject jsonObject) {
							// On failure the activity stays open with a toast, so the user can try
							// again.
							if (e != null) {
								e.printStackTrace();
								Toast.makeText(SignInActivity.this, R.string.unable_to_verify_account_or_contact_server, Toast.LENGTH_LONG).show();
							} else {
								StatTracker.track(SignInActivity.this, R.string.track_signin);
								// Only the email is passed on; the hash remains in persistence.
								startActivity(new Intent(SignInActivity.this, SignInAuthCodeActivity.class).putExtra(Constants.BUNDLE_EMAIL, email));
								finish();
							}
						}});
        }
	}

}
