/*
 * Restores mood data from a backup XML response into the local SQLite database during SAX parsing.
 * startElement marks the MoodSymptom, MoodTrigger, AddMood or SettingsInfo section being entered,
 * and characters buffers text while checking whether Response reads success. endElement turns the
 * buffered text into the pending field for the active section, and on the closing tag of a record
 * inserts a row into MOOD_SYMPTOMS, MOOD_TRIGGERS or ADD_MOOD unless an equal one exists. The
 * parse stops with a SAXException at the first element end seen before a successful Response, or
 * when all three list counts are zero.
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

public class MoodRestoreDefaultHandler  extends DefaultHandler{
	private String tag = "MoodRestoreDefaultHandler";
	private Context mContext;
	/**
	 * Shared between characters and endElement: filled chunk by chunk, read and emptied at each
	 * element end, and created lazily on the first text.
	 */
	private StringBuilder builder;
	private SQLiteDatabase sqliteDB;
	private String tagName,tagValue,date,journal,symptoms,triggers,symptomsName,triggersName;
	/**
	 * Only the first set flag in the order settings, symptoms, triggers, mood decides where a
	 * field goes, since endElement tests them in an else-if chain.
	 */
	private boolean isResponseSuccess,isMoodSymptoms,isMoodTriggers,isAddMoods,isSettingsInfo,isSoundFXOn;
	/**
	 * Taken from the count elements; a zero count skips every insert for that list while the
	 * elements are still parsed.
	 */
	private int symptomsListCount,trackersListCount,triggersListCount;
	private double mapLat,mapLong;
	
	/**
	 * Pending numeric fields of the current AddMood record, zeroed after each record closes.
	 */
	private int depressionLevel,anxietyLevel,hoursSleep,energyLevel,exerciseDuration;
	
	public MoodRestoreDefaultHandler(Context context){
		mContext = context;
		// Used for symptom and trigger inserts and lookups; the mood date lookup uses a separate
		// helper.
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
		
		if(tagName.equalsIgnoreCase("MoodSymptom")){
			isMoodSymptoms = true;
		} else if(tagName.equalsIgnoreCase("MoodTrigger")){
			isMoodTriggers = true;
		} else if(tagName.equalsIgnoreCase("AddMood")){
			isAddMoods = true;
		} else if(tagName.equalsIgnoreCase("SettingsInfo")){
			isSettingsInfo = true;
		}
	}

	
	@Override
	public void characters(char[] ch, int start, int length){
		if (builder == null)
			builder = new StringBuilder();
		
		builder.append(ch, start, length);
		
		// Only this chunk is compared below; the accumulated text in builder is what endElement
		// reads.
		tagValue = new String(ch, start, length).trim();
		
		// tagName is the last opened element, so text after the Response end tag is still checked,
		// but whitespace trims to empty and leaves the flag alone.
		if(tagName.equalsIgnoreCase("Response")){
			if(tagValue.equalsIgnoreCase("Success")){
				isResponseSuccess = true;
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException {
		// Trimming removes the whitespace between tags that the buffer also picked up, for example
		// a newline and indent before Journal.
		tagValue = builder.toString().trim();
		builder.delete(0, builder.length());
		
		// Any element that closes before a success Response aborts the parse here, before counts
		// or rows are touched.
		if(!isResponseSuccess){
			throw new SAXException("STOP PARSING");
		}
		
		if(localName.equalsIgnoreCase("SymptomsListCount")){
			symptomsListCount = Integer.parseInt(tagValue);
		} else if(localName.equalsIgnoreCase("TriggersListCount")){
			triggersListCount = Integer.parseInt(tagValue);
		} else if(localName.equalsIgnoreCase("TrackerListCount")){
			trackersListCount = Integer.parseInt(tagValue);
			// Only counts that closed before TrackerListCount take part; one arriving later is
			// still zero at this point.
			if(trackersListCount == 0 && triggersListCount == 0 && symptomsListCount == 0){
				throw new SAXException("STOP PARSING");
			}
		}
		
		if(isSettingsInfo){
			if(localName.equalsIgnoreCase("SoundFx")){
				if(tagValue.equalsIgnoreCase("YES")){
					isSoundFXOn = true;
				} else {
					isSoundFXOn = false;
				}
			}
		} else if(isMoodSymptoms){
			if(localName.equalsIgnoreCase("Symptoms")){
				symptomsName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} else if(isMoodTriggers){
			if(localName.equalsIgnoreCase("Triggers")){
				triggersName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} else if(isAddMoods){
			if(localName.equalsIgnoreCase("Date")){
				date = tagValue;
			} else if(localName.equalsIgnoreCase("MapLat")){
				mapLat = Double.parseDouble(tagValue);
			} else if(localName.equalsIgnoreCase("MapLong")){
				mapLong = Double.parseDouble(tagValue);
			} else if(localName.equalsIgnoreCase("DepressionLevel")){
				depressionLevel = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("AnxietyLevel")){
				anxietyLevel = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("HoursOfSleep")){
				// Integer.parseInt accepts whole numbers only, so a value such as 7.5 throws
				// NumberFormatException and ends the parse.
				hoursSleep = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("EnergyLevel")){
				energyLevel = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("ExerciseMinutes")){
				exerciseDuration = Integer.parseInt(tagValue);
			} else if(localName.equalsIgnoreCase("Journal")){
				journal = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			} else if(localName.equalsIgnoreCase("Symptoms")){
				symptoms = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			} else if(localName.equalsIgnoreCase("Triggers")){
				triggers = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		} 
	
		if(localName.equalsIgnoreCase("MoodSymptom")){
			isMoodSymptoms = false;
			// The flag is cleared before the insert so later elements are no longer routed to
			// symptoms; insertion needs a positive symptom count and a name not yet stored.
			if(symptomsListCount > 0){
				if(!isSymptomsTriggersAvailable(symptomsName, "MOOD_SYMPTOMS", "SYMPTOMS")){
					// One transaction per row: a thrown SQLException is printed and endTransaction
					// in finally rolls it back, while insert reports most failures by returning
					// -1, which is just logged.
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("SYMPTOMS",symptomsName);
						contentValues.put("STATUS", 1);
						long rowid = sqliteDB.insert("MOOD_SYMPTOMS", null, contentValues);
						Log.d(tag ,"Mood Row Id : "+rowid);
						sqliteDB.setTransactionSuccessful();
					} catch(SQLException sql){
						sql.printStackTrace();
					} finally {
						sqliteDB.endTransaction();	
					}
					// Cleared only after an insert attempt; a name that already existed stays
					// until the next Symptoms element replaces it.
					symptomsName = "";
				}
			}
		} else if(localName.equalsIgnoreCase("MoodTrigger")){
			isMoodTriggers = false;
			if(triggersListCount > 0){
				if(!isSymptomsTriggersAvailable(triggersName, "MOOD_TRIGGERS", "TRIGGERS")){
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("TRIGGERS",triggersName);
						contentValues.put("STATUS", 1);
						long rowid = sqliteDB.insert("MOOD_TRIGGERS", null, contentValues);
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
		} else if(localName.equalsIgnoreCase("AddMood")){
			isAddMoods = false;
			if(trackersListCount > 0){
				// Skip entries whose date is already stored
				String sqlQuery = "SELECT * FROM ADD_MOOD WHERE DATE = "+DatabaseUtils.sqlEscapeString(String.valueOf(date));
				// getRowAvailability runs the built query; sqlEscapeString quotes the date and
				// doubles inner quotes, so a'b becomes 'a''b'.
				DBSQLite dbsqLite = Constants.getDbsqLite(mContext);
				if(!dbsqLite.getRowAvailability(sqlQuery)){
					Log.e("MoodRestoreDefault Handler", "Insert query");
					try {
						sqliteDB.beginTransaction();
						ContentValues contentValues = new ContentValues();
						contentValues.put("DATE", date);
						contentValues.put("MAP_LAT",mapLat);
						contentValues.put("MAP_LONG",mapLong);
						contentValues.put("DEPRESSION_LEVEL",depressionLevel);
						contentValues.put("ANXIETY_LEVEL",anxietyLevel);
						contentValues.put("HOURS_OF_SLEEP",hoursSleep);
						contentValues.put("ENERGY_LEVEL",energyLevel);
						contentValues.put("EXERCISE_MINUTES",exerciseDuration);
						contentValues.put("JOURNAL",journal);
						contentValues.put("SYMPTOMS",symptoms);
						contentValues.put("TRIGGERS",triggers);
						// The row id is logged at error level even when the insert succeeds.
						long rowid = sqliteDB.insert("ADD_MOOD", null, contentValues);
						Log.e(tag ,"Add Mood Row Id : "+rowid);
						sqliteDB.setTransactionSuccessful();
					} catch(SQLException sql){
						sql.printStackTrace();
					} finally {
						sqliteDB.endTransaction();	
					}
				}
			}
			// Every field is reset after each AddMood, inserted or not, so a following record that
			// omits, say, Journal stores an empty string instead of the previous entry.
			date = "";
			mapLat = 0.00;
			mapLong = 0.00;
			depressionLevel = 0;
			anxietyLevel = 0;
			energyLevel = 0;
			hoursSleep = 0;
			exerciseDuration = 0;
			journal = "";
			symptoms = "";
			triggers = "";
		} else if(localName.equalsIgnoreCase("SettingsInfo")){
			isSettingsInfo = false;
		} 
		
		tagValue = "";
	}

	/**
	 * The value goes in as a bound selection argument and must match the column exactly; true when
	 * the cursor holds at least one row.
	 */
	private boolean isSymptomsTriggersAvailable(String value,String tableName, String columnName){
		boolean availability =  false;
		
		Cursor cursor = sqliteDB.query(tableName, new String[]{columnName}, columnName + "=?" , new String[]{value}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		if(count > 0){
			availability = true;
		} else {
			availability = false;
		}
		return availability;
	}
}
