/*
 * Shows one insurance record, chosen by USER_ID, and offers edit, delete and email sharing.
 * setupDefaults reads the id from the extras, and setInsuranceDetail loads the row and the
 * separate front and back card thumbnails into an InsuranceBean, then fills the views. Edit opens
 * AddInsuranceActivity for the same id and delete removes the row. After a delete, or a refresh
 * result from the edit screen, this activity finishes with RESULT_CODE_REFRESH_ACTIVITY so the
 * list can reload. Tapping the share area shows a progress dialog and runs PdfCreatorTask, which
 * builds an EmailComposerView in the background and shows it when done; cancelling the dialog
 * cancels the task.
 */
package com.belvarel.medical.insurance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.InsuranceBean;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.ImageProcesser;

public class InsuranceInfoActivity extends BaseActivity {

    /**
     * Set only when extras are present; otherwise it stays 0, and edit and delete use 0.
     */
    private int patientID;

    /**
     * Stays null when no row matches the id; the views then keep their layout defaults.
     */
    private InsuranceBean insuranceBean = null;

    private ImageView userPhoto;
    private ImageView frontImage;
    private ImageView backImage;

    private TextView patientText;
    private TextView insuranceCarrierText;
    private TextView groupNumberText;
    private TextView memberNumberText;
    private TextView phoneNumberText;
    private TextView notesText;

    private TextView dobText;

