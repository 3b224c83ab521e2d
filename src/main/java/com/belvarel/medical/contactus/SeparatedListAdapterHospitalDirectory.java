package com.belvarel.medical.contactus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.belvarel.medical.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter that manage separated list of hospital directory or list with linked headers for hospital directory
 */
public class SeparatedListAdapterHospitalDirectory extends BaseAdapter {

    /**
     * Header rows use view type 0 and entry rows use 1 and up.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * Map of Adapters with Text as key
     */
    public final Map<String, PhoneDirectoryAdapter> sections = new LinkedHashMap<String, PhoneDirectoryAdapter>();

    /**
     * Adapter that manage headers value
     */
    public final ArrayAdapter<String> headers;

    /**
     * Default constructor
     * @param context Context
     */
    SeparatedListAdapterHospitalDirectory(Context context) {
        this.headers = new ArrayAdapter<String>(context,
                R.layout.list_section_header);
    }

    /**
     * Method to add separate list into one list
     * @param section Header of the section
     * @param adapter Adapter of the section
     */
    public void addSection(String section, PhoneDirectoryAdapter adapter) {
        // Headers and sections are added together, so header n matches the nth section in
        // LinkedHashMap insertion order. A repeated section name would replace the map entry but
        // add a second header, which breaks that match.
        this.headers.add(section);
        this.sections.put(section, adapter);
    }

    /**
     * Method to return list values and headers returns string value for header view and object(model bean) for list values
     * @param position Position of the list
     * @return Object Method returns String value for header and Object (model bean) for list values
     */
    @Override
    public Object getItem(int position) {
        for (String section : this.sections.keySet()) {
            PhoneDirectoryAdapter adapter = sections.get(section);
            // Each section takes one header row plus its entries.
            int size = adapter.getCount() + 1;

            // A header row returns the section name as a String, and an entry row returns its
            // PhoneDirectory.
            if (position == 0)
                return (section);
            if (position < size)
                return (adapter.getItem(position - 1));

            // otherwise jump into next section
            position -= size;
        }
        // Positions past the last row return null.
        return null;
    }

    /**
     * To return total count of all section plus header count
     * @return  int Returns count of all section plus header count
     */
    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (PhoneDirectoryAdapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    /**
     * Method return number of type of views in the list
     * @return int Returns number of type of views in the list
     */
    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        // Every entry row gets its own view type. Example: sections of 2 and 3 entries give 7 rows
        // and 6 view types, 0 for headers and 1 to 5 for entries.
        for (PhoneDirectoryAdapter adapter : this.sections.values())
            total += adapter.getCount();
        return total;
    }

    /**
     * Method return type of view
     * @param position Position of the list
     * @return  int Returns type of view
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (String section : this.sections.keySet()) {
            PhoneDirectoryAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return (int) (type + adapter.getItemId(position - 1));

            // otherwise jump into next section
            position -= size;
            type += adapter.getCount();
        }
        return -1;
    }

    /**
     * Method called to determine whether an item in the list is selectable.
     * @param position The position of the item within data set of the adapter
     * @return boolean Returns whether an item in the list is selectable
     */
    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be clicked, so click handlers only ever receive entry rows.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    /**
     * Get a View that displays the data at the specified position in the data set
     * @param position Position of the view
     * @param convertView Convert view
     * @param parent Parent viewgroup
     * @return View Returns a view at the desired position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (String section : this.sections.keySet()) {
            PhoneDirectoryAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return (headers.getView(sectionnum, convertView, parent));
            if (position < size)
                return (adapter.getView(position - 1, convertView, parent));

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * Method that return Id for item in the position
     * @param position Position of the item
     * @return long Returns id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
