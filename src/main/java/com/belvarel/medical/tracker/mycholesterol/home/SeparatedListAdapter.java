package com.belvarel.medical.tracker.mycholesterol.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.belvarel.medical.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * List adapter that shows each section's rows under a header row with the section title. Rows
 * return their own adapter's item; headers return the title and cannot be clicked.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * LinkedHashMap keeps insertion order, so the section order matches the order headers were
     * added.
     */
    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private final ArrayAdapter<String> headers;
    private final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapter(Context context) {
	headers = new ArrayAdapter<String>(context, R.layout.mycholesterol_mainscreen_list_header);
    }

    public void addSection(String section, Adapter adapter) {
	headers.add(section);
	sections.put(section, adapter);
    }

    public Object getItem(int position) {
	for (Object section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    if (position == 0)
		return section;
	    if (position < size)
		return adapter.getItem(position - 1);

	    position -= size;
	}
	return null;
    }

    public int getCount() {
	int total = 0;
	for (Adapter adapter : this.sections.values())
	    total += adapter.getCount() + 1;
	return total;
    }

    @Override
    public int getViewTypeCount() {
	int total = 1;
	for (Adapter adapter : this.sections.values())
	    total += adapter.getViewTypeCount();
	return total;
    }

    @Override
    public int getItemViewType(int position) {
	int type = 1;
	for (Object section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    if (position == 0)
		return TYPE_SECTION_HEADER;
	    if (position < size)
		return type + adapter.getItemViewType(position - 1);

	    position -= size;
	    type += adapter.getViewTypeCount();
	}
	return -1;
    }

    @Override
    public boolean isEnabled(int position) {
	return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	int sectionnum = 0;
	for (Object section : this.sections.keySet()) {
	    Adapter adapter = sections.get(section);
	    int size = adapter.getCount() + 1;

	    if (position == 0)
		return headers.getView(sectionnum, convertView, parent);
	    if (position < size)
		return adapter.getView(position - 1, convertView, parent);

	    position -= size;
	    sectionnum++;
	}
	return null;
    }

    @Override
    public long getItemId(int position) {
	return position;
    }
}
