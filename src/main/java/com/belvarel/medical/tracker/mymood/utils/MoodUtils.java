package com.belvarel.medical.tracker.mymood.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvarel.medical.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contain the utility methods for 'My Mood' module 
 */
public class MoodUtils {
	
	/**
	 * Only the two insert methods set this, and isSymptomsTriggersAvailable queries it, so that
	 * check works only once one of them has run.
	 */
	private static SQLiteDatabase sqlitedb = null;
	private static ArrayList<String> symptomsList = null;
	private static ArrayList<String> triggersList = null;
    /**
     * Capitalizes the first non-whitespace character of each word and lowercases the rest, keeping
     * whitespace as is, e.g. "hELLO  wORLD" gives "Hello  World". Null gives null.
     */
    public static String toTitleCase(String givenString) {
		if (givenString == null)
			return null;
	
		boolean nextTitleCase = true;
	
		StringBuilder title = new StringBuilder(givenString);
		int len = title.length();
	
		for (int i = 0; i < len; i++) {
		    if (nextTitleCase) {
				if (!Character.isWhitespace(title.charAt(i))) {
				    title.setCharAt(i, Character.toTitleCase(title.charAt(i)));
				    nextTitleCase = false;
				}
			} 
			else {
			    if (Character.isWhitespace(title.charAt(i)))
			        nextTitleCase = true;
			    else
			        title.setCharAt(i, Character.toLowerCase(title.charAt(i)));
			}
	    }
	    return title.toString();
    }
    
    /**
     * Return the sleep duration value (hours) for mymood form
     * @param sleepDurationArray
     * @param value
     * @return int
     */
    public static int getSleepDuration(String[] sleepDurationArray, String value)
	{
		// Entries 0 to 5 map to 3, 5, 7, 9, 11 and 12 hours, e.g. a value equal to entry 2 gives
		// 7. With no match the result is 0, and any entry not reached by an earlier match must
		// exist.
		int sleepDuration = 0;

		if(sleepDurationArray[0].equalsIgnoreCase(value))
		    sleepDuration = 3;

		else if(sleepDurationArray[1].equalsIgnoreCase(value))
		    sleepDuration = 5;

		else if(sleepDurationArray[2].equalsIgnoreCase(value))
		    sleepDuration = 7;


		else if(sleepDurationArray[3].equalsIgnoreCase(value))
		    sleepDuration = 9;

		else if(sleepDurationArray[4].equalsIgnoreCase(value))
		    sleepDuration = 11;

		else if(sleepDurationArray[5].equalsIgnoreCase(value))
		    sleepDuration = 12;

		return sleepDuration;
	}
    
    /**
     * Return the sleep duration value (hours) for mymood form
     * @param position
     * @return int
     */
    public static int getSleepDuration(int position)
	{
		// Same mapping by position, 0 to 5 giving 3, 5, 7, 9, 11, 12. Any other position gives 0.
		int sleepDuration = 0;

		if(0 == position)
		    sleepDuration = 3;

		else if(1 == position)
		    sleepDuration = 5;

		else if(2 == position)
		    sleepDuration = 7;

		else if(3 == position)
		    sleepDuration = 9;

		else if(4 == position)
		    sleepDuration = 11;

		else if(5 == position)
		    sleepDuration = 12;

		return sleepDuration;
	}
    
    /**
     * Return the sleep duration position for mymood edit form
     * @param positionValue 
     * @return int value
     */
    public static int getSleepDurationIndex(int positionValue)
	{
		// Inverse of getSleepDuration(int), e.g. 9 gives 3. An unknown value gives 0, the same as
		// 3.
		int sleepDurationPosition = 0;

		if(3 == positionValue)
			sleepDurationPosition = 0;

		else if(5 == positionValue)
			sleepDurationPosition = 1;

		else if(7 == positionValue)
			sleepDurationPosition = 2;

		else if(9 == positionValue)
			sleepDurationPosition = 3;

		else if(11 == positionValue)
			sleepDurationPosition = 4;

		else if(12 == positionValue)
			sleepDurationPosition = 5;

		return sleepDurationPosition;
	}
    
    /**
     * Return the sleep duration value (hours) for mymood deatils form
     * @param textArraySleepDuration
     * @param sleepDurationValue
     * @return String 
     */
    public static String getSleepDurationText(String[] textArraySleepDuration,int sleepDurationValue)
	{
    	// Case 3 uses the fixed text "< 4" and not entry 0. The other cases read entries 1 to 5.
    	// Any other value gives an empty string.
    	String sleepDurationText = "";
		switch(sleepDurationValue)
		{
		  case 3:
	    	  sleepDurationText = "< 4";
	    	  break;
		  
		  case 5:
		      sleepDurationText = textArraySleepDuration[1];
		      break;
		 
		  case 7:
		      sleepDurationText = textArraySleepDuration[2];
		      break;

		  case 9:
		      sleepDurationText = textArraySleepDuration[3];
		      break;
	
		  case 11:
		      sleepDurationText = textArraySleepDuration[4];
		      break;
	
		  case 12:
		      sleepDurationText = textArraySleepDuration[5];
		      break;
		}
    	return sleepDurationText;
     }
 
    /**
     * splitStrings gives this a new list on every call, so lists returned earlier are not changed
     * by later calls.
     */
    private static ArrayList<String> splittedStrings;
    
