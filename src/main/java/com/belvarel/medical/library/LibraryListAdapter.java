/*
 * A list adapter that shows one title per row from a list of medical beans and also supplies a
 * section header for a sectioned list. The header is a view set through setHeader if present,
 * otherwise a new text view showing the first character of the first item's title. Rows reuse
 * recycled views, keeping their title view in a holder stored as the view's tag.
 */
package com.belvarel.medical.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.R;
import com.belvarel.medical.bean.MedicalBean;

import java.util.ArrayList;

/**
 * Adapter to display a SectionHeader List with {@link com.belvarel.medical.bean.MedicalBean} objects.
 */
public class LibraryListAdapter extends BaseAdapter implements SectionedListAdapter.SectionAdapter, ListAdapter {

    private final LayoutInflater mLayoutInflater;
    private int mResourceId;
    /**
     * Holder of the row most recently bound; getView reassigns it on every call.
     */
    private ViewHolder holder;
    /**
     * A header set from outside takes priority over the generated one.
     */
    private View headerView;

    public LibraryListAdapter(Context context, int listItemResId, ArrayList<MedicalBean> list) {
        mResourceId = listItemResId;
        mLayoutInflater = LayoutInflater.from(context);
        // The list is kept by reference, so the caller's later changes to it show up here.
        mList = list;
    }

    private ArrayList<MedicalBean> mList;

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        if (headerView != null) {
            return headerView;
        } else if (getCount() < 1) {
            return null;
        }
        // otherwise inflate header view from layout
        TextView v = (TextView) mLayoutInflater.inflate(R.layout.list_section_header, parent, false);
        // For example, a first title of "Asthma" gives the header "A"; a null title gives no
        // header.
        String T = mList.get(0).getTitle();
        if (v == null || T == null) {
            return null;
        } else {
            String firstChar = T.substring(0, 1);
            v.setText(firstChar);
        }
        return v;
    }

    public void setHeader(View headerView) {
        this.headerView = headerView;
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no own ids, so the position stands in.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicalBean summary = mList.get(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mResourceId, null);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.title1 = (TextView) convertView.findViewById(R.id.title1);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title1.setText(summary.getTitle());
        return convertView;
    }


    private static class ViewHolder {
        private TextView title1;
    }
}
