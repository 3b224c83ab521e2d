/*
 * Shows an about screen with the app name, the formatted version, a revision string read from the
 * assets and an about text. Its buttons rate the app in the store, email support with device
 * details filled in, and show the licence terms. onCreate fills the version label that
 * openEmailComposer later copies into the mail body. Tapping the logo counts toward switching off
 * usage statistics.
 */
package com.belvarel.medical.about;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class AboutActivity extends BaseActivity {
	
	private TextView mVersion;

    private int axialLogoTouchCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		// Stays empty when version.txt is missing, unreadable or has no lines; only its first line
		// is used.
		String mGitRev = "";
		try {
			InputStream stream = getAssets().open("version.txt");
			List<String> lines = IOUtils.readLines(stream);
			if(lines.size()>0){
				mGitRev = lines.get(0);
			}			
		
		} catch (IOException e) {
			e.printStackTrace();
		}
		mVersion = (TextView) findViewById(R.id.version);
		// Lines shown: the app name, then the version with the revision in parentheses, then the
		// about text.
		mVersion.setText(String.format("%s\n%s (%s) \n%s",getString(R.string.app_name),Constants.getPersistence(this).getFormattedVersion(), mGitRev, getResources().getString(R.string.axial_about)));

	}

	public void onClick(View v) {
		switch (v.getId()) {
	

		case R.id.reviewButton:
			openReviewonAndroid();
			break;

		case R.id.emailsupportButton:
			openEmailComposer();
			break;

		case R.id.termsButton:
			showTerms();
			break;

        case R.id.axialLogo:
            disableStats();
            break;
		}
	}

    /**
     * Disable the statistics when the counter is more then 4
     */
    private void disableStats() {
        // The count lasts only as long as this activity instance and is never reset, so the fifth
        // tap and every later tap disable stats again and show the toast.
        axialLogoTouchCount++;
        if (axialLogoTouchCount > 4){
            StatTracker.disable_stats(this);
            Toast.makeText(this,"disabled", Toast.LENGTH_LONG).show();
        }
    }


    @Override
	public boolean onOptionsItemSelected(MenuItem m_item) {
		boolean returnVal = true;
		switch (m_item.getItemId()) {

		case android.R.id.home:
			
			finish();
			break;
			
			
		default:
			returnVal = super.onOptionsItemSelected(m_item);
		}
		return returnVal;

	}

	private void showTerms() {
		// The full-screen dialog shows the terms read-only: cancel is hidden, and accept,
		// relabelled OK, only dismisses.
		final Dialog termsDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar);
		termsDialog.setContentView(R.layout.termsofuse);
		termsDialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
		// if button is clicked, close the custom dialog
		Button mDialogButton = (Button) termsDialog.findViewById(R.id.acceptButton);
		mDialogButton.setText(android.R.string.ok);
		mDialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				termsDialog.dismiss();
			}
		});

		// The raw license text comes first, then the Play services open-source notice; on any
		// failure this is only logged, and the dialog still opens.
		try {
			((TextView) termsDialog.findViewById(R.id.messageEditText))
					.setText(IOUtils.toString(getResources().openRawResource(
							R.raw.license) )+ "\nGoogle Maps Addendum:\n" + GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(this));
		} catch (Exception e) {
			Log.d("TermsOfUse", "License File Not Found");

		}
		termsDialog.show();
	}


	private void openReviewonAndroid() {
		StatTracker.track_task(this, R.string.track_about, R.string.track_review_app_task);
		// Without an app that handles the store link, the exception is printed and the user sees
		// nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		}catch (ActivityNotFoundException anfe){
			anfe.printStackTrace();
		}
	}

	// Launches default mail composer with message pre-filed
	private void openEmailComposer() {
		StatTracker.track_task(this, R.string.track_about, R.string.track_email_question_task);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.email_support_address) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		// Blank lines leave room for the user's message above a signature with the version label
		// and the device maker, model, release and codename.
		String emailbody = String.format("\n\n\n\n\n\n--\n%s\n%s\n%s\n%s\n%s ",mVersion.getText(),Build.MANUFACTURER,Build.MODEL,Build.VERSION.RELEASE,Build.VERSION.CODENAME);
		emailIntent.putExtra(Intent.EXTRA_TEXT,	emailbody);
		emailIntent.setType("text/html");
		startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_support)));
	}


	
}
