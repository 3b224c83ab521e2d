/*
 * Shows one employee's details. onCreate reads a selection id from the launching intent's extras
 * and fetches the employee record asynchronously with Ion. On success it stores the record in
 * mEmployee and calls loadContents, which fills the header views and appends a contact-detail
 * block built by adaptEmployee. The options menu adds the employee to the device contacts through
 * one ContactsContract batch. onClick turns taps on address, phone, email or website views into
 * map, dialer, mail or in-app web-viewer intents. mEmployee stays null until the fetch succeeds,
 * so loadContents and addContacts do nothing before then.
 */
package com.belvarel.medical.physician;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.models.Employee;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.ContactUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class EmployeeInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView mEmployeeEmail;
    private TextView mEmployeeName;
    private TextView mEmployeeTitle;
    private LinearLayout mEmployeeInfoLayout;
    private TextView mEmployeeDepartment;

    /**
     * Null until the request started in onCreate succeeds; loadContents and addContacts return
     * without effect while it is null.
     */
    private Employee mEmployee;

    /**
     * Only made visible in onCreate; nothing else here reads or changes it.
     */
    private TextView mInfoCheck;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        setContentView(R.layout.physician_information);
        mEmployeeName = (TextView) findViewById(R.id.physiciansName);
        mEmployeeTitle = (TextView) findViewById(R.id.physiciansDegree);
        // The view with id email holds the department text set in loadContents; onClick's email
        // case builds its mailto link from mEmployee.email, not from this view's text.
        mEmployeeDepartment = (TextView) findViewById(R.id.email);
        mEmployeeInfoLayout = (LinearLayout) findViewById(R.id.physiciansInfoLayout);
        mInfoCheck = (TextView) findViewById(R.id.info_check);
        mInfoCheck.setVisibility(View.VISIBLE);
        // Without extras no request is made and the screen keeps only its static layout.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String employeeId = bundle.getString(Constants.BUNDLE_SELECTION_ID);
            // The format resource receives "employees" first and the selection id second; Ion
            // parses the response body into an Employee.
            Ion.with(this, String.format(getString(R.string.hospital_uri_format), "employees", employeeId))
                    .as(Employee.class)
                    .setCallback(new FutureCallback<Employee>() {
                        @Override
                        public void onCompleted(Exception e, Employee result) {
                            // Any exception reported by the request shows a connectivity toast and
                            // leaves mEmployee null, so the add-to-contacts menu item stays inert.
                            if (e != null) {
                                Toast.makeText(EmployeeInfoActivity.this,
                                        R.string.network_connectivity_failed, Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // The field is assigned before loadContents because loadContents
                                // reads only the field and returns early when it is null.
                                EmployeeInfoActivity.this.mEmployee = result;
                                loadContents();
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.physician_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // The add-to-contacts item is consumed here; every other item falls through to the
            // base activity.
            case R.id.menu_add_to_contacts:
                addContacts();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Inflates the email, address and phone block with mEmployeeInfoLayout as parent for layout
     * params but attachToRoot false, so the caller must add the returned view. Each section whose
     * field is null or empty (equalsIgnoreCase with "" acts as an emptiness test) is hidden with
     * GONE rather than shown blank.
     */
    private View adaptEmployee(Employee employee) {
        //address
        final View view = getLayoutInflater().inflate(R.layout.employee_address, mEmployeeInfoLayout, false);

        if (null == view) {
            return view;
        }
        //email
        if (employee.email == null || "".equalsIgnoreCase(employee.email)) {
            view.findViewById(R.id.emailLayout).setVisibility(View.GONE);

        } else {
            final TextView emailText = (TextView) view.findViewById(R.id.emailAddress);
            // Wrapping the value in an address tag and passing it through Html.fromHtml produces
            // styled Spanned text; markup inside the value is rendered, not shown literally.
            emailText.setText(Html.fromHtml(String.format("<address>%s</address>", employee.email)));
        }

        //address
        if (employee.address == null || "".equalsIgnoreCase(employee.address)) {
            view.findViewById(R.id.addressLayout).setVisibility(View.GONE);

        } else {
            final TextView addressText = (TextView) view.findViewById(R.id.street_address);
            addressText.setText(Html.fromHtml(String.format("<address>%s</address>", employee.address)));
        }

        //phone
        if (employee.phone == null || "".equalsIgnoreCase(employee.phone)) {
            view.findViewById(R.id.phoneLayout).setVisibility(View.GONE);

        } else {
            final TextView telephoneText = (TextView) view.findViewById(R.id.telephone);
            // The number is shown formatted; onClick's telephone case strips only "-" from
            // whatever text this produces before dialing.
            telephoneText.setText(PhoneNumberUtils.formatNumber(employee.phone));
        }

        return view;
    }

    private void loadContents() {
        if (null == mEmployee) {
            return;
        }

        // A null first or last name is replaced with "" so String.format never prints the word
        // null into the name.
        final Spanned spannableEmployeeName = Html.fromHtml(String.format(
                getString(R.string.physician_list_format), (mEmployee.first_name == null) ? "" : mEmployee.first_name,
                (mEmployee.last_name == null) ? "" : mEmployee.last_name));
        // The same Spanned is used both as the activity title and as the name view's text.
        setTitle(spannableEmployeeName);

        StatTracker.track_value(this, R.string.track_people, R.string.track_person_selected, mEmployee.getFullName());

        mEmployeeName.setText(spannableEmployeeName);

        mEmployeeTitle.setText(mEmployee.title);

        mEmployeeDepartment.setText(mEmployee.department);

        // Appends one block for each call; loadContents runs once per successful fetch, so the
        // screen gets a single block.
        mEmployeeInfoLayout.addView(adaptEmployee(mEmployee));
    }

    /**
     * The photo bytes stay an empty array because no image is loaded on this screen. The phone and
     * address lists get at most one entry each, skipping null or empty values, while the email is
     * passed unchanged. ContactUtil turns these into operations that are applied as one batch.
     */
    private void addContacts() {
        byte[] bitmapData = new byte[0];
        if (mEmployee != null) {
            // Tracking happens before the insert, so it also counts attempts whose batch later
            // fails.
            StatTracker.track_value(this, R.string.track_people, R.string.track_person_added_to_contacts,
                    mEmployee.getFullName());
            try {

                final ArrayList<String> addressList = new ArrayList<String>();
                final ArrayList<String> phoneList = new ArrayList<String>();
                if (mEmployee.phone != null && mEmployee.phone.length() > 0) {
                    phoneList.add(mEmployee.phone);
                }
                if (mEmployee.address != null && mEmployee.address.length() > 0) {
                    addressList.add(mEmployee.address);
                }

                final ArrayList<ContentProviderOperation> contactContent = ContactUtil.createContactContent(
                        mEmployee.getFullName(), phoneList, mEmployee.email, addressList, bitmapData);

                // A RemoteException or OperationApplicationException from the batch is caught
                // below and shown as a failure toast instead of the success toast.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, contactContent);

                Toast.makeText(this, getString(R.string.contact_added), Toast.LENGTH_SHORT).show();

            } catch (RemoteException | OperationApplicationException e) {
                Toast.makeText(this, getString(R.string.contact_failed_to_added), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // For any TextView, name holds its current displayed text, and the address, phone and
        // website cases build their intents from it; any other view leaves name as "".
        final int id = view.getId();
        String name = "";
        if (view instanceof TextView) {
            name = String.valueOf(((TextView) view).getText());
        }

        switch (id) {
            case R.id.street_address:

                try {
                    // The address text is URI-encoded and substituted into the map URI format
                    // resource; if no app handles the intent, the exception is only logged.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getString(R.string.google_map_uri), Uri.encode(name))));

                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.telephone:
                StatTracker.track_value(this, R.string.track_people, R.string.track_person_dialed, mEmployee.getFullName());
                try {
                    // Removing dashes turns a shown "555-123-4567" into "tel:5551234567"; other
                    // characters such as spaces or parentheses are kept.
                    startActivity(
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + name.replace("-", "")))
                    );
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            // Both email view ids share one case and always address mEmployee.email, whatever text
            // the tapped view shows.
            case R.id.email:
            case R.id.emailAddress:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", mEmployee.email)));
                startActivity(emailIntent);
                break;

            case R.id.website:
                try {
                    // Opens the text inside WebViewerActivity as its data URI; any exception shows
                    // a toast that includes the text.
                    startActivity(new Intent(this, WebViewerActivity.class).setData(Uri.parse(name)));
                } catch (Exception e) {
                    Toast.makeText(this, String.format(getString(R.string.unable_to_load_website_address), name), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            default:
                // Any other id only shows a toast with the app name.
                Toast.makeText(this, R.string.app_name, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
