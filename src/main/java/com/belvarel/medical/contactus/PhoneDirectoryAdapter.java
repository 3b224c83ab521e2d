package com.belvarel.medical.contactus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;

import java.util.ArrayList;

/**
 * Custom adapter to show hospitalDirectory list.
 */
public class PhoneDirectoryAdapter extends BaseAdapter {

    /**
     * ArrayList of PhoneDirectory objects.
     */
    private ArrayList<PhoneDirectory> hospitalDirectoryBeanList;

    /**
     * Layout for row.
     */
    private int rowResID;

    /**
     * To get a layoutinflater instance.
     */
    private LayoutInflater mInflater;

    /**
     * View holder for list.
     */
    private ViewHolder holder;

    /**
     * Constructor for PhoneDirectoryAdapter.
     *
     * @param mContext  Context.
     * @param rowResID  Layout resource ID.
     * @param hospitalDirectoryBeanList List of PhoneDirectory objects.
     */
    public PhoneDirectoryAdapter(Context mContext, int rowResID, ArrayList<PhoneDirectory> hospitalDirectoryBeanList) {
        // The list is kept by reference, so changes to it change what this adapter reports.
        this.mInflater = LayoutInflater.from(mContext);
        this.rowResID = rowResID;
        this.hospitalDirectoryBeanList = hospitalDirectoryBeanList;
    }

    /**
     * Return item count.
     *
     * @return item count
     */
    public int getCount() {
        return hospitalDirectoryBeanList.size();
    }

    /**
     * Return item at selected position.
     *
     * @param position position
     * @return item at selected position
     */
    public Object getItem(int position) {
        return hospitalDirectoryBeanList.get(position);
    }

    /**
     * Return item id.
     *
     * @param position position
     * @return item id
     */
    public long getItemId(int position) {
        // The position doubles as the id. SeparatedListAdapterHospitalDirectory adds it to a
        // section offset to give every row its own view type.
        return position;
    }


    /**
     * Creates or reuses the row view and fills it with the entry at the position.
     *
     * @param position    view position on list
     * @param convertView view to be generated
     * @param parent      Parent of the view.
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        PhoneDirectory hospitalDirectoryBean = hospitalDirectoryBeanList.get(position);

        // A row is inflated only when no recycled view is passed in. The holder is kept as the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(rowResID, null);

            holder = new ViewHolder();

            holder.unitNameText = (TextView) convertView.findViewById(R.id.unitNameText);
            holder.unitNamePhone = (TextView) convertView.findViewById(R.id.unitNamePhone);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every call, so a recycled row never shows text from its previous
        // entry.
        holder.unitNameText.setText(hospitalDirectoryBean.service);
        holder.unitNamePhone.setText(hospitalDirectoryBean.phone);

        return convertView;
    }

    /**
     * Static class for view holding.
     */
    private static class ViewHolder {
        private TextView unitNameText;
        private TextView unitNamePhone;
    }

}
