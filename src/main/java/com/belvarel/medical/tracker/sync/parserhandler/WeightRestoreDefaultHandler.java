package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.database.DBSQLite;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;
import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.utils.DataEncryption;
import com.belvarel.medical.utils.DateConversion;

import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that restores weight entries into WEIGHT_TRACKER. Depending on the sync option, it
 * also restores the weight settings into WeightPreferences. Parsing is stopped by throwing
 * SAXException.
 */
public class WeightRestoreDefaultHandler extends DefaultHandler
{
	private String tag = "ListingsDefaultHandler";
	
	private Context mContext;
	private SQLiteDatabase sqliteDB;

    private WeightPreferences weightPreferences;
	
	//the current tag and its text
    private String tagName;
    private String tagValue;
	
    //check if success
	private boolean isResponseSuccess;    
	    
	//if in per section
	private boolean isWeightInfo;
	private boolean isSettingsInfo;
	
	//total listings
	private int listCount;	
	
	//weight data
	private float weight;
	private String weightDate;
	private String comments; 
	
	//settings data
    private String units;
    private String height; 
    private float goalWeight;
    private float currentWeight;
    private String dob; 
    private int activity; 
    private int myPlan; 
    private String sex; 

	//collects the text of the current tag
	private StringBuilder builder;

	public WeightRestoreDefaultHandler(Context context)
	{
		mContext = context;
		weightPreferences = new WeightPreferences(context);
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
		
		if (tagName.equalsIgnoreCase("WeightInfo")) {
            isWeightInfo = true;
        } else if(tagName.equalsIgnoreCase("SettingsInfo")) {
            isSettingsInfo = true;
        }
	}
	
