/*
 * Serializes cholesterol rows from a caller-supplied cursor into an XML string: a results root
 * holding a Trackers list with one Tracker element per row, then a SettingsInfo block whose
 * SoundFx value is always "NO". Rows are read from the cursor's current position onward, and the
 * cursor is closed on every path. Any failure is rethrown wrapped in a RuntimeException.
 */
package com.belvarel.medical.tracker.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.belvarel.medical.utils.DataEncryption;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class CholesterolXMLGenerator {

	CholesterolXMLGenerator(Context context) {

	}

	String writeXML(Cursor cursor) {

		/**
		 * XML Creater class
		 */
		XmlSerializer serializer = Xml.newSerializer();

		/**
		 * Buffer writer
		 */
		final StringWriter writer = new StringWriter();
		try {
			/**
			 * Output initialized to string writer
			 */
			serializer.setOutput(writer);
			
			/**
			 * Document start
			 */
			serializer.startDocument("UTF-8", true);
			
			/**
			 * Results tag starting
			 */
			serializer.startTag("", "results");
			
			/**
			 * Cholesterol trackers list starting
			 */
			serializer.startTag("", "Trackers");

			// moveToNext starts after the cursor's current position, so rows before it are
			// skipped; an empty cursor yields an empty Trackers element.
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("ID"));
				String dateString = cursor.getString(cursor.getColumnIndex("DATE"));
				int total = cursor.getInt(cursor.getColumnIndex("TOTAL"));
				int ldl = cursor.getInt(cursor.getColumnIndex("LDL"));
				int hdl = cursor.getInt(cursor.getColumnIndex("HDL"));
				int tri = cursor.getInt(cursor.getColumnIndex("TRI"));
				// A null comment or date fails at trim below and surfaces as the wrapped
				// RuntimeException.
				String comments  = cursor.getString(cursor.getColumnIndex("COMMENTS"));
	
				serializer.startTag("", "Tracker");

				serializer.startTag("", "Id");
				serializer.text(Integer.toString(id).trim());
				serializer.endTag("", "Id");

				serializer.startTag("", "Total");
				serializer.text(Integer.toString(total).trim());
				serializer.endTag("", "Total");

				serializer.startTag("", "Ldl");
				serializer.text(Integer.toString(ldl).trim());
				serializer.endTag("", "Ldl");

				serializer.startTag("", "Hdl");
				serializer.text(Integer.toString(hdl).trim());
				serializer.endTag("", "Hdl");

				serializer.startTag("", "Tri");
				serializer.text(Integer.toString(tri).trim());
				serializer.endTag("", "Tri");

				serializer.startTag("", "Comments");
				// Comments are entity-encoded and then placed in a CDATA section, unlike the
				// numeric fields, which are written as plain text.
				serializer.cdsect(DataEncryption
						.stringByEncodingXMLEntitiesinString(comments.trim()));
				serializer.endTag("", "Comments");
				
				// Date is written last in each Tracker even though it is read second.
				serializer.startTag("", "Date");
				serializer.text(dateString.trim());
				serializer.endTag("", "Date");

				serializer.endTag("", "Tracker");
			}
			// The cursor is closed as soon as the rows are written; the finally block covers the
			// paths that skip this line.
			cursor.close();
			serializer.endTag("", "Trackers");


			// SoundFx
			String soundFX = "NO";
			serializer.startTag("", "SettingsInfo");

			serializer.startTag("", "SoundFx");
			serializer.text(soundFX);
			serializer.endTag("", "SoundFx");

			serializer.endTag("", "SettingsInfo");
			serializer.endTag("", "results");

			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Closes the cursor only if the normal path did not, e.g. after an exception inside
			// the loop.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}
}
