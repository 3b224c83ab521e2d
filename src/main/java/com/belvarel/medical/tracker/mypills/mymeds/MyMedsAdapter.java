/*
 * Turns a list of medication beans into list rows that show each medication's image and name.
 * getView inflates the row layout only when no recycled view is offered. It caches the row's two
 * child views in a holder stored as the row's tag, then fills them from the bean at that position.
 * getItem returns the bean itself, which the list screen's click handler casts back.
 */
package com.belvarel.medical.tracker.mypills.mymeds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.MedicationBean;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;

/*
    Custom ListView adapter class for MyMedsActivity page.
 */
class MyMedsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private int rowResID;
    private ArrayList<MedicationBean> myMedsBean;
    /**
     * Reassigned on every getView call; it only holds the holder of the row being filled at that
     * moment.
     */
    private ViewHolder holder;

    // Constructor Initialize LayoutInflater & store list-object in custom ArrayList of beans
    public MyMedsAdapter(Context mContext, int rowResID, ArrayList<MedicationBean> myMedsBean) {
        mInflater = LayoutInflater.from(mContext);
        this.rowResID = rowResID;
        // The list is stored by reference, so getMedsBeanList returns this same list object.
        this.myMedsBean = myMedsBean;
    }

    @Override
    public int getCount() {
        return myMedsBean.size();
    }

    @Override
    public Object getItem(int position) {
        return myMedsBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        // These ids are list positions, not the medication's database id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicationBean medicationBean = myMedsBean.get(position);
        if (convertView == null) {
            // Inflated with a null root, so the row root's layout_ attributes are not resolved
            // against the list.
            convertView = mInflater.inflate(rowResID, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.medsName = (TextView) convertView.findViewById(R.id.medsName);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        byte[] data = medicationBean.getImage();
        // Every row, recycled or not, is set either to the rounded image or to the placeholder, so
        // an image from an earlier row cannot linger.
        if (data != null)
            holder.imageView.setImageBitmap(ImageProcesser.getbyteAsRoundedBitmap(data));
        else
            holder.imageView.setImageResource(R.drawable.mypills_no_med_image);
        holder.medsName.setText(medicationBean.getName());
        return convertView;
    }

    public ArrayList<MedicationBean> getMedsBeanList() {
        return myMedsBean;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView medsName;
    }
}
