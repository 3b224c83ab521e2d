/*
 * Adapts a list of CustomAction entries into rows for a list view. An entry with no intent,
 * fragment or menu strategy is drawn as a thin divider. Any other entry gets a newly inflated row
 * showing its tinted icon and title. The action is stored as the row's tag so click handling can
 * read it back from the view.
 */
package com.belvarel.medical.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.CustomAction;

import java.util.List;

/**
 * Hospital list view adapter
 */
public class HospitalMenuAdapter extends BaseAdapter
{
    private Context mContext;
    private List<CustomAction> mHospitalMenuList;
    /**
     * One holder instance is shared by every getView call, and its itemView is overwritten with
     * each newly inflated row.
     */
    private InflatedViewHolder sHolder = new InflatedViewHolder();

    public HospitalMenuAdapter(Context context, List<CustomAction> hospitalMenuItemList)
    {
        mContext = context;
        mHospitalMenuList = hospitalMenuItemList;
    }

    @Override
    public int getCount()
    {
        return mHospitalMenuList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mHospitalMenuList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public class InflatedViewHolder
    {
        View itemView;

        public InflatedViewHolder()
        {
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View item = null;

        CustomAction menuItem = mHospitalMenuList.get(position);

        // An action with none of the three targets has nothing to perform when tapped, so it is
        // treated as a divider.
        if (menuItem.getIntent() == null && menuItem.getFragment() == null && menuItem.getMenuStrategy() == null)
        {
            // this is a divider
            item = new View(mContext);
            // The height of 12 is in pixels. AbsListView.LayoutParams is used because the parent
            // is a list.
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 12));
            item.setBackgroundResource(R.drawable.navdrawer_divider_inverse);
        }
        else
        {
            Log.d("POO","ON YOU");
            InflatedViewHolder holder = sHolder;
            // convertView is not reused here, so every non-divider row is inflated anew. With a
            // null root, the layout's own root params are not resolved against the parent.
            item =LayoutInflater.from(mContext).inflate(R.layout.menu_list, null);
            holder.itemView = item;

            TextView titleTxt = (TextView) item.findViewById(R.id.titles);
            ImageView menuIcon = (ImageView) item.findViewById(R.id.nav_icon);
            Drawable icon = menuItem.getDrawable(mContext);

            if (icon != null)
            {
                // Multiplying by 0xDD per channel scales each colour to about 221/255, roughly
                // 87%, which dims the icon slightly.
                icon.setColorFilter(0xFFDDDDDD, PorterDuff.Mode.MULTIPLY);
                menuIcon.setImageDrawable(icon);
            }
            titleTxt.setText(menuItem.getTitle());
            // The tag carries the action so whoever handles row clicks can read it back from the
            // view.
            item.setTag(menuItem);
        }

        return item;
    }
}
