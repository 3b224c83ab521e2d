/*
 * Shows an age and gender prompt whose two radio buttons are kept mutually exclusive by hand, plus
 * a button that closes the host activity. Email and password are held through plain setters. A
 * background task posts a parameter table to a tracker endpoint and logs the reply. When the reply
 * contains "Success", the task rewinds the stream and parses it with an EmailAvailableHandler. The
 * task's outcome message, null on success, is passed to setBroadErrorStatus.
 */
package com.belvarel.medical.home;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.http.HttpRequest;
import com.belvarel.medical.tracker.sync.parserhandler.EmailAvailableHandler;
import com.belvarel.medical.utils.FileHandler;
import com.belvarel.medical.xmlparser.SaxParser;

import java.io.BufferedInputStream;

/**
 * Displays/modifies detail info
 *
 */
public class NewUserDetailFragment extends Fragment {
    private RadioButton mMaleButton;
    private RadioButton mFemaleButton;
    private String email;
    private String password;

    public NewUserDetailFragment() {

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.registration_age_gender_prompt, container, false);
        // With this guard, a null inflation result returns early, before any buttons are looked up
        // or wired.
        if (null == rootView) {
            return null;
        }

        mMaleButton = (RadioButton) rootView.findViewById(R.id.radio_male);
        mFemaleButton = (RadioButton) rootView.findViewById(R.id.radio_female);

        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking either button unchecks the other, so at most one stays checked. The
                // clicked button checks itself through RadioButton's own click handling.
                switch(v.getId()){
                    case R.id.radio_male:
                        mFemaleButton.setChecked(false);
                        break;
                    case R.id.radio_female:
                        mMaleButton.setChecked(false);
                        break;
                }
            }
        };

        mMaleButton.setOnClickListener(radioClickListener);
        mFemaleButton.setOnClickListener(radioClickListener);

        ((View)rootView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        return rootView;
    }

    private class EditProfileTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // This is the shared array from Constants, not a copy. The values written below stay
            // in POST_SIGN_IN after the call and are seen by anything else using it.
            String[][] parameters = Constants.POST_SIGN_IN;
            // Rows 1 to 4 take the first four arguments in order. execute must get at least four
            // strings, because fewer throws here, before the try block.
            parameters[1][1] = params[0];
            parameters[2][1] = params[1];
            parameters[3][1] = params[2];
            parameters[4][1] = params[3];
            parameters[5][1] = "YOUR_API_KEY";
            String statusMsg = null;
            HttpRequest emailRequest =
                    new HttpRequest(Constants.RESOURCE_URL_TRACKER);

            try {
                BufferedInputStream httpStream = new BufferedInputStream(
                        emailRequest.makeRequestWithParams(parameters));
                // Marking with the reported content length lets reset return to the start after
                // the whole body is read. If the body is longer than that limit, reset can throw,
                // and the catch turns that into the failure message.
                httpStream.mark((int) emailRequest.getContentLength());
                String s = FileHandler.convertStreamAsString(httpStream);
                Log.d("editProfile", "Result : " + s);
                httpStream.reset();

                // Success is decided by a substring check on the raw text. Only then is the
                // rewound stream parsed.
                if (s.contains("Success")) {
                    EmailAvailableHandler emailHandler = new EmailAvailableHandler(NewUserDetailFragment.this.getActivity());
                    // The parser is built over the rewound stream with the handler, and no result
                    // from it is kept here.
                    new SaxParser(httpStream, emailHandler);
                } else {
                    statusMsg = "Unable to update details";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether network, stream reset or parsing, yields the same
                // message. A null statusMsg therefore means success.
                statusMsg = "Unable to update details";
            }
            return statusMsg;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This receives null on success and the failure text otherwise.
            setBroadErrorStatus(s);
        }
    }

    private void setBroadErrorStatus(String message) {

    }



}
