/*
 * Supplies one section of the home list from the caller's CustomAction list, which is read
 * directly rather than copied. A null entry becomes an empty View, and an action with no intent,
 * fragment or menu strategy becomes a blank 12-pixel separator. Every other action is drawn in an
 * inflated home_list TextView with its icon and title, and the action is set as the view's tag so
 * click handlers can read it back. getItem returns the position, and the section header is an
 * empty View.
 */
package com.belvarel.medical.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class HomeMenuAdapter extends BaseAdapter implements SectionedListAdapter.SectionAdapter {

	private List<CustomAction> mHospitalMenuList;
	private Context mContext;
	
	public HomeMenuAdapter(Context context, List<CustomAction> hospitalMenuItemList){
		this.mContext = context;
		this.mHospitalMenuList = hospitalMenuItemList;
	}

	@Override
	public int getCount() {
		return this.mHospitalMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = null;
		CustomAction item = mHospitalMenuList.get(position);
		if (item == null) {
			returnView =new View(mContext);
		} else if(item.getIntent() == null && item.getFragment()==null && item.getMenuStrategy() == null)
		{
			View separatorView = new View(mContext);
			// 3*4 = 12 pixels high, since AbsListView.LayoutParams takes pixel sizes.
			separatorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 3*4));
			returnView = separatorView; 
		}
		else
		{
			View menuItemView = LayoutInflater.from(mContext).inflate(R.layout.home_list, null);

			if (menuItemView !=null) {
				// The root of home_list must itself be a TextView for this cast to work.
				TextView textView = (TextView) menuItemView;
				if (item.getDrawable(mContext) != null) {
					Drawable d = item.getDrawable(mContext);
					if(d !=null){
						textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
						textView.setCompoundDrawablePadding(4*4);
					}
				}
				if (item.getTitle() != null) {
					textView.setText(item.getTitle());
				}
				menuItemView.setTag(item);
				returnView = menuItemView;
			}
		}
		
		return returnView;
	}

	@Override
	public View getHeaderView(View convertView, ViewGroup parent) {
		return new View(mContext);
	}
}
