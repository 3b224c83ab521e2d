package com.belvarel.medical.tracker.mypressure.utils;

import android.content.Context;
import android.database.Cursor;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypressure.modal.TrackerBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Static helpers that run queries on the pressure tracker database and turn the result rows into
 * lists or beans.
 */
public class PressureUtils {

	/**
	 * Returns ArrayList with the minimum and then the maximum of Systolic, Diastolic and Pulse
	 * @param context - Application Context
	 * @param minMaxQuery - Query to find the minimum and maximum of Systolic, Diastolic, Pulse
	 * @return Values - ArrayList [min Systolic, min Diastolic, min Pulse, max Systolic, max Diastolic, max Pulse]
	 */
	public static  ArrayList<Integer> getPressureMinMax(Context context, String minMaxQuery){

		ArrayList<Integer> Values = new ArrayList<Integer>();

		Cursor findMinMax = Constants.getDbsqLite(context).select(minMaxQuery);

		// Only the first row is read. An empty result leaves the list empty, so callers must check
		// its size before reading indexes 0 to 5.
		if(findMinMax.getCount() > 0 && findMinMax.moveToNext()){

			// Column names must match the SELECT expressions exactly; an alias in minMaxQuery
			// would make getColumnIndex miss the column.
			int minSystolic = findMinMax.getInt(findMinMax.getColumnIndex("MIN(SYSTOLIC)"));
			int minDiastolic = findMinMax.getInt(findMinMax.getColumnIndex("MIN(DIASTOLIC)"));
			int minPulse = findMinMax.getInt(findMinMax.getColumnIndex("MIN(PULSE)"));

			int maxSystolic = findMinMax.getInt(findMinMax.getColumnIndex("MAX(SYSTOLIC)"));
			int maxDiastolic = findMinMax.getInt(findMinMax.getColumnIndex("MAX(DIASTOLIC)"));
			int maxPulse = findMinMax.getInt(findMinMax.getColumnIndex("MAX(PULSE)"));

			Values.add(minSystolic);
			Values.add(minDiastolic);
			Values.add(minPulse);

			Values.add(maxSystolic);
			Values.add(maxDiastolic);
			Values.add(maxPulse);
		}
		findMinMax.close();

		return Values;
	}

	/**
	 * Returns ArrayList[X,Y,Z] with Last 2 Months Average X - Systolic, Y - Diastolic and Z - Pulse
	 * @param context - Application Context
	 * @return ValuesLast2Months = LAST 2 Months Values[X,Y,Z] --- X - Systolic, Y - Diastolic, Z - Pulse
	 */
	public static  ArrayList<Integer> getLast2MonthsPressureValues(Context context){

		ArrayList<Integer> ValuesLast2Months = new ArrayList<Integer>();

		// SQLite date modifiers give the first day of the month two months back. On any day in May
		// the cutoff is March 1, so the window spans up to three calendar months. The text
		// comparison works because DATE holds "yyyy-MM-dd HH:mm:ss" text.
		String query2Month = "SELECT AVG(SYSTOLIC),AVG(DIASTOLIC),AVG(PULSE) FROM PRESSURE_TRACKER WHERE DATE >= DATE('NOW'" +
				",'START OF MONTH','-2 MONTH')";

		Cursor last2Months = Constants.getDbsqLite(context).select(query2Month);

		// An aggregate without GROUP BY always returns one row, so this branch runs even when no
		// records match. The NULL averages are then read as 0.
		if(last2Months.getCount() > 0 && last2Months.moveToNext()){

			// getInt truncates the real average, so 121.8 becomes 121.
			int last2MonthsSystolic = last2Months.getInt(last2Months.getColumnIndex("AVG(SYSTOLIC)"));
			int last2MonthsDiastolic = last2Months.getInt(last2Months.getColumnIndex("AVG(DIASTOLIC)"));
			int last2MonthsPulse = last2Months.getInt(last2Months.getColumnIndex("AVG(PULSE)"));

			ValuesLast2Months.add(last2MonthsSystolic);
			ValuesLast2Months.add(last2MonthsDiastolic);
			ValuesLast2Months.add(last2MonthsPulse);

		}

		last2Months.close();

		return  ValuesLast2Months;

	}

