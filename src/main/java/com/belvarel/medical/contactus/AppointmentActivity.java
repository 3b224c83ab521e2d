/*
 * Collects an appointment request from a form and posts it to a practice server. On creation it
 * fetches the practice list with Ion and fills the hospital spinner. Choosing a hospital refills
 * the shared physician list in place and starts a background task on a copy of it, whose result
 * refills the specialty list. Touching the date or time field opens a picker, and touching the
 * button validates the text fields in a fixed order and, if all pass, sends them as form body
 * parameters. A headers callback records any error status in mError, which the completion callback
 * checks before showing a success dialog that finishes the activity.
 */
package com.belvarel.medical.contactus;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.app.ui.DatePickerManager;
import com.belvarel.app.ui.TimePickerManager;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.Practice;
import com.belvarel.medical.physician.PhysicianSpecialtyTask;
import com.belvarel.medical.physician.PhysicianSummary;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.libcore.RawHeaders;
import com.koushikdutta.ion.HeadersCallback;
import com.koushikdutta.ion.Ion;
import com.negusoft.holoaccent.dialog.AccentAlertDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as the touch listener for the date field, the time field and the submit button, so
 * onTouch routes presses on all three.
 */
public class AppointmentActivity extends BaseActivity implements
        View.OnTouchListener, AdapterView.OnItemSelectedListener {
    /**
     * Practices from the server. The success callback replaces this list with the fetched one and
     * uses it as the backing list of a new hospital spinner adapter.
     */
    private ArrayList<Practice> mPractices = new ArrayList<Practice>();
    /**
     * Backing list of mPhysicianArrayAdapter; PhysicianSpecialtyTask gets a copy of it. Change
     * its contents in place and then call notifyDataSetChanged, because reassigning the field
     * would leave the adapter showing the old list.
     */
    private List<PhysicianSummary> mPhysicians = new ArrayList<PhysicianSummary>();
    /**
     * Backing list of mSpecialtyArrayAdapter. Like mPhysicians, it is cleared and refilled in
     * place and then the adapter is notified, so the adapter keeps showing the same list object.
     */
    private ArrayList<String> mSpecialties = new ArrayList<String>();
    private EditText mEditName;
    private EditText mEditAddress;
    private Spinner mSpinnerHospital;
    private Spinner mSpinnerSpecialty;
    private Spinner mSpinnerPhysician;
    private EditText mEditDate;
    private EditText mEditTime;
    private EditText mEditPhone;
    private EditText mEditEmail;

    private ArrayAdapter<PhysicianSummary> mPhysicianArrayAdapter;
    private ArrayAdapter<String> mSpecialtyArrayAdapter;

    /**
     * Selection listener for the hospital spinner. Each selection copies the chosen practice's
     * physicians into mPhysicians and recomputes the specialties from them.
     */
    class OnHospitalSelected implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // Items come from the hospital adapter, so they are Practice objects. A null item
            // skips the refresh entirely.
            Practice practice = (Practice) parent.getItemAtPosition(pos);
            if (mPractices != null && practice != null) {
                // clear plus addAll keeps the list object the physician adapter holds, and the
                // notify makes the physician spinner redraw with the new practice's doctors.
                mPhysicians.clear();
                mPhysicians.addAll(practice.getPhysicianList());
                mPhysicianArrayAdapter.notifyDataSetChanged();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The task runs on the thread pool and gets a fresh ArrayList copy, so
                        // later clears of mPhysicians on the UI thread do not alter the list it
                        // reads. onPostExecute runs on the UI thread and refills mSpecialties in
                        // place.
                        new PhysicianSpecialtyTask() {
                            @Override
                            protected void onPostExecute(String[]
                                                                 specialties) {
                                mSpecialties.clear();
                                Collections.addAll(mSpecialties, specialties);
                                mSpecialtyArrayAdapter.notifyDataSetChanged();
                                super.onPostExecute(specialties);
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new ArrayList<PhysicianSummary>(mPhysicians));
                    }
                });
            }
        }

        /**
         * With no hospital selected, the specialty list is emptied so entries from the previous
         * practice do not remain.
         */
        public void onNothingSelected(AdapterView<?> parent) {
            mSpecialties.clear();
            mSpecialtyArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listener for specialty selections. A non-null specialty empties mPhysicians. When nothing is
     * selected it empties the list and notifies the physician adapter.
     */
    class OnSpecialtySelected implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            String specialty = (String) parent.getItemAtPosition(pos);
            if (specialty != null) {
                mPhysicians.clear();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            mPhysicians.clear();

            mPhysicianArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment);
        setTitle(R.string.request_an_appointment);
        mEditName = (EditText) findViewById(R.id.editName);
        mEditAddress = (EditText) findViewById(R.id.editAddress);
        mSpinnerHospital = (Spinner) findViewById(R.id.spinnerHospital);
        mSpinnerSpecialty = (Spinner) findViewById(R.id.spinnerSpecialty);
        mSpinnerPhysician = (Spinner) findViewById(R.id.spinnerPhysician);
        mEditDate = (EditText) findViewById(R.id.editDate);
        mEditTime = (EditText) findViewById(R.id.editTime);
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditEmail = (EditText) findViewById(R.id.editEmail);
        // Physician adapter: each row uses the base text view. When the physician has a non-empty
        // image_url, the image loads asynchronously and becomes the row's left compound drawable.
        mPhysicianArrayAdapter = new ArrayAdapter<PhysicianSummary>(this, R
                .layout.home_list, mPhysicians) {
            public View getView(int position, View convertView, ViewGroup
                    parent) {
                final TextView itemTextView = (TextView) super
                        .getView(position, convertView, parent);
                PhysicianSummary n = mPhysicians.get(position);
                final String imageUrl = n.image_url;
                // A null view, a null URL or an empty URL leaves the row text-only. itemTextView
                // is final so the download callback can reach it later.
                if (itemTextView != null && imageUrl != null && imageUrl
                        .length() >= 1) {
                    Ion.with(AppointmentActivity.this)
                            .load(imageUrl)
                            .asInputStream()
                            .setCallback(new FutureCallback<InputStream>() {
                                @Override
                                public void onCompleted(Exception e, InputStream
                                        inputStream) {
                                    // A failed download shows the general network warning and
                                    // leaves the row without an image.
                                    if (e != null) {
										UIWarnings.displayGeneralNetworkWarning(AppointmentActivity.this);
										e.printStackTrace();
									} else {
										// The second argument is only the source name given to the
										// created Drawable.
										Drawable drawable = Drawable.createFromStream(inputStream, "physician_image");
                                        itemTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    }
                                }
                            });
                }
                return itemTextView;
            }
        };
        mSpecialtyArrayAdapter = new ArrayAdapter<String>(this, R.layout.home_list, mSpecialties);

        mSpinnerPhysician.setAdapter(mPhysicianArrayAdapter);
        mSpinnerSpecialty.setAdapter(mSpecialtyArrayAdapter);
        // Only the hospital spinner gets a selection listener here, so selecting a hospital is
        // what fills the physician and specialty spinners.
        mSpinnerHospital.setOnItemSelectedListener(new OnHospitalSelected());
        Button btn = (Button) findViewById(R.id.button);

        // On success the fetched list replaces mPractices and a new adapter over it is attached to
        // the hospital spinner.
        FutureCallback<ArrayList<Practice>> practiceFuture = new FutureCallback<ArrayList<Practice>>() {
            @Override
            public void onCompleted(Exception e, ArrayList<Practice> result) {
                if (e != null) {
                    // On failure a toast is shown and the hospital spinner keeps no adapter, so
                    // the physician and specialty lists stay empty.
                    Toast.makeText(AppointmentActivity.this, R.string
                            .unable_to_save_axial, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                } else {
                    mPractices = result;
                    ArrayAdapter<Practice> arrayAdapter = new
                            ArrayAdapter<Practice>
                            (AppointmentActivity.this, R.layout.home_list,
                                    mPractices);
                    mSpinnerHospital.setAdapter(arrayAdapter);

                }
            }
        };

        // The endpoint comes from the hospital_uri_format resource with the app id and the
        // "practices" segment. The submit uses the same format with "appointments".
        String appointmentUri = String.format
                (getString(R.string.hospital_uri_format), Constants.APP_ID,
                        "practices");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson can parse the
        // JSON array into an ArrayList<Practice>.
        Ion.with(this, appointmentUri).as(new TypeToken<ArrayList<Practice>>() {
        }).setCallback(practiceFuture);
        mEditTime.setOnTouchListener(this);
        mEditDate.setOnTouchListener(this);
        btn.setOnTouchListener(this);

        // The date picker opens as soon as the form is created, before focus moves to the name
        // field.
        showDatePicker();
        mEditName.requestFocus();
    }

    /**
     * Only ACTION_DOWN is handled. Returning true consumes the event, so the date and time fields
     * open pickers instead of normal editing, and the button submits on press.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.editDate:
                        showDatePicker();
                        return true;
                    case R.id.editTime:
                        showTimePicker();
                        return true;
                    case R.id.button:
                        submitAppointment();
                        return true;
                    default:
                        // Other views and other actions return false, which leaves the event to
                        // the view's default handling.
                        return false;
                }
        }
        return false;
    }

    /**
     * Empty means non-null text of length 0. A null view or null text counts as not empty, so
     * validation passes for it.
     */
    private boolean isTextViewEmpty(TextView tv) {
        return tv != null && tv.getText() != null && tv.getText().length() < 1;
    }

    /**
     * Returns whether the field passed. An empty field gets a translucent red background and a
     * toast that puts its hint into the "please provide" message. A filled field gets a
     * transparent background, which clears an earlier mark.
     */
    private boolean validateTextView(TextView tv) {
        if (isTextViewEmpty(tv)) {
            tv.setBackgroundColor(0x66c03333);
            Toast.makeText(AppointmentActivity.this, String.format(getString
                    (R.string.please_provide_your_placeholder), tv.getHint()),
                    Toast.LENGTH_LONG).show();
            return false;
        } else {
            tv.setBackgroundColor(0x00ffffff);
            return true;
        }
    }

    /**
     * Reset to null at each submit. The headers callback sets it when the response code is above
     * 299, and the completion callback reads it.
     */
    private String mError;

    private void submitAppointment() {
        String chosenHospital = "";
        String selectedLastName = "";
        mError = null;
        // A missing spinner selection stays an empty string in both the request and the tracking
        // call.
        Object physicianItem = mSpinnerPhysician.getSelectedItem();
        Object hospitalItem = mSpinnerHospital.getSelectedItem();
        if (hospitalItem != null) {
            chosenHospital = hospitalItem.toString();
        }
        if (physicianItem != null) {
            selectedLastName = physicianItem.toString();
        }
        // The && chain stops at the first empty field, so only that field is marked and toasted.
        // The order is name, address, date, email, phone, time. Example: with address and email
        // both empty, only address is flagged; no request is sent.
        if (validateTextView(mEditName) && validateTextView(mEditAddress)
                && validateTextView(mEditDate) && validateTextView(mEditEmail)
                && validateTextView(mEditPhone) && validateTextView(mEditTime)) {
            String toastText = String.format("Name: %s. Address: %s. " +
                            "Hospital: %s. " +
                            "PhysicianSummary: %s. Date: %s. Time: %s.",
                    mEditName.getText
                            (),
                    mEditAddress
                            .getText(), chosenHospital, selectedLastName,
                    mEditDate
                            .getText(), mEditTime.getText());
            // Final copies let the anonymous callback pass the selected names to the tracker.
            final String physicianSelectedName = selectedLastName;
            final String hospitalSelectedName = chosenHospital;
            FutureCallback<InputStream> appointmentFuture = new
                    FutureCallback<InputStream>() {
                        @Override
                        public void onCompleted(Exception e, InputStream
                                result) {
                            // Success requires no exception and no error status from onHeaders.
                            // Example: a 404 response sets mError, so the failure toast appears
                            // even though the body stream arrived.
                            if (e == null && mError == null) {
//                            Close the dialog and finish the parent activity
//                            in the callback
                                StatTracker.track_values
                                        (AppointmentActivity.this, R.string
                                                        .track_appointment_task,
                                                R.string.track_person_selected,
                                                physicianSelectedName,
                                                R.string
                                                        .track_hospital_selected,
                                                hospitalSelectedName);
                                AccentAlertDialog.Builder builder = new
                                        AccentAlertDialog.Builder
                                                (AppointmentActivity.this);
                                builder.setMessage(R.string
                                        .appointment_submit_success)
                                        .setTitle(R.string
                                                .request_an_appointment)
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface
                                                        .OnClickListener() {
                                                    @Override
                                                    public void onClick
                                                            (DialogInterface
                                                                     dialog,
                                                             int which) {
                                                        dialog.dismiss();
                                                        // Closing the dialog also finishes the form, so the
                                                        // user leaves only after confirming a successful
                                                        // submit.
                                                        finish();

                                                    }
                                                }).show();

                            } else {
                                Toast.makeText(AppointmentActivity.this,
                                        getString(R.string
                                                .appointment_submit_failure),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    };

            String appointmentUri = String.format(getString(R.string
                            .hospital_uri_format),
                    Constants.APP_ID, "appointments");
            // onHeaders runs when the response headers arrive, before completion, so mError is set
            // before appointmentFuture checks it. The name field goes under the "service" key, and
            // specialty falls back to an empty string when none is selected.
            Ion.with(this, appointmentUri).onHeaders(new HeadersCallback() {
                @Override
                public void onHeaders(RawHeaders headers) {
                    if (headers.getResponseCode() > 299) {
                        mError = headers.getResponseMessage();
                    }
                }
            }).setBodyParameter("service", String.valueOf(mEditName.getText
                    ())).setBodyParameter("address", String.valueOf(mEditAddress
                    .getText())).setBodyParameter("phone", String.valueOf
                    (mEditPhone.getText())).setBodyParameter("email",
                    String.valueOf(mEditEmail.getText()))
                    .setBodyParameter("hospital", chosenHospital)
                    .setBodyParameter("physician", selectedLastName)
                    .setBodyParameter("specialty", String.valueOf(mSpinnerSpecialty.getSelectedItem() == null ? "" : mSpinnerSpecialty.getSelectedItem()))
                    .setBodyParameter("preferred_date", String.valueOf
                            (mEditDate.getText()))
                    .setBodyParameter("preferred_time", String.valueOf(mEditTime
                            .getText()))
                    .asInputStream()
                    .setCallback(appointmentFuture);
        }
    }

    /**
     * Each call creates a new manager bound to the date field and shows it from this activity.
     */
    private void showDatePicker() {
        DatePickerManager datePicker = new DatePickerManager(mEditDate);
        datePicker.show(this);
    }

    /**
     * Each call creates a new manager bound to the time field and shows it from this activity.
     */
    private void showTimePicker() {
        TimePickerManager timePicker = new TimePickerManager(mEditTime);
        timePicker.show(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
