package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.Context;
import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the "available" element of an email availability response.
 */
public class EmailAvailableHandler extends DefaultHandler {

	private String tag = "EmailAvailableDefaultHandler";
	
	private String tagValue;
	
	private Boolean available;
	
	public EmailAvailableHandler(Context context){

	}
	
	public Boolean isAvailable()
	{
		// Stays null until an "available" element has ended.
		return available;
	}
	
	@Override
	public void startDocument() throws SAXException {
		/*
		 * Receive notification of the beginning of the document.
		 */
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {
		/*
		 * Receive notification of the end of the document.
		 */
		Log.d(tag, "Document ending");
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		/*
		 * Receive notification of the start of an element.
		 */
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		/*
		 * Receive notification of the end of an element.
		 */
		
		 if (localName.equalsIgnoreCase("available")) {
			 // parseBoolean gives true only for "true" in any case. Any other text, including
			 // null, gives false.
			 available = Boolean.parseBoolean(tagValue);
			 Log.d(tag, "Available: " + tagValue + " parsed: " + available);
		 }
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		/*
		 * Receive notification of character data.
		 */
		tagValue = new String(ch,start,length);
		
	}

}
