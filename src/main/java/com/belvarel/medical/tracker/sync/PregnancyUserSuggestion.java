package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.myBaby.bean.CourseBean;
import com.belvarel.medical.tracker.myBaby.bean.SettingsBean;
import com.belvarel.medical.tracker.myBaby.sharedpreferences.MyBaby_SharedPersistence;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

/**
 * PregnancyUserSuggestion compares the server pregnancy course and settings with the local data.
 */
class PregnancyUserSuggestion
{
	private Context mContext;
	private CourseBean courseBean ;
	private SettingsBean settingsBean;
	private MyBaby_SharedPersistence babyPreferences;
	
	/**
	 * @param context
	 * @param course
	 * @param settings
	 */
	PregnancyUserSuggestion(Context context, CourseBean course, SettingsBean settings) {
		this.mContext = context;
		this.courseBean = course;
		this.settingsBean = settings;
		this.babyPreferences = new MyBaby_SharedPersistence(context);
	}
	
	/**
	 * @return 2 if there is no server course, 1 if the local data matches (or is empty), 3 otherwise
	 */
	int restorePregnancyData()
    {
      // Returns 2 when there is no server course to restore, 1 when the local course matches or
      // the table is empty, and 3 when the local course differs.
      if (courseBean == null)
         return 2;
		else if(checkCourseAvailable())
		   return 1;
		else
		   return 3;
	}
	
	/**
	 * this method checks whether the similar pregnancy course is available.
	 * 
	 * @return true if the local course matches the server course or no local course exists
	 */
	private boolean checkCourseAvailable() {
		boolean course =false;
		  String babyName = "";
	      int gender = 0;
	      int type = 0;
	      String date = "";
	      Cursor courseResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM Pregnancy_Course");
          // With no local course there is nothing to conflict with, so the server data counts as
          // matching.
          if (courseResultSet.getCount() > 0)
		   {
			   // Only the last row's values survive the loop, so with several rows only that one
			   // is compared.
			   while (courseResultSet.moveToNext())
			   {
				 
			      babyName  = courseResultSet.getString(courseResultSet.getColumnIndex("BABY_NAME"));
				  gender = courseResultSet.getInt(courseResultSet.getColumnIndex("GENDER"));
				  type = courseResultSet.getInt(courseResultSet.getColumnIndex("TYPE"));
			      date = courseResultSet.getString(courseResultSet.getColumnIndex("SELECTED_DATE"));
			      // The time part is dropped, so two timestamps on the same day compare equal.
			      Calendar selectedDate = DateConversion.convertStringToCalendar(date,"yyyy-MM-dd HH:mm:ss");
			      date = DateConversion.convertCalendarToString(selectedDate,"yyyy-MM-dd");			     
			   }
			   Calendar _calendarDate = DateConversion.convertStringToCalendar(courseBean.getDate(),"yyyy-MM-dd HH:mm:ss");
			   String serverDate = DateConversion.convertCalendarToString(_calendarDate, "yyyy-MM-dd");
			   // Baby name and date ignore case. Gender, type and all four notification and unit
			   // settings must match exactly.
			   if(courseBean.getBabyName().equalsIgnoreCase(babyName) && courseBean.getGender() == gender && 
					   courseBean.getType() == type && serverDate.equalsIgnoreCase(date)
					   && settingsBean.isDailyVitaminNotificationOn() == babyPreferences.isDailyVitamin()
					   && settingsBean.isNewWeekNotificationOn() == babyPreferences.isNewPregnancyWeek()
					   && settingsBean.getNotificationTimeIndex() == babyPreferences.getNotificationTime()
					   && settingsBean.isUnitsOn() == babyPreferences.isUnitsON())
			   {				   
				   course =true;
			   }			   

		} else {
			course = true;
		}
		courseResultSet.close();
	    return course;
	}
}
