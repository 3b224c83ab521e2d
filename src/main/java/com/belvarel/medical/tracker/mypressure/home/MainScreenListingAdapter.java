/*
 * Renders TrackerBean readings as list rows. Each row view is inflated once and its child views
 * are cached in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. Systolic
 * and diastolic values are coloured by threshold bands, a blank comment hides its view, and the
 * date is formatted for display. The adapter keeps the caller's list by reference, and
 * getTrackerBeanList hands that same list back, so any change a caller makes to it is what the
 * next getView draws.
 */
package com.belvarel.medical.tracker.mypressure.home;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class MainScreenListingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<TrackerBean> trackerBeanList;
    /**
     * Instance field overwritten on every getView call; it is valid only for the row being bound.
     */
    private ViewHolder holder;
    private int rowResID;

    public MainScreenListingAdapter(Context context, int resID, ArrayList<TrackerBean> listData) {
        mInflater = LayoutInflater.from(context);
        rowResID = resID;
        // Stores a reference, not a copy.
        trackerBeanList = listData;
    }

    /**
     * The number of items in the list is determined by the number of entries in our array.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return trackerBeanList.size();
    }

    /**
     * Returns the tracker entry shown at the given row.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        return trackerBeanList.get(position);
    }

    /**
     * Use the array index as a unique id.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Because the id is the position, ids shift when a row is removed.
        return position;
    }

    /**
     * Make a view to hold each row. New views are inflated from a resource.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        TrackerBean trackerBean = trackerBeanList.get(position);

        if (convertView == null) {

            /* Inflate a new row and cache its child views in a holder */
            convertView = mInflater.inflate(rowResID, null);

            holder = new ViewHolder();

            holder.systolicText = (TextView) convertView.findViewById(R.id.systolicText);
            holder.diastolicText = (TextView) convertView.findViewById(R.id.diastolicText);
            holder.pulseText = (TextView) convertView.findViewById(R.id.pulseText);
            holder.commentText = (TextView) convertView.findViewById(R.id.commentText);

            holder.dateText = (TextView) convertView.findViewById(R.id.dateText);

            // Rows are tagged with their holder; this is the tag that MainScreenActivity compares
            // against "FOOTER".
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        int meterCount = trackerBean.getSystolic();

        // Systolic bands: 140 or more, or 84 or less, is red; 85–89 and 121–139 are orange; 90–120
        // is gray. For example, 150 is red, 130 is orange and 110 is gray. Every branch sets a
        // colour because a recycled row keeps its previous colour otherwise.
        if (meterCount >= 140 || meterCount <= 84) {
            holder.systolicText.setTextColor(Color.parseColor("#AE0202"));// red

        } else if ((meterCount >= 121 && meterCount <= 139) || (meterCount >= 85 && meterCount <= 89)) {
            holder.systolicText.setTextColor(Color.parseColor("#C77900")); // Orange
        } else {

            holder.systolicText.setTextColor(Color.GRAY);

        }

        meterCount = trackerBean.getDiastolic();
        // Diastolic bands: 90 or more, or 54 or less, is red; 55–60 and 81–89 are orange; 61–80 is
        // gray. For example, 85 is orange and 70 is gray.
        if (meterCount >= 90 || meterCount <= 54) {
            holder.diastolicText.setTextColor(Color.parseColor("#AE0202"));// red

        } else if ((meterCount >= 55 && meterCount <= 60) || (meterCount >= 81 && meterCount <= 89)) {
            holder.diastolicText.setTextColor(Color.parseColor("#C77900")); // Orange

        } else {
            holder.diastolicText.setTextColor(Color.GRAY);

        }

        holder.pulseText.setTextColor(Color.GRAY);

        holder.systolicText.setText(Integer.toString(trackerBean.getSystolic()));
        holder.diastolicText.setText(Integer.toString(trackerBean.getDiastolic()));
        holder.pulseText.setText(Integer.toString(trackerBean.getPulse()));
        // A comment of only spaces also hides the view; GONE collapses its space, and the else
        // branch restores VISIBLE for recycled rows that were hidden.
        if (trackerBean.getComment().trim().equalsIgnoreCase("")) {
            holder.commentText.setVisibility(View.GONE);
        } else {
            holder.commentText.setVisibility(View.VISIBLE);
            holder.commentText.setText(trackerBean.getComment());
        }
        // The pattern gives the day, the short month name, a two-digit year and 12-hour time with
        // an AM/PM marker.
        holder.dateText.setText(DateConversion.convertCalendarToString(trackerBean.getDate(), "d-MMM-yy h:mm aaa"));

        return convertView;
    }

    private static class ViewHolder {

        private TextView systolicText;
        private TextView diastolicText;

        private TextView pulseText;
        private TextView commentText;

        private TextView dateText;

    }

    public void refreshListings(ArrayList<TrackerBean> listData) {

        // Replaces the held reference without copying, so later changes to listData show up on the
        // next redraw.
        trackerBeanList = listData;
        notifyDataSetChanged();

    }

    public void clearListData() {
        // Empties the list object currently held, which is the list the caller passed in, not a
        // copy.
        trackerBeanList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TrackerBean> getTrackerBeanList() {
        return trackerBeanList;
    }

}
