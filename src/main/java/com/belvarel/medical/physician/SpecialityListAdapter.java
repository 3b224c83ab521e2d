package com.belvarel.medical.physician;

import android.content.Context;

import com.belvarel.medical.bean.MedicalBean;
import com.belvarel.medical.library.LibraryListAdapter;

import java.util.ArrayList;

/**
 * The rows of one specialty section: the library's list adapter, one row per entry's title.
 */
public class SpecialityListAdapter extends LibraryListAdapter {

    public SpecialityListAdapter(Context context, int listItemResId, ArrayList<MedicalBean> list) {
        super(context, listItemResId, list);
    }
}
