/*
 * Hosts the Fitbit screen. On first creation it places DataFragment or LoginFragment in the
 * content frame, depending on whether an access token is stored. It also handles the OAuth
 * callback intent, whose data URI carries oauth_token and oauth_verifier, both at launch and
 * through onNewIntent. A background task passes the two values to FitBitAPI.authorizeClient. On
 * success it swaps in DataFragment; on failure it shows a dialog that closes the activity.
 */
package com.belvarel.medical.tracker.fitbit;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.UIWarnings;
import com.fitbit.api.common.model.user.UserInfo;

public class FitbitActivity extends BaseActivity {

    private static String TAG = "FitbitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatTracker.track(this, R.string.track_fitbit);

        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.fitbit);

        // Warn the user if the device is not encrypted.
        UIWarnings.displayWarningOnDeviceEncryptionStatus(this);

        // After recreation the fragment manager restores the existing fragment, so the frame is
        // filled only on a fresh start.
        if (savedInstanceState == null) {
            reloadContentFrame();
        }
    }

    private void reloadContentFrame() {
        Fragment f;
        if (FitBitAPI.isAuthorized(this)) {
            f = new DataFragment();
        } else {
            f = new LoginFragment();
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, f);
        fragmentTransaction.commit();
        // This runs after the fragment swap, so a callback URI that launched the activity can
        // replace the login fragment once authorization finishes.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {

        Uri uri = intent.getData();

        // An intent without a data URI starts no authorization.
        if(uri!=null){

            String authToken = uri.getQueryParameter("oauth_token");
            String verifier = uri.getQueryParameter("oauth_verifier");

            AsyncTask<String, Void, UserInfo> task = new AsyncTask<String, Void, UserInfo>() {
                @Override
                protected UserInfo doInBackground(String... params) {
                    UserInfo u = null;
                    // Both values are always passed below, but either may be null when the URI
                    // lacks that query parameter.
                    if (params.length >= 2) {
                        try {
                            u = FitBitAPI.authorizeClient(params[0], params[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return u;
                }

                @Override
                protected void onPostExecute(UserInfo u) {
                    // A null result covers an unknown token, a failed exchange and any exception,
                    // and all of them are reported the same way.
                    if (u == null) {
                        new AlertDialog.Builder(FitbitActivity.this, R.style.TransparentDialogTheme)
                                .setTitle("Unable to contact Fitbit")
                                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                })
                                .show();
                    } else {
                        Log.v(TAG, String.format("User: %s %s", u.getFullName(), u.getCity()));
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, new DataFragment());
                        // The task may finish after the activity has saved its state, where a
                        // plain commit would throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authToken, verifier);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

}
