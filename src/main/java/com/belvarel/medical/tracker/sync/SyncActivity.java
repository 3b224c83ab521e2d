/*
 * Screen for the signed-in backup account: it shows the email, the last sync time and the number
 * of backed-up entries, and it drives syncing through a TrackerAutoSync instance. On creation it
 * marks the sync as a restore, shows the current status and starts a sync behind a progress
 * dialog; the Sync now button marks it as a settings sync and starts again. When TrackerAutoSync
 * reports completion, the listener posts to a UI-thread Handler, which hides the dialog and
 * refreshes the labels. Signing out cancels the sync, clears stored account data and finishes with
 * a refresh result.
 */
package com.belvarel.medical.tracker.sync;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.mypressure.contants.Pressure_Constants;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.FuzzyDateFormatter;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.util.Calendar;

/**
 * This activity shows the user's Online backup account and synchronizes
 * tracking data.
 */
public class SyncActivity extends BaseActivity {

	private static final String TAG = "SyncActivity";
	private TextView	lastSyncText;
	private TextView	entriesText;
	private SharedPersistence mPersistence;
	private TrackerAutoSync mTrackerAutoSync;
	private ProgressDialog loadingDialog;
	
	/**
	 * Highest backup count seen so far, so the label never shows a smaller value than an earlier
	 * read.
	 */
	private long mBackupCount = 0;
	/**
	 * Starts thirty years in the past, so the first parsed sync date is later and replaces it.
	 */
	private Calendar mLastSyncDate = Calendar.getInstance();
	private Handler handler;
	
