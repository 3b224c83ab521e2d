/*
 * Builds the migraine sync XML by querying the database itself rather than taking a cursor:
 * SettingsInfo comes first, then the active symptoms, the active triggers and every recorded
 * migraine, each in its own list element under results. The three queries run one after another
 * through the database helper from Constants, and each cursor is closed in its own finally before
 * the next one opens. Any failure is printed and rethrown as a RuntimeException.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.belvarel.medical.Constants;
import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class MigraineXMLGenerator {
	/**
	 * Kept only to reach the database helper in writeXML.
	 */
	private Context mContext;

	MigraineXMLGenerator(Context context) {
		mContext = context;

	}

	String writeXML() {

		/**
		 * XML Creater class
		 */
		final XmlSerializer serializer = Xml.newSerializer();

		/**
		 * Buffer writer
		 */
		final StringWriter writer = new StringWriter();
		try {
			/** Output initialized to string writer */
			serializer.setOutput(writer);

			/** Document start */
			serializer.startDocument("UTF-8", true);

			/** Results tag starting */
			serializer.startTag("", "results");

			/**
			 * SoundFx
			 */
			String SoundFX = "NO";
			// SettingsInfo comes before the data lists here, whereas the cholesterol and glucose
			// outputs put it last.
			serializer.startTag("",
					"SettingsInfo");

			serializer.startTag("", "SoundFx");
			serializer.text(SoundFX);
			serializer.endTag("", "SoundFx");

			serializer.endTag("",
					"SettingsInfo");

			serializer.startTag("", "MigraineSymptoms");

			// Only rows whose STATUS is 1 are read, so every exported symptom's status child is 1.
			final Cursor cursor_migraine = Constants.getDbsqLite(mContext).select(
					"SELECT * FROM MIGRAINE_SYMPTOMS WHERE STATUS =1");

			try {
			while (cursor_migraine.moveToNext()) {
				final int id = cursor_migraine.getInt(cursor_migraine
						.getColumnIndex("ID"));
				final String symptoms = cursor_migraine.getString(cursor_migraine
						.getColumnIndex("SYMPTOMS"));
				final int status = cursor_migraine.getInt(cursor_migraine
						.getColumnIndex("STATUS"));

				serializer.startTag("", "MigraineSymptom");

				serializer.startTag("", "id");
				serializer.text(Integer.toString(id));
				serializer.endTag("", "id");

				serializer.startTag("", "symptoms");

				// Symptom text is entity-encoded and written as element text, not CDATA as in the
				// other generators.
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(symptoms));

				serializer.endTag("", "symptoms");

				serializer.startTag("", "status");
				serializer.text(Integer.toString(status));
				serializer.endTag("", "status");

				serializer.endTag("", "MigraineSymptom");

			}
			} finally {
				cursor_migraine.close();
			}
			serializer.endTag("", "MigraineSymptoms");

			serializer.startTag("", "MigraineTriggers");

			// Same filter and element layout as the symptoms, with the text read from the TRIGGERS
			// column.
			final Cursor cursor_mtrigger = Constants.getDbsqLite(mContext).select(
					"SELECT * FROM MIGRAINE_TRIGGERS WHERE STATUS =1");
			try {
			while (cursor_mtrigger.moveToNext()) {
				final int id_trigger = cursor_mtrigger
						.getInt(cursor_mtrigger.getColumnIndex("ID"));
				final String triggers = cursor_mtrigger
						.getString(cursor_mtrigger.getColumnIndex("TRIGGERS"));
				final int status_trigger = cursor_mtrigger
						.getInt(cursor_mtrigger.getColumnIndex("STATUS"));
				serializer.startTag("", "MigraineTrigger");

				serializer.startTag("", "id");
				serializer.text(Integer.toString(id_trigger));
				serializer.endTag("", "id");

				serializer.startTag("", "triggers");

				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(triggers));

				serializer.endTag("", "triggers");

				serializer.startTag("", "status");
				serializer.text(Integer.toString(status_trigger));
				serializer.endTag("", "status");

				serializer.endTag("", "MigraineTrigger");

			}
			} finally {
				cursor_mtrigger.close();
			}
			serializer.endTag("", "MigraineTriggers");

			serializer.startTag("", "AddMigraines");

			// Every migraine entry is read, with no status filter.
			final Cursor cursor = Constants.getDbsqLite(mContext).select(
					"SELECT * FROM ADD_MIGRAINE");
			try {
			while (cursor.moveToNext()) {
				final int id = cursor.getInt(cursor.getColumnIndex("ID"));

				final String migraine_date = cursor.getString(cursor
						.getColumnIndex("DATE"));
				// Coordinates are read as doubles and written with Double.toString, e.g. 12.5
				// becomes "12.5".
				final double map_latitude = cursor.getDouble(cursor
						.getColumnIndex("MAP_LAT"));
				final double map_longitude = cursor.getDouble(cursor
						.getColumnIndex("MAP_LONG"));

				final int stress_level = cursor.getInt(cursor
						.getColumnIndex("STRESS_LEVEL"));
				final int pain_level = cursor.getInt(cursor
						.getColumnIndex("PAIN_LEVEL"));
				final String pain_location = cursor.getString(cursor
						.getColumnIndex("PAIN_LOCATION"));
				final String migraine_duration = cursor.getString(cursor
						.getColumnIndex("DURATION"));
				final String symptoms = cursor.getString(cursor
						.getColumnIndex("SYMPTOMS"));
				final String triggers = cursor.getString(cursor
						.getColumnIndex("TRIGGERS"));

				serializer.startTag("", "AddMigraine");

				serializer.startTag("", "Id");
				serializer.text(Integer.toString(id));
				serializer.endTag("", "Id");

				// Date, pain location and duration are written as read, without encoding.
				serializer.startTag("", "Date");
				serializer.text(migraine_date);
				serializer.endTag("", "Date");

				serializer.startTag("", "MapLat");
				serializer.text(Double.toString(map_latitude));
				serializer.endTag("", "MapLat");

				serializer.startTag("", "MapLong");
				serializer.text(Double.toString(map_longitude));
				serializer.endTag("", "MapLong");

				serializer.startTag("", "StressLevel");
				serializer.text(Integer.toString(stress_level));
				serializer.endTag("", "StressLevel");

				serializer.startTag("", "PainLevel");
				serializer.text(Integer.toString(pain_level));
				serializer.endTag("", "PainLevel");

				serializer.startTag("", "PainLocation");
				serializer.text(pain_location);
				serializer.endTag("", "PainLocation");

				serializer.startTag("", "Duration");
				serializer.text(migraine_duration);
				serializer.endTag("", "Duration");

				// Symptoms and triggers stored on the entry are encoded the same way as the lists
				// above.
				serializer.startTag("", "Symptoms");
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(symptoms));
				serializer.endTag("", "Symptoms");

				serializer.startTag("", "Triggers");
				serializer.text(DataEncryption
						.stringByEncodingXMLEntitiesinString(triggers));
				serializer.endTag("", "Triggers");
				serializer.endTag("", "AddMigraine");
			}
			// The list element is closed inside the try, so when a row fails the cursor still
			// closes and the exception goes on to the catch below.
			serializer.endTag("", "AddMigraines");
			} finally {
				cursor.close();
			}

			serializer.endTag("", "results");

			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			// The stack trace is printed before wrapping, so a failure is logged and still reaches
			// the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
