/*
 * Shows a date-sectioned list of tracker entries for the reminder ids passed in the launching
 * intent. Only entries from the stored history-clear date up to today are shown. loadContents
 * queries the distinct days for each reminder, then that day's joined entries, and collects them
 * into historyBean. getOrderedList groups them by date and makeAdapter turns each group into a
 * time-sorted section. The options menu offers returning to HistoryActivity, or through
 * shareListing, resetting the clear date or sharing one month or all of historyBean with
 * EmailComposerView.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.home.SeparatedListAdapter;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.DateConversion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ClearFilterActivity extends BaseActivity{
	
	private ListView listView;
	private SeparatedListAdapter adapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Accumulates every entry loaded for all reminder ids, and the menu and share actions read it
	 * afterwards.
	 */
	private ArrayList<HistoryBean> historyBean;
	private TextView headerText;
	private String listHeader;
	/**
	 * Becomes true once any entry is added, and stays false if every day was empty or only had
	 * later-today entries.
	 */
	private boolean isHeader;
	private EmailComposerView emailComposerView;
	private ArrayList<HistoryBean> trackerBeanList;
	private PillsSharedPersistence sharedPersistance;
	/**
	 * Holds the reminder ids taken from the intent, and each id drives its own pair of queries.
	 */
	private ArrayList<Integer> mymedsBeanList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_history);
		init();
		setupDefaults();
		setupEvents();

    }
	
	 /**
	  * Back is consumed and replaced by opening HistoryActivity and finishing, instead of simply
	  * popping this screen.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = true;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				openHistory();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Inflate the menu components.
		if (historyBean.size() > 0) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.mypills_clear_filter_share_menu, menu);
	    }
		return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_item_filter:
				openHistory();
				break;
			case R.id.menu_item_share:
				shareListing();
				break;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}

	private void init() {
		listView = (ListView)findViewById(R.id.listView);
		headerText = (TextView)findViewById(R.id.text);
		// This empty adapter is replaced in loadContents once entries exist; otherwise the list
		// never receives it.
		adapter = new SeparatedListAdapter(this,R.layout.list_section_header);
		historyBean = new ArrayList<HistoryBean>();
		emailComposerView = new EmailComposerView(this);
		sharedPersistance = new PillsSharedPersistence(this);
	}

	private void setupDefaults() {
		headerText.setVisibility(View.GONE);
		loadContents();
	}

	private void setupEvents() {
		
	}
	
	private void loadContents() {
		// The launching intent must carry an integer list under BUNDLE_IDENTIFIER_FILTER, since
		// there is no fallback when it is absent.
		mymedsBeanList = this.getIntent().getExtras().getIntegerArrayList(Pills_Constants.BUNDLE_IDENTIFIER_FILTER);
		// The clear date is compared as text against REMINDER_DATE in SQL, so it must use the same
		// sortable format that shareListing writes.
		String historyDate = sharedPersistance.getHistoryClearDate();
		for (int i = 0; i < mymedsBeanList.size(); i++) {
		// For this reminder, returns the distinct days from the clear date through today's local
		// date, skipping rows flagged deleted, newest first; the values are built into the SQL
		// text.
		Cursor headerResultSet = Constants.getDBConnection(this).select("SELECT DISTINCT STRFTIME('%Y-%m-%d',REMINDER_DATE) FROM MyPills_Tracker WHERE REMINDER_DATE>='"+historyDate+"' AND STRFTIME('%Y-%m-%d',REMINDER_DATE)<= DATE('NOW','localtime') AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0 AND REMINDER_ID='"+mymedsBeanList.get(i)+"' GROUP BY REMINDER_DATE ORDER BY REMINDER_DATE DESC");
		//CREATE SECTION LIST 
		try {
		if (headerResultSet.getCount() > 0) {
			while (headerResultSet.moveToNext()) {
				listHeader = headerResultSet.getString(0);
				ArrayList<HistoryBean>	arrayList = new ArrayList<HistoryBean>();
				// Joins the tracker row with its reminder, patient and medication for the single
				// day bound to the placeholder, limited to this reminder and non-deleted rows.
				String sqlQuery = "SELECT T.TRACKER_ID,T.REMINDER_ID,T.REMINDER_TIME,R.DOSES,P.NAME,M.NAME,M.KIND,T.IS_TAKEN,STRFTIME('%Y-%m-%d',REMINDER_DATE) FROM MYPILLS_TRACKER T,MYPILLS_REMINDER R,MYPILLS_PATIENT P,MYPILLS_MEDICATION M WHERE M.MEDICATION_ID = R.MEDICATION_ID AND P.PATIENT_ID = R.PATIENT_ID AND R.REMINDER_ID = T.REMINDER_ID AND TRACKER_ID IN (SELECT TRACKER_ID FROM MYPILLS_TRACKER WHERE REMINDER_ID = '"+mymedsBeanList.get(i)+"'  AND REMINDER_DATE>='"+historyDate+"' AND STRFTIME('%Y-%m-%d',REMINDER_DATE)= ? AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0)";
				//SELECT PILLS LIST DETAILS
				Cursor historyResultSet = Constants.getDBConnection(this).select(sqlQuery, listHeader);
				try {
				if(historyResultSet.getCount()>0) {
				while (historyResultSet.moveToNext()) {
					int trackerId = historyResultSet.getInt(historyResultSet.getColumnIndex("TRACKER_ID"));
					int reminderId = historyResultSet.getInt(historyResultSet.getColumnIndex("REMINDER_ID"));
					String time = historyResultSet.getString(historyResultSet.getColumnIndex("REMINDER_TIME"));
					String doses = historyResultSet.getString(historyResultSet.getColumnIndex("DOSES"));
					// Patient and medication names share the column name NAME, so getColumnIndex
					// cannot tell them apart and positions 4 and 5 are read instead.
					String patientName = historyResultSet.getString(4);
					String pillName = historyResultSet.getString(5);
					String kind = historyResultSet.getString(historyResultSet.getColumnIndex("KIND"));
					boolean isTaken;
					if(historyResultSet.getInt(historyResultSet.getColumnIndex("IS_TAKEN"))>0){
						isTaken = true;	
					}
					else{
						isTaken = false;	
					}
					String reminderDate = historyResultSet.getString(8);
					if(doses.equalsIgnoreCase("")){
						doses ="";
					}
					Calendar now = Calendar.getInstance();
					// The current time is formatted and re-parsed with the same pattern as the
					// reminder time, so the two values compare as times of day in seconds.
					SimpleDateFormat sd = new SimpleDateFormat("h:mm aaa");
					String currentTimeString = sd.format(new Date());
					Calendar currentTimeDate = DateConversion.convertStringToCalendar(currentTimeString, "h:mm aaa");
					Calendar selectTimeDate = DateConversion.convertStringToCalendar(time, "h:mm aaa");
					
					String todayDate = DateConversion.convertCalendarToString(now, "yyyy-MM-dd");
					long currentTime = currentTimeDate.getTimeInMillis()/1000;
					long selectTime = selectTimeDate.getTimeInMillis()/1000;
					if (!listHeader.equalsIgnoreCase("")) {
						// Only today's section drops entries: with now at 2:15 PM, a 9:30 PM
						// reminder has the larger time and is left out, while past days keep every
						// entry.
						if(listHeader.equals(todayDate)) {
						// today's reminders later than now are skipped
						if (selectTime > currentTime) {
							Log.e("Entered Sqlite ", "Entered");
						}
						else{
							isHeader = true;
							arrayList.add(new HistoryBean(trackerId, reminderId, pillName,
							patientName, time, kind, doses, isTaken,
							reminderDate));
						}
						}
						else
						{
							isHeader = true;
							arrayList.add(new HistoryBean(trackerId, reminderId, pillName,
									patientName, time, kind, doses, isTaken,
									reminderDate));
							
						}
					}
				}
				}
				} finally {
				// Each per-day cursor is closed even if reading a row throws.
				historyResultSet.close();
				}
				if(arrayList.size()>0){
					historyBean.addAll(arrayList);
				}	
			}
		}
		} finally {
		headerResultSet.close();
		}
		}
		if(isHeader){
			if(historyBean.size()>0){
		// The LinkedHashMap keeps dates in first-seen order, which is newest first for the first
		// reminder id.
		Map<String, ArrayList<HistoryBean>> orderList = this.getOrderedList(historyBean);
	
		 adapter = makeAdapter(orderList);
		listView.setAdapter(adapter);
		
			}
			else
			{
				listView.setVisibility(View.GONE);
			}
		}
}
	
	/**
	 * Walks the groups in map order and re-sorts each one by parsed time. It titles each with
	 * weekday, month, day and year, then adds it as one section.
	 */
	private SeparatedListAdapter makeAdapter(Map<String, ArrayList<HistoryBean>> sortedObjects) {

		final Iterator<?> it = sortedObjects.entrySet().iterator();
		SeparatedListAdapter adapter = new SeparatedListAdapter(this, R.layout.list_section_header);

		ArrayList<HistoryBean> persistentObjectList = new ArrayList<HistoryBean>();
		while (it.hasNext()) {
			final Map.Entry<String, ArrayList<HistoryBean>> pairs = (Entry<String, ArrayList<HistoryBean>>) it.next();
			ArrayList<HistoryBean> historyBeanList = pairs.getValue();
			historyBeanList = swapping(historyBeanList);
			String listHeader = DateConversion.getFormattedDateAsString(pairs.getKey(),
					"EEEE, MMM d, yyyy");

			historyAdapter = new HistoryAdapter(ClearFilterActivity.this, R.layout.mypills_history_list,
					historyBeanList);

			adapter.addSection(listHeader, historyAdapter);
		}
		return adapter;
	}

	/**
	 * Copies each bean into its date's list, reusing the current list while consecutive beans
	 * share a date. After every insertion it sorts that list by time string compared ignoring
	 * case. This order is textual, so 10:00 AM comes before 9:00 AM, and makeAdapter later
	 * corrects it with parsed times.
	 */
	private Map<String, ArrayList<HistoryBean>> getOrderedList(
			List<HistoryBean> historyBean) {
		// Entries are grouped by date. A date that comes back later (another reminder of the filter)
		// adds to the group it already has.
		Map<String, ArrayList<HistoryBean>> results = new LinkedHashMap<String, ArrayList<HistoryBean>>();
		ArrayList<HistoryBean> contacts = null;
		String currletter = null;
		for (int i = 0; i < historyBean.size(); i++) {
			final String historyDate = historyBean.get(i).getReminderDate().toString();

			if (!(historyDate.equalsIgnoreCase(currletter))) {
				currletter = historyDate;
				Log.e("Clear Filter", "Reminder Date" +currletter);
				contacts = results.get(currletter);
				if (contacts == null) {
					contacts = new ArrayList<HistoryBean>();
					results.put(currletter, contacts);
				}
			}
			contacts.add(new HistoryBean(historyBean.get(i).getTrackerId(),
					historyBean.get(i).getReminderId(), historyBean.get(i)
							.getPillName(), historyBean.get(i).getPatientName(),
					historyBean.get(i).getTime(), historyBean.get(i).getKind(),
					historyBean.get(i).getDoses(), historyBean.get(i).isTaken(), historyBean.get(i).getReminderDate()));
			
			// The comparator is created and the sort rerun on each loop pass, so every group is
			// sorted by text before the method returns.
			Comparator<HistoryBean> comperator = new Comparator<HistoryBean>() {
				@Override
				public int compare(HistoryBean object1, HistoryBean object2) {
					return object1.getTime().compareToIgnoreCase(object2.getTime());
				}
			};
			Collections.sort(contacts, comperator);
		
		}
		return results;
	}

	
	/**
	 * Offers three actions by item position: 0 resets the clear date, 1 shares the current month
	 * and 2 shares the full loaded history.
	 */
	private void shareListing(){
		Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.share_listing));
		dialog.setItems(R.array.mypills_share_menus , new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				if(id == 0){
				// Stores now as the clear date, so later loads drop everything before this moment;
				// it then reloads, finishes and reopens HistoryActivity.
				Calendar currentDate = Calendar.getInstance();
				SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String dateNow = formatter.format(currentDate.getTime());
				sharedPersistance.setHistoryClearDate(dateNow);
				setupDefaults();
				finish();
				openHistory();
				}
				else if(id == 1){
					trackerBeanList = new ArrayList<HistoryBean>();
					// Keeps only entries whose reminder date falls in the current calendar month
					// of the current year.
					Calendar currentDate = Calendar.getInstance();
					int monthOfYear = currentDate.get(Calendar.MONTH);
					int year = currentDate.get(Calendar.YEAR);
					for (int i = 0; i < historyBean.size(); i++) {
						 Calendar date = DateConversion.convertStringToCalendar(historyBean.get(i).getReminderDate(), "yyyy-MM-dd");
						 int beanMonth = date.get(Calendar.MONTH);
						if(monthOfYear == beanMonth && year == date.get(Calendar.YEAR)){
							trackerBeanList.add(historyBean.get(i));
						}
					}
					emailComposerView = new EmailComposerView(ClearFilterActivity.this,trackerBeanList,getResources().getString(R.string.mypills_mypills_one_month_history),FilterActivity.selectedFilterName);
					openShareView();
				}
				else if(id == 2){
					emailComposerView = new EmailComposerView(ClearFilterActivity.this,historyBean, getResources().getString(R.string.mypills_mypills_full_history),FilterActivity.selectedFilterName);
					openShareView();
				}
			}
		});

		dialog.setNeutralButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
