/*
 * Backs the insurance list with an in-memory list of InsuranceBean, showing a photo, the patient
 * name and the carrier for each row. getView inflates the row layout only when no recycled view is
 * passed in. It caches the three child views in a ViewHolder stored as the row's tag, so recycled
 * rows skip findViewById. Item ids are list positions, not database ids, so callers get the record
 * id from the bean returned by getItem.
 */
package com.belvarel.medical.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.bean.InsuranceBean;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;
import java.util.List;

class InsuranceAdapter extends BaseAdapter {

  /**
   * Holds the views of one list row
   */
  private static class ViewHolder {
    private ImageView userImage;
    private TextView patientText;
    private TextView insuranceCarrierText;
  }

  private List<InsuranceBean> list;
  // Declare Variables
  private LayoutInflater mInflater;
  /**
   * Rebound on every getView call to the holder of the row being filled.
   */
  private ViewHolder holder;
  /**
   * Layout inflated for each new row; it must contain views with ids userPhoto, patientText and
   * insuranceCarrierText.
   */
  private int rowResID;

  public InsuranceAdapter(Context mContext, int rowResID, ArrayList<InsuranceBean> list) {
    mInflater = LayoutInflater.from(mContext);
    this.rowResID = rowResID;
    // The list is stored by reference, and getCount and getView read it directly.
    this.list = list;
  }

  /**
   * (non-Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  public int getCount() {
    return list.size();
  }

  /**
   * (non-Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  public Object getItem(int position) {
    return list.get(position);
  }

  /**
   * (non-Javadoc)
   * @see android.widget.Adapter#getItemId(int)
   */
  public long getItemId(int position) {
    // The position serves as the id, e.g. the third row has id 2.
    return position;
  }

  /**
   * (non-Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View,
   *      android.view.ViewGroup)
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    InsuranceBean insuranceBean = list.get(position);
    if (convertView == null) {
      // Inflated with a null parent, and the holder is attached as a tag so later recycling can
      // retrieve it.
      convertView = mInflater.inflate(rowResID, null);
      holder = new ViewHolder();
      holder.userImage = (ImageView) convertView.findViewById(R.id.userPhoto);
      holder.patientText = (TextView) convertView.findViewById(R.id.patientText);
      holder.insuranceCarrierText = (TextView) convertView.findViewById(R.id.insuranceCarrierText);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    byte[] userPhotoData = insuranceBean.getUserPhoto();
    // A row with no photo bytes gets the no_img placeholder; otherwise the bytes are decoded into
    // a rounded bitmap.
    if (userPhotoData == null)
      holder.userImage.setImageResource(R.drawable.no_img);
    else
      holder.userImage.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(userPhotoData));

    holder.patientText.setText(insuranceBean.getName());
    holder.insuranceCarrierText.setText(insuranceBean.getInsuranceCarrier());
    return convertView;
  }
}
