/*
 * Flattens ordered sections of PhysicianListAdapter into one list, where each section is a header
 * row followed by its items, and supplies the letters for fast scrolling. Each position method
 * walks sections in insertion order and subtracts each section's size, its item count plus one,
 * until the position falls inside one. With "A" holding 2 items and "B" holding 1, position 0 is
 * header A, positions 1 and 2 are A's items, position 3 is header B and position 4 is B's item.
 * Only sections take part in this position arithmetic; addEmployeeSection adds a header title and
 * stores its adapter in empSections.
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

public class SeparatedListAdapterPhysician extends BaseAdapter implements SectionIndexer {

     /**
      * Insertion order is display order and also the fast-scroll section order.
      */
     public final Map<String, PhysicianListAdapter> sections = new LinkedHashMap<String, PhysicianListAdapter>();
     public final Map<String, EmployeeListAdapter> empSections = new LinkedHashMap<String, EmployeeListAdapter>();
     /**
      * Holds the section titles and renders header rows with the list_section_header layout.
      */
     public final ArrayAdapter<String> headers;
     private final static int TYPE_SECTION_HEADER = 0;

     SeparatedListAdapterPhysician(Context context) {
          headers = new ArrayAdapter<String>(context, R.layout.list_section_header);
     }

     /**
      * The order of calls sets the order of sections on screen.
      */
     public void addSection(String section, PhysicianListAdapter adapter) {
          headers.add(section);
          sections.put(section, adapter);
     }

    public void addEmployeeSection(String section, EmployeeListAdapter adapter) {
        headers.add(section);
        empSections.put(section, adapter);
    }

     @Override
     public Object getItem(int position) {
          for(Object section : this.sections.keySet()) {
               PhysicianListAdapter adapter = sections.get(section);
               int size = adapter.getCount() + 1;

               // Header positions return the section title String rather than a physician.
               if(position == 0) return section;
               if(position < size) return adapter.getItem(position - 1);

               position -= size;
          }
          // Positions past the last row give null.
          return null;
     }

     @Override
     public int getCount() {
          // total together all sections, plus one for each section header
          int total = 0;
          // For sections of 2 and 1 items this gives 5.
          for(PhysicianListAdapter adapter : this.sections.values())
               total += adapter.getCount() + 1;
          return total;
     }

     @Override
     public int getViewTypeCount() {
          // assume that headers count as one, then total all sections
          int total = 1;
          for(PhysicianListAdapter adapter : this.sections.values())
               total += adapter.getCount();
          return total;
     }

     @Override
     public int getItemViewType(int position) {
          int type = 1;
          for(Object section : this.sections.keySet()) {
               PhysicianListAdapter adapter = sections.get(section);
               int size = adapter.getCount() + 1;

               if(position == 0) return TYPE_SECTION_HEADER;
               // Item types start at 1, after the header type 0, and are offset by the item counts
               // of earlier sections plus the child adapter's item id.
               if(position < size) return (int) (type + adapter.getItemId(position - 1));

               position -= size;
               type += adapter.getCount();
          }
          // Positions past the last row give -1.
          return -1;
     }

     @Override
     public boolean isEnabled(int position) {
          // Header rows are disabled, so they cannot be clicked.
          return (getItemViewType(position) != TYPE_SECTION_HEADER);
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          int sectionnum = 0;
          for(Object section : this.sections.keySet()) {
               PhysicianListAdapter adapter = sections.get(section);
               int size = adapter.getCount() + 1;

               // Headers are looked up by section title, so headers added for other sections do
               // not shift them.
               if(position == 0) return headers.getView(headers.getPosition((String) section), convertView, parent);
               // The child adapter's position is one less because of the header row.
               if(position < size) return adapter.getView(position - 1, convertView, parent);

               // otherwise jump into next section
               position -= size;
               sectionnum++;
          }
          return null;
     }

     @Override
     public long getItemId(int position) {
          // The id is simply the flattened position.
          return position;
     }

     @Override
     public Object[] getSections() {
          // The section keys, in insertion order, are the labels shown during fast scrolling.
          return sections.keySet().toArray();
     }

     @Override
     public int getPositionForSection(int sectionIndex) {
          int currSectionIndex = 0;
          int currPositionIndex = 0;
          for (PhysicianListAdapter section : sections.values()) {
               int size = section.getCount() + 1;

               // In the 2-and-1 example, section 0 gives position 0 and section 1 gives position
               // 3, which is B's header.
               if (currSectionIndex == sectionIndex) {
                    return currPositionIndex;
               }

               // otherwise jump into next section
               currPositionIndex += size;
               currSectionIndex++;
          }
          // An index past the last section gives 0.
          return 0;
     }

     @Override
     public int getSectionForPosition(int position) {

          int currSectionIndex = 0;
          int currPositionIndex = 0;
          for (PhysicianListAdapter section : sections.values()) {
               int sectionSize = section.getCount() + 1;
               currPositionIndex += sectionSize;

               // In the 2-and-1 example the running total is 3 after A, so position 3 fails this
               // test and belongs to section 1.
               if (currPositionIndex > position) {
                    return currSectionIndex;
               }

               // otherwise jump into next section
               currSectionIndex++;

          }
          // A position past the end gives section 0.
          return 0;
     }
}
