/*
 * Shares the migraine report through a chooser. The summary strings become HTML-styled text, and
 * the chart image files are attached as FileProvider content Uris with read permission granted.
 * showMyEmail builds the intent using getHtmlContent, which reads the constructor's list by index
 * 0 to 6. It then starts the chooser and clears that list, so the list must be refilled with seven
 * entries before another call.
 */
package com.belvarel.medical.tracker.mymigraines.reports.generatereport;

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

class EmailComposerView {
    private Context context;

    /**
     * Seven report strings in fixed order: date range, migraine count, location frequency, average
     * pain level, symptoms, triggers and the charts-attached text. Fewer entries make
     * getHtmlContent throw IndexOutOfBoundsException.
     */
    private ArrayList<String> bundleArrayList;

    EmailComposerView(Context context, ArrayList<String> list) {
        this.context = context;
        this.bundleArrayList = list;
    }

    /**
     * Shared/ Export report through Email
     */
    void showMyEmail(ArrayList<String> IPath) {
        ArrayList<Uri> uris = new ArrayList<>();
        //convert from paths to content Uri's that the chosen app is granted to read; an image that
        //could not be written has an empty path and is left out
        for (String file : IPath) {
            if (file.length() > 0)
                uris.add(FileProvider.getUriForFile(context, Constants.FILE_PROVIDER_AUTHORITY, new File(file)));
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("image/png");
        // Lets the app picked in the chooser open the content Uris placed in EXTRA_STREAM.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.migraine_myMigraine_report));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getHtmlContent());
        // When no image was written, EXTRA_STREAM is left unset and the message carries text only.
        if (uris.size() > 0)
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        ((Activity) context).startActivityForResult(Intent.createChooser(emailIntent, context.getResources().getString(R.string.share)), Constants.REQ_GENERATEREPORT_ACTIVITY);
        // Cleared only after getHtmlContent has already copied the entries into the intent text.
        bundleArrayList.clear();
    }

    /***
     * Get Html Content for to share through Email
     *
     * @return Spanned
     */
    private Spanned getHtmlContent() {
        String messageContent = "<html><title></title><head></head><body>";
        messageContent += "<p><font face=sans-serif size=6 color=#000000><b>" + context.getResources().getString(R.string.migraine_myMigraine_report) +
                "</b></p><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_date_range) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(0).toString() +
                "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_number_of_migraines_reported) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(1).toString() +
                "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_migraine_location_frequency) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(2).toString() +
                "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_averag_pain_level) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(3).toString() +
                "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_symptoms_report) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(4).toString() +
                "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_triggers_report) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(5).toString();

        // The charts-attached section appears only when entry 6 is non-empty.
        if (!bundleArrayList.get(6).toString().equalsIgnoreCase(""))
            messageContent = messageContent + "<br><br><font face=sans-serif size=5 color=#000000><b>" + context.getResources().getString(R.string.migraine_charts_attached) + "</b></font><br><font face=sans-serif size=5 color=#000000>" + bundleArrayList.get(6).toString();

        messageContent += "</body></html>";
        // Html.fromHtml parses the markup into styled Spanned text, which becomes EXTRA_TEXT.
        return Html.fromHtml(messageContent);
    }
}
