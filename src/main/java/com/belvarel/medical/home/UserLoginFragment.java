/*
 * Reads e-mail and password from the form and runs one of two background tasks on the thread pool
 * against the tracker endpoint. Each task copies a template form from Constants and fills in its
 * values. Sign in encrypts the password and treats a reply whose text contains "Success" as signed
 * in, letting a SAX handler store the account. The main thread then saves the e-mail and either
 * finishes with RESULT_OK or, when no first name is stored, shows EditUserDetailFragment. Sign up
 * asks whether the e-mail is free; if it is, it hands e-mail, password and a new-user flag to that
 * same profile fragment. Results that arrive after the fragment has left its activity are dropped.
 */
package com.belvarel.medical.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvarel.app.AxialFragment;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.http.HttpRequest;
import com.belvarel.medical.tracker.sync.parserhandler.EmailAvailableHandler;
import com.belvarel.medical.tracker.sync.parserhandler.LoginDefaultHandler;
import com.belvarel.medical.utils.DataEncryption;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.xmlparser.SaxParser;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;

/**
 * Sign-in to the tracker backup account (legacy sync endpoint). Sign in checks the e-mail and
 * password; a user without a stored name then fills in the profile. Sign up checks that the
 * e-mail is free, then the profile screen creates the account with these credentials.
 */
public class UserLoginFragment extends AxialFragment implements View.OnClickListener {

  /**
   * Bound in onCreateView; both tasks' onPostExecute write their errors to the status text.
   */
  private TextView mEmailText, mPasswordText, mStatusText;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.user_login, container, false);
    mEmailText = (TextView) rootView.findViewById(R.id.email);
    mPasswordText = (TextView) rootView.findViewById(R.id.password);
    mStatusText = (TextView) rootView.findViewById(R.id.statusText);
    rootView.findViewById(R.id.signinButton).setOnClickListener(this);
    rootView.findViewById(R.id.signupButton).setOnClickListener(this);
    rootView.findViewById(R.id.skipButton).setOnClickListener(this);
    return rootView;
  }

  @Override public void onClick(View v) {
    // Skip closes the whole host activity without looking at the fields.
    if (v.getId() == R.id.skipButton) {
      getActivity().finish();
      return;
    }
    String email = String.valueOf(mEmailText.getText()).trim();
    // Not trimmed, unlike the e-mail, so spaces in a password are kept and a password of only
    // spaces passes the empty check.
    String password = String.valueOf(mPasswordText.getText());
    // Both buttons need a well-formed e-mail and a non-empty password before any request is made.
    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches() || password.length() == 0) {
      mStatusText.setText(R.string.please_enter_your_email_and_password);
      return;
    }
    if (v.getId() == R.id.signinButton) {
      new SignInTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
    } else {
      new EmailAvailableTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
    }
  }

  /** Posts the form and returns the reply, rewound after its text is read into text. */
  private static BufferedInputStream post(String[][] form, StringBuilder text) throws Exception {
    HttpRequest httpRequest = new HttpRequest(Constants.RESOURCE_URL_TRACKER);
    // The reply is read twice, once as text and once by the SAX parser, hence the buffering.
    BufferedInputStream bis = new BufferedInputStream(httpRequest.makeRequestWithParams(form));
    // Marks the start so the reset below can rewind after the text read; the mark limit is the
    // length the server reported.
    bis.mark((int) httpRequest.getContentLength());
    text.append(FileHandler.convertStreamAsString(bis));
    Log.d("userLogin", "Result : " + text);
    // Rewinds so the caller's parser reads the reply from its first byte.
    bis.reset();
    return bis;
  }

  /**
   * Copies each row, so filling in values never changes the shared template in Constants, and two
   * tasks running at once each get their own form.
   */
  private static String[][] copyOf(String[][] form) {
    String[][] copy = new String[form.length][];
    for (int i = 0; i < form.length; i++) {
      copy[i] = form[i].clone();
    }
    return copy;
  }

  private class SignInTask extends AsyncTask<String, Void, Boolean> {
    private String email, password;

    @Override protected Boolean doInBackground(String... param) {
      email = param[0];
      password = param[1];
      // Rows 1 to 3 take e-mail, encrypted password and app id; row 0 stays as the template sets
      // it.
      String[][] form = copyOf(Constants.POST_SIGN_IN);
      form[1][1] = email;
      BufferedInputStream reply = null;
      try {
        form[2][1] = DataEncryption.encryptString(password, Constants.DATA_ENCRYPTION_TYPE);
        form[3][1] = Constants.APP_ID;
        StringBuilder text = new StringBuilder();
        reply = post(form, text);
        // Only a reply whose text contains "Success" goes on to parsing; anything else is reported
        // as a failed sign-in with no detail.
        if (!text.toString().contains("Success")) {
          return false;
        }
        // Stores the user id, name, date of birth, gender and backup summary.
        new SaxParser(reply, new LoginDefaultHandler(getActivity()));
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      } finally {
        // Runs on every path, including a failed post where reply is still null.
        IOUtils.closeQuietly(reply);
      }
    }

    @Override protected void onPostExecute(Boolean signedIn) {
      Activity activity = getActivity();
      // The task can finish after the fragment is detached; then nothing is shown or stored.
      if (activity == null) {
        return;
      }
      if (!signedIn) {
        mStatusText.setText(R.string.unable_to_verify_account_or_contact_server);
        return;
      }
      // The e-mail is stored only after sign-in succeeds, and on the main thread.
      Constants.getPersistence(activity).setEmailID(email);
      // An empty first name after parsing means the profile still needs filling in, so the profile
      // screen replaces this one instead of finishing.
      if (Constants.getPersistence(activity).getFirstName().length() == 0) {
        getFragmentManager().beginTransaction()
            .replace(R.id.registration_frame, new EditUserDetailFragment()).commit();
      } else {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    }
  }

  private class EmailAvailableTask extends AsyncTask<String, Void, Boolean> {
    private String email, password;

    @Override protected Boolean doInBackground(String... param) {
      email = param[0];
      password = param[1];
      String[][] form = copyOf(Constants.POST_NAME_AVAILABLE);
      form[1][1] = email;
      // The availability form carries no password, only the e-mail and app id.
      form[2][1] = Constants.APP_ID;
      BufferedInputStream reply = null;
      try {
        StringBuilder text = new StringBuilder();
        reply = post(form, text);
        EmailAvailableHandler handler = new EmailAvailableHandler(getActivity());
        new SaxParser(reply, handler);
        // The handler's answer after parsing is the result. An exception instead yields null,
        // which onPostExecute reports as a server problem rather than as a taken address.
        return handler.isAvailable();
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      } finally {
        IOUtils.closeQuietly(reply);
      }
    }

    @Override protected void onPostExecute(Boolean available) {
      if (getActivity() == null) {
        return;
      }
      if (available == null) {
        mStatusText.setText(R.string.unable_to_verify_account_or_contact_server);
      } else if (!available) {
        mStatusText.setText(R.string.email_already_registered);
      } else {
        EditUserDetailFragment detail = new EditUserDetailFragment();
        detail.setEmail(email);
        detail.setPassword(password);
        // E-mail and password go to the profile screen as typed, with the new-user flag set.
        detail.setNewUserFlag(true);
        getFragmentManager().beginTransaction()
            .replace(R.id.registration_frame, detail).commit();
      }
    }
  }
}
