package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.belvarel.medical.Constants;
import com.belvarel.medical.tracker.mypills.sharedpreferences.PillsSharedPersistence;
import com.belvarel.medical.utils.Base64;
import com.belvarel.medical.utils.DataEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.XmlStreamWriter;
import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the pill-tracker sync document under one results root: app dates, settings, then
 * medications, patients, reminders and trackers. Output goes through a cache file and is read back
 * as a string.
 */
class PillsXMLGenerator {

	private Context mContext;
	private PillsSharedPersistence mPreferences;

    private static final String NAMESPACE = "";

	/**
	 * @param context
	 */
	public PillsXMLGenerator(Context context) {
		this.mContext = context;
		this.mPreferences = new PillsSharedPersistence(mContext);
	}

	 /**
	  * method to set data into xml
	  * @return the generated XML document
	 	*/
	public String writeXML(){

		XmlSerializer serializer = Xml.newSerializer();
		// open file to write XML output to
		File file = new File(mContext.getCacheDir(), "temp_pills.xml");
		XmlStreamWriter writer = null;
		Cursor medicationResultSet = null;
		Cursor patientResultSet = null;
		Cursor reminderResultSet = null;
		Cursor trackersResultSet = null;

		try {
			// use Commons-IO to write the file contents
			writer = new XmlStreamWriter(file);
			serializer.setOutput(writer);
			// start DOCUMENT
			serializer.startDocument("UTF-8", true);

			// open tag: <results>
			serializer.startTag(NAMESPACE, "results");

			// open tag: <app_info>
			serializer.startTag(NAMESPACE, "app_info");

			// open tag: <default_date_selector_begin_date>
			serializer.startTag(NAMESPACE, "default_date_selector_begin_date");
			// Preference values go in as returned, without the entity helper.
			serializer.text(mPreferences.getApplicationStartDate());
			// close tag: </default_date_selector_begin_date>
			serializer.endTag(NAMESPACE,"default_date_selector_begin_date");

			// open tag: <app_start_date>
			serializer.startTag(NAMESPACE, "app_start_date");
			serializer.text(mPreferences.getStartDate());
			// close tag: </app_start_date>
			serializer.endTag(NAMESPACE,"app_start_date");		

			// open tag: <last_history_cleared_date>
			serializer.startTag(NAMESPACE, "last_history_cleared_date");

			serializer.text(mPreferences.getHistoryClearDate());
			// close tag: </last_history_cleared_date>
			serializer.endTag(NAMESPACE,"last_history_cleared_date");
			

			// close tag: </app_info>
			serializer.endTag(NAMESPACE, "app_info");
			
			 ////////////////////////////////////////////////////////////////////
		    // open tag: <settings_info>
			 serializer.startTag(NAMESPACE, "settings_info");
			 // open tag: <sound_fx>
			 serializer.startTag(NAMESPACE, "sound_fx");
			 // Always reports sound effects as off.
			 String soundFX = "NO";
			 serializer.text(soundFX);
			  // close tag: </sound_fx>
			 serializer.endTag(NAMESPACE,"sound_fx");

			 // close tag: </settings_info>
			 serializer.endTag(NAMESPACE, "settings_info");
			
			// open tag: <medications>
		      serializer.startTag(NAMESPACE, "medications");		

			  // Every medication row is sent; there is no status filter.
			  medicationResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MYPILLS_MEDICATION");	
			  while(medicationResultSet.moveToNext()) {

				  int id = medicationResultSet.getInt(medicationResultSet.getColumnIndex("MEDICATION_ID"));
				  String name = medicationResultSet.getString(medicationResultSet.getColumnIndex("NAME"));
				  String rx_number = medicationResultSet.getString(medicationResultSet.getColumnIndex("RX_NUMBER"));
				  String route = medicationResultSet.getString(medicationResultSet.getColumnIndex("ROUTE"));
				  String kind = medicationResultSet.getString(medicationResultSet.getColumnIndex("KIND"));
				  String notes = medicationResultSet.getString(medicationResultSet.getColumnIndex("NOTES"));

				  // Rows whose image is NULL or zero length keep the empty array and write empty
				  // image elements.
				  byte[] byteArrayOriginal = medicationResultSet.getBlob(medicationResultSet.getColumnIndex("IMAGE_ORIGINAL"));
				  byte[] byteArrayThumbnail = new byte[0];
				  if (byteArrayOriginal != null && byteArrayOriginal.length > 0) {
					  ByteArrayOutputStream out = new ByteArrayOutputStream();
					  // The stored image is decoded and recompressed as JPEG at quality 50
					  // whatever its original format. Any transparency is lost, and the payload is
					  // usually smaller than the stored blob.
					  Bitmap bmp = BitmapFactory.decodeByteArray(byteArrayOriginal, 0, byteArrayOriginal.length, null);
					  bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
					  byteArrayThumbnail = out.toByteArray();
				  }
				  // the same compressed image is sent as both original and thumbnail
				  String encodedOriginal = (byteArrayThumbnail == null) ? "" : Base64.encodeToString(byteArrayThumbnail, 0);
				  String encodedThumbnail = encodedOriginal;
				  			  	// open tag: <medication>
				  serializer.startTag(NAMESPACE, "medication");
				  				   // open tag: <id>
				  serializer.startTag(NAMESPACE, "id");
				 			       serializer.text(Integer.toString(id));
				 			   // close tag: </id>
				 		        serializer.endTag(NAMESPACE,"id");				 
				 		        
				 		         // open tag: <name>
					  serializer.startTag(NAMESPACE, "name");
				 			    // Name and prescription number pass through the entity helper.
				 			    // Route and kind below are written as stored.
				 			    serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(name));
				 			    // close tag: </name>
				 		        serializer.endTag(NAMESPACE,"name");	 		 

				 		      // open tag: <rx_number>
					  serializer.startTag(NAMESPACE, "rx_number");
				 			    serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(rx_number));
				 			    // close tag: </rx_number>
				 		        serializer.endTag(NAMESPACE,"rx_number");	

								 // open tag: <route>
					  serializer.startTag(NAMESPACE, "route");
								    serializer.text(route);
								    // close tag: </route>
								serializer.endTag(NAMESPACE,"route");

								 // open tag: <kind>
					  serializer.startTag(NAMESPACE, "kind");
								    serializer.text(kind);
								    // close tag: </kind>
								serializer.endTag(NAMESPACE,"kind");

								 // open tag: <notes>
					  serializer.startTag(NAMESPACE, "notes");

								    // Notes go in a CDATA section, which the serializer writes
								    // without escaping, so the entity helper is the only encoding
								    // applied here.
								    serializer.cdsect(DataEncryption.stringByEncodingXMLEntitiesinString(notes));
								    // close tag: </notes>
								serializer.endTag(NAMESPACE,"notes");
								 // open tag: <image_original>

					  serializer.startTag(NAMESPACE, "image_original");

					  serializer.text(encodedOriginal);
					  // close tag: </image_original>
					  serializer.endTag(NAMESPACE, "image_original");
					  // open tag: <image_thumbnail>

					  serializer.startTag(NAMESPACE, "image_thumbnail");

					  serializer.text(encodedThumbnail);
					  // close tag: </image_thumbnail>
					  serializer.endTag(NAMESPACE, "image_thumbnail");
					  // open tag: <image_original_name>

					  serializer.startTag(NAMESPACE, "image_original_name");

					  // The file-name elements are always written empty.
					  serializer.text("");
					  // close tag: </image_original_name>
					  serializer.endTag(NAMESPACE, "image_original_name");
					  // open tag: <image_thumbnail_name>

					  serializer.startTag(NAMESPACE, "image_thumbnail_name");

					  serializer.text("");
					  // close tag: </image_thumbnail_name>
					  serializer.endTag(NAMESPACE, "image_thumbnail_name");

				 		 // close tag: </medication>
				 		serializer.endTag(NAMESPACE,"medication");
			  }
			  
