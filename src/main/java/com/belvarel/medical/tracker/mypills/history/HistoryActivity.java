/*
 * Shows the medication-taking history as one list section per day, newest day first, each section
 * backed by a HistoryAdapter. Rows are loaded from the saved history clear date up to today.
 * Today's section holds only reminders whose time has already passed. Every loaded row is also
 * gathered into historyBean, which decides whether the options menu appears and supplies the share
 * dialog. The share dialog can move the clear date to now, or build a one-month or full email
 * report. Opening the filter screen finishes this activity, and the filter screen reopens it on
 * back.
 */
package com.belvarel.medical.tracker.mypills.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mypills.bean.HistoryBean;
import com.belvarel.medical.tracker.mypills.home.SeparatedListAdapter;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.DateConversion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class will display the history of medicantion that are given to the Patient
 *  
 *
 */
public class HistoryActivity extends BaseActivity {

	/**
	 * Becomes true once any row is added, and the sectioned adapter is attached only then. It is
	 * reset only in setupDefaults.
	 */
	private boolean isHeader;
	private EmailComposerView emailComposerView;
	private SeparatedListAdapter adapter;
	private HistoryAdapter historyAdapter;
	private ListView listView;
	private TextView headerText;
	private PillsSharedPersistence sharedPersistance;
	/**
	 * All rows from every day section, in the same order as the list; the menu, the one-month
	 * share and the full share all read it.
	 */
	private ArrayList<HistoryBean> historyBean;
	private ArrayList<HistoryBean> trackerBeanList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypills_history);

		init();
		setupDefaults();
		setupEvents();
	}

	/**
	 * Back finishes the activity and consumes the key; all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}


	/**
	 * The filter and share items are added only when rows were loaded; with an empty history,
	 * neither is offered.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (historyBean.size() > 0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.mypills_history_menu, menu);
			
		}
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_filter) {
			openFilterActivity();
		} else if (itemId == R.id.menu_item_share) {
			shareListing();
		}
			return super.onOptionsItemSelected(item);
	}

	/**
	 * This method will initialize the variable 
	 */
	private void init() {
		
		sharedPersistance = new PillsSharedPersistence(this);
		listView = (ListView) findViewById(R.id.listView);
		headerText = (TextView) findViewById(R.id.text);
		historyBean = new ArrayList<HistoryBean>();
		emailComposerView = new EmailComposerView(this);
	}

	/**
	 * This method will call the default setting
	 */
	private void setupDefaults() {
		
		isHeader = false;
		headerText.setVisibility(View.GONE);
		loadHistoryList();
	}

	private void setupEvents() {

	}

	/**
	 * This method will display the history on List view
	 */
	private void loadHistoryList() {
		historyBean.clear();
		HistoryBean bean;
		int trackerId;
		int reminderId;
		String time;
		String doses;
		String patientName;
		String pillName;
		String kind;
		boolean isTaken;
		String reminderDate;
		final String DATE_FORMAT = "yyyy-MM-dd";
		String historyDate = sharedPersistance.getHistoryClearDate();
		Calendar now = Calendar.getInstance();
		String todayDate =	DateConversion.convertCalendarToString(now,DATE_FORMAT);
		String historyDt	=	DateConversion.getFormattedDateAsString(historyDate,DATE_FORMAT);
		if(!historyDt.equalsIgnoreCase(todayDate))
		{
			adapter = new SeparatedListAdapter(this, R.layout.list_section_header);
		
			// Lists each distinct day from the clear date through today in local time, leaving out
			// rows with either delete flag set. Descending order puts the newest day first.
			// REMINDER_DATE is compared with the stored date string as text.
			Cursor headerResultSet = Constants.getDBConnection(this).select(
					"SELECT distinct STRFTIME('%Y-%m-%d',REMINDER_DATE)" +
					" FROM MyPills_Tracker WHERE REMINDER_DATE>='"+historyDate+"' AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0" +
							" AND STRFTIME('%Y-%m-%d',REMINDER_DATE)<= DATE('NOW','localtime')" +
							" GROUP BY REMINDER_DATE" +
					" ORDER BY REMINDER_DATE DESC");
			Cursor historyResultSet;
		
			if (headerResultSet.getCount() > 0) {
			
				while (headerResultSet.moveToNext()) {
					String listHeader = headerResultSet.getString(0);
					ArrayList<HistoryBean> history = new ArrayList<HistoryBean>();
					// Joins each tracker row of this day with its reminder, patient and
					// medication, giving the dose, both names, the kind and the image.
					String sqlQuery = "SELECT T.TRACKER_ID,T.REMINDER_ID,T.REMINDER_TIME,R.DOSES,P.NAME,M.NAME,M.KIND,T.IS_TAKEN,STRFTIME('%Y-%m-%d',REMINDER_DATE),M.IMAGE_ORIGINAL"
										+" FROM MYPILLS_TRACKER T,MYPILLS_REMINDER R,MYPILLS_PATIENT P,MYPILLS_MEDICATION M"
										+" WHERE M.MEDICATION_ID = R.MEDICATION_ID AND P.PATIENT_ID = R.PATIENT_ID"
							+" AND R.REMINDER_ID = T.REMINDER_ID"
							+" AND TRACKER_ID IN (SELECT TRACKER_ID FROM MYPILLS_TRACKER WHERE STRFTIME('%Y-%m-%d',REMINDER_DATE) = '"
										+listHeader+"' AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0)ORDER BY REMINDER_DATE";

					historyResultSet = Constants
							.getDBConnection(this).select(sqlQuery);
					if (historyResultSet.getCount() > 0) {
						while (historyResultSet.moveToNext()) {
							trackerId = historyResultSet.getInt(historyResultSet
									.getColumnIndex("TRACKER_ID"));
							reminderId = historyResultSet.getInt(historyResultSet
									.getColumnIndex("REMINDER_ID"));
							time = historyResultSet
									.getString(historyResultSet.getColumnIndex
											("REMINDER_TIME"));
							doses = historyResultSet.getString(historyResultSet
									.getColumnIndex("DOSES"));
							// The patient and medication columns are both called NAME, so they are
							// read by position, 4 and 5, rather than by column name. The same
							// applies to the formatted date at 8.
							patientName = historyResultSet
									.getString(4);
							pillName = historyResultSet
									.getString(5);
							kind = historyResultSet
									.getString(historyResultSet
											.getColumnIndex("KIND"));
							isTaken = historyResultSet
									.getInt((historyResultSet.getColumnIndex("IS_TAKEN")))>0?true:false;
							reminderDate = historyResultSet
									.getString(8);
							byte[] image = historyResultSet.getBlob(historyResultSet.getColumnIndex("IMAGE_ORIGINAL"));
							if (doses.equalsIgnoreCase("")) {
								doses = "";
							}
							// The current time is formatted and then parsed back with the same
							// "h:mm aaa" pattern as the reminder time. Both calendars therefore
							// share one default date, and comparing them compares time of day
							// only.
							SimpleDateFormat sd = new SimpleDateFormat("h:mm aaa");
							String currentTimeString = sd.format(new Date());
							Calendar currentTimeDate = DateConversion.convertStringToCalendar(currentTimeString,"h:mm aaa");
							Calendar selectTimeDate = DateConversion.convertStringToCalendar(time,"h:mm aaa");
							
							final long currentTime = currentTimeDate.getTimeInMillis()/1000;
							final long selectTime = selectTimeDate.getTimeInMillis()/1000;
							// for today only the reminders that are already due are shown
							if(listHeader.equals(todayDate)) {
							
								// Example: if it is now 2:30 PM, a 9:00 AM reminder today is shown
								// and a 6:00 PM one is left out. Earlier days keep all their rows.
								if(selectTime<=currentTime){
									isHeader = true;
									bean = new HistoryBean(trackerId,
											reminderId, pillName,
											patientName, time, kind,
											doses,isTaken,reminderDate);
									bean.setImage(image);
									history.add(bean);
								}
							}
							else {
								isHeader = true;
								bean = new HistoryBean(trackerId,
										reminderId, pillName,
										patientName, time, kind,
										doses,isTaken,reminderDate);
								bean.setImage(image);
								history.add(bean);
							}
						}
					}

					historyResultSet.close();

					// A section is added for every day returned, even when today's filtering
					// leaves it empty.
					historyBean.addAll(history);
					historyAdapter = new HistoryAdapter(this,
							R.layout.mypills_history_list, history);
					adapter.addSection(DateConversion.getFormattedDateAsString(listHeader,
							"EEEE, MMM d, yyyy"),	
							historyAdapter);
				}
			}
			headerResultSet.close();	
			if(isHeader)
				listView.setAdapter(adapter);				
		}
		else {
			listView.setVisibility(View.GONE);
		}
	}


	/**
	 * This method will display the one month, all history and clear history option
	 */
	private void shareListing() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.share_listing));
		StatTracker.track_task(this, R.string.track_medication_tracker,
				R.string.track_email_reports_task);
		dialog.setItems(R.array.mypills_share_menus,
				new DialogInterface.OnClickListener() {

					// Option 0 saves the current moment as the clear date. After the reload, the
					// clear date equals today, so the list is hidden.
					public void onClick(DialogInterface dialog, int id) {
						if (id == 0) {
							Calendar currentDate = Calendar.getInstance();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String dateNow = formatter.format(currentDate.getTime());
							sharedPersistance.setHistoryClearDate(dateNow);						
							loadHistoryList();
						}else if (id == 1) {
							// Option 1 keeps only rows whose reminder date falls in the current
							// month of the current year.
							trackerBeanList = new ArrayList<HistoryBean>();

							Calendar currentDate = Calendar.getInstance();
						    int month = currentDate.get(Calendar.MONTH);
							
							for (int i = 0; i < historyBean.size(); i++) {
								
								Calendar date = DateConversion.convertStringToCalendar(historyBean.get(i).getReminderDate(), "yyyy-MM-dd");
								int beanMonth = date.get(Calendar.MONTH);
								if (month == beanMonth && currentDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
									trackerBeanList.add(historyBean.get(i));	
								}
							}
							emailComposerView = new EmailComposerView(
									HistoryActivity.this,
									trackerBeanList,
									getResources().getString(R.string.mypills_mypills_one_month_history),
									"");
							openShareView();
						}else if (id == 2) {
							// Option 2 sends every loaded row. The report is built from
							// historyBean itself, not from the copy made here.
							trackerBeanList = new ArrayList<HistoryBean>();
							trackerBeanList.addAll(historyBean);
							emailComposerView = new EmailComposerView(
									HistoryActivity.this,
									historyBean,
									getResources().getString(R.string.mypills_mypills_full_history),
									"");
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
	 * This method will open another activity for filtering the list view
	 */
	private void openFilterActivity() {

		// The activity finishes here, so FilterActivity and ClearFilterActivity reopen it when
		// they are done.
		Intent intent = new Intent(this, FilterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * This method shows the EmailComposerView for the selected history
	 */
	private void openShareView() {
		
		emailComposerView.showMyEmail();
	}
}
