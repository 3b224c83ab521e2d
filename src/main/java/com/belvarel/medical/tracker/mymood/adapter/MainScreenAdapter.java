/*
 * Binds a list of TripHistoryBean mood entries to list rows. Each row shows a relative date,
 * colour-coded depression and anxiety levels, and one description line built from sleep, energy,
 * exercise, symptoms and triggers. getView reuses rows through a ViewHolder kept in each row's
 * tag. refreshListings swaps the backing list and tells the list to redraw.
 */
package com.belvarel.medical.tracker.mymood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mymood.bean.TripHistoryBean;
import com.belvarel.medical.tracker.mymood.utils.MoodUtils;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.FuzzyDateFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter class for Main screen View
 */
public class MainScreenAdapter extends BaseAdapter  {

	private LayoutInflater mInflater;
	private int rowResID;
	/**
	 * Holds the caller's list reference without copying it, so getMoodList returns that same list.
	 */
	private ArrayList<TripHistoryBean> migraineBeanList;
	private Context context;

	/**
	 * Constructor for initialize the values
	 * 
	 * @param context, context
	 * @param rowResID, item view
	 * @param migraineBeanList , items that should be displayed in list
	 */
	public MainScreenAdapter(Context context, int rowResID, ArrayList<TripHistoryBean> migraineBeanList) {

		mInflater = LayoutInflater.from(context);
		this.rowResID = rowResID;
		this.migraineBeanList = migraineBeanList;
		this.context = context;
	}

	@Override
	public int getCount() {

		return migraineBeanList.size();
	}

	@Override
	public Object getItem(int position) {

		return migraineBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position serves as the item id, so an id can point to a different entry after
		// refreshListings.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		TripHistoryBean data = migraineBeanList.get(position);

		// A new row is inflated and its four views are looked up once and stored in the tag.
		// Recycled rows take the holder from the tag and skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(rowResID, null);
			if (convertView == null) {
				return null;
			} else {
				holder = new ViewHolder();
			}

			holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
			holder.depressionLevelText = (TextView) convertView.findViewById(R.id.txtDepressionLevel);
			holder.anxietyLevelText = (TextView) convertView.findViewById(R.id.txtAnxietyLevel);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.descriptionText);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Displays date
		Calendar cal = DateConversion.convertStringToCalendar(data.getDate(), "yyyy-MM-dd HH:mm:ss");
		// The stored date is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown relative to
		// the current time by FuzzyDateFormatter.timeAgo.
		FuzzyDateFormatter fuzzyDateFormatter = new FuzzyDateFormatter(Calendar.getInstance(), context);
		String dateStr = fuzzyDateFormatter.timeAgo(cal);
		
		holder.dateText.setText(dateStr);

		// set depression and anxiety level text (0 = high, 1 = moderate, 2 = low)
		if (data.getDepressionlevel() == 0) {
			holder.depressionLevelText.setTextColor(context.getResources().getColor(R.color.mymood_high_color));
			holder.depressionLevelText.setText(context.getResources().getString(R.string.mymood_dep_high));
		} else if (data.getDepressionlevel() == 1) {
			holder.depressionLevelText.setTextColor(context.getResources().getColor(R.color.mymood_moderate_color));
			holder.depressionLevelText.setText(context.getResources().getString(R.string.mymood_dep_moderate));
		} else if (data.getDepressionlevel() == 2) {
			holder.depressionLevelText.setTextColor(context.getResources().getColor(R.color.mymood_low_color));
			holder.depressionLevelText.setText(context.getResources().getString(R.string.mymood_dep_low));
		}

		// As with depression, a level outside 0 to 2 matches no branch, so a recycled row keeps
		// the text and colour of the entry it showed before.
		if (data.getAnxietyLevel() == 0) {
			holder.anxietyLevelText.setTextColor(context.getResources().getColor(R.color.mymood_high_color));
			holder.anxietyLevelText.setText(context.getResources().getString(R.string.mymood_anxiety_high));
		} else if (data.getAnxietyLevel() == 1) {
			holder.anxietyLevelText.setTextColor(context.getResources().getColor(R.color.mymood_moderate_color));
			holder.anxietyLevelText.setText(context.getResources().getString(R.string.mymood_anxiety_moderate));
		} else if (data.getAnxietyLevel() == 2) {
			holder.anxietyLevelText.setTextColor(context.getResources().getColor(R.color.mymood_low_color));
			holder.anxietyLevelText.setText(context.getResources().getString(R.string.mymood_anxiety_low));
		}


		String descriptionText;
		String energy = "";
		
		// Energy 2 means low and 1 means moderate. Any other value, 0 included, means high.
		if(data.getEnergylevel() == 2) {
			energy = context.getString(R.string.mymood_low_energy);
		}else if(data.getEnergylevel() == 1) {
			energy = context.getString(R.string.mymood_moderate_energy);
		}else {
			energy = context.getString(R.string.mymood_high_energy);
		}
		
		String sleepDuration;
		// A sleep value of 3 shows "Less than 4". Other values go to
		// MoodUtils.getSleepDurationText together with the sleep duration string array.
		if(data.getSleepvalue() == 3) {
			sleepDuration = "Less than 4";
		}else{
			sleepDuration = MoodUtils.getSleepDurationText(context.getResources().getStringArray(R.array.mymood_sleepduration_list), data.getSleepvalue());
		}
		
		String exercise;
		// An exercise value of 130 shows as "130+". Other values are printed as a plain number of
		// minutes.
		if(data.getExercisevalue() == 130) {
			exercise = "130+";
		}else{
			exercise = Integer.toString(data.getExercisevalue());
		}
		
		// For example, sleep text "6" and exercise 30 give "6 hours of sleep, ", then the energy
		// string, then ", 30 minutes of exercise".
		descriptionText  = sleepDuration + " hours of sleep, " + energy + ", " + exercise + " minutes of exercise";
			
		// Symptoms and triggers are stored joined by "##", and each "##" becomes ", ". Each list
		// is appended only when it is not empty, so "Nausea##Aura" adds ", Nausea, Aura".
		if (!data.getPainSymptoms().equalsIgnoreCase("")){
			descriptionText = descriptionText + ", " + data.getPainSymptoms().replace("##", ", ");
		}
		
		if (!data.getPainTriggers().equalsIgnoreCase("")){
			descriptionText = descriptionText + ", " +  data.getPainTriggers().replace("##", ", ");
		}
		
		holder.descriptionText.setText(descriptionText);
		
		return convertView;
	}

	/**
	 * Refresh and displaying details in a list
	 * 
	 * @param migrainelist -- entries to be displayed in a list
	 */
	public void refreshListings(ArrayList<TripHistoryBean> migrainelist) {

		// Replaces the list reference and calls notifyDataSetChanged, so the list view calls
		// getCount and getView again.
		migraineBeanList = migrainelist;
		notifyDataSetChanged();
	}

	/**
	 * Fetched details to be displayed in a list
	 * 
	 * @return ArrayList
	 */
	public ArrayList<TripHistoryBean> getMoodList() {

		return migraineBeanList;
	}
	
	/**
	 * Keeps a row's four TextViews so rebinding a recycled row needs no lookups.
	 */
	private static class ViewHolder {

		private TextView dateText, depressionLevelText, anxietyLevelText,descriptionText;
	}
}
