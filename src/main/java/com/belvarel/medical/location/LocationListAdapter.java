/*
 * Adapts a list of BranchLocation entries to list rows, showing each branch's name, address,
 * optional specialty and, when a device location was given, its distance in miles. Rows are
 * recycled through a ViewHolder stored as the row's tag. resetListings swaps the backing list and
 * makes the list redraw.
 */
package com.belvarel.medical.location;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;

import java.util.ArrayList;

class LocationListAdapter extends BaseAdapter
{
	private ArrayList<BranchLocation> locationSearchList;
	private int rowResID;
	private LayoutInflater mInflater;
	private Location mLocation;


	/**
	 * A null context leaves mInflater null, and getView then returns null for any row it would
	 * have to inflate.
	 */
	public LocationListAdapter(Context context,  int resource, ArrayList<BranchLocation> list, Location mLocation)
	{
		if (context != null)
		{
			mInflater = LayoutInflater.from(context);
		}
		this.rowResID = resource;
		this.locationSearchList = list;
		this.mLocation = mLocation;
	}


	@Override
	public int getCount()
	{
		return this.locationSearchList.size();
	}


	@Override
	public Object getItem(int position)
	{
		return this.locationSearchList.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id names a slot in the current list rather than a
		// particular branch.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		View rowView = null;
		ViewHolder holder;
		BranchLocation locationBean = this.locationSearchList.get(position);

		// Only a fresh row is inflated and has its TextViews looked up; a recycled row reuses the
		// holder kept in its tag.
		if(row == null)
		{
			if(this.mInflater == null) return rowView;
			row = this.mInflater.inflate(this.rowResID, null);

			if (row == null) throw new IllegalArgumentException(
					"Row resource does not exist or could not be inflated");

			holder = new ViewHolder();
			holder.hospitalName = (TextView)row.findViewById(R.id.hospitalName);
			holder.hospitalType = (TextView)row.findViewById(R.id.hospitalType);
			holder.hospitalAddress = (TextView)row.findViewById(R.id.hospitalAddress);
			holder.hospitalDistance = (TextView)row.findViewById(R.id.hospitalDistance);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		holder.hospitalName.setText(locationBean.name);
		float[] results = new float[4];
		if(mLocation != null){
			// distanceBetween writes meters into results[0], and dividing by 1609.4 gives miles,
			// so 3218.8 m shows as "2.0 mi".
			Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), locationBean.latitude, locationBean.longitude, results);
			holder.hospitalDistance.setText(String.format("%.1f mi", results[0]/1609.4));	
		}

		// A null or empty specialty hides the type view entirely, so it takes no space in the row.
		if(locationBean.specialty != null && !"".equalsIgnoreCase(locationBean.specialty)){
			holder.hospitalType.setText(locationBean.specialty);
			holder.hospitalType.setVisibility(View.VISIBLE);
		}
		else{
			holder.hospitalType.setVisibility(View.GONE);
		}

		holder.hospitalAddress.setText(locationBean.address);


		rowView = row;
		return rowView;
	}

	public void resetListings (ArrayList<BranchLocation> changeList)
	{
		// The adapter keeps the given list itself rather than a copy, and notifyDataSetChanged
		// makes the list view rebuild its rows.
		this.locationSearchList = changeList;
		notifyDataSetChanged();
	}

	private static class ViewHolder
	{
		private TextView hospitalName;
		private TextView hospitalType;
		private TextView hospitalAddress;
		private TextView hospitalDistance;
		
	}
}
