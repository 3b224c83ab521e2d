/*
 * Shows one physician. onCreate fetches the record by selection id with Ion, stores it in
 * mPhysician and calls loadContents. loadContents fills the name, degree, email, website and
 * membership views, loads the photo, and appends one block per practice built by
 * adaptPhysicianPractice. The add-to-contacts menu item inserts a contact with the displayed photo
 * as PNG bytes, one address per practice, and the main phone plus each practice phone. onClick
 * maps taps on the address, phone, email and website views to intents. Until the fetch succeeds,
 * mPhysician is null and loadContents and addContacts do nothing.
 */
package com.belvarel.medical.physician;

import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.home.WebViewerActivity;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.utils.ContactUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class PhysicianInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also the photo source for addContacts: the contact gets a picture only if this view is
     * showing a BitmapDrawable when the menu item is tapped.
     */
    private ImageView physicianPhoto;
    private TextView physicianName, physicianDegree, physicianMember, physicianWeb, physicianEmail;
    private LinearLayout physicianInfoLayout;

    private Physician mPhysician;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        setContentView(R.layout.physician_information);
        physicianPhoto = (ImageView) findViewById(R.id.physician_photo);
        physicianName = (TextView) findViewById(R.id.physiciansName);
        physicianDegree = (TextView) findViewById(R.id.physiciansDegree);
        physicianEmail = (TextView) findViewById(R.id.email);
        physicianWeb = (TextView) findViewById(R.id.web);
        physicianMember = (TextView) findViewById(R.id.physiciansMember);
        physicianInfoLayout = (LinearLayout) findViewById(R.id.physiciansInfoLayout);

        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final String physicianId = bundle.getString(Constants.BUNDLE_SELECTION_ID);
            // The format receives "physicians" first and the selection id second; Ion parses the
            // response into a Physician.
            Ion.with(this, String.format(getString(R.string.hospital_uri_format), "physicians", physicianId))
                    .as(Physician.class)
                    .setCallback(new FutureCallback<Physician>() {
                        @Override
                        public void onCompleted(Exception e, Physician result) {
                            // On any exception only a toast is shown; mPhysician stays null.
                            if (e != null) {
                                Toast.makeText(PhysicianInfoActivity.this,
                                        R.string.network_connectivity_failed, Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                PhysicianInfoActivity.this.mPhysician = result;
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
     * Unlike adaptEmployee, each text is set before the emptiness check, and the whole section is
     * hidden when the value is null or empty. The block is inflated unattached for the caller to
     * add.
     */
    private View adaptPhysicianPractice(PhysicianPractice pp) {
        final View view = getLayoutInflater().inflate(R.layout.physician_practice, physicianInfoLayout, false);

        if (null == view) {
            return view;
        }

        //name
        TextView nameText = (TextView) view.findViewById(R.id.name);
        nameText.setText(pp.name);
        if (pp.name == null || "".equalsIgnoreCase(pp.name)) {
            view.findViewById(R.id.nameLayout).setVisibility(View.GONE);

        }

        //specialty
        TextView specText = (TextView) view.findViewById(R.id.specialty);
        specText.setText(pp.specialties);
        if (pp.specialties == null || "".equalsIgnoreCase(pp.specialties)) {
            view.findViewById(R.id.specialtyLayout).setVisibility(View.GONE);

        }

        //schedule
        final TextView scheduleText = (TextView) view.findViewById(R.id.schedule);
        scheduleText.setText(pp.schedule);
        if (pp.schedule == null || "".equalsIgnoreCase(pp.schedule)) {
            view.findViewById(R.id.scheduleLayout).setVisibility(View.GONE);

        }

        //website
        final TextView websiteText = (TextView) view.findViewById(R.id.website);
        websiteText.setText(pp.url);
        if (pp.url == null || "".equalsIgnoreCase(pp.url)) {
            view.findViewById(R.id.websiteLayout).setVisibility(View.GONE);
        }

        //address
        final TextView addressText = (TextView) view.findViewById(R.id.street_address);
        // For example, "1 Main St", no second line, "Town", "ST", "00000" gives "1 Main St<br
        // />Town, ST 00000"; a non-null second street line is inserted as its own line before the
        // city.
        addressText.setText(Html.fromHtml(String.format("<address>%s<br />%s%s, %s %s</address>", pp.street_address_1,
                (pp.street_address_2 == null) ? "" : pp.street_address_2 + "<br />", pp.city, pp.state, pp.postal_code)));
        if (pp.street_address_1 == null || "".equalsIgnoreCase(pp.street_address_1) ||
                pp.city == null || "".equalsIgnoreCase(pp.city) ||
                pp.state == null || "".equalsIgnoreCase(pp.state)
                ) {
            view.findViewById(R.id.addressLayout).setVisibility(View.GONE);

        }

        //fax
        if (pp.fax == null || "".equalsIgnoreCase(pp.fax)) {
            view.findViewById(R.id.faxLayout).setVisibility(View.GONE);

        } else {
            final TextView faxText = (TextView) view.findViewById(R.id.fax);
            faxText.setText(PhoneNumberUtils.formatNumber(pp.fax));
        }

        //phone
        if (pp.phone == null || "".equalsIgnoreCase(pp.phone)) {
            view.findViewById(R.id.phoneLayout).setVisibility(View.GONE);

        } else {
            final TextView telephoneText = (TextView) view.findViewById(R.id.telephone);
            telephoneText.setText(PhoneNumberUtils.formatNumber(pp.phone));
        }

        return view;
    }

    private void loadContents() {
        if (null == mPhysician) {
            return;
        }

        // Null name parts become "" before formatting, and the result serves as both the title and
        // the name text.
        final Spanned spannablePhysicianName = Html.fromHtml(String.format(
                getString(R.string.physician_list_format), (mPhysician.first_name == null) ? "" : mPhysician.first_name,(mPhysician.last_name == null) ? "" : mPhysician.last_name));
        setTitle(spannablePhysicianName);

        //set Physician Image
        if (mPhysician.image_url != null && mPhysician.image_url.length() > 5) {

            // An image_url of five characters or fewer counts as absent. Otherwise Ion loads it
            // into a 128x128 center-cropped view, showing the icon while loading and on error.
            Ion.with(physicianPhoto).resize(128, 128).centerCrop().placeholder(R.drawable.icon)
                    .error(R.drawable.icon).load(mPhysician.image_url);
        }

        StatTracker.track_value(this, R.string.track_people, R.string.track_person_selected, mPhysician.getFullName());

        // name and description
        physicianName.setText(spannablePhysicianName);
        // A null degree becomes an empty bold string, so the view is cleared rather than showing
        // null.
        physicianDegree.setText(Html.fromHtml("<strong>" + ((mPhysician.degree == null) ? "" : mPhysician.degree) + "</strong>"));

        // email
        physicianEmail.setText(mPhysician.email);

        // website
        physicianWeb.setText(mPhysician.url);

        // With no membership, the view keeps whatever text the layout gave it.
        if (mPhysician.isAtlanticMedicalGroupMember()) {
            physicianMember.setText(Html.fromHtml("<strong>" + mPhysician.membership + "</strong>"));
        }

        // One practice block is appended per practice, in list order.
        for (PhysicianPractice pp : mPhysician.practices) {
            physicianInfoLayout.addView(adaptPhysicianPractice(pp));
        }
    }

    private void addContacts() {
        // Stays empty when the view holds no BitmapDrawable or conversion fails, so the contact is
        // then created without a photo.
        byte[] bitmapData = new byte[0];
        if (mPhysician != null) {
            StatTracker.track_value(this, R.string.track_people, R.string.track_person_added_to_contacts, mPhysician.getFullName());
            try {
                final Drawable drawable = physicianPhoto.getDrawable();
                // Whatever bitmap is currently shown is used, which may be the placeholder or
                // error icon if that is a BitmapDrawable.
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality argument, so 0 does not degrade the
                    // image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);

                    bitmapData = stream.toByteArray();
                }
            } catch (Exception e1) {
                // Any failure while converting the photo is only logged, and the contact insert
                // below still runs.
                e1.printStackTrace();
            }

            try {

                final ArrayList<String> addressList = new ArrayList<>(mPhysician.practices.size());
                // Capacity allows one phone per practice plus the physician's main phone.
                final ArrayList<String> phoneList = new ArrayList<>(mPhysician.practices.size() + 1);
                if (mPhysician.phone != null && mPhysician.phone.length() > 0) {
                    phoneList.add(mPhysician.phone);
                }
                // Each practice adds its address from getAddress and its phone as is; only the
                // main phone is checked for empty first.
                for (PhysicianPractice pp : mPhysician.practices) {
                    addressList.add(pp.getAddress());
                    phoneList.add(pp.phone);
                }


                final ArrayList<ContentProviderOperation> contactContent = ContactUtil.createContactContent(mPhysician.getFullName(), phoneList, mPhysician.email, addressList, bitmapData);

                // All operations go in one batch under the contacts authority; the two checked
                // exceptions are caught below and shown as a failure toast.
                getContentResolver().applyBatch(ContactsContract.AUTHORITY, contactContent);

                Toast.makeText(this, getString(R.string.contact_added), Toast.LENGTH_SHORT).show();

            } catch (RemoteException | OperationApplicationException e) {
                Toast.makeText(this, getString(R.string.contact_failed_to_added), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // name is the tapped TextView's text, or "" for other views; the address, phone and
        // website cases use it.
        String name = "";
        if (v instanceof TextView) {
            name = String.valueOf(((TextView) v).getText());
        }

        switch (id) {
            case R.id.street_address:

                try {
                    // The encoded address text fills the map URI format resource; a missing
                    // handler is only logged.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(getString(R.string.google_map_uri), Uri.encode(name))));

                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.telephone:
                // Dashes are removed before dialing, so "555-123-4567" becomes "tel:5551234567".
                StatTracker.track_value(this, R.string.track_people, R.string.track_person_dialed, mPhysician.getFullName());
                try {
                    startActivity(
                            new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + name.replace("-", "")))
                    );
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.email:
                // Only the email view id is handled here, and the address always comes from
                // mPhysician.email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(String.format("mailto:%s", mPhysician.email)));
                startActivity(emailIntent);
                break;

            case R.id.website:
                try {
                    // The website text becomes the data URI for WebViewerActivity; any exception
                    // shows a toast naming the address.
                    startActivity(new Intent(this, WebViewerActivity.class).setData(Uri.parse(name)));
                } catch (Exception e) {
                    Toast.makeText(this, String.format(getString(R.string.unable_to_load_website_address), name), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            default:
                // Unmatched ids only show a toast with the app name.
                Toast.makeText(this, R.string.app_name, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
