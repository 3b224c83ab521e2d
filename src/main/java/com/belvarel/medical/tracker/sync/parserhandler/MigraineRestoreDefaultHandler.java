/*
 * Restores migraine data from a backup XML response into the local SQLite database as a SAX parser
 * walks the document. startElement raises a flag for the section being entered and characters
 * buffers text while watching Response for success. endElement reads the buffered text and fills
 * the pending fields for the active section. When a MigraineSymptom, MigraineTrigger or
 * AddMigraine element closes, it inserts one row unless a matching row already exists. A
 * SAXException cuts parsing short when the response is not a success or all three list counts are
 * zero, so Response must be the first element to close.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.utils.DataEncryption;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MigraineRestoreDefaultHandler extends DefaultHandler{
	
	private String tag = "MigraineRestoreDefaultHandler";
	private Context mContext;
	/**
	 * Collects every text chunk since the previous element end; created on the first characters
	 * call and emptied at each element end.
	 */
	private StringBuilder builder;
	private SQLiteDatabase sqliteDB;
	
	private String tagName,tagValue,symptomsName,triggersName,date,painLocation,duration,symptoms,triggers;
	private double mapLat,mapLong;
	private int stressLevel,painLevel;
	/**
	 * Section flags are set when a section opens and cleared when it closes; endElement tests them
	 * as settings, symptoms, triggers, migraine, so only the first set flag routes a field.
	 */
	private boolean isResponseSuccess,isMigraineSymptoms,isMigraineTriggers,isAddMigraines,isSettingsInfo,isSoundFXOn;
	private int symptomsListCount,trackersListCount,triggersListCount;
	
	public MigraineRestoreDefaultHandler(Context context){
		mContext = context;
		// Symptom and trigger inserts and their duplicate checks use this handle; the migraine
		// date check goes through a separate helper.
		sqliteDB = DBSQLite.getMyDatabase();
	}
	
	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(tag, "Document Ending");
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException 
	{
		tagName = localName;
		
		if(tagName.equalsIgnoreCase("MigraineSymptom")){
			isMigraineSymptoms = true;
		} else if(tagName.equalsIgnoreCase("MigraineTrigger")){
			isMigraineTriggers = true;
		} else if(tagName.equalsIgnoreCase("AddMigraine")){
			isAddMigraines = true;
		} else if(tagName.equalsIgnoreCase("SettingsInfo")){
			isSettingsInfo = true;
		}
	}

	
	@Override
	public void characters(char[] ch, int start, int length){
		if (builder == null)
			builder = new StringBuilder();
		
		builder.append(ch, start, length);
		
		// tagValue is only the current chunk, so a success value split across chunks is not
		// matched here; endElement rebuilds the full text from builder.
		tagValue = new String(ch, start, length).trim();
		
		if(tagName.equalsIgnoreCase("response")){
			if(tagValue.equalsIgnoreCase("success")){
				isResponseSuccess = true;
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		// The buffer holds all text since the last element end, for example the newline and indent
		// before Date plus 2020-01-05, so trimming leaves just the value; when a section element
		// closes, it trims to empty.
		tagValue = builder.toString().trim();
		builder.delete(0, builder.length());
		
		// Every element end fails here until a Response chunk equal to success has been seen, so
		// nothing is counted or stored first.
		if(!isResponseSuccess){
			throw new SAXException("STOP PARSING");
		}
		
		if(localName.equalsIgnoreCase("SymptomsListCount")){
			symptomsListCount = Integer.parseInt(tagValue);
		} else if(localName.equalsIgnoreCase("TriggersListCount")){
			triggersListCount = Integer.parseInt(tagValue);
		} else if(localName.equalsIgnoreCase("TrackerListCount")){
			trackersListCount = Integer.parseInt(tagValue);
			// The test runs when TrackerListCount closes, so the other two counts only take part
			// if they came earlier; a non-numeric count throws NumberFormatException out of the
			// parse instead.
			if(trackersListCount == 0 && triggersListCount == 0 && symptomsListCount == 0){
				throw new SAXException("STOP PARSING");
			}
		}
		
		// Symptoms and Triggers elements occur both in the list sections and inside AddMigraine;
		// the flags decide whether the text becomes a list name or a field of the migraine record.
		if(isSettingsInfo){
			if(localName.equalsIgnoreCase("soundfx")){
				if(tagValue.equalsIgnoreCase("YES")){
					isSoundFXOn = true;
				} else {
					isSoundFXOn = false;
				}
			}
		} else if(isMigraineSymptoms){
			if(localName.equalsIgnoreCase("symptoms")){
				symptomsName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} else if(isMigraineTriggers){
			if(localName.equalsIgnoreCase("triggers")){
				triggersName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} else if(isAddMigraines){
			if(localName.equalsIgnoreCase("Date")){
				date = tagValue;
			} else if(localName.equalsIgnoreCase("MapLat")){
				mapLat = Double.parseDouble(tagValue);
			} else if(localName.equalsIgnoreCase("MapLong")){
				mapLong = Double.parseDouble(tagValue);
			} else if(localName.equalsIgnoreCase("StressLevel")){
				stressLevel = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("PainLevel")){
				painLevel = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("PainLocation")){
				painLocation = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			} else if(localName.equalsIgnoreCase("Duration")){
				duration = tagValue;
			} else if(localName.equalsIgnoreCase("Symptoms")){
				symptoms = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			} else if(localName.equalsIgnoreCase("Triggers")){
				triggers = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} 
	
		if(localName.equalsIgnoreCase("MigraineSymptom")){
			isMigraineSymptoms = false;
			// The flag is cleared first so later elements stop being routed here; the insert runs
			// only when symptoms were reported and the name is not yet in MIGRAINE_SYMPTOMS.
			if(symptomsListCount > 0){
				if(!isSymptomsTriggersAvailable(symptomsName, "MIGRAINE_SYMPTOMS", "SYMPTOMS")){
					// Each insert has its own transaction: a thrown SQLException is logged and
					// endTransaction in finally rolls it back, while most insert failures just
					// return -1, which is only logged.
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("SYMPTOMS",symptomsName);
						contentValues.put("STATUS", 1);
						long rowid = sqliteDB.insert("MIGRAINE_SYMPTOMS", null, contentValues);
						Log.d(tag ,"Migraine Row Id : "+rowid);
						sqliteDB.setTransactionSuccessful();
					} catch(SQLException sql){
						sql.printStackTrace();
					} finally {
						sqliteDB.endTransaction();	
					}
					symptomsName = "";
				}
			}
		} else if(localName.equalsIgnoreCase("MigraineTrigger")){
			isMigraineTriggers = false;
			if(triggersListCount > 0){
				if(!isSymptomsTriggersAvailable(triggersName, "MIGRAINE_TRIGGERS", "TRIGGERS")){
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("TRIGGERS",triggersName);
						contentValues.put("STATUS", 1);
						long rowid = sqliteDB.insert("MIGRAINE_TRIGGERS", null, contentValues);
						Log.d(tag ,"Trigger Row Id : "+rowid);
						sqliteDB.setTransactionSuccessful();
					} catch(SQLException sql){
						sql.printStackTrace();
					} finally {
						sqliteDB.endTransaction();	
					}
					triggersName = "";
				}
			}
		} else if(localName.equalsIgnoreCase("AddMigraine")){
			isAddMigraines = false;
			
			if(trackersListCount > 0){
				// Skip entries whose date is already stored
				String sqlQuery = "SELECT * FROM ADD_MIGRAINE WHERE DATE = "+DatabaseUtils.sqlEscapeString(String.valueOf(date));
				DBSQLite dbsqLite = Constants.getDbsqLite(mContext);
				// sqlEscapeString wraps the date in single quotes and doubles any inner quote, and
				// String.valueOf turns a null date into the text null.
				if(!dbsqLite.getRowAvailability(sqlQuery)){
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("DATE", date);
						contentValues.put("MAP_LAT",mapLat);
						contentValues.put("MAP_LONG",mapLong);
						contentValues.put("STRESS_LEVEL",stressLevel);
						contentValues.put("PAIN_LEVEL",painLevel);
						contentValues.put("PAIN_LOCATION",painLocation);
						contentValues.put("DURATION",duration);
						contentValues.put("SYMPTOMS",symptoms);
						contentValues.put("TRIGGERS",triggers);
						long rowid = sqliteDB.insert("ADD_MIGRAINE", null, contentValues);
						Log.d(tag ,"Add Migraine Row Id : "+rowid);
						sqliteDB.setTransactionSuccessful();
					} catch(SQLException sql){
						sql.printStackTrace();
					} finally {
						sqliteDB.endTransaction();	
					}
				}
			}
			// Reset after every AddMigraine, inserted or not, so a later record missing an element
			// stores an empty string or zero rather than the previous record's value.
			date = "";
			mapLat = 0.00;
			mapLong = 0.00;
			stressLevel = 0;
			painLevel = 0;
			painLocation = "";
			duration = "";
			symptoms = "";
			triggers = "";
		} else if(localName.equalsIgnoreCase("SettingsInfo")){
			isSettingsInfo = false;
		} 
		
		tagValue = "";
	}
	
	/**
	 * Counts rows whose column equals value exactly, passing value as a bound argument so quotes
	 * need no escaping; one or more matches means true.
	 */
	private boolean isSymptomsTriggersAvailable(String value,String tableName, String columnName){
		boolean available;
		Cursor cursor = sqliteDB.query(tableName, new String[]{columnName}, columnName + "=?" , new String[]{value}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		if(count > 0){
			available = true;
		} else {
			available = false;
		}
		return available;
	}
}
