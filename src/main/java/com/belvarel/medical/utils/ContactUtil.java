/*
 * Returns a list of insert operations that Android's contacts provider applies as one batch. The
 * first operation creates a raw contact with no account, and every later row gets that contact's
 * id through a back-reference to result index 0, which the private helper sets for every data row.
 * A name row is always added. Phone, e-mail, address and photo rows appear only for non-null,
 * non-empty values, so the list holds at least two operations and grows by one for each value that
 * is kept.
 */
package com.belvarel.medical.utils;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;

/**
 * Builds the batch that adds one contact (name, phones, e-mail, addresses, photo) to the
 * device's contacts, for ContentResolver.applyBatch(ContactsContract.AUTHORITY, ...).
 */
public class ContactUtil {

    /**
     * The caller applies the returned list as a single batch, since the back-references only
     * resolve against results from that same batch.
     */
    public static ArrayList<ContentProviderOperation> createContactContent(String name, ArrayList<String> phones,
            String email, ArrayList<String> addresses, byte[] photo) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This must stay at index 0, because data() points RAW_CONTACT_ID at result 0; inserting
        // anything before it would attach the rows to the wrong id. A null account type and name
        // leave the contact without any account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // The name row is added unconditionally, so a null name still yields a name row.
        ops.add(data(StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build());
        if (phones != null) {
            for (String phone : phones) {
                // Null and empty entries are dropped; for example, phones ["555", "", null] yield
                // a single work-phone row.
                if (phone != null && phone.length() > 0) {
                    ops.add(data(Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, phone)
                            .withValue(Phone.TYPE, Phone.TYPE_WORK)
                            .build());
                }
            }
        }
        // A single e-mail, typed as work, and only when it is non-empty.
        if (email != null && email.length() > 0) {
            ops.add(data(Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.DATA, email)
                    .withValue(Email.TYPE, Email.TYPE_WORK)
                    .build());
        }
        if (addresses != null) {
            for (String address : addresses) {
                // Same filtering as phones, with each kept address stored as a formatted work
                // address.
                if (address != null && address.length() > 0) {
                    ops.add(data(StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
                            .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
                            .build());
                }
            }
        }
        // An empty byte array counts as no photo, so no photo row is added.
        if (photo != null && photo.length > 0) {
            ops.add(data(Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photo)
                    .build());
        }
        return ops;
    }

    /**
     * Shared start of each data row: an insert into Data whose raw contact id is taken from the
     * first operation's result.
     */
    private static ContentProviderOperation.Builder data(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
