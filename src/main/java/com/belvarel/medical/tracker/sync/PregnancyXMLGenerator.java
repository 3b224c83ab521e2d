/*
 * Builds the pregnancy tracker's sync payload as one UTF-8 XML string rooted at results. writeXML
 * first writes a SettingsInfo block from the pregnancy shared preferences. It then writes one
 * Course element per Pregnancy_Course row, then one Progress element per Pregnancy_Progress row,
 * and each progress entry points back to its course through CourseId. The constructor loads the
 * preferences wrapper and the notification-timing labels once, and writeXML reads them on every
 * call. Any failure closes the open cursor and is rethrown as a RuntimeException.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import com.belvarel.medical.Constants;
import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myBaby.sharedpreferences.MyBaby_SharedPersistence;
import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class PregnancyXMLGenerator {

	private Context mContext;
	private MyBaby_SharedPersistence mPreferences;
	/**
	 * Display labels for notification timings; the stored notification-time setting is used as an
	 * index into this array.
	 */
	private String[] notification_time;

	public PregnancyXMLGenerator(Context context) {
		mContext = context;
		mPreferences = new MyBaby_SharedPersistence(context);
		notification_time = context.getResources().getStringArray(
				R.array.mybaby_notification_timings);
	}

	/**
	 * Serializes in a fixed order: settings, then courses, then progress. Each section's start and
	 * end tags must stay balanced around its loop, since the string is only returned after
	 * endDocument succeeds.
	 */
	public String writeXML() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		// Declared outside the try so the catch block can close whichever cursor is open when an
		// exception is thrown.
		Cursor resultSet = null;

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "results");

			// Sound effects are always reported as off; no preference is read for them.
			final String soundFX = "NO";
			String pregancyNotification = null;
			String dailyVitaminsNotification = null;
			String notificationTime = null;
			int units = 0;

			pregancyNotification = (mPreferences.isNewPregnancyWeek()) ? "YES"
					: "NO";
			dailyVitaminsNotification = (mPreferences.isDailyVitamin()) ? "YES"
					: "NO";
			// The stored value must lie within the bounds of the timing array; an out-of-range
			// index throws, and the catch rethrows it.
			notificationTime = notification_time[mPreferences
					.getNotificationTime()];
			// The units flag is sent as 1 when on and 0 when off.
			units = (mPreferences.isUnitsON()) ? 1 : 0;

			// Settings Info
			serializer.startTag("", "SettingsInfo");
			// Sound
			serializer.startTag("", "SoundFx");
			serializer.text(soundFX);
			serializer.endTag("", "SoundFx");

			// Notification
			serializer.startTag("", "Notification");
			serializer.startTag("", "PregnancyWeekNotification");
			serializer.text(pregancyNotification);
			serializer.endTag("", "PregnancyWeekNotification");
			serializer.startTag("", "DailyVitaminNotification");
			serializer.text(dailyVitaminsNotification);
			serializer.endTag("", "DailyVitaminNotification");
			serializer.startTag("", "NotificationTime");
			serializer.text(notificationTime);
			serializer.endTag("", "NotificationTime");
			serializer.endTag("", "Notification");
			
			// Units
			serializer.startTag("", "Units");
			serializer.text(Integer.toString(units));
			serializer.endTag("", "Units");
			serializer.endTag("", "SettingsInfo");

			// ///////////////////////////////////////////////////
			// COURSE TABLE
			// ///////////////////////////////////////////////////
			serializer.startTag("", "PregnancyCourse");

			int courseId = 0;
			String babyName = null;
			int babyGender = 0;
			int babyType = 0;
			String selectedDate = null;

			// Every course row is exported, with no filter or ordering.
			String query = "SELECT * from Pregnancy_Course";
			resultSet = Constants.getDbsqLite(mContext).select(query);

			while (resultSet.moveToNext()) {

				courseId = resultSet.getInt(resultSet
						.getColumnIndex("COURSE_ID"));
				babyName = resultSet.getString(resultSet
						.getColumnIndex("BABY_NAME"));
				babyGender = resultSet.getInt(resultSet
						.getColumnIndex("GENDER"));
				babyType = resultSet.getInt(resultSet.getColumnIndex("TYPE"));
				selectedDate = resultSet.getString(resultSet
						.getColumnIndex("SELECTED_DATE"));

				serializer.startTag("", "Course");
				serializer.startTag("", "Id");
				serializer.text(Integer.toString(courseId));
				serializer.endTag("", "Id");
				serializer.startTag("", "BabyName");
				// Free-text fields go through the XML-entity encoding helper before they are
				// written, while numeric fields are written as plain decimal strings.
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(babyName));
				serializer.endTag("", "BabyName");
				serializer.startTag("", "Gender");
				serializer.text(Integer.toString(babyGender));
				serializer.endTag("", "Gender");
				serializer.startTag("", "Type");
				serializer.text(Integer.toString(babyType));
				serializer.endTag("", "Type");
				serializer.startTag("", "SelectedDate");
				Log.e("PregnancyXmlGenerator", "Selected Date: "
						+ selectedDate);
				serializer.text(selectedDate);
				serializer.endTag("", "SelectedDate");
				serializer.endTag("", "Course");
			}
			// Closed before the variable is reused for the progress query, so only one cursor is
			// open at a time.
			resultSet.close();
			serializer.endTag("", "PregnancyCourse");

			// ///////////////////////////////////////////////////
			// PROGRESS TABLE
			// ///////////////////////////////////////////////////
			serializer.startTag("", "PregnancyProgress");

			int progressId = 0;
			String progress_date = null;
			String weight = null;
			String comment = null;
			String image = "";
			String shortDesc = null;

			query = "SELECT * FROM Pregnancy_Progress";
			resultSet = Constants.getDbsqLite(mContext).select(query);

			while (resultSet.moveToNext()) {

				progressId = resultSet.getInt(resultSet
						.getColumnIndex("PROGRESS_ID"));
				// courseId from the course loop is reused; here it holds the progress row's own
				// COURSE_ID, which links the entry to its Course element.
				courseId = resultSet.getInt(resultSet
						.getColumnIndex("COURSE_ID"));
				progress_date = resultSet.getString(resultSet
						.getColumnIndex("DATE"));
				Log.e("PregnancyXMLGenerator", " Progress Date"
						+ progress_date);
				weight = resultSet
						.getString(resultSet.getColumnIndex("WEIGHT"));
				comment = resultSet.getString(resultSet
						.getColumnIndex("COMMENT"));
				image = resultSet.getString(resultSet
						.getColumnIndex("ORIGINAL_IMAGE"));
				shortDesc = resultSet.getString(resultSet
						.getColumnIndex("SHORT_DESC"));

				// A missing image becomes an empty string so the replace calls below have a
				// non-null value; an empty image gives empty ThumbImage and OriginalImage
				// elements.
				if (image == null)
					image = "";
				serializer.startTag("", "Progress");
				serializer.startTag("", "ProgressId");
				serializer.text(Integer.toString(progressId));
				serializer.endTag("", "ProgressId");
				serializer.startTag("", "CourseId");
				serializer.text(Integer.toString(courseId));
				serializer.endTag("", "CourseId");
				serializer.startTag("", "Date");
				serializer.text(progress_date);
				serializer.endTag("", "Date");
				serializer.startTag("", "Weight");
				serializer.text(weight);
				serializer.endTag("", "Weight");
				serializer.startTag("", "ShortComment");
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(shortDesc));
				serializer.endTag("", "ShortComment");
				serializer.startTag("", "Comment");
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(comment));
				serializer.endTag("", "Comment");
				serializer.startTag("", "ThumbImage");
				// Each plus sign becomes a comma, so "a+b" is written as "a,b". The thumbnail and
				// original elements carry the same value, both taken from ORIGINAL_IMAGE.
				serializer.text(image.replace("+", ","));
				serializer.endTag("", "ThumbImage");
				serializer.startTag("", "OriginalImage");
				serializer.text(image.replace("+", ","));
				serializer.endTag("", "OriginalImage");
				serializer.endTag("", "Progress");

			}

			resultSet.close();

			serializer.endTag("", "PregnancyProgress");
			serializer.endTag("", "results");
			serializer.endDocument();

			return writer.toString();
			
		} catch (Exception e) {
			// The cursor may already be closed if the failure came after a loop, so it is checked
			// before it is closed.
			if (resultSet != null && !resultSet.isClosed())
				resultSet.close();
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
