/*
 * Serializes glucose rows from a caller-supplied cursor into an XML string, writing one
 * GlucoseInfo element per row with Glucose, Comment and GlucoseDate children, then a SettingsInfo
 * block whose Sound_fx value is "NO". Failures are rethrown as RuntimeException, and the cursor is
 * closed in finally.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class GlucoseXMLGenerator {
	GlucoseXMLGenerator(Context context) {

	}

	String writeXML(Cursor cursor) {

		final XmlSerializer serializer = Xml.newSerializer();
		final StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "results");

			while (cursor.moveToNext()) {
				final String bloodDate = cursor.getString(cursor
						.getColumnIndex("DATE"));
				final int glucose = cursor.getInt(cursor
						.getColumnIndex("GLUCOSE"));
				final String comments = cursor.getString(cursor
						.getColumnIndex("COMMENTS"));

				// Each row goes directly under results with no list wrapper, so an empty cursor
				// leaves results holding only SettingsInfo.
				serializer.startTag("", "GlucoseInfo");

				serializer.startTag("", "Glucose");
				serializer.text(Integer.toString(glucose).trim());
				serializer.endTag("", "Glucose");

				serializer.startTag("", "Comment");
				// Comment text is entity-encoded and emitted as CDATA; a null comment fails at
				// trim.
				serializer.cdsect(DataEncryption
						.stringByEncodingXMLEntitiesinString(comments.trim()));
				serializer.endTag("", "Comment");

				serializer.startTag("", "GlucoseDate");
				serializer.text(bloodDate.trim());
				serializer.endTag("", "GlucoseDate");

				serializer.endTag("", "GlucoseInfo");
			}
			cursor.close();

			// SoundFx
			String soundFX = "NO";

			serializer.startTag("", "SettingsInfo");

			// The tag here is Sound_fx, not SoundFx as in the other generators.
			serializer.startTag("", "Sound_fx");
			serializer.text(soundFX);
			serializer.endTag("", "Sound_fx");

			serializer.endTag("", "SettingsInfo");
			serializer.endTag("", "results");

			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Runs on every path, so after a successful run it closes the cursor a second time.
			cursor.close();
		}
	}
}
