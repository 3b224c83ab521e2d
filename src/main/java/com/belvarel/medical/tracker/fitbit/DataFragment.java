/*
 * Shows step counts for today, yesterday and the past seven days, plus the connected account name.
 * It fetches them on the thread pool when the view is created and again when the refresh menu item
 * is tapped. Each fetch runs FitbitRefreshTask: its doInBackground calls FitBitAPI.getFitbitData,
 * and its onPostExecute writes the formatted numbers into the text views or shows a toast when no
 * data came back. The logout button clears the session through FitBitAPI.logout and swaps this
 * fragment for LoginFragment in the same content frame.
 */
package com.belvarel.medical.tracker.fitbit;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;

public class DataFragment extends Fragment {

    private TextView mStepsTodayText;
    private TextView mStepsYesterdayText;
    private TextView mStepsLastWeekText;
    private TextView mAccountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {

        View rootView = inflater.inflate(R.layout.fitbit_simple, container, false);
        // A null root skips all setup below and leaves the host with no view.
        if (rootView == null) return null;

        StatTracker.track(getActivity(), R.string.track_fitbit_sync);

        mStepsTodayText = (TextView)rootView.findViewById(R.id.fitbit_steps_today);
        mStepsYesterdayText = (TextView)rootView.findViewById(R.id.fitbit_steps_yesterday);
        mStepsLastWeekText = (TextView)rootView.findViewById(R.id.fitbit_steps_last_week);
        mAccountText = (TextView)rootView.findViewById(R.id.fitbit_account);



        // The session is cleared before the swap, so the LoginFragment that replaces this one
        // finds no stored access token.
        rootView.findViewById(R.id.fitbit_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FitBitAPI.logout();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace( R.id.content_frame, new LoginFragment());
                fragmentTransaction.commit();
            }
        });

        Activity activity = getActivity();
        // Without an attached activity no fetch starts, and the view inflated above is discarded.
        if (activity == null) return null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The thread pool executor lets this fetch run alongside other AsyncTasks. The
                // empty string argument is never read by doInBackground.
                new FitbitRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        });

        // Needed so that onCreateOptionsMenu below is called and the refresh item is shown.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate menu resource file.
        inflater.inflate(R.menu.fitbit_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_item_refresh);
        if (item != null) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                // The counts stay blank until onPostExecute fills them. On a null result they stay
                // blank while a toast is shown.
                mStepsTodayText.setText(R.string.empty);
                mStepsYesterdayText.setText(R.string.empty);
                mStepsLastWeekText.setText(R.string.empty);
                    Activity activity = getActivity();
                    // Returning false leaves the click unhandled when the fragment is detached.
                    if (activity == null) return false;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new FitbitRefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }
                    });
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private class FitbitRefreshTask extends AsyncTask<String, Void, FitBitAPI.FitbitData> {

        /**
         * Any exception from the network calls is printed and becomes a null result, which
         * onPostExecute reports with a toast.
         */
        protected FitBitAPI.FitbitData doInBackground(String... params) {
            FitBitAPI.FitbitData d = null;
            try {
                d = FitBitAPI.getFitbitData(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return d;
        }

        protected void onPostExecute(final FitBitAPI.FitbitData d) {
            final Activity activity = getActivity();
            // A fragment detached while the task ran has no activity, so the result is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (d == null) {
                        Toast.makeText(activity, getString(R.string.fitbit_no_data), Toast.LENGTH_LONG).show();
                    } else {
                        // The %,d pattern adds the default locale's grouping separators. For
                        // example, 12345 is shown as 12,345 in an English locale.
                        mStepsTodayText.setText(String.format("%,d",d.TodaySteps));
                        mStepsYesterdayText.setText(String.format("%,d",d.YesterdaySteps));
                        mStepsLastWeekText.setText(String.format("%,d",d.WeeklySteps));
                        mAccountText.setText(d.AccountString);
                    }
                }
            });
        }
    }

}