			  // close tag: </medications>
			  serializer.endTag(NAMESPACE, "medications");
			  
			  medicationResultSet.close();	  
			        
			 // open tag: <patients>
			 serializer.startTag(NAMESPACE, "patients");

			 patientResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MYPILLS_PATIENT");
				 while (patientResultSet.moveToNext()) {

					 int id = patientResultSet.getInt(patientResultSet.getColumnIndex("PATIENT_ID"));
					 String name = patientResultSet.getString(patientResultSet.getColumnIndex("NAME"));

					 // open tag: <patient>
					 serializer.startTag(NAMESPACE, "patient");
					 // open tag: <id>
					 serializer.startTag(NAMESPACE, "id");
					 serializer.text(Integer.toString(id));
					 // close tag: </id>
					 serializer.endTag(NAMESPACE, "id");

					 // open tag: <name>
					 serializer.startTag(NAMESPACE, "name");
					 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(name));
					 // close tag: </name>
					 serializer.endTag(NAMESPACE, "name");

					 // close tag: </patient>
					 serializer.endTag(NAMESPACE, "patient");
				 }
				 
			  // close tag: </patients>
			  serializer.endTag(NAMESPACE, "patients");
			  
			  patientResultSet.close();
			  /////////////////////////////////////////////////////
			  // open tag: <reminders>
				  serializer.startTag(NAMESPACE, "reminders");				  
				  reminderResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MYPILLS_REMINDER");				  
				  while (reminderResultSet.moveToNext()) {
					  
					  int id = reminderResultSet.getInt(reminderResultSet.getColumnIndex("REMINDER_ID"));
					  int notification = reminderResultSet.getInt(reminderResultSet.getColumnIndex("NOTIFICATION"));
					  // Any positive NOTIFICATION counts as on: 2 gives YES, while 0 or a negative
					  // value gives NO.
					  boolean notificationOn = (notification>0)?true:false;
					  int patient_id = reminderResultSet.getInt(reminderResultSet.getColumnIndex("PATIENT_ID"));
					  int medication_id = reminderResultSet.getInt(reminderResultSet.getColumnIndex("MEDICATION_ID"));
					  String frequency = reminderResultSet.getString(reminderResultSet.getColumnIndex("FREQUENCY")); 
					  String times = reminderResultSet.getString(reminderResultSet.getColumnIndex("TIMES")); 
					  String doses = reminderResultSet.getString(reminderResultSet.getColumnIndex("DOSES"));
					  String dateCreated = reminderResultSet.getString(reminderResultSet.getColumnIndex("DATE_CREATED"));
					  String dateEnd = reminderResultSet.getString(reminderResultSet.getColumnIndex("DATE_END"));
					  String notApplicableOn = reminderResultSet.getString(reminderResultSet.getColumnIndex("NOT_APPLICABLE_ON"));					 				  
					  					  
					  // open tag: <reminder>
					  serializer.startTag(NAMESPACE, "reminder");
					  // open tag: <id>
					  serializer.startTag(NAMESPACE, "id");
					  serializer.text(Integer.toString(id));
					  // close tag: </id>
					  serializer.endTag(NAMESPACE,"id");	
					  
					  // open tag: <notification>
					  serializer.startTag(NAMESPACE, "notification");
					  
					  serializer.text((notificationOn)?"YES" : "NO");
					  					 
					  // close tag: </notification>
					  serializer.endTag(NAMESPACE, "notification");
					  
					  // open tag: <patient_id>
					  serializer.startTag(NAMESPACE, "patient_id");					 
					  serializer.text(Integer.toString(patient_id));					  
					  // close tag: </patient_id>
					  serializer.endTag(NAMESPACE, "patient_id");

					  // open tag: <medication_id>
					  serializer.startTag(NAMESPACE, "medication_id");					 
					  serializer.text(Integer.toString(medication_id));					  
					  // close tag: </medication_id>
					  serializer.endTag(NAMESPACE, "medication_id");
					  
					  // open tag: <frequency>
					  serializer.startTag(NAMESPACE, "frequency");
					  // Frequency, times and creation date go in as stored. Doses, end date and
					  // the not-applicable list below turn NULL into an empty element.
					  serializer.text(frequency);
					  // close tag: </frequency>
					  serializer.endTag(NAMESPACE, "frequency");	

					  // open tag: <times>
					  serializer.startTag(NAMESPACE, "times");
					  serializer.text(times);
					  // close tag: </times>
					  serializer.endTag(NAMESPACE, "times");

					  // open tag: <doses>
					  serializer.startTag(NAMESPACE, "doses");
					  serializer.text((doses == null)?"" : doses);
					  // close tag: </doses>
					  serializer.endTag(NAMESPACE, "doses");

					  // open tag: <date_created>
					  serializer.startTag(NAMESPACE, "date_created");
					  serializer.text(dateCreated);
					  // close tag: </date_created>
					  serializer.endTag(NAMESPACE, "date_created");

					  // open tag: <date_end>
					  serializer.startTag(NAMESPACE, "date_end");
					  serializer.text((dateEnd == null)?"" : dateEnd);
					  // close tag: </date_end>
					  serializer.endTag(NAMESPACE, "date_end");	  

					  // open tag: <not_applicable_on>
					  serializer.startTag(NAMESPACE, "not_applicable_on");
					  serializer.text((notApplicableOn == null)?"" : notApplicableOn);					  
					  // close tag: </not_applicable_on>
					  serializer.endTag(NAMESPACE, "not_applicable_on");
					  					    
					  // close tag: </reminder>
					  serializer.endTag(NAMESPACE,"reminder");
				  }
					 
				  // close tag: </reminders>
				  serializer.endTag(NAMESPACE, "reminders");	
				  
				  reminderResultSet.close();							
			  
			 //////////////////////////////////////////////////////////////////////
			  
				  // open tag: <trackers>
				  serializer.startTag(NAMESPACE, "trackers");				  
				  trackersResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MYPILLS_TRACKER");				  
				  while (trackersResultSet.moveToNext()) {
					  
					  int id = trackersResultSet.getInt(trackersResultSet.getColumnIndex("TRACKER_ID"));
					  String reminderTime = trackersResultSet.getString(trackersResultSet.getColumnIndex("REMINDER_TIME"));
					  int reminder_id = trackersResultSet.getInt(trackersResultSet.getColumnIndex("REMINDER_ID"));
					  int isTaken = trackersResultSet.getInt(trackersResultSet.getColumnIndex("IS_TAKEN"));
					  String reminderDate = trackersResultSet.getString(trackersResultSet.getColumnIndex("REMINDER_DATE"));
					  int isNotificationScheduled = trackersResultSet.getInt(trackersResultSet.getColumnIndex("NOTIFICATION_SCHEDULED"));
					  					  				  
					  					  
					  // open tag: <tracker>
					  serializer.startTag(NAMESPACE, "tracker");
					  // open tag: <id>
					  serializer.startTag(NAMESPACE, "id");
					  serializer.text(Integer.toString(id));
					  // close tag: </id>
					  serializer.endTag(NAMESPACE,"id");	
					  
					  // open tag: <reminder_time>
					  serializer.startTag(NAMESPACE, "reminder_time");
					  
					  serializer.text(reminderTime); 
					  // close tag: </reminder_time>
					  serializer.endTag(NAMESPACE, "reminder_time");
					  
					  // open tag: <reminder_id>
					  serializer.startTag(NAMESPACE, "reminder_id");					 
					  serializer.text(Integer.toString(reminder_id));					  
					  // close tag: </reminder_id>
					  serializer.endTag(NAMESPACE, "reminder_id");

					  // open tag: <is_taken>
					  serializer.startTag(NAMESPACE, "is_taken");					 
					  // Only exactly 1 counts as taken, unlike the >0 test used for reminders, so
					  // an IS_TAKEN of 2 writes NO. notification_scheduled below follows the same
					  // rule.
					  serializer.text((isTaken == 1)? "YES" : "NO");					  
					  // close tag: </is_taken>
					  serializer.endTag(NAMESPACE, "is_taken");
					  
					  // open tag: <reminder_date>
					  serializer.startTag(NAMESPACE, "reminder_date");
					  // The day only: the restore joins it with reminder_time.
					  serializer.text(reminderDate.substring(0, 10));
					  // close tag: </reminder_date>
					  serializer.endTag(NAMESPACE, "reminder_date");

					  // open tag: <notification_scheduled>
					  serializer.startTag(NAMESPACE, "notification_scheduled");
					  serializer.text((isNotificationScheduled == 1)? "YES" : "NO");					  
					  // close tag: </notification_scheduled>
					  serializer.endTag(NAMESPACE, "notification_scheduled");

					    
					  // close tag: </tracker>
					  serializer.endTag(NAMESPACE,"tracker");
				  }
					 
				  // close tag: </trackers>
				  serializer.endTag(NAMESPACE, "trackers");	
				  
				  trackersResultSet.close();			  

		  
			  // close tag: </results>
				serializer.endTag(NAMESPACE,"results");			
		// end DOCUMENT
		serializer.endDocument();
		// Closing flushes the writer, so the file holds the whole document before it is read back.
		writer.close();
		// FileReader uses the platform default charset, which is UTF-8 on Android and matches the
		// declaration.
		FileReader reader = new FileReader(file);
		try {
			return IOUtils.toString(reader);
		} finally {
			IOUtils.closeQuietly(reader);
		}
		} catch (Exception e) {
			// Any database, image or file failure is rethrown unchecked, and no partial document
			// is returned.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(writer);
			if (medicationResultSet != null) medicationResultSet.close();
			if (patientResultSet != null) patientResultSet.close();
			if (reminderResultSet != null) reminderResultSet.close();
			if (trackersResultSet != null) trackersResultSet.close();
		}
	}


}