    /**
     * Breaks str into pieces of about limit characters, e.g. "the quick brown fox" with limit 10
     * gives "the quick brown" and "fox". str must not be null.
     */
    public static ArrayList<String> splitStrings(String str, int limit) {
        splittedStrings = new ArrayList<String>();
        SplitStr(str, limit);
        return splittedStrings;
    }
    
    private static void SplitStr(String str, int limit)
    {
        // The search for a break starts at index limit, so a piece is at least limit characters
        // long. The checks are tried in order: a space, then the hard cut, then the end of the
        // string.
        if (str.length() > limit) {
            for (int i = limit; i < str.length(); i++) {
                if (str.charAt(i) == ' ') {
                    // The space itself goes into neither piece.
                    splittedStrings.add(str.substring(0, i));
                    str = str.substring(i + 1, str.length()); //to overcome with reducing spaces
                    SplitStr(str, limit);
                    return;
                }
                else if(i > (limit+6))
                {
                	splittedStrings.add(str.substring(0, i)+"-");
                	str = str.substring(i, str.length()); //the word continues on the next part
                    SplitStr(str, limit);
                    return;
                }
                else if (i==(str.length() - 1)) {
                    // Reaching the end with no break keeps the rest as one piece.
                    splittedStrings.add(str);
                    return;
                }

            }
        }
        else 
        {
            splittedStrings.add(str);
        }
    }
    
    /**
     * Insert default symptoms values to DB
     * @param context
     * @param sqLiteDatabase
     */
    public static void insertSymptomDefaultValues(Context context,SQLiteDatabase sqLiteDatabase) {
    	// Must be set before the existence check below, which reads the static field.
    	sqlitedb = sqLiteDatabase;
    	symptomsList = new ArrayList<String>();
    	Collections.addAll(symptomsList, context.getResources().getStringArray(R.array.mymood_symptoms_list));
    	
    	// An empty array starts no transaction.
    	if(symptomsList.size() > 0){
    	  try {
 				sqLiteDatabase.beginTransaction(); //start the transaction 
 				for(int i=0; i<symptomsList.size(); i++){ //loop used to insert symptoms to DB
 					// Values already in the table are skipped, so running this again adds only
 					// values that are missing.
 					if(!isSymptomsTriggersAvailable(symptomsList.get(i).toString(), "MOOD_SYMPTOMS", "SYMPTOMS")){
 					    ContentValues symptomValues = new ContentValues(); 
 					    symptomValues.put("SYMPTOMS", symptomsList.get(i).toString()); //SYMPTOMS
 					    // New rows start with STATUS 0.
 					    symptomValues.put("STATUS", 0); //STATUS
 					    sqLiteDatabase.insert("MOOD_SYMPTOMS", null, symptomValues); //insert the data on DB
 					}
 				}	
 			    sqLiteDatabase.setTransactionSuccessful(); //Set the Transaction Successful
	        }
	        catch(SQLException e){
				// No rows of this call are kept after an SQLException, since the transaction was
				// not marked successful before endTransaction.
				e.printStackTrace();
			}	
	        finally {
	    			sqLiteDatabase.endTransaction();  //End the transaction
	    	}
    	}
	}
    
    /**
     * Insert default triggers values to DB
     * @param context
     * @param sqLiteDatabase
     */
	public static void insertTriggersDefaultValues(Context context,SQLiteDatabase sqLiteDatabase) {
		// Must be set before the existence check below, which reads the static field.
		sqlitedb = sqLiteDatabase;
		triggersList = new ArrayList<String>();
    	Collections.addAll(triggersList, context.getResources().getStringArray(R.array.mymood_triggers_list));
    	
    	if(triggersList.size() > 0){
  		  try {
  				sqLiteDatabase.beginTransaction(); //start the transaction
  				for(int i=0; i<triggersList.size(); i++){ //loop used to insert triggers to DB
  					// Values already in the table are skipped, so running this again adds only
  					// values that are missing.
  					if(!isSymptomsTriggersAvailable(triggersList.get(i).toString(), "MOOD_TRIGGERS", "TRIGGERS")){
  					    ContentValues triggerValues = new ContentValues();
  					    triggerValues.put("TRIGGERS", triggersList.get(i).toString()); //TRIGGERS
  					    triggerValues.put("STATUS", 0); //STATUS
  					    sqLiteDatabase.insert("MOOD_TRIGGERS", null, triggerValues); //insert the data on DB					    
  					}
  				}
  			    sqLiteDatabase.setTransactionSuccessful(); //Set the Transaction Successful  			    
  	           } catch(SQLException e){
  				// No rows of this call are kept after an SQLException, since the transaction was
  				// not marked successful before endTransaction.
  				e.printStackTrace();
  			    } finally {
  		    			sqLiteDatabase.endTransaction();  //End the transaction
              }
    	}
	}
	
	/**
     * This is used to check the symptom/trigger is available in the table or not
     * @param name
     * @param tablename
     * @param columnname
     * @return true if a row with the given value exists
     */
    private static boolean isSymptomsTriggersAvailable(String name,String tablename,String columnname) {
        boolean isAvailable=true;
        // Only the value is bound. Table and column names go straight into the SQL, so callers
        // pass fixed names.
        Cursor c=sqlitedb.query(tablename, new String[] { columnname }, columnname +"=?",
		new String[] {name},null,null, null);
        int count=c.getCount();
        c.close();
        isAvailable=(count > 0) ? true : false;
        return isAvailable;
    }
}
