/*
 * Turns a cursor of blood-pressure readings into a UTF-8 XML string rooted at results, with one
 * BloodInfo element per row followed by a SettingsInfo block. The caller supplies the cursor, and
 * writeXML closes it on success and on failure.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class PressureXMLGenerator {

	/**
	 * The context argument is not kept; the generator holds no state.
	 */
	PressureXMLGenerator(
			 Context context) {

	}
	
	/**
	 * Rows need non-null DATE and COMMENTS values, since both are trimmed. Here the SettingsInfo
	 * block comes after the readings, not before them as in the pregnancy payload.
	 */
	String writeXML( Cursor resultSet) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "results");

			while(resultSet.moveToNext()) {
				String date = resultSet.getString(resultSet.getColumnIndex("DATE"));
				int systolic = resultSet.getInt(resultSet.getColumnIndex("SYSTOLIC"));
				int diastolic = resultSet.getInt(resultSet.getColumnIndex("DIASTOLIC"));
				int pulse = resultSet.getInt(resultSet.getColumnIndex("PULSE"));
				String comment = resultSet.getString(resultSet.getColumnIndex("COMMENTS"));


				serializer.startTag("", "BloodInfo");
				serializer.startTag("", "Systolic");
				serializer.text(Integer.toString(systolic).trim());
				serializer.endTag("", "Systolic");
				serializer.startTag("", "Diastolic");
				serializer.text(Integer.toString(diastolic).trim());
				serializer.endTag("", "Diastolic");
				serializer.startTag("", "Pulse");
				serializer.text(Integer.toString(pulse).trim());
				serializer.endTag("", "Pulse");
				serializer.startTag("", "Comment");
				// The comment is entity-encoded first and then wrapped in a CDATA section.
				serializer.cdsect(DataEncryption.stringByEncodingXMLEntitiesinString(comment.trim()));
				serializer.endTag("", "Comment");
				serializer.startTag("", "BloodDate");
				serializer.text(date.trim());
				serializer.endTag("", "BloodDate");
				serializer.endTag("", "BloodInfo");
			}
			resultSet.close();

			String soundFX="NO";

			serializer.startTag("", "SettingsInfo");
			serializer.startTag("", "Sound_fx");
			serializer.text(soundFX);
			serializer.endTag("", "Sound_fx");
			serializer.endTag("", "SettingsInfo");
			serializer.endTag("", "results");
			
			serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Closes the cursor on failure too, then rethrows unchecked so callers see a single
            // exception type.
            resultSet.close();
            throw new RuntimeException(e);
        }
	}
	
}
