package com.belvarel.medical.physician;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.Employee;

import java.util.ArrayList;

/**
 * Paged staff list. While more employees are known to exist (or before the first page), a loading
 * row ends the list; showing that row asks the updater for the next page, so the first page is
 * requested as soon as the list is laid out.
 */
public class EmployeeListAdapter extends BaseAdapter {

    /**
     * Called when the loading row is shown and the next page is wanted.
     */
    public interface EmployeeUpdater {
        void updateList();
    }

    private static final int TYPE_EMPLOYEE = 0;
    private static final int TYPE_LOADING = 1;

    private final EmployeeUpdater mUpdater;
    private final LayoutInflater mInflater;
    private final ArrayList<Employee> mEmployees = new ArrayList<Employee>();
    /**
     * Total the server reports for the current search; -1 until the first page arrives.
     */
    private int mTotalCount = -1;

    public EmployeeListAdapter(EmployeeUpdater updater, Context context) {
        mUpdater = updater;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Empties the list for a new search; the loading row then asks for the first page again.
     */
    public void clear() {
        mEmployees.clear();
        mTotalCount = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends one page. An empty page ends paging even if the total says more exist.
     */
    public void update(ArrayList<Employee> page, int totalCount) {
        if (page != null) {
            mEmployees.addAll(page);
        }
        mTotalCount = (page == null || page.isEmpty()) ? mEmployees.size() : totalCount;
        notifyDataSetChanged();
    }

    private boolean hasMore() {
        return mTotalCount < 0 || mEmployees.size() < mTotalCount;
    }

    @Override
    public int getCount() {
        return mEmployees.size() + (hasMore() ? 1 : 0);
    }

    /**
     * The employee at the position, or null for the loading row.
     */
    @Override
    public Object getItem(int position) {
        return position < mEmployees.size() ? mEmployees.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mEmployees.size() ? TYPE_EMPLOYEE : TYPE_LOADING;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < mEmployees.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= mEmployees.size()) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.staff_list_loading, parent, false);
            }
            mUpdater.updateList();
            return convertView;
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.staff_list, parent, false);
        }
        Employee employee = mEmployees.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(employee.getFullName());
        ((TextView) convertView.findViewById(R.id.title)).setText(employee.title);
        ((TextView) convertView.findViewById(R.id.department)).setText(employee.department);
        return convertView;
    }
}