    private ProgressDialog progressDialog;
    private EmailComposerView emailComposerView;
    /**
     * A new task is created on each share tap; the dialog's cancel listener cancels the most
     * recent one.
     */
    private PdfCreatorTask pdfCreatorTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_info);
        // Order matters: init creates progressDialog, setupEvents attaches its cancel listener,
        // and setupDefaults sets its style and message.
        init();
        setupEvents();
        setupDefaults();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh result from the edit screen closes this screen and passes the refresh up, so
        // the list reloads; this screen does not reload in place.
        if (resultCode == Constants.RESULT_CODE_REFRESH_ACTIVITY) {
            setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
            finish();
        }
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.edit_delete_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit and delete report the item as handled; other items defer to the superclass.
        boolean flag = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_edit) {
            editInsurance();
        } else if (itemId == R.id.menu_item_delete) {
            deleteInsurance();
        } else {
            flag = super.onOptionsItemSelected(item);

        }
        return flag;
    }

    private void init() {
        userPhoto = (ImageView) findViewById(R.id.userPhoto);
        frontImage = (ImageView) findViewById(R.id.frontImage);
        backImage = (ImageView) findViewById(R.id.backImage);
        patientText = (TextView) findViewById(R.id.patientText);
        insuranceCarrierText = (TextView) findViewById(R.id.insuranceCarrierText);
        groupNumberText = (TextView) findViewById(R.id.groupNumberText);
        memberNumberText = (TextView) findViewById(R.id.memberNumberText);
        phoneNumberText = (TextView) findViewById(R.id.phoneNumberText);
        notesText = (TextView) findViewById(R.id.notesText);
        dobText = (TextView) findViewById(R.id.dobText);
        findViewById(R.id.emailShareLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is shown before the task starts, so it covers the whole time the
                // attachment is being built.
                progressDialog.show();
                pdfCreatorTask = new PdfCreatorTask();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of waiting on the serial default executor; doInBackground does
                        // not read the single empty-string argument.
                        pdfCreatorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                            ""
                        });

                    }
                });

            }
        });

        // Created at the end of init; setupEvents and setupDefaults configure this dialog, so they
        // must run after init.
        progressDialog = new ProgressDialog(this);

    }

    private void setupEvents() {
        frontImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("InsuranceInfoActivity", "Canceled Progress");
                // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask gets
                // onCancelled instead of onPostExecute, so the email view is not shown.
                pdfCreatorTask.cancel(true);
            }
        });

    }

    /**
     * Setup Defaults
     */
    private void setupDefaults() {
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded, and the dialog keeps its default style and message.
        if (bundle != null) {
            patientID = bundle.getInt(Constants.BUNDLE_SELECTION_ID);
            setInsuranceDetail(patientID);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("Creating attachment...");

        }
    }

    /**
     * to edit insurance information
     */
    private void editInsurance() {
        Intent intent = new Intent(this, AddInsuranceActivity.class);
        Bundle bundle = new Bundle();
        // The current USER_ID is passed under the same BUNDLE_SELECTION_ID key that this screen
        // received.
        bundle.putInt(Constants.BUNDLE_SELECTION_ID, patientID);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.RESULT_CODE_REFRESH_ACTIVITY);
    }

    /**
     * to delete insurance information
     */
    private void deleteInsurance() {
        // The row is removed by USER_ID, then the refresh result tells the list to reload before
        // this screen closes.
        Constants.getDbsqLite(this).executeQuery("DELETE FROM INSURANCE WHERE USER_ID = " + patientID);
        setResult(Constants.RESULT_CODE_REFRESH_ACTIVITY);
        finish();
    }

    /**
     * Set Insurance Information
     * @param patientId
     */
    private void setInsuranceDetail(int patientId) {
        int id = 0;
        String name = null;
        String DOB = null;
        String insuranceCarrier = null;
        String groupNumber = null;
        String memberNumber = null;
        String phoneNumber = null;
        String notes = null;
        byte[] userPhotobyte = null;
        byte[] cardFrontPhoto = null;
        byte[] cardBackPhoto = null;
        Cursor resultSet = Constants
                .getDbsqLite(this)
                .select(
                        "SELECT USER_ID,PATIENT_NAME,DOB,INSURANCE_CARRIER,GROUP_NUMBER,MEMBER_NUMBER,PHONE_NUMBER,NOTES,USER_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = "
                                + patientId);
        // When no row matches, no bean is built and the later display block is skipped.
        if (resultSet.getCount() > 0) {
            if (resultSet.moveToNext()) {
                id = resultSet.getInt(resultSet.getColumnIndex("USER_ID"));
                name = resultSet.getString(resultSet.getColumnIndex("PATIENT_NAME"));
                // The stored DOB is reformatted with pattern "MMMM d, yyyy": full month name, day
                // without padding, four-digit year.
                DOB = DateConversion.getFormattedDateAsString(resultSet.getString(resultSet.getColumnIndex("DOB")), "MMMM d, yyyy");
                insuranceCarrier = resultSet.getString(resultSet.getColumnIndex("INSURANCE_CARRIER"));
                groupNumber = resultSet.getString(resultSet.getColumnIndex("GROUP_NUMBER"));
                memberNumber = resultSet.getString(resultSet.getColumnIndex("MEMBER_NUMBER"));
                phoneNumber = resultSet.getString(resultSet.getColumnIndex("PHONE_NUMBER"));
                notes = resultSet.getString(resultSet.getColumnIndex("NOTES"));
                userPhotobyte = resultSet.getBlob(resultSet.getColumnIndex("USER_IMAGE_THUMBNAIL"));
            }
            // Each card thumbnail is read with its own query; a null blob later hides the matching
            // image view.
            Cursor frontThumbNailResultSet = Constants
                    .getDbsqLite(this)
                    .select("SELECT FRONT_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = " + patientId);
            if (frontThumbNailResultSet.moveToNext()) {
                cardFrontPhoto = frontThumbNailResultSet.getBlob(frontThumbNailResultSet.getColumnIndex("FRONT_IMAGE_THUMBNAIL"));
            }
            frontThumbNailResultSet.close();
            Cursor backThumbnailResultSet = Constants
                    .getDbsqLite(this)
                    .select("SELECT BACK_IMAGE_THUMBNAIL FROM INSURANCE WHERE USER_ID = " + patientId);
            if (backThumbnailResultSet.moveToNext()) {
                cardBackPhoto = backThumbnailResultSet.getBlob(backThumbnailResultSet.getColumnIndex("BACK_IMAGE_THUMBNAIL"));
            }
            backThumbnailResultSet.close();
            insuranceBean = new InsuranceBean(id, name, DOB, insuranceCarrier, groupNumber, memberNumber, phoneNumber, notes,
                    userPhotobyte, cardFrontPhoto, cardBackPhoto);
        }
        resultSet.close();
        if (insuranceBean != null) {
            patientText.setText(insuranceBean.getName());
            dobText.setText(insuranceBean.getDOB());
            insuranceCarrierText.setText(insuranceBean.getInsuranceCarrier());
            groupNumberText.setText(insuranceBean.getGroupNumber());
            memberNumberText.setText(insuranceBean.getMemberNumber());
            // The stored number is formatted by PhoneNumberUtils following the device locale's
            // conventions.
            phoneNumberText.setText(PhoneNumberUtils.formatNumber(insuranceBean.getPhoneNumber()));
            notesText.setText(insuranceBean.getNotes());
            byte[] userPhotoData = insuranceBean.getUserPhoto();
            if (userPhotoData == null)
                userPhoto.setImageResource(R.drawable.no_img);
            else
                userPhoto.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(userPhotoData));
            byte[] frontImageData = insuranceBean.getCardFrontPhoto();
            // With no front image the view is hidden, though its placeholder resource is still
            // set.
            if (frontImageData == null) {
                frontImage.setVisibility(View.GONE);
                frontImage.setImageResource(R.drawable.frontimage);
            } else {
                frontImage.setVisibility(View.VISIBLE);
                frontImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(frontImageData));
            }
            byte[] backImageData = insuranceBean.getCardBackPhoto();
            // The back image follows the same rule as the front: hidden with a placeholder when
            // null, otherwise shown as a rounded bitmap.
            if (backImageData == null) {
                backImage.setVisibility(View.GONE);
                backImage.setImageResource(R.drawable.backimage);
            } else {
                backImage.setVisibility(View.VISIBLE);
                backImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(backImageData));
            }

        }
    }

    private class PdfCreatorTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a pool thread; only the composer view is built here, and the result is always
         * null.
         */
        protected String doInBackground(String... params) {

            // Stored in a field so onPostExecute, back on the UI thread, can show it.
            emailComposerView = new EmailComposerView(InsuranceInfoActivity.this, patientID);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The email view is shown first, then the progress dialog is dismissed.
            emailComposerView.showMyEmail();
            progressDialog.dismiss();

        }

    }
}
