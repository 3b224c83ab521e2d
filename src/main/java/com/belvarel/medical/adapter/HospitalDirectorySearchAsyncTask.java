package com.belvarel.medical.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvarel.medical.R;
import com.belvarel.medical.contactus.PhoneDirectory;
import com.belvarel.medical.contactus.PhoneDirectoryAdapter;
import com.belvarel.medical.contactus.SeparatedListAdapterHospitalDirectory;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Refills the directory list view's sectioned adapter with the entries whose service name holds
 * the search text, ignoring case, under one "Search result" section. The screens call
 * doInBackground directly on the main thread. Returns false when the list view has no directory
 * adapter.
 */
public class HospitalDirectorySearchAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private final Context _c;
    private final ListView _listView;
    private final TreeMap<String, ArrayList<PhoneDirectory>> _list;
    private final String _str;

    public HospitalDirectorySearchAsyncTask(Context c, ListView lv, TreeMap<String, ArrayList<PhoneDirectory>> directory,
            String ch, String str) {
        _c = c;
        _listView = lv;
        _list = directory;
        _str = str;
    }

    @Override
    public Boolean doInBackground(String... params) {
        ListAdapter listAdapter = _listView.getAdapter();
        if (!(listAdapter instanceof SeparatedListAdapterHospitalDirectory)) {
            return false;
        }
        SeparatedListAdapterHospitalDirectory adapter = (SeparatedListAdapterHospitalDirectory) listAdapter;
        adapter.sections.clear();
        adapter.headers.clear();
        String str = _str.toLowerCase();
        ArrayList<PhoneDirectory> matches = new ArrayList<PhoneDirectory>();
        for (ArrayList<PhoneDirectory> group : _list.values()) {
            for (PhoneDirectory entry : group) {
                String service = entry.toString();
                if (service != null && service.toLowerCase().contains(str)) {
                    matches.add(entry);
                }
            }
        }
        adapter.addSection(_c.getString(R.string.search_result), new PhoneDirectoryAdapter(_c, R.layout.hospitaldirectory_list, matches));
        adapter.notifyDataSetChanged();
        return true;
    }
}
