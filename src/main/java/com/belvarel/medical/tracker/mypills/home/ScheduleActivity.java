/*
 * Shows one day's medication schedule. A date slider fragment picks the day, and the activity then
 * queries the local tracker tables for that day's doses. The doses are split into morning (hours
 * 00–11), afternoon (12–16), evening (17–19) and night (20–23) sections of a SeparatedListAdapter.
 * On creation the activity publishes itself and a shared Timer through static fields in
 * Pills_Constants, rebuilds reminders, and on the first run stores start dates in preferences.
 * Tapping a row opens ReminderActivity, the footer or empty view opens AddReminderActivity, and
 * results returning REFRESH_ACTIVITY reload the selected day.
 */
package com.belvarel.medical.tracker.mypills.home;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvarel.app.BaseActivity;
import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.stats.StatTracker;
import com.belvarel.medical.tracker.mypills.bean.ScheduleBean;
import com.belvarel.medical.tracker.mypills.constants.Pills_Constants;
import com.belvarel.medical.tracker.mypills.history.HistoryActivity;
import com.belvarel.medical.tracker.mypills.home.reminder.AddReminderActivity;
import com.belvarel.medical.tracker.mypills.home.reminder.ReminderActivity;
import com.belvarel.medical.tracker.mypills.mymeds.MyMedsActivity;
import com.belvarel.medical.tracker.mypills.service.ReminderMaker;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.DateConversion;
import com.belvarel.medical.utils.UIWarnings;
import com.slider.DateSlider.DateSlider;
import com.slider.DateSlider.DefaultDateSlider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class ScheduleActivity extends BaseActivity {

	/**
	 * Holds the selected day's sections. Its empty view is android.R.id.empty, which also works as
	 * an add-reminder button.
	 */
	private ListView listView;
	/**
	 * Stores the first-run flag, the start dates and the history clear date. It is created in
	 * init, so setupDefaults must run after init.
	 */
	private PillsSharedPersistence mPreferences;
	/**
	 * Day shown in the list, as produced by DateConversion.convertCalendarToString. It is assigned
	 * only in the slider's onDateSet, so it is null until the slider reports a date. It is passed
	 * as SELECTED_DATE to the add and reminder screens.
	 */
	private String selectedDate;
	/**
	 * Created on the first fetchSelectedDateRecords call and reused afterwards. refreshList
	 * updates it in place and needs it to exist already.
	 */
	private SeparatedListAdapter separatedListAdapter;

	/**
	 * Sets the layout, attaches the date slider fragment, then runs init, setupDefaults and
	 * setupEvents in that order. setupDefaults reads mPreferences and setupEvents uses listView,
	 * and init assigns both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatTracker.track(this,R.string.track_medication_tracker);
		setContentView(R.layout.mypills_schedule);
		// Every date picked on the slider is stored in selectedDate and immediately reloads that
		// day's four sections.
		DateSlider.OnDateSetListener mDateSetListener =
				new DateSlider.OnDateSetListener() {
					public void onDateSet(DateSlider view, Calendar selectedDate) {
						ScheduleActivity.this.selectedDate = DateConversion.convertCalendarToString(selectedDate);
						fetchSelectedDateRecords(ScheduleActivity.this.selectedDate);
					}
				};

		// The slider starts at the current date. Its listener is the only path by which the list
		// is filled for a newly chosen day.
		Fragment dateSlider = new DefaultDateSlider(this,mDateSetListener, Calendar.getInstance());

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.dateSliderFrame, dateSlider);
		fragmentTransaction.commit();

		UIWarnings.displayWarningOnDeviceEncryptionStatus(this);
		init();
		setupDefaults();
		setupEvents();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this instance. Destroying an
		// older instance therefore does not wipe the reference a newer one set in init.
		if (Pills_Constants.SCHEDULE_ACTIVITY == this)
			Pills_Constants.SCHEDULE_ACTIVITY = null;

	}

	/**
	 * Only a REFRESH_ACTIVITY result code causes work. Any other result, or an unlisted request
	 * code, leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 14 only reloads the day. Unlike the reminder and medication results, it does
			// not start a tracker sync.
			case 14:
				if (resultCode==Pills_Constants.REFRESH_ACTIVITY) {
					refreshDateSelectorView();
				}
				break;
			// 7: add/open reminder, 9: my medications
			case Pills_Constants.REQ_REMINDER_ACTIVITY:
			case 9:
				// After reminders or medications change, the current day is reloaded from the
				// database first and then a tracker sync is requested.
				if (resultCode==Pills_Constants.REFRESH_ACTIVITY) {
					Log.d("Schedule Activity","Entered in Refresh");
					refreshDateSelectorView();
					autoSyncTimer();
				}
				break;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mypills_schedule_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for the three handled items. Anything else falls through to the base class so
	 * its own menu handling still runs.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;

		int itemId = item.getItemId();
		if (itemId == R.id.menu_item_add) {
			// Uses request code 7, the same one the empty view uses, and carries the selected day
			// so the new reminder screen opens on it.
			startActivityForResult(new Intent(this, AddReminderActivity.class)
							.putExtra("SELECTED_DATE", selectedDate),
					7);

		} else if (itemId == R.id.menu_item_history) {
			openHistoryPage();
		} else if (itemId == R.id.menu_item_mymeds) {
			openMedicationPage();
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Looks up views and sets shared static state. It must run before setupDefaults and
	 * setupEvents, which use mPreferences and listView.
	 */
	private void init() {
		mPreferences = new PillsSharedPersistence(this);
		listView = (ListView) findViewById(R.id.scheduleListView);
		// While the list's adapter is empty, the ListView shows this view instead. Clicking it
		// opens the add-reminder screen for the selected day.
		listView.setEmptyView(findViewById(android.R.id.empty));
		findViewById(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ScheduleActivity.this,
						AddReminderActivity.class).putExtra("SELECTED_DATE", selectedDate),7);
			}
		});
		// One Timer is kept in a static field and created only when none exists yet, so recreating
		// the activity reuses the same Timer.
		if(Pills_Constants.AUTO_SYNC_TIMER == null)
			Pills_Constants.AUTO_SYNC_TIMER = new Timer();

		// Publishes this instance through a static field. onDestroy clears it only if no newer
		// instance has replaced it.
		Pills_Constants.SCHEDULE_ACTIVITY = this;
	}

	/**
	 * Rebuilds reminders and fills the default history date. On the first launch it also records
	 * the start dates in preferences.
	 */
	private void setupDefaults() {

		// Existing reminders are cancelled first, and only then made again starting from the
		// current time.
		ReminderMaker.cancelReminder(this);
		new ReminderMaker(this).makeReminders(Calendar.getInstance(),false);

		setHistoryDate();

		// The flag is set to true at the end of this block. The start dates below are therefore
		// written only on the first run and kept afterwards.
		boolean isSetSettings = mPreferences.isSettingsAccepted();
		if (!isSetSettings) {
			Calendar applicationStartDate = Calendar.getInstance();
			// Calendar field 1 is YEAR, and months are zero-based, so 5 is June: June 1 of the year
			// before, e.g. 2023-06-01 in 2024, keeping the current time of day.
			applicationStartDate.set(applicationStartDate.get(1) - 1, 5, 1);

			mPreferences.setApplicationStartDate(DateConversion.convertCalendarToString(applicationStartDate));
			// The application start date above uses the default conversion format. This start date
			// is instead written as today in yyyy-MM-dd form.
			mPreferences.setStartDate(DateConversion.convertCalendarToString(Calendar.getInstance(),"yyyy-MM-dd"));
			mPreferences.setSettingsAccepted(true);
		}
		addListHeader();
	}

	/**
	 * Writes a fixed default history clear date only when the stored value is empty, so a date
	 * stored later is never overwritten here.
	 */
	private void setHistoryDate(){
		if(mPreferences.getHistoryClearDate().equalsIgnoreCase("")) {
			Calendar cal = Calendar.getInstance();
			// Only year, month and day are replaced, so the hour and minute come from the current
			// clock. For example, the result might be "1979-01-01 15:45:00".
			cal.set(1979, 0, 1);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String historyDate = sdf.format(cal.getTime());
			mPreferences.setHistoryClearDate(historyDate);
		}
	}

	/**
	 * Row taps open either the add screen or the reminder screen. Both are started with
	 * REQ_REMINDER_ACTIVITY, so a REFRESH_ACTIVITY result reloads the list and syncs.
	 */
	private void setupEvents() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Bundle bundle = new Bundle();
				Intent intent;
				// Rows are told apart by their view tag. A view tagged "FOOTER" opens the add
				// screen for the selected day instead of a reminder.
				if (view.getTag().equals("FOOTER")) {
					intent = new Intent(ScheduleActivity.this,
							AddReminderActivity.class);
					bundle.putString("SELECTED_DATE", selectedDate);
				} else {
					intent = new Intent(ScheduleActivity.this,
							ReminderActivity.class);
					// Otherwise the adapter's item is taken as a ScheduleBean, and its reminder id
					// is passed on so ReminderActivity opens that reminder. A null item opens
					// nothing.
					ScheduleBean mScheduleBean = (ScheduleBean) adapterView.getItemAtPosition(position);
					if (mScheduleBean != null) {
						bundle.putString("SELECTED_DATE", selectedDate);
						bundle.putInt("REMINDER_ID",
								mScheduleBean.getReminderId());
					} else {
						return;
					}
				}

				intent.putExtras(bundle);
				startActivityForResult(intent,Pills_Constants.REQ_REMINDER_ACTIVITY);
			}
		});
	}

	/**
	 * History is started without a request code, so returning from it never reloads the list.
	 */
	private void openHistoryPage() {
		Intent intent = new Intent(this, HistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * Started with request code 9, so a REFRESH_ACTIVITY result reloads the list and syncs in
	 * onActivityResult.
	 */
	private void openMedicationPage() {
		Intent intent = new Intent(this, MyMedsActivity.class);
		startActivityForResult(intent,9);
	}

	/**
	 * Public entry point that rebuilds all sections for the current selectedDate through
	 * fetchSelectedDateRecords.
	 */
	public void refreshDateSelectorView() {
		fetchSelectedDateRecords(selectedDate);
	}

	/**
	 * Refreshes the existing adapter in place through refreshList, rather than rebuilding its
	 * sections.
	 */
	void refreshRecords(){
		refreshList(selectedDate);
	}

	private void addListHeader() {
	}

	/**
	 * Reloads the list for one day. The adapter is created once and cleared on later calls. Each
	 * of the four time bands is then queried in turn and added as a section only when it has rows,
	 * and finally the adapter is set on the list. Sections are added morning, afternoon, evening,
	 * night, which fixes their order; for example, doses at 08:00 and 21:30 give only a morning
	 * and a night section.
	 */
	private void fetchSelectedDateRecords(String selectedDate) {
		if (separatedListAdapter == null){
			separatedListAdapter = new SeparatedListAdapter(this,
					R.layout.mypills_schedule_list_header);
		} else {
			separatedListAdapter.clearSeperatedListAdapter();
		}

		ArrayList<ScheduleBean> mymorningList = new ArrayList<>();
		ArrayList<ScheduleBean> myafternoonList = new ArrayList<>();
		ArrayList<ScheduleBean> myeveningList = new ArrayList<>();
		ArrayList<ScheduleBean> mynightList = new ArrayList<>();

		// Checks whether the tracker table has any row on the day. It does not filter on the
		// delete status columns, so a day whose rows are all deleted passes this check yet yields
		// no sections.
		String Query = "Select * from MyPills_Tracker where STRFTIME('%Y-%m-%d',REMINDER_DATE) =" + "'" + selectedDate + "'";
		if(Constants.getDBConnection(this).getRowAvailability(Query)){

			String scheduleQueryMorning,scheduleQueryAfternoon,scheduleQueryEvening,scheduleQueryNight;

			// Joins each tracker row to its reminder, patient and medication. The subquery keeps
			// rows on the selected day whose two-digit STRFTIME '%H' hour, such as "08", lies in
			// the band and whose server and local delete flags are both 0. Results are ordered by
			// REMINDER_DATE.
			scheduleQueryMorning="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '0' AND '11' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "' AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			// Each band runs its own query on the shared database connection, and every returned
			// row becomes one ScheduleBean.
			Cursor cursor = Constants.getDBConnection(this).select(scheduleQueryMorning);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					// P.NAME and M.NAME share the column name NAME, so they are read by position.
					// Index 5 is the patient name and index 6 the medication name, following the
					// SELECT order.
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					// Any IS_TAKEN value above zero counts as taken. Zero or a negative value
					// counts as not taken.
					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));

					mymorningList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				// The section is added only when the query returned rows, so a band with no doses
				// shows no header.
				separatedListAdapter.addSection(getResources().getString(R.string.mypills_morning),
						new ScheduleListingAdapter(this, R.layout.mypills_scheldule_list, mymorningList));
			}
			// Each cursor is closed before the variable is reused for the next band's query.
			cursor.close();

			// Same query with the hour band 12 to 16. For example, a dose at 14:30 has hour "14"
			// and lands here.
			scheduleQueryAfternoon="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '12' AND '16' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "'  AND  SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryAfternoon);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));

					myafternoonList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				separatedListAdapter.addSection(getResources().getString(R.string.mypills_afternoon),
						new ScheduleListingAdapter(this, R.layout.mypills_scheldule_list, myafternoonList));
			}
			cursor.close();

			// Hour band 17 to 19. A dose at 18:00 is evening, while one at 20:00 falls to the
			// night query.
			scheduleQueryEvening="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '17' AND '19' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "'  AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryEvening);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));
					myeveningList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				separatedListAdapter.addSection(getResources().getString(R.string.mypills_evening),
						new ScheduleListingAdapter(this, R.layout.mypills_scheldule_list, myeveningList));
			}
			cursor.close();

			// Hour band 20 to 23 completes the day. Together the four bands cover each hour from
			// 00 to 23 exactly once.
			scheduleQueryNight="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '20' AND '23' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "' AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryNight);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));

					mynightList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				separatedListAdapter.addSection(getResources().getString(R.string.mypills_night),
						new ScheduleListingAdapter(this, R.layout.mypills_scheldule_list, mynightList));
			}
			cursor.close();
			// The adapter is set on the list only after all four sections have been added.
			listView.setAdapter(separatedListAdapter);

		} else {
			// When the day has no tracker rows, an adapter over an empty list replaces the
			// sectioned one, so the list shows no rows.
			listView.setAdapter(new ScheduleListingAdapter(this,
					R.layout.mypills_scheldule_list, new ArrayList<ScheduleBean>()));
		}
	}

	/**
	 * Runs the same four band queries as fetchSelectedDateRecords. The results go into a map from
	 * section title to rows, which is handed to the existing separatedListAdapter instead of
	 * rebuilding sections. If the day has no tracker rows, the adapter is left untouched.
	 */
	private void refreshList(String selectedDate){
		// A TreeMap orders its keys by String comparison. Entries are therefore sorted by the
		// localized section titles, not by the order in which they are put.
		Map<String, ArrayList<ScheduleBean>> map_list = new TreeMap <String, ArrayList<ScheduleBean>> ();

		ArrayList<ScheduleBean> mymorningList = new ArrayList<>();
		ArrayList<ScheduleBean> myafternoonList = new ArrayList<>();
		ArrayList<ScheduleBean> myeveningList = new ArrayList<>();
		ArrayList<ScheduleBean> mynightList = new ArrayList<>();

		String Query = "Select * from MyPills_Tracker where STRFTIME('%Y-%m-%d',REMINDER_DATE) =" + "'" + selectedDate + "'";
		if(Constants.getDBConnection(this).getRowAvailability(Query)){

			String scheduleQueryMorning,scheduleQueryAfternoon,scheduleQueryEvening,scheduleQueryNight;

			scheduleQueryMorning="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '0' AND '11' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "'  AND  SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			Cursor cursor = Constants.getDBConnection(this).select(scheduleQueryMorning);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));

					mymorningList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				// Only bands with rows get a map entry. The key is the same localized title used
				// as the section header.
				map_list.put(getResources().getString(R.string.mypills_morning),mymorningList);
			}
			cursor.close();

			scheduleQueryAfternoon="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '12' AND '16' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "' AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryAfternoon);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));
					myafternoonList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				map_list.put(getResources().getString(R.string.mypills_afternoon),myafternoonList);
			}
			cursor.close();

			scheduleQueryEvening="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '17' AND '19' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "'  AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryEvening);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));
					myeveningList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				map_list.put(getResources().getString(R.string.mypills_evening),myeveningList);
			}
			cursor.close();

			scheduleQueryNight="SELECT M.IMAGE_ORIGINAL," +
					"T.TRACKER_ID," +
					"T.REMINDER_ID," +
					"T.REMINDER_TIME," +
					"R.DOSES," +
					"P.NAME," +
					"M.NAME," +
					"M.KIND," +
					"T.IS_TAKEN " +
					"FROM " +
					"MYPILLS_TRACKER T," +
					"MYPILLS_REMINDER R," +
					"MYPILLS_PATIENT P," +
					"MYPILLS_MEDICATION M " +
					"WHERE " +
					"M.MEDICATION_ID = R.MEDICATION_ID AND " +
					"P.PATIENT_ID = R.PATIENT_ID AND " +
					"R.REMINDER_ID = T.REMINDER_ID AND " +
					"TRACKER_ID IN (SELECT TRACKER_ID FROM " +
					"MYPILLS_TRACKER WHERE STRFTIME('%H', REMINDER_DATE) BETWEEN '20' AND '23' " + " AND " +
					"STRFTIME('%Y-%m-%d',REMINDER_DATE) = '" + selectedDate + "'  AND SERVER_DELETE_STATUS=0 AND LOCAL_DELETE_STATUS=0) ORDER BY REMINDER_DATE";

			cursor = Constants.getDBConnection(this).select(scheduleQueryNight);
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int trackerId = cursor.getInt(cursor
							.getColumnIndex("TRACKER_ID"));
					int reminderId = cursor.getInt(cursor
							.getColumnIndex("REMINDER_ID"));
					String time = cursor.getString(cursor
							.getColumnIndex("REMINDER_TIME"));
					String numberOfDoses = cursor.getString(cursor
							.getColumnIndex("DOSES"));
					String patientName = cursor.getString(5);
					String pillName = cursor.getString(6);
					String kind = cursor.getString(cursor
							.getColumnIndex("KIND"));

					boolean taken_status=false;
					if (cursor.getInt(cursor.getColumnIndex("IS_TAKEN")) > 0) {
						taken_status = true;
					}
					byte[] medication_image=cursor.getBlob(cursor
							.getColumnIndex("IMAGE_ORIGINAL"));
					mynightList.add(new ScheduleBean(trackerId, reminderId, pillName, patientName,
							time, kind, numberOfDoses, taken_status,medication_image));
				}
				map_list.put(getResources().getString(R.string.mypills_night),mynightList);
			}
			cursor.close();

			// Reached only when the existence check passed. Bands with no rows have no key in the
			// map passed here.
			separatedListAdapter.refreshSeperatedListAdapter(map_list);
		}
	}

	/**
	 * Fetches the tracker auto-sync object and starts syncTrackers only when a non-null object is
	 * returned. It is called only after the reminder or medication screens return
	 * REFRESH_ACTIVITY.
	 */
	private void autoSyncTimer(){
		if(Constants.getTrackerAutoSync(this)!=null){
			Constants.getTrackerAutoSync(this).syncTrackers();
		}
	}

}
