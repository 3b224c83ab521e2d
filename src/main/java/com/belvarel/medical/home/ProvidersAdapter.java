/*
 * Supplies the rows for the providers list from a list of CustomAction entries. getView turns each
 * entry into one of three row types: an empty view for a null entry, a 12-pixel spacer for an
 * entry with no intent, fragment or strategy, or an inflated row with title, subtext and an
 * optional header. Each inflated row is tagged with its CustomAction so the click handler can read
 * it back.
 */
package com.belvarel.medical.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.app.ui.SectionedListAdapter;
import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;

import java.util.List;

public class ProvidersAdapter extends BaseAdapter implements SectionedListAdapter.SectionAdapter {
    
    private Context mContext;
    /**
     * Keeps the caller's list reference as passed.
     */
    private List<CustomAction> mProvidersMenuList;
    
    public ProvidersAdapter(Context context, List<CustomAction> servicesMenuItemList) {
        mContext = context;
        mProvidersMenuList = servicesMenuItemList;
    }

    @Override
    public int getCount() {
        return mProvidersMenuList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CustomAction; click handlers read the action from the
        // view's tag instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View view;
	     CustomAction item = mProvidersMenuList.get(position);
	     if (item == null) {
	    	 view = new View(mContext);
	     } else if (item.getIntent() == null && item.getFragment() == null && item.getMenuStrategy() == null) {
	    	 view = new View(mContext);
	    	 view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 12));
	     } else {
		     LayoutInflater inflater = LayoutInflater.from(mContext);
		     // convertView is never reused, so every call inflates a new row.
		     view = inflater.inflate(R.layout.providers_list, null);
			    ViewHolder holder = new ViewHolder();
		        holder.title = ((TextView) view.findViewById(R.id.title));
		        holder.subText = ((TextView) view.findViewById(R.id.subtext));
		        holder.header = ((TextView) view.findViewById(R.id.header));
		        if (item.getTitle() != null) {
		        	holder.title.setText(item.getTitle());
		        }
		        if (item.getSubText() != null) {
		        	holder.subText.setText(item.getSubText());
		        }
		        // Headers are tied to positions 0 and 3, so reordering the providers_menu arrays
		        // moves them onto other rows.
		        if (position == 0 || position == 3) {
		        	holder.header.setVisibility(View.VISIBLE);
		        	if (position == 0) {
		        		holder.header.setText("Provider Search");
		        	} else {
		        		holder.header.setText("Benefits at a Glance");
		        	}
		        } else {
		        	holder.header.setVisibility(View.GONE);
		        }
		 		// ProvidersActivity.onItemClick reads this tag.
		 		view.setTag(item);
	     }

        return view;
	}
	static class ViewHolder {
	    TextView header;
		TextView title;
	    TextView subText;
    }

	@Override
	public View getHeaderView(View convertView, ViewGroup parent) {
		// The sectioned-list header is always an empty view.
		return new View(mContext);
	}

}
