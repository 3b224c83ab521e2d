/*
 * Builds one list row per Interest as a TextView whose layout, top icon and label all come from
 * that interest. getView picks the "on" or "off" layout from isSelected, then asks
 * adaptImageResourceForInterest for the icon and adaptInterestText for the label. Both helpers
 * match the interest's name, ignoring case, against the same fixed set of names. The adapter keeps
 * the list reference handed to its constructor rather than a copy, so the caller's edits to that
 * list show up in getCount and getView.
 */
package com.belvarel.medical.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.Interest;

import java.util.ArrayList;

public class InterestAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Layout resource used for unselected interests; it must inflate to a TextView, or the cast in
     * getView fails.
     */
    private final int mLayoutOff;
    /**
     * Layout resource used for selected interests, with the same TextView requirement as
     * mLayoutOff.
     */
    private final int mLayoutOn;
    private final ArrayList<Interest> mList;
    private final Context mContext;

    public InterestAdapter(final Context context, final int layoutOff, final int layoutOn,
            final ArrayList<Interest> list) {
        super();
        mInflater = LayoutInflater.from(context);
        mLayoutOff = layoutOff;
        mLayoutOn = layoutOn;
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(final int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row id is simply the position, so ids follow list order rather than identifying a
        // particular Interest.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        TextView view;
        final Interest interest = mList.get(position);
        final int drawResource = adaptImageResourceForInterest(interest);
        if (interest.isSelected) {
            view = (TextView)mInflater.inflate(mLayoutOn, parent, false);
        } else {
            view = (TextView)mInflater.inflate(mLayoutOff, parent, false);
        }
        if (view == null) {
            return null;
        }
        // Stores the row's position as an Integer tag so later code holding only the view can
        // recover which list entry it shows.
        view.setTag(Integer.valueOf(position));
        final Drawable image = mContext.getResources().getDrawable(drawResource);
        final String interestText = adaptInterestText(interest.name);
        view.setText(interestText);
        // Only the top slot gets a drawable, so the icon sits above the label text.
        view.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        return view;
    }

    /**
     * Returns a drawable id for the interest. A selected interest always gets the check icon,
     * whatever its name. An unselected one is matched by name, and several names share the heart
     * icon. For example, an unselected "copd" gives the lung icon, and the same interest once
     * selected gives the check icon. A null or unlisted name matches no branch and falls back to
     * the heart icon, since equalsIgnoreCase returns false for null.
     */
    private int adaptImageResourceForInterest(final Interest interest) {
        int drawResource = R.drawable.ic_profile_heart;
        if (interest.isSelected) {
            drawResource = R.drawable.ic_profile_check;
        } else {
            final String name = interest.name;
            if ("Heart Disease".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_heart;
            } else if ("Hypertension".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_heart;
            } else if ("Kidney Disease".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_kidney;
            } else if ("Diabetes".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_heart;
            } else if ("COPD".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_lung;
            } else if ("CHF".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_heart;
            } else if ("Joint Replacement".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_joint;
            } else if ("Pneumonia".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_lung;
            } else if ("Depression".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_brain;
            } else if ("Child Birth".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_pregnancy;
            } else if ("Cancer".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_cancer;
            } else if ("Lose Weight".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_weight;
            } else if ("Quit Smoking".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_smoking;
            } else if ("Be More Active".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_activity;
            } else if ("Get Better Sleep".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_sleep;
            } else if ("Lower Stress".equalsIgnoreCase(name)) {
                drawResource = R.drawable.ic_profile_mood;
            } else {
                drawResource = R.drawable.ic_profile_heart;
            }
        }
        return drawResource;
    }

    /**
     * Maps a name to its display string resource and, unlike the icon lookup, ignores selection.
     * The names must be kept in step with adaptImageResourceForInterest when one is added. An
     * unlisted or null name does not show the raw name; it shows the ic_profile_heart string.
     */
    private String adaptInterestText(final String name) {
        if ("Heart Disease".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_heart_disease);
        } else if ("Hypertension".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_heart_hypertension);
        } else if ("Kidney Disease".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_kidney);
        } else if ("Diabetes".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_diabetes);
        } else if ("COPD".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_lung);
        } else if ("CHF".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_heart_chf);
        } else if ("Joint Replacement".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_joint);
        } else if ("Pneumonia".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_pneumonia);
        } else if ("Depression".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_depression);
        } else if ("Child Birth".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_pregnancy);
        } else if ("Cancer".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_cancer);
        } else if ("Lose Weight".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_weight);
        } else if ("Quit Smoking".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_smoking);
        } else if ("Be More Active".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_activity);
        } else if ("Get Better Sleep".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_sleep);
        } else if ("Lower Stress".equalsIgnoreCase(name)) {
            return mContext.getString(R.string.ic_profile_mood);
        } else {
            return mContext.getString(R.string.ic_profile_heart);
        }
    }

}
