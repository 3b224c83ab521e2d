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

/**
 * SAX handler that restores blood pressure entries from a sync response into PRESSURE_TRACKER.
 * Parsing is stopped by throwing SAXException, so the caller sees every early stop as an
 * exception.
 */
public class PressureRestoreDefaultHandler extends DefaultHandler
{
	private String tag = "ListingsDefaultHandler";

	private Context mContext;
	private SQLiteDatabase sqliteDB;

	//the current tag and its text
	private String tagName;
	private String tagValue;

    //check if success
	private boolean isResponseSuccess;

	//if in per section
	private boolean isBloodInfo;
	private boolean isSettingsInfo;

	//total listings
	private int listCount;

	//pressure data
	private String bloodDate;
	private int systolic;
	private int diastolic;
	private int pulse;
	private String comments;

	//settings data
	private boolean isSoundFXOn;

	//collects the text of the current tag
	private StringBuilder builder;

	public PressureRestoreDefaultHandler(Context context)
	{
		mContext = context;
		sqliteDB = DBSQLite.getMyDatabase();
	}

	//when the document starts
	@Override
	public void startDocument() throws SAXException
	{
		Log.d(tag, "Document Starting");
	}

	//when the document ends
	@Override
	public void endDocument() throws SAXException
	{
		Log.d(tag, "Document ending");
	}

	//when entering a tag eg. <tagName>
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		//set the current tag being read
		tagName = localName;

		if(tagName.equalsIgnoreCase("BloodInfo"))
			isBloodInfo = true;
		else if(tagName.equalsIgnoreCase("SettingsInfo"))
			isSettingsInfo = true;
	}

	//when reading contents inside the tag eg. <tagName> contents here </tagName>
	@Override
	public void characters(char[] ch, int start, int length)
	{		
		//collect the text inside the tag
		if(builder == null)
			builder = new StringBuilder();

		// Text can arrive in several chunks per node, so the chunks are accumulated here. The
		// whole value is trimmed once the tag closes.
		builder.append(ch, start, length);

		//set value for another var (for use outside)
		tagValue = new String(ch, start, length).trim();		
		
		//if we are currently in the response tag and it is equals to SUCCESS, then we can continue parsing
		//otherwise, no need to continue parsing
		if(tagName.equalsIgnoreCase("response") && tagValue.equalsIgnoreCase("success"))
			isResponseSuccess = true;
	}

	//when leaving a tag eg. </tagName>
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{		
		//get the data
		tagValue = builder.toString().trim();
        
		// Clearing here keeps one element's text out of the next element's value.
		builder.delete(0, builder.length());
		
		// Any element that closes before a "response" text of "success" has been seen aborts the
		// whole parse.
		if(!isResponseSuccess) {
            throw new SAXException("STOP PARSING");
        }
		
		if(localName.equalsIgnoreCase("listcount"))
		{
			//a different user logged in, so clear the local data first
			if (Weight_Constants.IS_USER_ID_NOT_EQUALS) {
                // This runs before the count is checked, so local rows are wiped even when the
                // response holds zero entries.
                String sqlQuery = "DELETE FROM PRESSURE_TRACKER";
                Constants.getDbsqLite(mContext).executeQuery(sqlQuery);
            }

			// A non-numeric count throws NumberFormatException out of the parser.
			listCount = Integer.parseInt(tagValue);
			
			//if total listings is 0, then we can stop parse this xml
			//since we wont proceed to parse if count is empty
			if(listCount == 0) {
                throw new SAXException("STOP PARSING");
            }
		}

		//BLOODINFO LIST
		if(isBloodInfo)
		{
			// Numbers may arrive as "120.0"; removing ".0" leaves "120" for parseInt. Any other
			// non-integer text throws NumberFormatException, which is not a SAXException.
			if(localName.equalsIgnoreCase("BloodDate"))
				bloodDate = tagValue;
			else if(localName.equalsIgnoreCase("Systolic"))
				systolic = Integer.parseInt(tagValue.replace(".0",""));
			else if(localName.equalsIgnoreCase("Diastolic"))
				diastolic = Integer.parseInt(tagValue.replace(".0",""));
			else if(localName.equalsIgnoreCase("Pulse"))
				pulse = Integer.parseInt(tagValue.replace(".0",""));
			else if(localName.equalsIgnoreCase("Comment")) {
                comments = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
            }
		}
		//SETTINGSINFO LIST
		else if(isSettingsInfo) {
            if (localName.equalsIgnoreCase("Sound_fx"))
                isSoundFXOn = tagValue.equalsIgnoreCase("YES");
        }

		if(localName.equalsIgnoreCase("BloodInfo"))
		{
			isBloodInfo = false;

			// Records that close before a positive listcount has been read are dropped. The
			// duplicate check matches on DATE only, with single quotes doubled for the SQL
			// literal.
			if(listCount > 0) {
                //insert only if there is no row for this date yet
                if (!Constants.getDbsqLite(mContext).getRowAvailability("SELECT * FROM PRESSURE_TRACKER WHERE DATE='" + String.valueOf(bloodDate).replace("'", "''") + "'")) {
                    //INSERT INTO PRESSURE_TRACKER values (DATE, SYSTOLIC, DIASTOLIC, PULSE, COMMENTS)
                    try {
                        // One transaction per row. An SQLException is logged and parsing goes on.
                        // endTransaction in finally rolls back unless setTransactionSuccessful was
                        // reached.
                        sqliteDB.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("DATE", bloodDate);
                        values.put("SYSTOLIC", systolic);
                        values.put("DIASTOLIC", diastolic);
                        values.put("PULSE", pulse);
                        values.put("COMMENTS", comments);
                        // insert reports failure by returning -1 rather than throwing.
                        long rowId = sqliteDB.insert("PRESSURE_TRACKER", null, values);
                        Log.d(tag, "Insert Row id : " + rowId);
                        sqliteDB.setTransactionSuccessful();
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    } finally {
                        sqliteDB.endTransaction();
                    }
                }

                Log.d(tag, systolic + "/"+diastolic+"-"+pulse+" = "+comments);
            }

			// Reset so that a record missing a tag does not inherit the previous record's values.
			bloodDate = "";
			systolic = 0;
			diastolic = 0;
			pulse = 0;
			comments = "";			
		}
		else if(localName.equalsIgnoreCase("SettingsInfo"))
		{
			isSettingsInfo = false;
			Log.d(tag, systolic + "/"+diastolic+"-"+pulse+" = "+comments);
		}
	}
}
