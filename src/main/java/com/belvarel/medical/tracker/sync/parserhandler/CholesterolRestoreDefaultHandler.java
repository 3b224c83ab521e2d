/*
 * Restores cholesterol readings from a SAX-parsed restore response into the CHOLESTEROL_TRACKER
 * table. startElement records the current element name and marks entry into a Tracker record, and
 * characters gathers text and spots a success response. endElement does the main work: it stops
 * the parse unless success was already seen, handles the list count, fills the reading fields, and
 * when each Tracker closes it inserts one row and clears the fields. Nothing is reset in
 * startDocument, so flags from an earlier parse carry over if an instance is reused.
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

public class CholesterolRestoreDefaultHandler extends DefaultHandler {
	private String tag = "RestoreDefaultHandler";
	
	private Context mContext;
	private String tagName, tagValue;
	private StringBuilder builder;
	private String cholesterolDate, comments;
	private int total, ldl, hdl, tri, listCount;
	private boolean isCholesterolInfo, isResponseSuccess;
	private SQLiteDatabase sqliteDB;
	
	public CholesterolRestoreDefaultHandler(Context context){
		mContext = context;
		sqliteDB = DBSQLite.getMyDatabase();
	}
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		// String.valueOf turns a null value into the text null, so the query still forms; for
		// example it's becomes it''s.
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
		if (tagName.equalsIgnoreCase("Tracker")) {
			isCholesterolInfo = true;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		/*
		 * Receive notification of character data.
		 */
		if (builder == null) {
			// The buffer is created once and reused for the whole parse; endElement empties it
			// after each element instead of replacing it.
			builder = new StringBuilder();
		}
		// SAX may deliver one element's text in several chunks, so every chunk is collected here
		// and read whole in endElement.
		builder.append(ch, start, length);

		tagValue = new String(ch, start, length).trim();
		
		// Only the current chunk is compared, so the success flag is set when the response text
		// arrives as one chunk equal to success, ignoring case and surrounding spaces.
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
		// Clearing here gives the next element an empty buffer; whitespace between tags also lands
		// in the buffer but is trimmed away.
		builder.delete(0, builder.length());
		
		// Any element that ends before the success text has been seen stops the whole parse with
		// an exception, so no rows are written unless the server answered success.
		if(isResponseSuccess == false){
			throw new SAXException("STOP PARSING");
		}
		
		if (localName.equalsIgnoreCase("TrackersListCount"))
		{
			
			// LoginDefaultHandler sets this flag when the signed-in user id differs from the
			// previous one; the table is then emptied so the new user's readings replace the old
			// ones.
			if (Weight_Constants.IS_USER_ID_NOT_EQUALS) {
				String deleteQuery = "DELETE FROM CHOLESTEROL_TRACKER";
				Constants.getDbsqLite(mContext).executeQuery(deleteQuery);
			}
			
			listCount = Integer.parseInt(tagValue);
			// A count of zero means nothing to restore, so parsing stops here; non-numeric text
			// makes parseInt throw instead.
			if(listCount == 0){
				throw new SAXException("STOP PARSING");
			}
		}
		
		if(isCholesterolInfo){
			if(localName.equalsIgnoreCase("Date")){
				cholesterolDate = tagValue;
			}else if(localName.equalsIgnoreCase("Total")){
				// Values may arrive as decimals such as 180.0, which becomes 180 before parsing;
				// another fraction such as 180.5 makes parseInt throw and ends the parse.
				total = Integer.parseInt(tagValue.replace(".0", ""));
			}else if(localName.equalsIgnoreCase("Ldl")){
				ldl = Integer.parseInt(tagValue.replace(".0", ""));
			}else if(localName.equalsIgnoreCase("Hdl")){
				hdl = Integer.parseInt(tagValue.replace(".0", ""));
			}else if(localName.equalsIgnoreCase("Tri")){
				tri = Integer.parseInt(tagValue.replace(".0", ""));
			}else if(localName.equalsIgnoreCase("Comments")){
				comments = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}
		}
		
		if (localName.equalsIgnoreCase("Tracker"))
		{
			isCholesterolInfo = false;
			// A record that closes before any positive list count has been read is not stored.
			if(listCount > 0){
				Log.d(tag, total+"/"+ldl+"-"+hdl+" = "+cholesterolDate);
				
				// Before inserting the data into the database we will check
				// if this row already exists. If any row is overlapping, we will
				// leave that row without insert/update the information
				if (Constants.getDbsqLite(mContext).getRowAvailability("SELECT * FROM CHOLESTEROL_TRACKER WHERE STRFTIME('%Y-%m-%d',DATE)=STRFTIME('%Y-%m-%d','"+escapeSqlLiteral(cholesterolDate)+"')")){
					
				}else {
					// Reached only when no stored row falls on the same calendar day, since
					// STRFTIME cuts both dates to year-month-day; a reading at another time on
					// that day still counts as a match.
					try {
						sqliteDB.beginTransaction();
						
						ContentValues values = new ContentValues();
						values.put("DATE", cholesterolDate);
						values.put("TOTAL", total);
						values.put("LDL", ldl);
						values.put("HDL", hdl);
						values.put("TRI", tri);
						values.put("COMMENTS", comments);
						
						// insert returns -1 rather than throwing on most failures, so such a
						// failure shows only in this log line and the transaction is still marked
						// successful.
						long rowid = sqliteDB.insert("CHOLESTEROL_TRACKER", null, values);
						Log.d(tag, "Insert Row id : "+rowid);
						sqliteDB.setTransactionSuccessful();	
					} catch (SQLException sql) {
						sql.printStackTrace();
					}finally{
						// endTransaction in finally always closes the transaction, committing when
						// setTransactionSuccessful was reached and rolling back after an
						// SQLException.
						sqliteDB.endTransaction();
					}
				}
			}
			
			// Resetting the Cholesterol Information
			cholesterolDate = "";
			// Resetting keeps one record's values out of the next; a record missing an element
			// stores 0 or an empty string for it.
			total = 0;
			ldl = 0;
			hdl = 0;
			tri = 0;
			comments = "";
		}
	}

}
