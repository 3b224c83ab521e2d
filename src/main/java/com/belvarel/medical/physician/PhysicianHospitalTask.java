/*
 * Runs in the background to collect the distinct non-empty descriptions from the first list passed
 * in and returns them as a sorted array. The TreeSet removes duplicates and orders the strings by
 * natural String order, which is case-sensitive.
 */
package com.belvarel.medical.physician;

import android.os.AsyncTask;

import com.belvarel.medical.bean.MedicalBean;

import java.util.ArrayList;
import java.util.TreeSet;

public class PhysicianHospitalTask extends AsyncTask<ArrayList<MedicalBean>, Void, String[]> {

    @Override
    protected String[] doInBackground(ArrayList<MedicalBean>... arrayLists) {
        final ArrayList<MedicalBean> medicalBeans = arrayLists[0];

        final TreeSet<String> hospital = new TreeSet<String>();

        for (MedicalBean bean : medicalBeans) {
            final String spec = bean.getDescription();
            if (spec != null && !"".equalsIgnoreCase(spec)) {
                hospital.add(spec);
            }
        }

        // Given a presized array, toArray fills that same array in sorted order.
        final String[] hospitalString = new String[hospital.size()];

        final String[] hospitalArray = hospital.toArray(hospitalString);

        return hospitalArray;
    }
}
