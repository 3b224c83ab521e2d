package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.belvarel.medical.Constants;
import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Builds the mood sync document in memory: SettingsInfo, then active symptoms, active triggers and
 * every mood entry, all under one Results root. Element names and nesting form the output format,
 * so renaming or reordering them changes what is produced.
 */
class MoodXMLGenerator {
	  
	private Context mContext;

    private static final String NAMESPACE = "";

	/**
	 * @param context
	 */
	MoodXMLGenerator(Context context) {
		this.mContext = context;
	}
	
	 /**
	  * method to set data into xml
	  * @return the generated XML document
	  */
	String writeXML() {

		 // Stays null only until the document is complete. Any failure below rethrows, so the
		 // method never returns null.
		 String string = null;
		 XmlSerializer serializer = Xml.newSerializer();
		 StringWriter writer = new StringWriter();

		 try {
			 serializer.setOutput(writer);
			 // start DOCUMENT
			 serializer.startDocument("UTF-8", true);
			 serializer.startTag(NAMESPACE, "Results");
			 // open tag: <SettingsInfo>
			 serializer.startTag(NAMESPACE, "SettingsInfo");
			 // open tag: <SoundFx>
			 serializer.startTag(NAMESPACE, "SoundFx");
			 // Always reports sound effects as off, whatever the device setting.
			 String soundFX = "NO";
			 serializer.text(soundFX);
			  // close tag: </SoundFx>
			 serializer.endTag(NAMESPACE,"SoundFx");
		    // close tag: </SettingsInfo>
			 serializer.endTag(NAMESPACE, "SettingsInfo");
			 ////////////////////////////////////////////////////////////////////
		    // open tag: <MoodSymptoms>
			 serializer.startTag(NAMESPACE, "MoodSymptoms");

			 // Only rows with STATUS=1 are sent, so every Status element in this section reads 1.
			 // A table with no active rows still yields an empty MoodSymptoms element.
			 Cursor migraineResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MOOD_SYMPTOMS WHERE STATUS=1");
			 try {
			 while (migraineResultSet.moveToNext()) {
				 // Column names must match the table. getColumnIndex returns -1 for an unknown
				 // name, the read then fails, and the whole document is abandoned.
				 int id = migraineResultSet.getInt(migraineResultSet.getColumnIndex("ID"));
				 String migraine = migraineResultSet.getString(migraineResultSet.getColumnIndex("SYMPTOMS"));
				 int migraineStatus = migraineResultSet.getInt(migraineResultSet.getColumnIndex("STATUS"));

				 // open tag: <MoodSymptom>
				 serializer.startTag(NAMESPACE, "MoodSymptom");
				 // open tag: <Id> 
				 serializer.startTag(NAMESPACE, "Id");
				 serializer.text(Integer.toString(id));
				 // close tag: </Id>
				 serializer.endTag(NAMESPACE,"Id");
				 
				 // open tag: <Symptoms>
				 serializer.startTag(NAMESPACE, "Symptoms");
				 
				 // Free text goes through the entity helper first. The serializer escapes markup
				 // characters itself as well, so the helper's output becomes the element text.
				 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(migraine));
				 // close tag: </Symptoms>
				 serializer.endTag(NAMESPACE,"Symptoms");
				 
				// open tag: <Status>
				 serializer.startTag(NAMESPACE, "Status");
				 serializer.text(Integer.toString(migraineStatus));
				 // close tag: </Status>
				 serializer.endTag(NAMESPACE,"Status");
				 
				 // close tag: </MoodSymptom>
				 serializer.endTag(NAMESPACE,"MoodSymptom");
			 }
			 } finally {
				 migraineResultSet.close();
			 }
				 // close tag: </MoodSymptoms>
				 serializer.endTag(NAMESPACE,"MoodSymptoms");
				 ////////////////////////////////////////////////////////////////////
				// open tag: <MoodTriggers>
				 serializer.startTag(NAMESPACE, "MoodTriggers");

				 Cursor triggerResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM MOOD_TRIGGERS WHERE STATUS=1");
				 try {
				 while (triggerResultSet.moveToNext()) {

					 int id = triggerResultSet.getInt(triggerResultSet.getColumnIndex("ID"));
					 String trigger = triggerResultSet.getString(triggerResultSet.getColumnIndex("TRIGGERS"));
					 int triggerStatus = triggerResultSet.getInt(triggerResultSet.getColumnIndex("STATUS"));

					 // open tag: <MoodTrigger>
					 serializer.startTag(NAMESPACE, "MoodTrigger");
					 // open tag: <id>
					 serializer.startTag(NAMESPACE, "id");
					 serializer.text(Integer.toString(id));
					 // close tag: </id>
					 serializer.endTag(NAMESPACE,"id");
					 
					// open tag: <Triggers>
					 serializer.startTag(NAMESPACE, "Triggers");
					 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(trigger));
					 // close tag: </Triggers>
					 serializer.endTag(NAMESPACE,"Triggers");
					 // open tag: <Status>
					 serializer.startTag(NAMESPACE, "Status");
					 serializer.text(Integer.toString(triggerStatus));
					 // close tag: </Status>
					 serializer.endTag(NAMESPACE,"Status");
					 
					 // close tag: </MoodTrigger>
					 serializer.endTag(NAMESPACE,"MoodTrigger");
				 }
				 } finally {
					 triggerResultSet.close();
				 }
					 // close tag: </MoodTriggers>
					 serializer.endTag(NAMESPACE,"MoodTriggers");
					 