	/**
	 * Returns ArrayList[X,Y,Z] with Last 4 Months Average X - Systolic, Y - Diastolic and Z - Pulse
	 * @param context - Application Context
	 * @return ValuesLast4Months = LAST 4 Months Values[X,Y,Z] --- X - Systolic, Y - Diastolic, Z - Pulse
	 */
	public static  ArrayList<Integer> getLast4MonthsPressureValues(Context context){

		ArrayList<Integer> ValuesLast4Months = new ArrayList<Integer>();

		// Same window rule as the two-month query: on any day in May the cutoff is January 1.
		String query4Month = "SELECT AVG(SYSTOLIC),AVG(DIASTOLIC),AVG(PULSE) FROM PRESSURE_TRACKER WHERE DATE >= DATE('NOW'" +
				",'START OF MONTH','-4 MONTH')";

		Cursor last4Months = Constants.getDbsqLite(context).select(query4Month);

		if(last4Months.getCount() > 0 && last4Months.moveToNext()){

			int last4MonthsSystolic = last4Months.getInt(last4Months.getColumnIndex("AVG(SYSTOLIC)"));
			int last4MonthsDiastolic = last4Months.getInt(last4Months.getColumnIndex("AVG(DIASTOLIC)"));
			int last4MonthsPulse = last4Months.getInt(last4Months.getColumnIndex("AVG(PULSE)"));

			ValuesLast4Months.add(last4MonthsSystolic);
			ValuesLast4Months.add(last4MonthsDiastolic);
			ValuesLast4Months.add(last4MonthsPulse);
		}

		last4Months.close();

		return  ValuesLast4Months;

	}

	public  static int getMinOfArrays(ArrayList<Integer> numbers){

		// Returned only for an empty list; a null list throws.
		int minNumber = 50;

		if(numbers.size() > 0){
			Integer minOfNumbers = Collections.min(numbers);
			minNumber = minOfNumbers;
		}

		return  minNumber;

	}

	public  static int getMaxOfArrays(ArrayList<Integer> numbers){

		// Returned only for an empty list.
		int maxNumber = 100;

		if(numbers.size() > 0){
			Integer maxOfNumbers = Collections.max(numbers);
			maxNumber = maxOfNumbers;
		}

		return  maxNumber;

	}

	/**
	 * The query must select ID, DATE, SYSTOLIC, DIASTOLIC, PULSE and COMMENTS. Rows keep query
	 * order, and no rows gives an empty list.
	 */
	public static ArrayList<TrackerBean> getTrackerBeanResultList(Context context, String query){

		Cursor result = Constants.getDbsqLite(context).select(query);

		ArrayList<TrackerBean> trackerBeanArrayList = new ArrayList<TrackerBean>();

		if(result.getCount() > 0){

			while (result.moveToNext()){

				int id = result.getInt(result.getColumnIndex("ID"));
				Calendar timeStamp = DateConversion.convertStringToCalendar(result.getString(result.getColumnIndex("DATE")), "yyyy-MM-dd HH:mm:ss");
				int systolicValue = result.getInt(result.getColumnIndex("SYSTOLIC"));
				int diastolicValue = result.getInt(result.getColumnIndex("DIASTOLIC"));
				int pulseValue = result.getInt(result.getColumnIndex("PULSE"));
				String comments = result.getString(result.getColumnIndex("COMMENTS"));

				TrackerBean trackerBean = new TrackerBean(id, systolicValue, diastolicValue, pulseValue,comments,timeStamp);

				trackerBeanArrayList.add(trackerBean);

			}
		}

		result.close();

		return  trackerBeanArrayList;

	}

}
