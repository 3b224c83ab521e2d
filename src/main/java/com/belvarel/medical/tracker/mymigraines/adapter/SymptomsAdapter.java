package com.belvarel.medical.tracker.mymigraines.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymigraines.bean.SymptomsBean;

import java.util.ArrayList;

/**
 * Multi-select checkbox list of symptoms. The "None" option must be the last item. Checking "None"
 * clears every other selection, and checking any other item unchecks "None".
 */
public class SymptomsAdapter extends BaseAdapter {


    private int rowResID;
    private int[] checkPosition;
    private LayoutInflater mInflater;
    private ArrayList<SymptomsBean> list;
    private ViewHolder holder;
    private boolean isNoneChecked = false;
    private OnListSelectionChange mOnListSelectionChange;
    private ArrayList<String> mSelections = new ArrayList<>();
    private Context mContext;

    public SymptomsAdapter(Context context, int textViewResourceId, ArrayList<SymptomsBean> list1) {
        mInflater = LayoutInflater.from(context);
        list = list1;
        // Sized to the initial list. This class only stores the array and hands it out through the
        // accessors.
        checkPosition = new int[list1.size()];
        rowResID = textViewResourceId;
        mContext = context;
        // By default the "None" option is set on.
        isNoneChecked = true;

    }

    public void setOnListSelectionChange(OnListSelectionChange mAdapterChange) {
        mOnListSelectionChange = mAdapterChange;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = mInflater.inflate(rowResID, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The symptom text is the selection key. mSelections holds labels, not positions.
        String symptoms = list.get(position).getSymptoms();

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(symptoms);
        // 1.1 If symptoms string exist in the mSelections then set the CheckBox to be true;
        if (mSelections.contains(symptoms)) {
            isNoneChecked = false;
            holder.checkBox.setTextColor(Color.parseColor(mContext.getString(R.color.primary_button_background_color)));
            holder.checkBox.setChecked(true);

        }
        // 1.2 If there is no selection in the arraylist and if the position is at the bottom and if "None" option is checked, then make sure the "None"
        // option is set to be true.
        else if (mSelections.size() == 0 && position == list.size() - 1 && isNoneChecked) {
            holder.checkBox.setTextColor(Color.parseColor(mContext.getString(R.color.primary_button_background_color)));
            holder.checkBox.setChecked(true);
        }
        // 1.3 Otherwise, set every CheckBox to false.
        else {
            holder.checkBox.setTextColor(Color.parseColor(mContext.getString(R.color.text_color)));
            holder.checkBox.setChecked(false);
        }

        // Every bind attaches a new listener. It reads the checkbox label instead of capturing the
        // position, so it always acts on the symptom the view currently shows.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                final CheckBox cBox = (CheckBox) buttonView;
                // Get the text of this checkbox to update the selection list.
                String s = null;
                CharSequence cs = cBox.getText();
                if (cs != null)
                    s = cs.toString();
                if (!isChecked) {
                    if (mSelections.contains(s)) {
                        mSelections.remove(s);

                    }
                    // "None" is recognised by its label text, compared ignoring case.
                    if ("None".equalsIgnoreCase(s)) {
                        isNoneChecked = true;
                        notifyDataSetChanged();
                    }
                    // Once Unchecked, set the color of the Checkbox back to the default text color.
                    cBox.setTextColor(Color.parseColor(mContext.getString(R.color.text_color)));
                    setSymptomsTitle();

                } else {
                    // If the item is None, then deselect from all the others,
                    // and then ONLY make sure to have this None Check be enabled.
                    if ("None".equalsIgnoreCase(s)) {
                        isNoneChecked = true;
                        mSelections.clear();
                        notifyDataSetChanged();
                        setSymptomsTitle();

                    } else {
                        //to refresh the listview , make None option as unchecked..
                        if (isNoneChecked) {
                            isNoneChecked = false;
                            notifyDataSetChanged();
                        }
                        mSelections.add(s);
                        cBox.setTextColor(Color.parseColor(mContext.getString(R.color.primary_button_background_color)));
                        setSymptomsTitle();
                    }

                }
            }

        });
        return convertView;
    }

    /**
     * With no listener set, nothing happens. Otherwise two selections give "2 " followed by the
     * symptoms string, and no selections give the symptoms string alone.
     */
    private void setSymptomsTitle() {
        if (mOnListSelectionChange != null) {
            if (mSelections.size() > 0) {
                mOnListSelectionChange.setTitle(mSelections.size() + " " + mContext.getResources().getString(R.string.symptoms));
            } else {
                mOnListSelectionChange.setTitle(mContext.getResources().getString(R.string.symptoms));
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        private CheckBox checkBox;
    }

    public int[] getCheckPosition() {
        return checkPosition;
    }

    public void setCheckPosition(int[] checkPosition) {
        this.checkPosition = checkPosition;
    }

    /**
     * Returns the live list, so changes made by callers also change what this adapter shows as
     * checked.
     */
    public ArrayList<String> getSelections() {
        return mSelections;
    }

    /**
     * Notified after every selection change with a title that reflects the current selection
     * count.
     */
    public interface OnListSelectionChange {
        void setTitle(String title);
    }
}
