/*
 * Shows a list of office contacts under a brand header and an optional HTML description, and
 * offers menu actions for email, a social profile and a website. Loading uses two chained
 * requests. The config request supplies the description and may override the feedback address.
 * Only after it succeeds are the header views added and the contact list requested, and that
 * second callback sets the list adapter. The menu hides items whose configured strings are empty.
 * The email action reads feedback_email, so it uses the config value once that request has
 * returned.
 */
package com.belvarel.medical.contactus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.app.AxialListActivity;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ContactUsActivity extends AxialListActivity {

    /**
     * Gson target for each contact entry. By default Gson matches JSON keys to these field names,
     * including postal_code.
     */
    private class ContactUs {
        String name;
        String address;
        String city;
        String state;
        String phone;
        String postal_code;
    }

    /**
     * Recipient of the question email. It starts as the resource address and may be replaced by
     * the config's feedback_email.
     */
    private String feedback_email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatTracker.track(this, R.string.track_contact_us);
        feedback_email = getString(R.string.email_support_address);
        // Callback for the contact request. It runs only after the config callback has added the
        // header views and started the request.
        final FutureCallback<ArrayList<ContactUs>> future = new
                FutureCallback<ArrayList<ContactUs>>() {
                    @Override
                    public void onCompleted(Exception e,
                                            ArrayList<ContactUs> contactUses) {
                        if (e != null) {
                            e.printStackTrace();
                            // On failure the list stays without an adapter.
                            Toast.makeText(ContactUsActivity.this, R.string
                                    .unable_to_save_axial, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            ArrayAdapter<ContactUs> contactUsArrayAdapter =
                                    new ArrayAdapter<ContactUs>
                                            (ContactUsActivity.this, R.layout
                                                    .contactus_item,
                                                    contactUses) {
                                        public View getView(int position, View
                                                convertView, ViewGroup parent) {
                                            // Each row inflates a new contactus_item rather than
                                            // reusing convertView, then fills in the office name,
                                            // address and phone.
                                            View v = getLayoutInflater()
                                                    .inflate(R.layout
                                                            .contactus_item,
                                                            parent, false);
                                            if (v == null) {
                                                return null;
                                            } else {
                                                ContactUs n = getItem
                                                        (position);
                                                TextView officeText =
                                                        (TextView) v
                                                                .findViewById
                                                                        (R.id
                                                                                .officeText);
                                                TextView addressText =
                                                        (TextView) v
                                                                .findViewById
                                                                        (R.id
                                                                                .addressText);
                                                TextView phoneText =
                                                        (TextView) v
                                                                .findViewById
                                                                        (R.id
                                                                                .phoneText);
                                                officeText.setText(n.name);
                                                // LinkMovementMethod makes links in the HTML address
                                                // text clickable.
                                                addressText
                                                        .setMovementMethod
                                                                (LinkMovementMethod
                                                                        .getInstance());
                                                // Renders the street, then a line break, then "city,
                                                // state postal". Example: "1 Main St",
                                                // "Springfield", "IL", "62701" shows "1 Main St"
                                                // over "Springfield, IL 62701". String.format writes
                                                // a null field as "null".
                                                addressText.setText(Html
                                                        .fromHtml(String.format
                                                                ("<address>%s"
                                                                                +
                                                                                "<br />%s"
                                                                                +
                                                                                "," +
                                                                                " %s" +
                                                                                " %s</address>",
                                                                        n
                                                                                .address,
                                                                        n.city,
                                                                        n.state,
                                                                        n
                                                                                .postal_code)));
                                                phoneText.setText(n.phone);
                                                return v;
                                            }
                                        }
                                    };

                            setListAdapter(contactUsArrayAdapter);
                        }
                    }
                };
        // The config URI uses the bundle_id resource with the "config" segment; the contact
        // request below uses the same format with "contact".
        String configUri = String.format(getString(R.string
                        .hospital_uri_format), getString(R.string.bundle_id),
                "config");
        // A failure is reported to the user. Only a non-null jsonObject proceeds; otherwise no
        // headers are added and the contact list is never requested.
        Ion.with(this, configUri).asJsonObject().setCallback(new
                FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject
                            jsonObject) {
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(ContactUsActivity.this, R.string
                                    .unable_to_save_axial, Toast.LENGTH_LONG)
                                    .show();
                        } else if (jsonObject != null) {
                            String description;
                            // A missing description becomes an empty string, so no description
                            // header is added.
                            JsonElement desc = jsonObject.get("description");
                            if (desc != null) {
                                description = desc.getAsString();
                            } else {
                                description = "";
                            }
                            // A missing key keeps the resource default address.
                            JsonElement jsonElement = jsonObject.get
                                    ("feedback_email");
                            // A missing key keeps the current address.
                            feedback_email = jsonElement != null ? jsonElement
                                    .getAsString() : feedback_email;
                            // Both views are inflated without a parent because they are added as
                            // list headers, not into a layout.
                            TextView descriptionView = (TextView)
                                    getLayoutInflater().inflate(R.layout
                                            .contact_description, null);
                            View brand_view = getLayoutInflater().inflate(R
                                            .layout.brand_billboard,
                                    null);

                            // Headers go in before the contact adapter is set in the later
                            // callback. On older Android versions, addHeaderView after
                            // setListAdapter throws.
                            if (descriptionView != null) {
                                ListView listView = getListView();
                                listView.addHeaderView(brand_view);
                                // The description header is added only when there is text, and it
                                // is parsed as HTML.
                                if (description != null && description
                                        .length() > 0) {
                                    descriptionView.setText(Html.fromHtml
                                            (description));
                                    listView.addHeaderView(descriptionView);
                                }

                                String contactUri = String.format(getString(R
                                                .string
                                                .hospital_uri_format),
                                        getString(R.string.bundle_id),
                                        "contact");
                                // The contact request starts only here, after the headers are in
                                // place.
                                Ion.with(ContactUsActivity.this,
                                        contactUri)
                                        .as(new TypeToken<ArrayList<ContactUs>>() {
                                        })
                                        .setCallback(future);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contactus, menu);
        // An empty facebook_profile resource hides the profile item.
        if (getString(R.string.facebook_profile).length() == 0) {
            MenuItem facebookItem = menu.findItem(R.id.menu_item_facebook);
            if (facebookItem != null) {
                facebookItem.setVisible(false);
            }
        }
        MenuItem websiteMenu = menu.findItem(R.id.menu_item_website);
        String websiteUrl = getString(R.string.website_url);
        // An empty website_url hides the website item. For one specific bundle id, matched
        // ignoring case, the item is retitled as a patient portal login.
        if (websiteUrl.length() == 0) {
            if (websiteMenu != null) {
                websiteMenu.setVisible(false);
            }
        } else if (StringUtils.equalsIgnoreCase(getString(R
                .string.bundle_id), "blackstone")) {
            assert websiteMenu != null;
            websiteMenu.setTitle(R.string.patient_portal_login);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sends an ACTION_SEND intent of type text/html to feedback_email, with a subject
            // naming the app, through a chooser titled with the "share" string.
            case R.id.menu_item_question:
                StatTracker.track_task(this, R.string.track_contact_us, R
                        .string.track_email_question_task);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        feedback_email}); // recipients
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format
                        ("Question about %s for Android", getString(R.string
                        .app_name)));
                String title = getResources().getString(R.string.share);
// Create intent to show the chooser dialog
                Intent chooser = Intent.createChooser(emailIntent, title);

                startActivity(chooser);

                return true;
            case R.id.menu_item_facebook:
                StatTracker.track_task(this, R.string.track_contact_us, R.string.track_like_on_facebook_task);
                String facebookProfile = getResources().getString(R
                        .string.facebook_profile);
                // getPackageInfo throws when the named app package is not installed, so the catch
                // opens the web profile URL instead of the app URI. Both build the link by
                // appending the profile string to a URI prefix.
                try {
                    PackageManager packageManager = getPackageManager();
                    if (packageManager == null) {
                        // A null package manager is thrown into the same catch, so it also falls
                        // back to the web URL.
                        throw new AssertionError();
                    }
                    packageManager.getPackageInfo(getString(R.string
                            .facebook_package), 0);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
                            .format("%s%s", getString(R.string
                                    .facebook_profile_uri), facebookProfile))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String
                            .format("%s%s", getString(R.string
                                    .facebook_web_uri), facebookProfile))));
                }
                return true;
            case R.id.menu_item_website:
                StatTracker.track_task(this, R.string.track_contact_us, R.string.track_website_task);
                // Opens website_url with ACTION_VIEW; the item is only visible when that string is
                // non-empty.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R
                        .string.website_url))));
                return true;
            default:
                // Other items go to the base class handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
