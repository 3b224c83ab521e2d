/*
 * Adapter for one section of the filter list, where each row shows a name and an image. Each row
 * gets the bean's name. The image depends on which section title the adapter was given: patient
 * rows always get a fixed drawable, and medication rows get their stored picture with rounded
 * corners, or a placeholder when there is none.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;

/**
 * Shows an image and a name for each row.
 * This is used for My medication as well as for the patient list
 *
 */
class FilterAdapter extends BaseAdapter {

	private int rowResID;
	private ViewHolder holder;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HistoryBean> myMedsBean;
	private String filterType;

	/**
	 * Keeps the caller's list itself, so getCount and getView reflect any later changes to it.
	 */
	public FilterAdapter(Context mContext, int rowResID,
			ArrayList<HistoryBean> myMedsBean, String filterType) {
		mInflater = LayoutInflater.from(mContext);
		context = mContext;
		this.rowResID = rowResID;
		this.myMedsBean = myMedsBean;
		this.filterType = filterType;
	}

	@Override
	public int getCount() {
		return this.myMedsBean.size();
	}

	@Override
	public Object getItem(int position) {
		return this.myMedsBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflated rows are reused through the ViewHolder tag, so each field is set on every call to
	 * avoid showing a recycled row's data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryBean myMedsBeanList = myMedsBean.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.medsName = (TextView) convertView.findViewById(R.id.medsName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.medsName.setText(myMedsBeanList.getMedsName());

		// The choice matches filterType against string resources, ignoring case. If it matches
		// neither, the image view is not set and keeps what a recycled row showed.
		if (filterType.equalsIgnoreCase(context.getResources().getString(
				R.string.mypills_for_name))) {
			holder.imageView.setImageResource(R.drawable.no_img);
		} else if (filterType.equalsIgnoreCase(context.getResources().getString(
				R.string.mypills_mymeds))) {
			byte[] data = myMedsBeanList.getImage();
			if (data != null) {
				// The blob is first decoded as a rounded bitmap, then its corners are rounded
				// again with radius 9.
				Bitmap convertedBitmap = ImageProcesser
						.getbyteAsRoundedBitmap(data);
				holder.imageView.setImageBitmap(ImageProcesser
						.getRoundedCornerBitmap(convertedBitmap, 9));
			} else {
				holder.imageView.setImageResource(R.drawable.mypills_no_med_image);
			}
		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageView;
		private TextView medsName;
	}
}