	/**
	 * Shows the previous-pregnancy prompt when a message arrives with arg1 set to 1; any other
	 * value only reaches the default handling.
	 */
	public Handler alertUpdateHandler = new Handler() {
		public void handleMessage(Message message) {
			if(message.arg1 == 1)
				showAlertDialog();
			super.handleMessage(message);
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync);

		mLastSyncDate.add(Calendar.YEAR, -30);

		mPersistence = Constants.getPersistence(this);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.pressure_syncing_your_data));

		// Get handles for UI
		lastSyncText = (TextView)findViewById(R.id.lastSyncText);
		entriesText =(TextView)findViewById(R.id.entriesText);
		// Created on the UI thread, so runnables posted to it run on that thread's looper.
		handler = new Handler();

		mTrackerAutoSync = new TrackerAutoSync(this);
		
		mTrackerAutoSync.setAutoSyncListener(new TrackerAutoSync.AutoSyncListener() {
			
			@Override
			public void onAutoSync() {
				Runnable autoSyncHandler = new Runnable() {
					
					@Override
					public void run() {
						if(loadingDialog.isShowing())
							loadingDialog.dismiss();
						
						showSyncDateAndCount();
					}
				};
				
				// The dialog is dismissed and the text set through the handler, not inside the
				// callback itself.
				handler.post(autoSyncHandler);
			}
		});
		
		
		// Set the email ID of the user
		TextView emailText = (TextView) findViewById(R.id.emailText);
		emailText.setText(mPersistence.getEmailID());

		View signOutBtn = findViewById(R.id.signOutButton);
		signOutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Account data is cleared before the screen finishes, and the result asks the
				// caller to refresh.
				signOut();

				closeActivity(false);
			}

		});

		findViewById(R.id.syncNowButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.getPersistence(SyncActivity.this).setSettinsSyncOption(SharedPersistence.SYNC_SETTINGS);
				startSyncing();
			}
		});

		ToggleButton toggle = (ToggleButton) findViewById(R.id.autoSyncToggleButton);
		toggle.setChecked(mPersistence.getAutoSync());
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Constants.getPersistence(SyncActivity.this).setAutoSync(isChecked);	
			}
		});
		
		// The sync started by opening the screen is marked as a restore, while a sync started from
		// the button is marked as a settings sync.
		mPersistence.setSettinsSyncOption(SharedPersistence.RESTORE_SETTINGS);
		showSyncDateAndCount();
		startSyncing();
	}

	@Override
	protected void onDestroy() {
		// Stops any running sync and closes the dialog so it is not left attached to a finished
		// activity.
		mTrackerAutoSync.cancel();
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Asks whether the saved data belongs to a new or the old pregnancy. New sends signal 0 and
	 * old sends 1, and cancelling resumes the sync without setting a signal.
	 */
	private void showAlertDialog() {
		AccentAlertDialog.Builder builder = new AccentAlertDialog.Builder(this);
		builder.setTitle(getResources().getString(android.R.string.dialog_alert_title));
		builder.setTitle(android.R.string.dialog_alert_title)
		.setMessage("You have information saved for a previous pregnancy.");
		builder.setPositiveButton(R.string.new_pregnancy,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTrackerAutoSync.setPregnancySignal(0);
				resumeSync();
			}
		});
		
		builder.setNegativeButton(R.string.old_pregnancy, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTrackerAutoSync.setPregnancySignal(1);
				resumeSync();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				resumeSync();
			}
		});
		
		builder.create().show();
	}
	
	
	/**
	 * Fires off the network synchronization tasks and updates accordingly
	 */
	private void resumeSync() {
		// Restarts the sync after the pregnancy prompt is answered and shows the progress dialog
		// again.
		mTrackerAutoSync.syncTrackers();
		showProgressDialog();
	}
	
	private void showProgressDialog() {
		loadingDialog.show();
	}

	/**
	 * Both branches set the redirect flag and store the result code in shared static fields as
	 * well as through setResult; cancel selects the close code, and otherwise the refresh code is
	 * used.
	 */
	private void closeActivity(boolean cancel) {
		if(cancel) {
			Log.d(TAG,"onActivityResult :  CLOSE_ACTIVITY");
			setResult(Pressure_Constants.CLOSE_ACTIVTY);
			Pressure_Constants.IS_SETTINGS_REDIRECT_FAILED = true;
			Pressure_Constants.SETTINGS_RESULT_CODE = Pressure_Constants.CLOSE_ACTIVTY;
		}
		else {
			Log.d(TAG,"onActivityResult :  RESULT_CODE_REFRESH_ACTIVITY");			
			setResult(Pressure_Constants.REFRESH_ACTIVITY);
			Pressure_Constants.IS_SETTINGS_REDIRECT_FAILED = true;
			Pressure_Constants.SETTINGS_RESULT_CODE = Pressure_Constants.REFRESH_ACTIVITY;
		}
		finish();
	}

	/**
	 * Shows the most recent synchronization date and how many recorded dates
	 * the user has
	 */
	private void showSyncDateAndCount() {
		// Reread on every call so that values written since onCreate are seen.
		mPersistence = Constants.getPersistence(this);
		String syncDate = mPersistence.getRecentSyncDate();
		boolean switchStatus = mPersistence.getAutoSync();
		// "None", "Auto" (the stored default), an empty string or "0" mean there is no sync date.
		// The label then reads "auto" when auto sync is on, and "none" otherwise.
		if(getString(R.string.none).equalsIgnoreCase(syncDate) || getString(R.string.auto).equalsIgnoreCase(syncDate) || "".equalsIgnoreCase(syncDate) || "0".equalsIgnoreCase(syncDate)) {
			lastSyncText.setText(switchStatus ? R.string.auto : R.string.none);
		} else {
			// Parsed with the sync date-time format string. The shown time only moves forward: an
			// older stored date leaves the later one in place.
			Calendar currentDate = DateConversion.convertStringToCalendar(syncDate,getString(R.string.sync_date_time_format));
			if(currentDate.after(mLastSyncDate))
				mLastSyncDate = currentDate;
			
			FuzzyDateFormatter formatter = new FuzzyDateFormatter(Calendar.getInstance(),this);
			// Shown as a relative time measured from the current moment.
			lastSyncText.setText(formatter.timeAgo(mLastSyncDate));
		}

		try{
			// A count that is not a number is ignored and the previous value stays. A smaller
			// number is also kept out, so a stored "12" after a shown 15 still shows 15.
			long longValue =Long.parseLong(mPersistence.getBackupCount());
			if(longValue > mBackupCount )
				mBackupCount = longValue;
		} catch (NumberFormatException e){}
		
		entriesText.setText(mBackupCount + " " + getResources().getString(R.string.pressure_recorded_dates));
	}

	/**
	 * Fires off the network synchronization tasks and updates accordingly
	 */
	private void startSyncing() {
		showProgressDialog();
		mTrackerAutoSync.syncTrackers();
	}

	/**
	 * Restores the default values of persistence objects
	 */
	private void signOut() {
		// Cancels the running sync before clearing settings. Auto sync is then turned off, and the
		// name, sync date, email, password and user ID are set to empty strings.
		mTrackerAutoSync.cancel();
		mPersistence.setAutoSync(false);
		mPersistence.setFirstName("");
		mPersistence.setRecentSyncDate("");
		mPersistence.setEmailID("");
		mPersistence.setPassword("");
		mPersistence.setUserID("");
	}
}
