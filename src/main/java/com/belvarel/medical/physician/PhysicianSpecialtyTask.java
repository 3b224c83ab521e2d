/*
 * Scans a list of physician summaries in the background and returns their distinct specialty
 * names, sorted without regard to case. Each specialties field is split on "; " when it contains a
 * semicolon, and a physician's membership value is added to the same set when the membership check
 * passes. When findAMG finds a particular group name among the results, that entry is moved to the
 * front and the rest keep their sorted order.
 */
package com.belvarel.medical.physician;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class PhysicianSpecialtyTask extends AsyncTask<List<PhysicianSummary>, Void, String[]> {

    @Override
    protected String[] doInBackground(List<PhysicianSummary>... params) {
        // Only the first argument list is read.
        List<PhysicianSummary> physicians = params[0];
        // The case-insensitive comparator also removes duplicates, so "Cardiology" and
        // "cardiology" give one entry and the first one added is kept.
        TreeSet<String> speciality = new TreeSet<String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs == null ? -1 : lhs.compareToIgnoreCase(rhs);
            }
        });

        for (PhysicianSummary physician : physicians) {

            String spec = physician.specialties;
            // Null and empty fields add no specialty, and they also skip the membership step
            // below.
            if (spec == null || "".equalsIgnoreCase(spec)) {
                continue;
            }
            // Splits only on "; ", so "Cardiology; Surgery" gives two entries while "A;B" with no
            // space stays a single entry.
            if (spec.contains(";")) {
                Collections.addAll(speciality, spec.split("; "));
            } else {
                speciality.add(spec);
            }
            // The membership value becomes one more entry in the filter choices.
            if (physician.isAtlanticMedicalGroupMember()) {
                speciality.add(physician.membership);
            }
        }

        String[] specialityString = new String[speciality.size()];
        // Copied into a mutable list so that one entry can be moved.
        ArrayList<String> tempSpecList = new ArrayList<String>(Arrays.asList(speciality.toArray(specialityString)));
        int amgIndex = findAMG(tempSpecList);
        // Removing and reinserting at index 0 shifts the earlier entries down by one and keeps
        // them in sorted order.
        if(amgIndex != -1)
            tempSpecList.add(0, tempSpecList.remove(amgIndex));

        Object[] tempObjList = tempSpecList.toArray();

        // copyOf with String[].class turns the Object[] back into the String[] that the task's
        // result type needs.
        String[] specialityResult = Arrays.copyOf(tempObjList, tempObjList.length, String[].class);

        return specialityResult;
    }

    // Index of the "Atlantic Medical Group" entry, or -1 if absent; used to move it to the top of the list
    public int findAMG(ArrayList<String> specialities){
        // Compares each trimmed entry for an exact, case-sensitive match and stops at the first
        // one.
        int amgIndex = -1;
        for(int i=0;i<specialities.size(); i++){
            if(specialities.get(i).trim().equals("Atlantic Medical Group")){
                amgIndex=i;
                break;
            }
        }
        return amgIndex;
    }
}