					 //////////////////////////////////////////////////////////////////////
					 // open tag: <AddMoods>
					 serializer.startTag(NAMESPACE, "AddMoods");
					 // There is no status filter here, so every stored mood entry is sent on each
					 // run.
					 Cursor addMoodResultSet = Constants.getDbsqLite(mContext).select("SELECT * FROM ADD_MOOD");
					 try {
					 while (addMoodResultSet.moveToNext()) {
						 int id = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("ID"));
						 String date = addMoodResultSet.getString(addMoodResultSet.getColumnIndex("DATE"));
						 // Double.toString switches to scientific notation below 0.001: 0.0005
						 // becomes "5.0E-4", and 0 becomes "0.0".
						 double mapLat = addMoodResultSet.getDouble(addMoodResultSet.getColumnIndex("MAP_LAT"));
						 double mapLong = addMoodResultSet.getDouble(addMoodResultSet.getColumnIndex("MAP_LONG"));
						 int depressionLevel = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("DEPRESSION_LEVEL"));
						 int anxietyLevel = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("ANXIETY_LEVEL"));
						 int hours_sleep = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("HOURS_OF_SLEEP"));
						 int energyLevel = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("ENERGY_LEVEL"));
						 int exercise_minutes = addMoodResultSet.getInt(addMoodResultSet.getColumnIndex("EXERCISE_MINUTES"));
						 String journal = addMoodResultSet.getString(addMoodResultSet.getColumnIndex("JOURNAL"));
						 String symptoms = addMoodResultSet.getString(addMoodResultSet.getColumnIndex("SYMPTOMS"));
						 String triggers = addMoodResultSet.getString(addMoodResultSet.getColumnIndex("TRIGGERS"));



						 // open tag: <AddMood>
						 serializer.startTag(NAMESPACE, "AddMood");
						 // open tag: <Id>
						 serializer.startTag(NAMESPACE, "Id");
						 serializer.text(Integer.toString(id));
						 // close tag: </Id>
						 serializer.endTag(NAMESPACE,"Id");
						 
						// open tag: <Date>
						 serializer.startTag(NAMESPACE, "Date");
						 // The date is written as stored, without the entity helper used for
						 // journal, symptoms and triggers.
						 serializer.text(date);
						 // close tag: </Date>
						 serializer.endTag(NAMESPACE,"Date");

						 // open tag: <MapLat>
						 serializer.startTag(NAMESPACE, "MapLat");
						 serializer.text(Double.toString(mapLat));
						 // close tag: </MapLat>
						 serializer.endTag(NAMESPACE,"MapLat");

						 // open tag: <MapLong>
						 serializer.startTag(NAMESPACE, "MapLong");
						 serializer.text(Double.toString(mapLong));
						 // close tag: </MapLong>
						 serializer.endTag(NAMESPACE,"MapLong");

						 // open tag: <DepressionLevel>
						 serializer.startTag(NAMESPACE, "DepressionLevel");
						 serializer.text(Integer.toString(depressionLevel));
						 // close tag: </DepressionLevel>
						 serializer.endTag(NAMESPACE,"DepressionLevel");

						 // open tag: <AnxietyLevel>
						 serializer.startTag(NAMESPACE, "AnxietyLevel");
						 serializer.text(Integer.toString(anxietyLevel));
						 // close tag: </AnxietyLevel>
						 serializer.endTag(NAMESPACE,"AnxietyLevel");

						 // open tag: <HoursOfSleep>
						 serializer.startTag(NAMESPACE, "HoursOfSleep");
						 serializer.text(Integer.toString(hours_sleep));
						 // close tag: </HoursOfSleep>
						 serializer.endTag(NAMESPACE,"HoursOfSleep");

						 // open tag: <EnergyLevel>
						 serializer.startTag(NAMESPACE, "EnergyLevel");
						 serializer.text(Integer.toString(energyLevel));
						 // close tag: </EnergyLevel>
						 serializer.endTag(NAMESPACE,"EnergyLevel");

						 // open tag: <ExerciseMinutes>
						 serializer.startTag(NAMESPACE, "ExerciseMinutes");
						 serializer.text(Integer.toString(exercise_minutes));
						 // close tag: </ExerciseMinutes>
						 serializer.endTag(NAMESPACE,"ExerciseMinutes");

						 // open tag: <Journal>
						 serializer.startTag(NAMESPACE, "Journal");
						 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(journal));
						 // close tag: </Journal>
						 serializer.endTag(NAMESPACE,"Journal");

						 // open tag: <Symptoms>
						 serializer.startTag(NAMESPACE, "Symptoms");
						 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(symptoms));
						 // close tag: </Symptoms>
						 serializer.endTag(NAMESPACE,"Symptoms");

						 // open tag: <Triggers>
						 serializer.startTag(NAMESPACE, "Triggers");
						 serializer.text(DataEncryption.stringByEncodingXMLEntitiesinString(triggers));
						 // close tag: </Triggers>
						 serializer.endTag(NAMESPACE,"Triggers");


						 // close tag: </AddMood>
						 serializer.endTag(NAMESPACE,"AddMood");
					 }
					 } finally {
						 addMoodResultSet.close();
					 }
					 // close tag: </AddMoods>
					 serializer.endTag(NAMESPACE,"AddMoods");

					 serializer.endTag(NAMESPACE, "Results");
					 serializer.endDocument();

			 // Read only after endDocument, which closes any open tags and flushes the serializer
			 // into the writer.
			 string = writer.toString();
			 } catch (Exception e) {
				 // Database and serializer failures alike drop the partial document and surface as
				 // an unchecked exception.
				 e.printStackTrace();
				 throw new RuntimeException(e);
			 }
		return	string;
	}

}
