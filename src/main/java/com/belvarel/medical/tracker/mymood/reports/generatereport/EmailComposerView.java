/*
 * Opens a share chooser for the mood report. Image paths become FileProvider content URIs, and the
 * body is HTML built from the summary strings in bundleArrayList. The Context must be an Activity,
 * because the chooser is started for a result on it. bundleArrayList must hold at least ten
 * entries (indices 0–9) when showMyEmail runs. It is cleared once the chooser is launched, so the
 * caller has to refill it before calling again.
 */
package com.belvarel.medical.tracker.mymood.reports.generatereport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;

import java.io.File;
import java.util.ArrayList;

/**
 * This class generates mail when we click on Email button in reports
 */

class EmailComposerView {

	private Context context;
	/**
	 * Ordered by index: 0 date range, 1 number of moods, 2 depression, 3 anxiety, 4 sleep, 5
	 * energy, 6 exercise, 7 symptoms, 8 triggers, 9 charts-attached text (empty to omit). The list
	 * is the caller's own, not a copy.
	 */
	private ArrayList<String> bundleArrayList;
	
	/**
	 * CONSTRUCTOR
	 * @param context
	 * @param bundleArrayList
	 */
	public EmailComposerView(Context context, ArrayList<String> bundleArrayList) {
		this.context = context;
		this.bundleArrayList = bundleArrayList;
	}
	
	/**
	 * OPENS A SHARE CHOOSER WITH THE REPORT TEXT AND IMAGES ATTACHED
	 * @param reportImageFiles
	 */
	public void showMyEmail(ArrayList<String> reportImageFiles) {
		final ArrayList<Uri> reportImageUris = new ArrayList<Uri>();
		// An image that could not be written has an empty path and is left out.
		for (String path : reportImageFiles)
			if (path.length() > 0)
				reportImageUris.add(FileProvider.getUriForFile(context, Constants.FILE_PROVIDER_AUTHORITY, new File(path)));
	    
		final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	    emailIntent.setType("image/png");//add mime type for multiple image
	    // Lets the app the user picks read the content URIs attached below.
	    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.mymood_report));
	    emailIntent.putExtra(Intent.EXTRA_TEXT, getHtmlContent());
	    // EXTRA_STREAM is added only when at least one image survived, so an all-empty list sends
	    // the text alone.
	    if (reportImageUris.size() > 0)
	    	emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, reportImageUris);
	    ((Activity)context).startActivityForResult(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share)), Constants.REQ_GENERATEREPORT_ACTIVITY);
	    // The body was already turned into a Spanned inside the intent, so clearing the list here
	    // does not change what is shared.
	    bundleArrayList.clear();
	}
	
	/**
	 * CALLED TO GET FORMATTED HTML DATA WITH STYLE & TEXT
	 * @return html formatted spanned
	 */
	private Spanned getHtmlContent() {
		// Indices 0 through 8 are always read, in this order, under fixed headings.
		String msg = "<html><title></title>" + "<head></head>" + "<body>" + "<p>"
				+ "<font face=sans-serif size=6 color=#000000>" + "<b>myMood Report</b>" + "</p>" 
				+ "<br><font face=sans-serif size=5 color=#000000>"
				+ "<b>" + context.getResources().getString(R.string.migraine_date_range) + "</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(0) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>No of Moods Reported</b></font><br>" 
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(1) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>Depression Level</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(2) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>Anxiety Level</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(3) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>Sleep Duration</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(4) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>Energy Level</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(5) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>Exercise Duration</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(6) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>" + context.getResources().getString(R.string.migraine_symptoms_report) + "</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(7) + "<br><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + "<b>" + context.getResources().getString(R.string.migraine_triggers_report) + "</b></font><br>"
				+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(8);
        
        // The charts-attached section appears only when entry 9 is non-empty.
        if (!bundleArrayList.get(9).equalsIgnoreCase("")) {
        	 msg += "<br><br>"
					+ "<font face=sans-serif size=5 color=#000000>" + "<b>" + context.getResources().getString(R.string.migraine_charts_attached) + "</b></font><br>"
					+ "<font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(9);
        }
        msg += "</body></html>";
		return Html.fromHtml(msg);
	}
}
