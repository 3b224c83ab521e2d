/*
 * Loads the first INSURANCE row for a user id, formats a subject and body from resource templates,
 * and writes the front and back card images as PNG files to the cache so a FileProvider can share
 * them. showMyEmail picks a single or multiple send intent by whether any file was written, grants
 * read access to the URIs and shows a chooser. When no row matches, the subject and body stay
 * empty and nothing is attached, but showMyEmail still opens the chooser.
 */
package com.belvarel.medical.insurance;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.utils.DateConversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Composes an e-mail with one insurance profile: the card details as text and the pictures of the
 * card's front and back as attachments. The constructor reads the row and writes the attachments,
 * so it may run off the main thread; showMyEmail then opens the share chooser.
 */
public class EmailComposerView {

    /**
     * Used both to read resources while constructing and to start the chooser later.
     */
    private final Context context;
    private String subject = "";
    private String body = "";
    /**
     * Filled only by addAttachment; whether it is empty decides the intent action and type in
     * showMyEmail.
     */
    private final ArrayList<Uri> attachments = new ArrayList<Uri>();

    public EmailComposerView(Context context, int patientId) {
        this.context = context;
        // Called, with its result ignored, before the shared database is read.
        Constants.getDBConnection(context);
        // The id is bound as a text parameter, and only the first matching row is used.
        Cursor cursor = DBSQLite.getMyDatabase().rawQuery(
                "SELECT PATIENT_NAME,DOB,INSURANCE_CARRIER,GROUP_NUMBER,MEMBER_NUMBER,PHONE_NUMBER,NOTES,"
                        + "FRONT_IMAGE_ORIGINAL,BACK_IMAGE_ORIGINAL FROM INSURANCE WHERE USER_ID = ?",
                new String[]{String.valueOf(patientId)});
        try {
            if (cursor.moveToFirst()) {
                String name = text(cursor, "PATIENT_NAME");
                // Read directly rather than through text, so a null date can skip formatting and
                // become an empty string.
                String dob = cursor.getString(cursor.getColumnIndex("DOB"));
                // The same name fills the subject and the first of the body template's seven
                // arguments, in the order given.
                subject = String.format(context.getString(R.string.insurance_email_subject), name);
                body = String.format(context.getString(R.string.insurance_email_body), name,
                        dob == null ? "" : DateConversion.getFormattedDateAsString(dob, "MMMM d, yyyy"),
                        text(cursor, "INSURANCE_CARRIER"), text(cursor, "GROUP_NUMBER"), text(cursor, "MEMBER_NUMBER"),
                        text(cursor, "PHONE_NUMBER"), text(cursor, "NOTES"));
                // Either picture may be absent; each is attached on its own.
                addAttachment(cursor.getBlob(cursor.getColumnIndex("FRONT_IMAGE_ORIGINAL")), "insurance_card_front.png");
                addAttachment(cursor.getBlob(cursor.getColumnIndex("BACK_IMAGE_ORIGINAL")), "insurance_card_back.png");
            }
        } finally {
            // Closed in finally, so an error while formatting does not leave the cursor open.
            cursor.close();
        }
    }

    private static String text(Cursor cursor, String column) {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    private void addAttachment(byte[] image, String fileName) {
        // A null or zero-length blob writes no file and adds no attachment.
        if (image == null || image.length == 0) {
            return;
        }
        // Uses the external cache when it is available and the internal cache otherwise. The
        // provider's configured paths must include both for getUriForFile to succeed.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // Fixed names, so each composer overwrites the files the previous one wrote.
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(image);
            } finally {
                out.close();
            }
            attachments.add(FileProvider.getUriForFile(context, Constants.FILE_PROVIDER_AUTHORITY, file));
        } catch (IOException e) {
            // A failed write only drops that attachment; the e-mail still opens with whatever was
            // written.
            Log.e("EmailComposerView", "Cannot write attachment " + fileName, e);
        }
    }

    public void showMyEmail() {
        // One image or two both use SEND_MULTIPLE with a list; with none it is a plain-text SEND.
        Intent emailIntent = new Intent(attachments.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType(attachments.isEmpty() ? "text/plain" : "image/png");
        // Lets the app the user picks read the FileProvider URIs.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Empty recipient; the user fills it in in the mail app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        if (!attachments.isEmpty()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.share)));
    }
}
