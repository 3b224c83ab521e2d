/*
 * Restores glucose readings from a SAX-parsed restore response into GLUCOSE_TRACKER, with the same
 * callback flow as CholesterolRestoreDefaultHandler. startElement tracks the current element and
 * entry into a GlucoseInfo record, and characters gathers text and detects a success response.
 * endElement stops the parse without success, handles the listcount element, collects GlucoseDate,
 * Glucose and Comment, and inserts one row when each GlucoseInfo closes.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.utils.DataEncryption;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GlucoseRestoreDefaultHandler extends DefaultHandler {
	private String tag = "ListingsDefaultHandler";
	
	private Context mContext;
	private String tagName, tagValue;
	private StringBuilder builder;
	private String glucoseDate, comments;
	private int glucose, listCount;
	private boolean isGlucoseInfo, isResponseSuccess;
	private SQLiteDatabase sqliteDB;
	
	public GlucoseRestoreDefaultHandler(Context context){
		mContext = context;
		sqliteDB = DBSQLite.getMyDatabase();
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	@Override
	public void startDocument() throws SAXException {
		/*
		 * Receive notification of the beginning of the document.
		 */
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {
		/*
		 * Receive notification of the end of the document.
		 */
		Log.d(tag, "Document ending");
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		/*
		 * Receive notification of the start of an element.
		 */
		tagName = localName;
		if (tagName.equalsIgnoreCase("GlucoseInfo")) {
			isGlucoseInfo = true;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		/*
		 * Receive notification of character data.
		 */
		if (builder == null) {
			builder = new StringBuilder();
		}
		builder.append(ch, start, length);

		tagValue = new String(ch, start, length).trim();
		
		
		// Only the current chunk is compared, so the flag is set when the response text arrives as
		// one chunk equal to success, ignoring case and surrounding spaces.
		if(tagName.equalsIgnoreCase("response") && tagValue.equalsIgnoreCase("success"))
			isResponseSuccess = true;
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		/*
		 * Receive notification of the end of an element.
		 */
		tagValue = builder.toString().trim();
		builder.delete(0, builder.length());
		
		// Every element end before that success text stops the parse, so no rows are written
		// unless the server answered success first.
		if(isResponseSuccess == false){
			throw new SAXException("STOP PARSING");
		}
		
		if (localName.equalsIgnoreCase("listcount"))
		{
			
			// LoginDefaultHandler sets this flag when the user id changed; the table is emptied so
			// the new user's readings are not mixed with the old ones.
			if (Weight_Constants.IS_USER_ID_NOT_EQUALS) {
				String deleteQuery = "DELETE FROM GLUCOSE_TRACKER";
				Constants.getDbsqLite(mContext).executeQuery(deleteQuery);
			}
			
			// Zero ends the parse since there is nothing to restore; non-numeric text makes
			// parseInt throw.
			listCount = Integer.parseInt(tagValue);
			if(listCount == 0){
				throw new SAXException("STOP PARSING");
			}
		}
		
		if(isGlucoseInfo){
			if(localName.equalsIgnoreCase("GlucoseDate")){
				glucoseDate = tagValue;
			}else if(localName.equalsIgnoreCase("Glucose")){
				// A value such as 95.0 becomes 95; another fraction makes parseInt throw and ends
				// the parse.
				glucose = Integer.parseInt(tagValue.replace(".0", ""));
			}else if(localName.equalsIgnoreCase("Comment")){
				comments = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		}
		
		if (localName.equalsIgnoreCase("GlucoseInfo"))
		{
			isGlucoseInfo = false;
			if(listCount > 0){
				
				// Before inserting the data into the database we will check
				// if this row already exists. If any row is overlapping, we will
				// leave that row without insert/update the information
				if (Constants.getDbsqLite(mContext).getRowAvailability("SELECT * FROM GLUCOSE_TRACKER WHERE DATE='"+escapeSqlLiteral(glucoseDate)+"'")){
					
				}else {
					// Reached only when no row has exactly the same DATE text; unlike the
					// cholesterol restore, the full string is compared, so a reading on the same
					// day at another time is still inserted.
					try {
						
						sqliteDB.beginTransaction();
						
						ContentValues values = new ContentValues();
						values.put("DATE", glucoseDate);
						values.put("GLUCOSE", glucose);
						values.put("COMMENTS", comments);
						// insert reports most failures by returning -1, which is only logged here.
						long rowid = sqliteDB.insert("GLUCOSE_TRACKER", null, values);
						Log.d(tag, "Insert Row id : "+rowid);
						sqliteDB.setTransactionSuccessful();	
					} catch (SQLException sql) {
						sql.printStackTrace();
					}finally{
						// Closing in finally commits when setTransactionSuccessful was reached and
						// rolls back after an SQLException.
						sqliteDB.endTransaction();
					}
				}
			}
			Log.d(tag, glucose+" = "+comments);
			
			// Clearing keeps one record's values out of the next; a record missing an element
			// stores 0 or an empty string for it.
			glucoseDate = "";
			glucose = 0;
			comments = "";
		}else if (localName.equalsIgnoreCase("SettingsInfo")) {
			// SettingsInfo only logs the last glucose values; no row is written for it.
			Log.d(tag, glucose+" = "+comments);
		}
	}

}
