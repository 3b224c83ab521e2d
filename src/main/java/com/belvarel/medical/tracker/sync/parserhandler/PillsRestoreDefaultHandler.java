/*
 * Restores pill-tracker data from a backup XML response by streaming it through SAX callbacks into
 * four staging tables. startDocument empties those tables and startElement raises a flag for each
 * known wrapper element. characters gathers text, and endElement files each closing field into
 * shared fields. When a medication, patient, reminder or tracker wrapper closes, endElement
 * inserts one row built from those fields and then resets them. App-level dates go into shared
 * preferences instead of the database, and only where the stored preference is empty.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.Base64;
import com.belvarel.medical.utils.DataEncryption;
import com.belvarel.medical.utils.DateConversion;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PillsRestoreDefaultHandler extends DefaultHandler {

	private String tag = "RestoreDefaultHandler";

	private PillsSharedPersistence mPreferences;

	/**
	 * Section flags are set when a wrapper opens and cleared when it closes. endElement tests them
	 * in a fixed order (app info, medication, patient, reminder, tracker, settings), so a shared
	 * tag name such as "id" is credited to the first open section in that order.
	 */
	private boolean isAppInfo, isReminder, isMedication, isTracker,
			isPatient, isSettingsInfo, isResponseSuccess;

	private Context mContext;
	private StringBuilder builder;

	/**
	 * A section's row is inserted only while its list count is above zero, so the *_listcount
	 * elements must close before the records they govern. patientId and medicationId are filled
	 * both by their own sections and by the reminder section.
	 */
	private int reminderListCount, medicationListCount, trackerListCount,
			patientListCount, reminderId, medicationId, patientId,
			trackerId;

	private String applicationStartDate, startDate, historyClearedDate,
			medicationName, rxNumber, kind,
			route, imageThumbnail, notes, notApplicableOn, dateCreated, dateEnd,
			frequency, times, doses, reminderTime, reminderDate;

	private String patientName;

	private String tagName;

	private String tagValue;

	private boolean isNotificationOn, isTaken, isNotificationScheduled,
			isSoundFXOn;

	// Database connector
	private SQLiteDatabase sqliteDB;

	// Constructor
	public PillsRestoreDefaultHandler(Context mContext) {
		this.mContext = mContext;
		mPreferences = new PillsSharedPersistence(mContext);
		// Inserts go through this connection, while the clean-up deletes in startDocument go
		// through Constants.getDbsqLite.
		sqliteDB = DBSQLite.getMyDatabase();
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
		// Clears the staging tables before any record is read, so rows from an earlier restore
		// never mix with this one.
		String query = "DELETE FROM MYPILLS_TRACKER_TEMP";
		Constants.getDbsqLite(mContext).executeQuery(query);

		query = "DELETE FROM MYPILLS_REMINDER_TEMP";
		Constants.getDbsqLite(mContext).executeQuery(query);

		query = "DELETE FROM MYPILLS_MEDICATION_TEMP";
		Constants.getDbsqLite(mContext).executeQuery(query);

		query = "DELETE FROM MYPILLS_PATIENT_TEMP";
		Constants.getDbsqLite(mContext).executeQuery(query);

	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(tag, "Document ending");
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;
		if (tagName.equalsIgnoreCase("app_info")) {
			isAppInfo = true;
		}
		else if (tagName.equalsIgnoreCase("medication")) {
			isMedication = true;
		}
		else if (tagName.equalsIgnoreCase("patient")) {
			isPatient = true;
		}
		else if (tagName.equalsIgnoreCase("reminder")) {
			isReminder = true;
		}
		else if (tagName.equalsIgnoreCase("tracker")) {
			isTracker = true;
		}
		else if (tagName.equalsIgnoreCase("settings_info")) {
			isSettingsInfo = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		// The parser may deliver one element's text in several chunks. builder collects them all
		// for endElement, while tagValue here holds only the current chunk.
		if (builder == null)
			builder = new StringBuilder();
		builder.append(ch, start, length);

		tagValue = new String(ch, start, length).trim();

		// The success flag is set only when a single chunk of the response element's text trims to
		// "success", case ignored.
		if(tagName.equalsIgnoreCase("response")){
			if(tagValue.equalsIgnoreCase("success")){
				isResponseSuccess=true;
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Takes the accumulated text and empties the builder so the next element starts fresh.
		// Trimming drops the whitespace that arrives between tags.
		tagValue = builder.toString().trim();
		builder.delete(0, builder.length());

		// Any element that closes before a "success" response has been seen aborts the whole
		// parse, so the response element must be the first to close.
		if(!isResponseSuccess){
			throw new SAXException("STOP PARSING");
		}


		// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and that
		// exception leaves the handler.
		if (localName.equalsIgnoreCase("medications_listcount")) {
			medicationListCount = Integer.parseInt(tagValue);
		}else if (localName.equalsIgnoreCase("patients_listcount")) {
			patientListCount = Integer.parseInt(tagValue);
		}else if (localName.equalsIgnoreCase("reminders_listcount")) {
			reminderListCount = Integer.parseInt(tagValue);
		}else if (localName.equalsIgnoreCase("trackers_listcount")) {
			trackerListCount = Integer.parseInt(tagValue);
		}

		if (isAppInfo) {
			if (localName.equalsIgnoreCase("default_date_selector_begin_date")) {
				applicationStartDate = tagValue;

				// Values already on the device win: the backup date is copied into preferences
				// only when the current preference is an empty string.
				if(mPreferences.getApplicationStartDate().equalsIgnoreCase(""))
					mPreferences.setApplicationStartDate(applicationStartDate);
			}else if (localName.equalsIgnoreCase("app_start_date")) {
				startDate = tagValue;

				if(mPreferences.getStartDate().equalsIgnoreCase(""))
					mPreferences.setStartDate(startDate);
			}else if (localName.equalsIgnoreCase("last_history_cleared_date")) {
				historyClearedDate = tagValue;

				if(mPreferences.getHistoryClearDate().equalsIgnoreCase(""))
					mPreferences.setHistoryClearDate(historyClearedDate);
			}
		}else if (isMedication) {
			if (localName.equalsIgnoreCase("id")) {
				medicationId = Integer.parseInt(tagValue);
			}else if (localName.equalsIgnoreCase("name")) {
				// Name, Rx number and notes are decoded from XML entities. Route, kind and the
				// image text are kept exactly as read.
				medicationName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}else if (localName.equalsIgnoreCase("rx_number")) {
				rxNumber = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}else if (localName.equalsIgnoreCase("route")) {
				route = tagValue;
			}else if (localName.equalsIgnoreCase("kind")) {
				kind = tagValue;
			}else if (localName.equalsIgnoreCase("notes")) {
				notes = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}else if (localName.equalsIgnoreCase("image_original")) {
				imageThumbnail = tagValue;
			}
		}
		else if (isPatient) {
			if (localName.equalsIgnoreCase("id")) {
				patientId = Integer.parseInt(tagValue);
			}else if (localName.equalsIgnoreCase("name")) {
				patientName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		}
		else if (isReminder) {
			if (localName.equalsIgnoreCase("id")) {
				reminderId = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("notification")) {
				// Yes/no fields compare against "YES" with case ignored. Any other text, including
				// empty, counts as false.
				isNotificationOn = tagValue.equalsIgnoreCase("YES") ? true
						: false;

			}else if (localName.equalsIgnoreCase("patient_id")) {
				patientId = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("medication_id")) {
				medicationId = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("frequency")) {
				frequency = tagValue;

			}else if (localName.equalsIgnoreCase("times")) {
				times = tagValue;

			}else if (localName.equalsIgnoreCase("doses")) {
				doses = tagValue;

			}else if (localName.equalsIgnoreCase("date_created")) {
				dateCreated = tagValue;

			}else if (localName.equalsIgnoreCase("date_end")) {
				dateEnd = tagValue;

			}else if (localName.equalsIgnoreCase("not_applicable_on")) {
				notApplicableOn = tagValue;
			}
		}
		else if (isTracker) {
			if (localName.equalsIgnoreCase("id")) {
				trackerId = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("reminder_time")) {
				reminderTime = tagValue;

			}else if (localName.equalsIgnoreCase("reminder_id")) {
				reminderId = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("is_taken")) {
				isTaken = tagValue.equalsIgnoreCase("YES") ? true : false;

			}else if (localName.equalsIgnoreCase("reminder_date")) {
				reminderDate = tagValue;

			}else if (localName.equalsIgnoreCase("notification_scheduled")) {
				isNotificationScheduled = tagValue.equalsIgnoreCase("YES") ? true : false;

			}
		}
		else if (isSettingsInfo) {
			if (localName.equalsIgnoreCase("sound_fx")) {
				isSoundFXOn = tagValue.equalsIgnoreCase("YES") ? true : false;

			}
		}

		if (localName.equalsIgnoreCase("app_info")) {
			isAppInfo = false;
		}
		else if (localName.equalsIgnoreCase("medication")) {
			isMedication = false;

			// Each row gets its own transaction. An SQLException is printed, that row is skipped,
			// and parsing goes on with the next record.
			if (medicationListCount > 0) {

				try {
					sqliteDB.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("MEDICATION_ID", medicationId);
					values.put("NAME", medicationName);
					values.put("RX_NUMBER", rxNumber);
					values.put("ROUTE", route);
					values.put("KIND", kind);
					values.put("NOTES", notes);

					// Commas in the image text are turned back into plus signs before Base64
					// decoding. The same bytes fill both image columns. If decoding throws
					// IllegalArgumentException, the row is still inserted without image columns.
					if(!imageThumbnail.equalsIgnoreCase("")){
						Log.d("RestoreDefaultHandler", "ImageThumbnail : " + imageThumbnail);

						try {
							byte[] bitmapdata = Base64.decode(imageThumbnail.replace(",", "+"), 0);
							if(bitmapdata != null){
								values.put("IMAGE_ORIGINAL", bitmapdata);
								values.put("IMAGE_THUMBNAIL", bitmapdata);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

					long rowId = sqliteDB.insert("MyPills_Medication_Temp", null, values);
					Log.d(tag, "Insert Row id : " + rowId);

					// Insert into database successfully.
					sqliteDB.setTransactionSuccessful();

				} catch (SQLException sql) {
					sql.printStackTrace();
				} finally {
					// End the transaction.
					sqliteDB.endTransaction();

				}

				// Clearing the text fields stops one medication's values from carrying into the
				// next, and an empty image string skips decoding. This reset runs only inside the
				// count check.
				medicationName=rxNumber=route=kind=notes=imageThumbnail="";
			}
		}
		else if (localName.equalsIgnoreCase("patient")) {
			isPatient = false;

			if (patientListCount > 0) {

				try {
					sqliteDB.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("PATIENT_ID", patientId);
					values.put("NAME", patientName);

					long rowId = sqliteDB.insert("MYPILLS_PATIENT_TEMP", null, values);
					Log.d(tag, "Insert Row id : " + rowId);

					// Insert into database successfully.
					sqliteDB.setTransactionSuccessful();

				} catch (SQLException sql) {
					sql.printStackTrace();
				} finally {
					// End the transaction.
					sqliteDB.endTransaction();

				}
			}

			patientName = "";
		}
		else if (localName.equalsIgnoreCase("reminder")) {
			isReminder = false;

			if (reminderListCount > 0) {

				try {
					sqliteDB.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("REMINDER_ID", reminderId);

					Log.d("RestoreDefaultHandler", "isNotificationOn : " + isNotificationOn);

					// Booleans are stored as 1 or 0 integers.
					values.put("NOTIFICATION", isNotificationOn ? 1: 0);
					values.put("PATIENT_ID", patientId);
					values.put("MEDICATION_ID", medicationId);
					values.put("FREQUENCY", frequency);
					values.put("TIMES", times);
					values.put("DOSES", doses);
					values.put("DATE_CREATED", dateCreated);
					values.put("DATE_END", dateEnd);
					values.put("NOT_APPLICABLE_ON", notApplicableOn);

					long rowId = sqliteDB.insert("MyPills_Reminder_Temp", null, values);
					Log.d(tag, "Insert Row id : " + rowId);

					// Insert into database successfully.
					sqliteDB.setTransactionSuccessful();

				} catch (SQLException sql) {
					sql.printStackTrace();
				} finally {
					// End the transaction.
					sqliteDB.endTransaction();

				}
			}

			// Ids go back to 0 and text to empty, so a reminder that lacks a field does not
			// inherit it from the previous reminder.
			isNotificationOn = false;
			patientId = medicationId = 0;
			frequency = times = doses = dateCreated = dateEnd = notApplicableOn = "";
		}
		else if (localName.equalsIgnoreCase("tracker")) {
			isTracker = false;

			if (trackerListCount > 0) {

				try {
					sqliteDB.beginTransaction();

					// Change the date format
					String occurrenceDate;
					// Joins date and time and parses them as 12-hour time with a space before the
					// AM/PM marker. If that throws IllegalArgumentException, it retries with the
					// marker directly after the minutes. REMINDER_DATE gets the 24-hour
					// "yyyy-MM-dd HH:mm:ss" form, so "7:05 PM" becomes 19:05:00 on that day, while
					// REMINDER_TIME keeps the raw text.
					try{
					occurrenceDate = (DateConversion.convertCalendarToString(
												DateConversion.convertStringToCalendar(reminderDate + " " + reminderTime, "yyyy-MM-dd h:mm a"), "yyyy-MM-dd HH:mm:ss"));
					}catch(IllegalArgumentException e){								
						occurrenceDate = (DateConversion.convertCalendarToString(
								DateConversion.convertStringToCalendar(reminderDate + " " + reminderTime, "yyyy-MM-dd h:mmaaa"), "yyyy-MM-dd HH:mm:ss"));
					}

					ContentValues values = new ContentValues();
					values.put("TRACKER_ID", trackerId);
					values.put("REMINDER_TIME", reminderTime);
					values.put("REMINDER_ID", reminderId);
					values.put("IS_TAKEN", isTaken ? 1 : 0);
					values.put("REMINDER_DATE", occurrenceDate);
					values.put("NOTIFICATION_SCHEDULED", isNotificationScheduled ? 1 : 0);

					sqliteDB.insert("MyPills_Tracker_Temp", null, values);

					// Insert into database successfully.
					sqliteDB.setTransactionSuccessful();

				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// End the transaction.
					sqliteDB.endTransaction();

				}
			}

			// Clearing tracker fields keeps a record without a reminder_date or is_taken element
			// from reusing the previous tracker's values.
			reminderTime = "";
			reminderId = 0;
			isTaken = false;
			reminderDate = "";
			isNotificationScheduled = false;
		}
		else if (localName.equalsIgnoreCase("settings_info")) {
			isSettingsInfo = false;
		}
		// Leaves no stale text for the next callback.
		tagValue = "";
	}




}
