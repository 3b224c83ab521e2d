/*
 * Static helpers that title-case text, break text into pieces at spaces, and seed the symptom and
 * trigger tables with default names from string-array resources. The seeding methods store the
 * database in the static sqlitedb field, which isSymptomsTriggersAvailable then queries.
 * splitStrings gathers its results in the static splittedStrings list, which the recursive
 * SplitStr appends to.
 */
package com.belvarel.medical.tracker.mymigraines.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.belvarel.medical.R;

import java.util.ArrayList;
import java.util.Collections;

public class MigraineUtils {
	
	private static SQLiteDatabase sqlitedb;
	private static ArrayList<String> symptomsList, triggersList;
	private static ArrayList<String> splittedStrings;

	/**
	 * Turns the first non-whitespace character of each word to title case and lower-cases the
	 * rest, keeping whitespace as it is. For example, "  hELLO wORLD" becomes "  Hello World". A
	 * null input returns null.
	 */
	public static String toTitleCase(String input) {
			if (input == null) {
			return null;
		}
	
			boolean nextTitleCase = true;
			StringBuilder title = new StringBuilder(input);
			int length = title.length();
	
			for (int i = 0; i < length; i++) {
				char c = title.charAt(i);
				if (nextTitleCase) {
					if (!Character.isWhitespace(c)) {
						title.setCharAt(i, Character.toTitleCase(c));
						nextTitleCase = false;
					}
				} else {
					if (Character.isWhitespace(c)) {
						nextTitleCase = true;
					} else {
						title.setCharAt(i, Character.toLowerCase(c));
					}
				}
			}
	
		return title.toString();
	}
	
	// Spliting the input text wrt the endChar(end char index)
	public static ArrayList<String> splitStrings(String input,int endChar) {
		
		// Each call starts a new list, so a list returned earlier is not changed by later calls.
		splittedStrings = new ArrayList<String>();
		SplitStr(input,endChar);
		return splittedStrings;
	}
	
	// Recursively getting the splitted strings
	private static void SplitStr(String str, int endChar) {
        
        // A string with no space is added whole, and so is one no longer than endChar. A longer
        // string is cut at the first space at or after index endChar, and the text after that
        // space is split again. With endChar 5, "aa bbbbbb cc" has its first space from index 5 at
        // index 9, giving "aa bbbbbb" and "cc". A trailing space yields an empty last piece.
        if (!str.contains(" ")) {
        	splittedStrings.add(str);
            
        } else {
            
            if (str.length() > endChar) {
                
                for (int i = endChar; i < str.length(); i++) {
                    
                    if (str.charAt(i) == ' ') {
                    	splittedStrings.add(str.substring(0, i));
                        str = str.substring(i + 1, str.length());
                        SplitStr(str, endChar);
                        break;
                    } else if (i == str.length() - 1) {
                    	splittedStrings.add(str);
                        break;
                    }
                }
            } else {
            	splittedStrings.add(str);
            }
        }
    }
	
	// Insert migraine symptoms default values
	public static void insertSymptomDefaultValues(Context context, SQLiteDatabase mDb) {

		// Names already in MIGRAINE_SYMPTOMS are skipped, so a repeat call adds only the defaults
		// that are missing. New rows get STATUS 0.
		boolean flag = false;
		sqlitedb = mDb;
		symptomsList = new ArrayList<String>();

		Collections.addAll(symptomsList, context.getResources().getStringArray(R.array.migrains_symptoms_list));

		if (symptomsList.size() > 0) {

			try {
				// All inserts share one transaction. If an SQLException is caught,
				// setTransactionSuccessful is never reached, so endTransaction rolls back every
				// insert made by this call.
				sqlitedb.beginTransaction();
				for (int i = 0; i < symptomsList.size(); i++) {

					flag = isSymptomsTriggersAvailable(symptomsList.get(i).toString(),"MIGRAINE_SYMPTOMS","SYMPTOMS");
					if (!flag) {
						ContentValues values = new ContentValues();
						values.put("SYMPTOMS", symptomsList.get(i).toString());
						values.put("STATUS", Integer.valueOf(0));
						sqlitedb.insert("MIGRAINE_SYMPTOMS", null, values);
					}
				}

				sqlitedb.setTransactionSuccessful();

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();

			}
		}
	}
	
	// Insert migraine triggers default values
	public static void insertTriggersDefaultValues(Context context, SQLiteDatabase mDb) {

		// Follows the same steps as the symptom seeding, but uses MIGRAINE_TRIGGERS and its
		// TRIGGERS column.
		boolean flag = false;
		sqlitedb = mDb;
		triggersList = new ArrayList<String>();

		Collections.addAll(triggersList, context.getResources().getStringArray(R.array.migrains_triggers_list));

		if (triggersList.size() > 0) {

			try {
				sqlitedb.beginTransaction();
				for (int i = 0; i < triggersList.size(); i++) {

					flag = isSymptomsTriggersAvailable(triggersList.get(i).toString(),"MIGRAINE_TRIGGERS","TRIGGERS");
					if (!flag) {
						ContentValues values = new ContentValues();
						values.put("TRIGGERS", triggersList.get(i)	.toString());
						values.put("STATUS", Integer.valueOf(0));
						sqlitedb.insert("MIGRAINE_TRIGGERS", null, values);
					}
				}

				sqlitedb.setTransactionSuccessful();

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();

			}
		}

	}

	/**
	 * Uses sqlitedb, so a seeding method must set it first. Returns true when at least one row of
	 * tableName has fieldName equal to value, with the value passed as a bound argument.
	 */
	private static boolean isSymptomsTriggersAvailable(String value, String tableName, String fieldName) {
		
		boolean result = false;
		
		Cursor c = sqlitedb.query(tableName, 
				new String[]{fieldName},
				fieldName + "=?",
				new String[]{value}, null, null, null);
		
		int i = c.getCount();
		
		c.close();
		
		if(i > 0) {
            result = true;
        } 
		return result;
		
	}
}