/**
 * Copies tracker ids and times into parallel arrays and bubble-sorts both by time parsed with
 * hh:mm aaa. For example, 9:00 AM followed by 8:30 AM compares as 1, so both the times and the ids
 * are swapped.
 */
private ArrayList<HistoryBean> swapping(ArrayList<HistoryBean> historyBeanList) {
		// bubble sort of the entries by reminder time
		ArrayList<HistoryBean> mainList = new ArrayList<HistoryBean>();
		int[] id = new int[historyBeanList.size()];
		int idTemp;
		String timeTemp;
		String[] newTime = new String[historyBeanList.size()];
		for (int i = 0; i < historyBeanList.size(); i++) {
			 id[i]  = historyBeanList.get(i).getTrackerId();
			  newTime[i] = historyBeanList.get(i).getTime();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa");
		  try {
		  for(int x=0;x<newTime.length;x++){
		   for(int y=1;y<newTime.length-x;y++){
		    if(sdf.parse(newTime[y-1]).compareTo(sdf.parse(newTime[y])) == 1){
		     timeTemp = newTime[y-1];
		     newTime[y-1] = newTime[y];
		     newTime[y] = timeTemp;
		     
		     idTemp= id[y-1];
		     id[y-1] = id[y];
		     id[y] = idTemp;
		    }
		   }
		  }
		 
		 
		  } catch (ParseException e) {
		   
		   e.printStackTrace();
		  }
		  // Rebuilds the list in sorted id order by matching tracker ids, so each id adds every
		  // entry carrying it and the ids are expected to be distinct within one day.
		  for (int i = 0; i < id.length; i++) {
			for (int j = 0; j < historyBeanList.size(); j++) {
				int s = historyBeanList.get(j).getTrackerId();
				if(s == id[i]){
				mainList.add(historyBeanList.get(j));
				}
			}
		}
		return mainList;
	}

private void openHistory(){
			Intent historyIntent = new Intent(this,HistoryActivity.class);
			startActivity(historyIntent);
			finish();
}

private void openShareView(){
	emailComposerView.showMyEmail();
}

}
