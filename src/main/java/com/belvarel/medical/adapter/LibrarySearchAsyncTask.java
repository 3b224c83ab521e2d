/*
 * Refills the sections of a ListView's SectionedListAdapter from a TreeMap of MedicalBean lists.
 * When _ch is empty, every map entry first becomes its own section, in key order. A section under
 * a "search result" header is always appended last, holding every bean whose title or description
 * contains _str, ignoring case. The Boolean result is false when the list has no adapter or the
 * header view cannot be inflated.
 */
package com.belvarel.medical.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.MedicalBean;
import com.belvarel.medical.library.LibraryListAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class LibrarySearchAsyncTask extends AsyncTask<String, Integer, Boolean> {

    private String _ch;
    private ListView _listView;
    private TreeMap<String, ArrayList<MedicalBean>> _list;
    private Context _c;
    private String _str;

    public LibrarySearchAsyncTask(Context c,ListView lv, TreeMap<String, ArrayList<MedicalBean>> medicalBean,
            String ch, String str) {
        _ch = ch;
        _c = c;
        _list = medicalBean;
        _listView = lv;
        _str=str;
    }

    @Override
    public Boolean doInBackground(String... params) {
        SectionedListAdapter ba = (SectionedListAdapter) _listView.getAdapter();
        Boolean ret=true;
        // Without an adapter nothing is cleared or added and the task reports false.
        if (ba == null)
            ret=false;
        else {
                // Old sections are dropped first, so repeated searches replace the sections rather
                // than piling them up.
                ba.clearSections();
                if (_ch.equals("")) {
                    for (Map.Entry<String, ArrayList<MedicalBean>> val : _list.entrySet()) {
                        LibraryListAdapter bla = new LibraryListAdapter(_c,
                                R.layout.speciality_list, val.getValue());
                        ba.addSection(bla);
                    }
                }
                // The query is lowercased once and compared against lowercased fields. An empty
                // _str matches every bean, because contains("") is true.
                String str = _str.toLowerCase();
                ArrayList<MedicalBean> list = new ArrayList<MedicalBean>();
                for (Map.Entry<String, ArrayList<MedicalBean>> val : _list.entrySet()) {
                    for (MedicalBean l : val.getValue()) {
                        if (l.getTitle().toLowerCase().contains(str)) {
                            list.add(l);
                        } else if (l.getDescription().toLowerCase().contains(str)) {
                            list.add(l);
                        }
                    }
                }
                LibraryListAdapter bla = new LibraryListAdapter(_c, R.layout.speciality_list, list);
                TextView title = (TextView) LayoutInflater.from(_c).inflate(
                        R.layout.list_section_header, null);
                // If inflation yields no header, the result section is left out and the task
                // reports false, though the sections from the full listing may already have been
                // added.
                if (title == null)
                    ret=false;
                else{
                    title.setText(R.string.search_result);
                    bla.setHeader(title);
                    ba.addSection(bla);
                }
            
            
        }
        return ret;
    }}
