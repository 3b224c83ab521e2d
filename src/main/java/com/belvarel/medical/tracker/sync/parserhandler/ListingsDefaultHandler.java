/*
 * Builds a list of backup summaries from a SAX-parsed listing response: one ListingsBean per
 * backup_info or backupinfo element, holding its backup date as a Calendar and its entry count.
 * characters keeps the latest text and detects a success response, and startElement marks entry
 * into a backup record. endElement stops the parse unless success was seen, then gathers the
 * fields and adds the bean when the record closes. The caller reads the result through
 * getListingsBeanList.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.tracker.bean.ListingsBean;
import com.belvarel.medical.utils.DateConversion;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ListingsDefaultHandler extends DefaultHandler {

	private String tag = "ListingsDefaultHandler";
	
	private String tagName, tagValue;
	
	private Vector<ListingsBean> mListingsBeanList;
	
	private String backupDate;
	private int entries;
	private boolean isBackupInfo, isResponseSuccess;
	
	public ListingsDefaultHandler(Context context){
		mListingsBeanList = new Vector<ListingsBean>();
	}
	
	public Vector<ListingsBean> getListingsBeanList(){
		return mListingsBeanList;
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
		tagName = localName;
		if (tagName.equalsIgnoreCase("backup_info") || tagName.equalsIgnoreCase("backupinfo")) {
			isBackupInfo = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		/*
		 * Receive notification of the end of an element.
		 */
		 
		if(isResponseSuccess == false){
			// Beans are added only at element ends that pass this check, so the list stays empty
			// when the response is not success.
			throw new SAXException("STOP PARSING");
		}
		
		if(isBackupInfo){
			if(localName.equalsIgnoreCase("backup_date") || localName.equalsIgnoreCase("backupdate")){
				backupDate = tagValue;
			}else if(localName.equalsIgnoreCase("listcount") || localName.equalsIgnoreCase("trackerslistcount") || localName.equalsIgnoreCase("reminders_listcount")){
				// Any of three count element names feeds the same field; the text is not trimmed,
				// so surrounding whitespace makes parseInt throw.
				entries = Integer.parseInt(tagValue);
				Log.d("Listings Default Handler", "Entries"+ entries);
			}
		}
		
		if(localName.equalsIgnoreCase("backup_info") || localName.equalsIgnoreCase("backupinfo")){
			Log.d(tag, "BackupInfo : "+backupDate+" "+entries);
			isBackupInfo = false;
			// The date text is read with the pattern yyyy-MM-dd HH:mm:ss; the reset below means a
			// record missing a date or count gets an empty date or 0.
			mListingsBeanList.add(new ListingsBean(DateConversion.convertStringToCalendar(backupDate, "yyyy-MM-dd HH:mm:ss"), entries));
			
			backupDate = "";
			entries = 0;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		/*
		 * Receive notification of character data.
		 */
		tagValue = new String(ch,start,length);
		
		if(tagName.equalsIgnoreCase("response") && tagValue.equalsIgnoreCase("success"))
			isResponseSuccess = true;
	}

}
