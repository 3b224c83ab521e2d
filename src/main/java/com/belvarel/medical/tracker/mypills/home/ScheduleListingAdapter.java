/*
 * Lists schedule entries as rows showing medicine name, patient, time, kind, an optional dosage,
 * an image and a check icon. The background and check icon shapes depend on where the row sits in
 * the list: only row, first, last or middle. itemToggled keeps a taken flag per position, and
 * getView uses it to grey out the name. Tapping a check icon stores the tapped view and the
 * current flag in fields, then toggleCheckBox writes the opposite IS_TAKEN value, swaps the icon
 * through checkIcon and asks the schedule activity to reload. refreshListings swaps in a new list
 * and resizes itemToggled to match.
 */
package com.belvarel.medical.tracker.mypills.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.ScheduleBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.utils.ImageProcesser;

import java.util.ArrayList;

/**
 * Displays certain schedule, filled via arraylist
 *
 * @see ArrayList
 */
class ScheduleListingAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private int rowResID;
	/**
	 * Backing list for every count, item and click lookup; replaced by refreshListings.
	 */
	private ArrayList<ScheduleBean> myPillsBean;
	/**
	 * The single bean bound by the current getView call; it is overwritten on each call.
	 */
	private ScheduleBean myPillsBeanList;

	/**
	 * Holder of the row most recently bound; it is reassigned on every getView call.
	 */
	private ViewHolder holder;
	/**
	 * Taken flag per position, filled in getView. It must be at least as long as the list, because
	 * it is indexed by row position.
	 */
	private boolean[] itemToggled = null;

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 * inflatedBackground keeps the container's layout background so a one-item list can restore it
	 * after a recycled row was given a rounded or white one.
	 */
	private static class ViewHolder {
		private RelativeLayout scheduleListContainer;
		private Drawable inflatedBackground;
		private ImageView pillImage, pillchkMeds;
		private TextView pillName, pillUserName, pillTime, pillKind,
				pillDosage;

	}

	public ScheduleListingAdapter(Context context, int rowResID,
			ArrayList<ScheduleBean> myPillsBean) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.rowResID = rowResID;
		this.myPillsBean = myPillsBean;
		// Sized from the initial list; refreshListings reallocates it when the size changes.
		itemToggled = new boolean[myPillsBean.size()];
	}


	public int getCount() {
		return myPillsBean.size();
	}

	public Object getItem(int position) {
		return myPillsBean.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		myPillsBeanList = myPillsBean.get(position);

		if (row == null) {
			// inflate a new row and keep its views in a holder
			row = mInflater.inflate(rowResID, null);

			holder = new ViewHolder();
			holder.pillchkMeds = (ImageView) row
					.findViewById(R.id.pillchkmeds);
			holder.pillImage = (ImageView) row.findViewById(R.id.pill_image);
			holder.pillName = (TextView) row.findViewById(R.id.pillName);
			holder.pillUserName = (TextView) row
					.findViewById(R.id.pillUserName);
			holder.pillTime = (TextView) row.findViewById(R.id.pillTime);
			holder.pillKind = (TextView) row.findViewById(R.id.pillKind);
			holder.pillDosage = (TextView) row
					.findViewById(R.id.pillDosage);

			holder.scheduleListContainer = (RelativeLayout) row
					.findViewById(R.id.scheduleListContainer);
			// Captured before any other background is set on this view, so the single-row branch
			// below can put back the original.
			holder.inflatedBackground = holder.scheduleListContainer.getBackground();
			row.setTag(holder);

		} else {

			holder = (ViewHolder) row.getTag();

		}

		holder.pillName.setText(myPillsBeanList.getPillName());
		holder.pillUserName.setText(myPillsBeanList.getPatientName());
		holder.pillTime.setText(myPillsBeanList.getTime());
		holder.pillKind.setText(myPillsBeanList.getKind());

		// An empty doses string hides the dosage view. Otherwise commas are stripped, so "10, mg"
		// shows as "10 mg".
		if (!myPillsBeanList.getDoses().equalsIgnoreCase("")) {

			holder.pillDosage.setVisibility(View.VISIBLE);
			holder.pillDosage.setText(myPillsBeanList.getDoses().replace(",",
					""));
		} else {
			holder.pillDosage.setVisibility(View.GONE);
		}

		// A single row sets the fully rounded check icon. The container background is restored to
		// the one it was inflated with.
		if (myPillsBean.size() == 1) {
			holder.scheduleListContainer.setBackgroundDrawable(holder.inflatedBackground);
			// The two branches cover both flag values, so itemToggled[position] is set on every
			// bind of a one-item list.
			if (myPillsBeanList.getIsTaken() == true) {
				holder.pillchkMeds
						.setImageResource(R.drawable.mypills_check_on_rounded);
				itemToggled[position] = true;
			} else if (myPillsBeanList.getIsTaken() == false) {
				holder.pillchkMeds
						.setImageResource(R.drawable.mypills_check_off_rounded);
				itemToggled[position] = false;
			}
		}
		// With several rows, the position picks the shape. For a list of 3, position 0 gets the
		// top-rounded pieces, position 2 the bottom-rounded ones and position 1 plain white with
		// the square icon.
		if(myPillsBean.size() > 1 ){
			
			if (position == 0) {
				// if it is the first row setting round corner at top end
				
					holder.scheduleListContainer
							.setBackgroundResource(R.drawable.background_top_rounded_white);
					if (myPillsBeanList.getIsTaken() == true) {
						holder.pillchkMeds
								.setImageResource(R.drawable.mypills_check_on_top);
						itemToggled[position] = true;
					} else if (myPillsBeanList.getIsTaken() == false) {
						holder.pillchkMeds
								.setImageResource(R.drawable.mypills_check_off_top);
						itemToggled[position] = false;
					}
			} else if (position == myPillsBean.size() - 1) {
				// if it is the last row setting round corner at bottom end
				holder.scheduleListContainer
						.setBackgroundResource(R.drawable.background_bottom_rounded_white);
				if (myPillsBeanList.getIsTaken() == true) {
					holder.pillchkMeds
							.setImageResource(R.drawable.mypills_check_on_bottom);
					itemToggled[position] = true;
				} else if (myPillsBeanList.getIsTaken() == false) {
					holder.pillchkMeds
							.setImageResource(R.drawable.mypills_check_off_bottom);
					itemToggled[position] = false;
				}
			} else {

				// setting background white

				holder.scheduleListContainer.setBackgroundColor(Color.WHITE);

				if (myPillsBeanList.getIsTaken() == true) {
					holder.pillchkMeds
							.setImageResource(R.drawable.mypills_check_on);
					itemToggled[position] = true;
				} else if (myPillsBeanList.getIsTaken() == false) {
					holder.pillchkMeds
							.setImageResource(R.drawable.mypills_check_off);
					itemToggled[position] = false;
				}
			}
			
		}
		
		// Reads the flag written just above: taken rows get a grey name and others black.
		holder.pillName
				.setTextColor(itemToggled[position] ? Color.parseColor("#888888")
						: Color.parseColor("#000000"));

		  // Stored image bytes are drawn as a rounded bitmap; a null image falls back to the
		  // placeholder.
		  if (myPillsBeanList.getImage() != null) {
            holder.pillImage.setImageBitmap(
                    ImageProcesser.getbyteAsRoundedBitmap(myPillsBeanList.getImage()));
          } else {
              holder.pillImage.setImageResource(R.drawable.mypills_no_med_image);
          }

		// A fresh listener on each bind captures this call's final position, so a recycled icon
		// acts on the item it now shows.
		holder.pillchkMeds.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clickedCheck = (ImageView) v;
				// The flag is read from the list at click time rather than from itemToggled.
				boolean ifTaken = myPillsBean.get(position).getIsTaken();

				// isTaken records the current state (1 taken, 0 not), and toggleCheckBox writes
				// the opposite.
				if (ifTaken) {
					isTaken = 1;
					toggleCheckBox(mContext, position);

				} else {
					isTaken = 0;
					toggleCheckBox(mContext, position);

				}
			}
		});

		return row;
	}

	public void refreshListings(ArrayList<ScheduleBean> myPillsBeanNew) {
		// Called by SeparatedListAdapter with this section's list. The flags array is only
		// reallocated when the size differs; otherwise old values stay until getView rewrites
		// them.
		this.myPillsBean = myPillsBeanNew;
		// keep the toggle states in step with the new list size
		if (myPillsBeanNew != null && myPillsBeanNew.size() != itemToggled.length) {
			itemToggled = new boolean[myPillsBeanNew.size()];
		}
		notifyDataSetChanged();
	}

	/**
	 * Set by the click listener right before toggleCheckBox: 1 if the item was taken, 0 if not.
	 */
	private int isTaken;

	/**
	 * The tapped icon, updated directly by toggleCheckBox so it changes before the list reloads.
	 */
	private ImageView clickedCheck;

	/**
	 * Uses the same shape choice as getView. For example, with 4 rows position 3 gets the bottom
	 * icon, and any row in a one-item list gets the rounded one.
	 */
	private int checkIcon(int position, boolean on) {
		if (myPillsBean.size() == 1) {
			return on ? R.drawable.mypills_check_on_rounded : R.drawable.mypills_check_off_rounded;
		} else if (position == 0) {
			return on ? R.drawable.mypills_check_on_top : R.drawable.mypills_check_off_top;
		} else if (position == myPillsBean.size() - 1) {
			return on ? R.drawable.mypills_check_on_bottom : R.drawable.mypills_check_off_bottom;
		}
		return on ? R.drawable.mypills_check_on : R.drawable.mypills_check_off;
	}

	/**
	 * Flips IS_TAKEN for the row's TRACKER_ID. A taken item (isTaken 1) is set to 0 and gets the
	 * off icon; an untaken one is set to 1 and gets the on icon. After the database write,
	 * refreshRecords on the schedule activity held by Pills_Constants reloads the listing.
	 */
	private void toggleCheckBox(Context context, int position) {

		String queryString = "";
		if (isTaken == 1) {

			queryString = "UPDATE MyPills_Tracker SET IS_TAKEN='"
					+ 0 + "' WHERE TRACKER_ID='"
					+ myPillsBean.get(position).getTrackerId() + "'";

			Constants.getDbsqLite(context).executeQuery(queryString);
			clickedCheck
					.setImageResource(checkIcon(position, false));

			Pills_Constants.SCHEDULE_ACTIVITY.refreshRecords();

		} else if (isTaken == 0) {

			queryString = "UPDATE MyPills_Tracker SET IS_TAKEN='"
					+ 1 + "'WHERE TRACKER_ID='"
					+ myPillsBean.get(position).getTrackerId() + "'";

			Constants.getDbsqLite(context).executeQuery(queryString);
			clickedCheck
					.setImageResource(checkIcon(position, true));

			Pills_Constants.SCHEDULE_ACTIVITY.refreshRecords();

		}

	}

}
