/*
 * Flattens ordered sections of SpecialityListAdapter into one list of header rows and items, and
 * implements SectionIndexer for fast scrolling. Positions are resolved by walking sections in
 * insertion order, where each section takes its item count plus one header row. Because each
 * addSection call appends one header, the header row is found by its section index.
 */
package com.belvarel.medical.physician;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.belvarel.medical.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SeparatedListAdapterSpeciality extends BaseAdapter implements SectionIndexer {

    /**
     * Insertion order decides both the display order and the section index used for header lookup.
     */
    public final Map<String, SpecialityListAdapter> sections = new LinkedHashMap<String, SpecialityListAdapter>();
    public final ArrayAdapter<String> headers;
    private final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapterSpeciality(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.list_section_header);
    }

    public void addSection(String section, SpecialityListAdapter adapter) {
        // The header index stays aligned with the section index only while each title is added
        // once through this method.
        headers.add(section);
        sections.put(section, adapter);

    }

    @Override
    public Object getItem(int position) {

        for (Map.Entry<String, SpecialityListAdapter> entry : sections.entrySet()) {
            SpecialityListAdapter adapter = entry.getValue();
            int size = adapter.getCount() + 1;

            // Header positions return the section title.
            if (position == 0) return entry.getKey();
            if (position < size) return adapter.getItem(position - 1);

            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (SpecialityListAdapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (SpecialityListAdapter adapter : this.sections.values())
            total += adapter.getCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (SpecialityListAdapter adapter : this.sections.values()) {
            int size = adapter.getCount() + 1;

            if (position == 0) return TYPE_SECTION_HEADER;
            // Item types start at 1 and are offset by the item counts of earlier sections plus the
            // child adapter's item id; headers are type 0.
            if (position < size) return (int) (type + adapter.getItemId(position - 1));

            position -= size;
            type += adapter.getCount();
        }
        // Positions past the last row give -1.
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (SpecialityListAdapter adapter : this.sections.values()) {
            int size = adapter.getCount() + 1;

            // The header is looked up by its running section index, which matches the order in
            // which addSection filled headers.
            if (position == 0) return headers.getView(sectionnum, convertView, parent);
            // The child adapter's position is one less because of the header row.
            if (position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next sections
            position -= size;
            sectionnum++;
        }
        // Positions past the last row give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        // Copies the keys into a String array in section order.
        String[] sectionsObjs = new String[sections.size()];
        int index = 0;
        for (String key : sections.keySet()) {
            sectionsObjs[index++] = key;
        }
        return sectionsObjs;
    }

    @Override
    public int getPositionForSection(int section) {

        // Starts at 0 and adds the item counts of earlier sections, plus one for each of their headers.
        // With sections of 2 and 1 items, section 0 gives 0 and section 1 gives 3.
        int count = 0;
        int index = 0;
        for (SpecialityListAdapter adapter : sections.values()) {
            // The loop runs over every section but counts only the earlier ones, so an index past
            // the end returns the total row count: 5 for sections of 2 and 1 items.
            if (index++ < section) {
                count += adapter.getCount() + 1;
            }
        }
        return count;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Starts at 0 and adds each section's size plus its header until the running total passes
        // the position. A first section of 2 items gives 0 for position 0.
        int count = 0;
        int index = 0;
        for (SpecialityListAdapter adapter : sections.values()) {
            count += adapter.getCount() + 1;

            if (count > position) {
                break;
            }
            // A position past the last row leaves index equal to the number of sections, for
            // example 2 for position 5 with sections of 2 and 1 items.
            index++;
        }
        return index;
    }
}
