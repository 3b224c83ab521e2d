/*
 * Feeds glucose records to a ListView. Each row shows one bean's glucose value, its comment
 * (hidden when blank) and its date, formatted as day-month-year with 12-hour time. Rows are
 * inflated from the layout id given at construction. Their three TextViews are cached in a
 * ViewHolder attached as the view's tag, so recycled rows skip the lookups. The whole list can be
 * swapped through refreshListings or emptied in place through clearListData, and both tell the
 * ListView to redraw.
 */
package com.belvarel.medical.tracker.myglucose.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myglucose.modal.CholesterolTrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;

class MainScreenListingAdapter extends BaseAdapter
{
    /**
     * Rows in display order, so position n in the ListView is element n here. The list is held by
     * reference, so clearListData also empties any list a caller passed in or got back from
     * getTrackerBeanList.
     */
    private ArrayList<CholesterolTrackerBean> trackerBeanList;

    private LayoutInflater mInflater;

    /**
     * Scratch holder shared across getView calls. It is reassigned on every call before use, so it
     * carries nothing from one row to the next.
     */
    private ViewHolder holder;

    private int rowResID;

    public MainScreenListingAdapter(Context context, int rowResID,
            ArrayList<CholesterolTrackerBean> trackerBeanList)
    {

        mInflater = LayoutInflater.from( context );

        this.rowResID = rowResID;

        this.trackerBeanList = trackerBeanList;
    }

    public int getCount()
    {
        return this.trackerBeanList.size();
    }

    public Object getItem(int pos)
    {
        return this.trackerBeanList.get( pos );
    }

    public long getItemId(int pos)
    {
        // The row position doubles as the id, so an id names a slot, not a record, and can change
        // after a refresh.
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        CholesterolTrackerBean trackerBean = this.trackerBeanList.get( position );

        if ( convertView == null )
        {
            convertView = mInflater.inflate( this.rowResID, null );
            holder = new ViewHolder();

            holder.glucoseText = (TextView)convertView.findViewById( R.id.glucoseText );
            holder.commentText = (TextView)convertView.findViewById( R.id.commentText );
            holder.dateText = (TextView)convertView.findViewById( R.id.dateText );

            // Storing the holder as the tag lets the else branch recover it when the ListView
            // hands back a recycled row.
            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // Set the glucose value of the row
        holder.glucoseText.setText( Integer.toString( trackerBean.getGlucose() ) );

        // Check if the comment is empty and accordingly show the comment
        if ( trackerBean.getComment().trim().equalsIgnoreCase( "" ) )
        {
            // A comment made only of whitespace counts as empty, and GONE also removes its space
            // from the row.
            holder.commentText.setVisibility( View.GONE );
        }
        else
        {
            // Visibility has to be set again here because a recycled row may still have its
            // comment hidden from earlier use.
            holder.commentText.setVisibility( View.VISIBLE );
            holder.commentText.setText( trackerBean.getComment() );
        }

        holder.dateText.setText( DateConversion.convertCalendarToString( trackerBean.getDate(),
                "d-MMM-yy h:mm aaa" ) );

        return convertView;
    }

    public void refreshListings(ArrayList<CholesterolTrackerBean> trackerBeanList)
    {
        // Swaps in the given list rather than copying it. MainScreenActivity calls clearListData
        // first and then passes a freshly built list.
        this.trackerBeanList = trackerBeanList;
        this.notifyDataSetChanged();
    }

    public void clearListData()
    {
        this.trackerBeanList.clear();
        this.notifyDataSetChanged();
    }

    public ArrayList<CholesterolTrackerBean> getTrackerBeanList()
    {
        return this.trackerBeanList;
    }

    private static class ViewHolder
    {
        private TextView glucoseText;

        private TextView commentText;

        private TextView dateText;
    }
}
