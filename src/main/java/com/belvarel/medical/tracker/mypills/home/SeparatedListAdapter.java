/*
 * Merges named sections into one list, each shown as a header row followed by the rows of its own
 * adapter. The LinkedHashMap and the header ArrayAdapter both follow insertion order, so the nth
 * key lines up with the nth header. Each position lookup walks the sections, subtracting each
 * section's item count plus one until the position lands on a header (0) or on an item inside a
 * section. View type 0 is the header, and each section's own types are offset by a running total.
 */
package com.belvarel.medical.tracker.mypills.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.belvarel.medical.tracker.mypills.bean.ScheduleBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * custom adapter for displaying schedules seperatly
 * 
 */
public class SeparatedListAdapter extends BaseAdapter {

    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private final ArrayAdapter<String> headers;
    private final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapter(Context context, int headerTextViewId) {
	headers = new ArrayAdapter<String>(context, headerTextViewId);
    }

    public void addSection(String section, Adapter adapter) {
	headers.add(section);
	sections.put(section, adapter);
    }

    /**
     * With section A holding 2 items and section B holding 1, positions are: 0 A header, 1–2 A
     * items, 3 B header, 4 B item. Position 4 drops to 1 after A (size 3), and 1 < 2 gives B's
     * item 0. Positions past the end return null.
     */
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
	// Starts at 1 to count the header type.
	int total = 1;
	for (Adapter adapter : this.sections.values())
	    total += adapter.getViewTypeCount();
	return total;
    }

    @Override
    public int getItemViewType(int position) {
	// Section types start at 1 so they never clash with header type 0. If A and B each report one
	// type, A's rows are type 1 and B's are type 2.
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
	// Header rows cannot be clicked.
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

    /**
     * refreshes ListView without creating new map
     * 
     */
    void refreshSeperatedListAdapter(Map<String, ArrayList<ScheduleBean>> dataList) {

	// Every section adapter is cast to ScheduleListingAdapter and given the list stored under the
	// same key in dataList.
	for (Map.Entry<String, Adapter> entry : this.sections.entrySet()) {
	    String key = entry.getKey();
	    Adapter value = entry.getValue();

	    ScheduleListingAdapter scheduleListingAdapter = (ScheduleListingAdapter) value;
	    scheduleListingAdapter.refreshListings(dataList.get(key));
	    // Putting a value for an existing key keeps the LinkedHashMap order, and it is not a
	    // structural change during iteration.
	    sections.put(key, scheduleListingAdapter);
	}
	notifyDataSetChanged();
    }

    void clearSeperatedListAdapter() {
	// Both are cleared together so the header indexes stay aligned with the section keys.
	headers.clear();
	sections.clear();
	notifyDataSetChanged();
    }
}
