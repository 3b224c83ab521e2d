/*
 * Turns a cursor of weight entries plus the stored weight settings into a UTF-8 XML string rooted
 * at results. Each row becomes a WeightInfo element. After the rows, a SettingsInfo block carries
 * units, height, goal and current weight, birth date, sex, activity level and plan values. The
 * cursor is closed once its rows are read, even if writing a row fails.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import com.belvarel.medical.tracker.myweight.preferences.WeightPreferences;
import com.belvarel.medical.utils.DataEncryption;
import com.belvarel.medical.utils.DateConversion;

import java.io.StringWriter;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

class WeightXMLGenerator {

	/**
	 * Settings source read on every writeXML call, so each payload reflects the preferences at
	 * that moment.
	 */
	private WeightPreferences weightPreferences;
	public WeightXMLGenerator(Context context) {
		weightPreferences = new WeightPreferences(context);
	}
	
	public String writeXML(Cursor resultSet) {
	  XmlSerializer serializer = Xml.newSerializer();
	  StringWriter writer = new StringWriter();
	  
      try {
          serializer.setOutput(writer);
          serializer.startDocument("UTF-8", true);
		  serializer.startTag("", "results");

		  try {
		  // Rows need non-null DATE and COMMENT values, since both are trimmed. The weight is
		  // written with Float.toString, so 70.5 becomes "70.5".
		  while(resultSet.moveToNext()) {

			  String date = resultSet.getString(resultSet.getColumnIndex("DATE"));
			  float weight = resultSet.getFloat(resultSet.getColumnIndex("WEIGHT"));
			  String comment = resultSet.getString(resultSet.getColumnIndex("COMMENT"));

			  serializer.startTag("", "WeightInfo");
			  serializer.startTag("", "Weight");
			  serializer.text(Float.toString(weight).trim());
			  serializer.endTag("", "Weight");
			  serializer.startTag("", "Comment");
			  serializer.cdsect(DataEncryption.stringByEncodingXMLEntitiesinString(comment.trim()));
			  serializer.endTag("", "Comment");
			  serializer.startTag("", "WeightDate");
			  serializer.text(date.trim());
			  serializer.endTag("", "WeightDate");
			  serializer.endTag("", "WeightInfo");
		  }
		  } finally {
			  // This inner finally closes the cursor, so the outer catch does not need to.
			  resultSet.close();
		  }

		  String soundFx = "NO";
		  String units = weightPreferences.getUnits();
		  if( units.equalsIgnoreCase("") )
			  units = "";
		  
		  String myHeight = weightPreferences.getHeight();
		  if( myHeight.equalsIgnoreCase("") )
			  myHeight = "";
		  
		  // Goal and current weights are written through Float.toString, so a value of 65 appears
		  // as "65.0".
		  String myGoalWeight = Float.toString(weightPreferences.getGoalWeight());
		  if( myGoalWeight.equalsIgnoreCase("") )
			  myGoalWeight = "";
		  
		  String myCurrentWeight = Float.toString(weightPreferences.getCurrentWeight());
		  if( myCurrentWeight.equalsIgnoreCase("") )
			  myCurrentWeight = "";
		  
		  String dobString = "";
		  if(! weightPreferences.getDateOfBirth().equalsIgnoreCase("") ) {
			  // The stored birth date is read in the "MMMM dd, yyyy" pattern and rewritten with
			  // DateConversion's default format; an empty stored date leaves Dob empty.
			  Calendar calendar = DateConversion.convertStringToCalendar(weightPreferences.getDateOfBirth(), "MMMM dd, yyyy");
			  dobString = DateConversion.convertCalendarToString(calendar);
		  }
		  if(dobString.equalsIgnoreCase("") )
			  dobString = "";
		  
		  String mySex = weightPreferences.getSex();
		  if(mySex.equalsIgnoreCase("") )
			  mySex = "";
		  
		  // The stored activity index is mapped to a label, and an empty label falls back to
		  // Sedentary.
		  String myActivityPlan = getActivityPlan(weightPreferences.getMyActivity());
		  if( myActivityPlan.equalsIgnoreCase("") )
			  myActivityPlan = "Sedentary";
		  
		  String myPlanString = Integer.toString(weightPreferences.getMyPlan());
		  if( myPlanString.equalsIgnoreCase("") )
			  myPlanString = "";
		  
		  String myPlanTypeString = Integer.toString(weightPreferences.getMyPlanType());
		  if( myPlanTypeString.equalsIgnoreCase("") )
			  myPlanString = "1";

		  
		  serializer.startTag("", "SettingsInfo");
		  serializer.startTag("", "Sound_fx");
		  serializer.text(soundFx);
		  serializer.endTag("", "Sound_fx");
		  serializer.startTag("", "Units");
		  serializer.text(units);
		  serializer.endTag("", "Units");
		  serializer.startTag("", "Height");
		  serializer.text(myHeight);
		  serializer.endTag("", "Height");
		  serializer.startTag("", "Goal_weight");
		  serializer.text(myGoalWeight);
		  serializer.endTag("", "Goal_weight");
		  serializer.startTag("", "Current_weight");
		  serializer.text(myCurrentWeight);
		serializer.endTag("", "Current_weight");	
		  serializer.startTag("", "Dob");
		  serializer.text(dobString);
		  serializer.endTag("", "Dob");
		  serializer.startTag("", "Sex");
		  serializer.text(mySex);
		  serializer.endTag("", "Sex");
		  serializer.startTag("", "Activity");
		  serializer.text(myActivityPlan);
		  serializer.endTag("", "Activity");
		  serializer.startTag("", "My_plan");
		  serializer.text(myPlanString);
		  serializer.endTag("", "My_plan");
		  serializer.startTag("", "My_plan_type");
		  serializer.text(myPlanTypeString);
		  serializer.endTag("", "My_plan_type");
		  serializer.endTag("", "SettingsInfo");
		serializer.endTag("", "results");

		  serializer.endDocument();
		  // Logs the full payload at debug level before returning it.
		  Log.d("XMLGenerator", "XML Code : " + writer.toString());
          return writer.toString();
      } catch (Exception e) {
          throw new RuntimeException(e);
      }
	}
	
	/**
	 * Maps activity indices 0 to 4 to Sedentary, Light, Moderate, Heavy and Extreme. Any other
	 * index, negatives included, keeps the initial Sedentary.
	 */
	private String getActivityPlan(int option) {
		String activityPlan = "Sedentary";
		switch(option) {
		
		case 0: 
			activityPlan = "Sedentary";
			break;
		case 1: 
			activityPlan = "Light";
			break;
		case 2: 
			activityPlan = "Moderate";
			break;	
		case 3: 
			activityPlan = "Heavy";
			break;
		case 4: 
			activityPlan = "Extreme";
			break;
		}
		return activityPlan;	
	}
}