	//when reading contents inside the tag eg. <tagName> contents here </tagName>
	@Override
	public void characters(char[] ch, int start, int length) 
	{		
		//collect the text inside the tag
		if(builder == null) {
            builder = new StringBuilder();
        }
		
		// Text can arrive in several chunks per node, so the chunks are accumulated here. The
		// whole value is trimmed once when the element ends.
		builder.append(ch, start, length);		
		
		//set value for another var (for use outside)
		tagValue = new String(ch, start, length).trim();

		//if we are currently in the response tag and it is equals to SUCCESS, then we can continue parsing
		//otherwise, no need to continue parsing
		if(tagName.equalsIgnoreCase("response") && tagValue.equalsIgnoreCase("success")) {
            isResponseSuccess = true;
        }		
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
			Log.d("RestoreDefaultHandler", "Constants.IS_USER_ID_NOT_EQUALS : " + Weight_Constants.IS_USER_ID_NOT_EQUALS);
			if (Weight_Constants.IS_USER_ID_NOT_EQUALS) {
                // This runs before the count is checked, so local rows are wiped even when the
                // response holds zero entries.
                String sqlQuery = "DELETE FROM WEIGHT_TRACKER";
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

		//WEIGHTINFO LIST
		if (isWeightInfo)
		{
			// Weight has no empty-text guard. An empty value throws NumberFormatException, unlike
			// the settings fields below, which fall back to defaults.
			if(localName.equalsIgnoreCase("WeightDate"))
				weightDate = tagValue;
			else if(localName.equalsIgnoreCase("Weight"))
				weight = Float.parseFloat(tagValue);
			else if(localName.equalsIgnoreCase("Comment")) {
                comments = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
            }
		}
		//SETTINGSINFO LIST
		else if(isSettingsInfo)
		{
			//UNITS, HEIGHT, GOAL WEIGHT, CURRENT WEIGHT, DOB, SEX, ACTIVITY, MY PLAN
			if(localName.equalsIgnoreCase("Units")) {
                units = tagValue;
            } else if(localName.equalsIgnoreCase("Height")) {
                height = tagValue;
            } else if(localName.equalsIgnoreCase("Goal_weight")) {
                // Empty goal and current weights both default to 180.
                goalWeight = (tagValue.equalsIgnoreCase("")) ? 180f : Float.parseFloat(tagValue);
            } else if(localName.equalsIgnoreCase("Current_weight")) {
                currentWeight = (tagValue.equalsIgnoreCase("")) ? 180f : Float.parseFloat(tagValue);
            } else if(localName.equalsIgnoreCase("Dob")) {
                dob = tagValue;
            } else if(localName.equalsIgnoreCase("Sex")) {
                sex = tagValue;
            } else if(localName.equalsIgnoreCase("Activity")) {
                // An empty activity gives 0. Names are mapped by getActivityType.
                activity = (tagValue.equalsIgnoreCase("")) ? 0 : getActivityType(tagValue);
            } else if(localName.equalsIgnoreCase("My_plan")) {
                // A non-empty, non-numeric plan throws NumberFormatException.
                myPlan = (tagValue.equalsIgnoreCase("")) ? 0 : Integer.parseInt(tagValue);
            }
		}		
		
		if(localName.equalsIgnoreCase("WeightInfo"))
		{
			isWeightInfo = false;

			// Records that close before a positive listcount has been read are dropped. The
			// duplicate check matches on DATE only, with single quotes doubled for the SQL
			// literal.
			if (listCount > 0) {
                //insert only if there is no row for this date yet
                if (!Constants.getDBConnection(mContext).getRowAvailability("SELECT * FROM WEIGHT_TRACKER WHERE DATE='" + String.valueOf(weightDate).replace("'", "''") + "'")) {
                    //INSERT INTO WEIGHT_TRACKER values (DATE, WEIGHT, COMMENT)
                    try {
                        // One transaction per row. An SQLException is logged and parsing goes on.
                        // endTransaction in finally rolls back unless setTransactionSuccessful was
                        // reached.
                        sqliteDB.beginTransaction();
                        ContentValues values = new ContentValues();
                        values.put("DATE", weightDate);
                        values.put("WEIGHT", weight);
                        values.put("COMMENT", comments);
                        long rowId = sqliteDB.insert("WEIGHT_TRACKER", null, values);
                        Log.d(tag, "Insert Row id : " + rowId);
                        sqliteDB.setTransactionSuccessful();
                    } catch (SQLException sql) {
                        sql.printStackTrace();
                    } finally {
                        sqliteDB.endTransaction();
                    }
                }
            }

			// Reset so that a record missing a tag does not inherit the previous record's values.
			weightDate = "";
			weight = 0.0f;
			comments = "";			
		}
		else if(localName.equalsIgnoreCase("SettingsInfo"))
		{
			isSettingsInfo = false;

            // The else branch resets settings to defaults. A zero count already stops parsing, so
            // that branch only runs when SettingsInfo closes before any listcount element has
            // closed.
            if (listCount > 0) {
                // With any sync option other than 2, the restored settings are parsed but never
                // stored.
                if (Constants.SHARED_PERSISTENCE.getSettingSyncOption() == SharedPersistence.RESTORE_SETTINGS) {
                    weightPreferences.setUnits(units);
                    weightPreferences.setHeight(height);
                    Calendar date;
                    // If dob cannot be converted, a fixed calendar date is used so that the rest
                    // of the settings are still saved.
                    try {
                        date = DateConversion.convertStringToCalendar(dob, "yyyy-MM-dd");
                    } catch (Exception e) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(1983, 5, 15);
                        date = cal;
                    }
                    // The date of birth is stored in "MMMM dd, yyyy" form, not the "yyyy-MM-dd"
                    // form it arrives in.
                    weightPreferences.setDateOfBirth(DateConversion.convertCalendarToString(date, "MMMM dd, yyyy"));
                    weightPreferences.setSex(sex);
                    weightPreferences.setMyActivity(activity);
                    weightPreferences.setMyPlan(myPlan);
                    weightPreferences.setGoalWeight(goalWeight);
                    weightPreferences.setCurrentWeight(currentWeight);

                    weightPreferences.saveSettings(true);
                    weightPreferences.saveCalorie(true);
                }
            } else {
                weightPreferences.setUnits("US");
                weightPreferences.setHeight("");
                weightPreferences.setDateOfBirth("");
                weightPreferences.setSex("Male");
                weightPreferences.setMyActivity(0);
                weightPreferences.setMyPlan(0);
                weightPreferences.setGoalWeight(0f);
                weightPreferences.setCurrentWeight(0f);

                weightPreferences.saveSettings(false);
                weightPreferences.saveCalorie(false);
            }
		}
	}

    /**
     * Maps an activity name, ignoring case, to 0 (Sedentary) through 4 (Extreme). Any unknown name
     * also yields 0, the same as Sedentary.
     */
    private int getActivityType(String activity) {
        int id = 0;

        if (activity.equalsIgnoreCase("Sedentary")) {
            id = 0;
        } else if (activity.equalsIgnoreCase("Light")) {
            id = 1;
        } else if (activity.equalsIgnoreCase("Moderate")) {
            id = 2;
        } else if (activity.equalsIgnoreCase("Heavy")) {
            id = 3;
        } else if (activity.equalsIgnoreCase("Extreme")) {
            id = 4;
        }
        return id;
    }
}
