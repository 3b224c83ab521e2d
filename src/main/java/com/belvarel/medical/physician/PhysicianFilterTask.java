package com.belvarel.medical.physician;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the physician list off the main thread. A physician matches when the lowercase query is
 * part of the first name, last name, full name, specialties or membership, so a specialty picked
 * in the filter dialog finds the physicians who practise it. An empty query keeps everyone, and a
 * list that has not loaded yet (null) gives an empty result. Callers override onPostExecute.
 */
public class PhysicianFilterTask extends AsyncTask<String, Void, ArrayList<PhysicianSummary>> {

    private final List<PhysicianSummary> mPhysicians;

    public PhysicianFilterTask(List<PhysicianSummary> physicians) {
        mPhysicians = physicians;
    }

    @Override
    protected ArrayList<PhysicianSummary> doInBackground(String... params) {
        ArrayList<PhysicianSummary> result = new ArrayList<PhysicianSummary>();
        if (mPhysicians == null) {
            return result;
        }
        String query = (params.length > 0 && params[0] != null) ? params[0].trim().toLowerCase() : "";
        for (PhysicianSummary physician : mPhysicians) {
            String fullName = (physician.first_name == null ? "" : physician.first_name) + " "
                    + (physician.last_name == null ? "" : physician.last_name);
            if (query.length() == 0 || contains(physician.first_name, query) || contains(physician.last_name, query)
                    || contains(fullName, query) || contains(physician.specialties, query)
                    || contains(physician.membership, query)) {
                result.add(physician);
            }
        }
        return result;
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query);
    }
}
