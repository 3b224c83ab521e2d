/*
 * Reads a sign-in response with SAX and copies the user id, backup count, first name, date of
 * birth, gender and last backup date into a UserProfileBean and into Constants.SHARED_PERSISTENCE.
 * startElement clears the text and characters appends to it, so endElement sees each element's
 * full text even when it arrives in chunks. On the user id it also sets
 * Weight_Constants.IS_USER_ID_NOT_EQUALS. The restore handlers read that flag at their list counts
 * to decide whether to empty their tables, so sign-in must be parsed before a restore.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.Constants;
import com.belvarel.medical.bean.UserProfileBean;
import com.belvarel.medical.tracker.myweight.contants.Weight_Constants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginDefaultHandler extends DefaultHandler {
	
	private String tag = "SyncSigninDefaultHandler";
	
	private String tagValue;
	private String userid, listcount, backup_date;
	
	private UserProfileBean userProfileBean;
	
	public LoginDefaultHandler(Context context){
		userProfileBean = new UserProfileBean();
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
		tagValue = "";
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		/*
		 * Receive notification of the end of an element.
		 */
		
		if (localName.equalsIgnoreCase("Userid")) {
			// The user id is kept untrimmed, unlike the other fields, so surrounding whitespace in
			// its text stays part of it.
			userid = tagValue;
			String pre_userid = Constants.SHARED_PERSISTENCE.getPreviousUserID();
			Log.d(tag, "Userid : "+tagValue+" Pre_userid : "+pre_userid);
			
			// The flag stays false when the same user signs in again or no previous user was
			// saved, and becomes true only for a different id; the comparison ignores case.
			if (pre_userid.equalsIgnoreCase(userid) || pre_userid.equalsIgnoreCase("")) {
				Weight_Constants.IS_USER_ID_NOT_EQUALS = false;
			}else{
				Weight_Constants.IS_USER_ID_NOT_EQUALS = true;
			}
			
			userProfileBean.setUserId(userid);
			// The previous id is overwritten only after the comparison, so the next sign-in
			// compares against this user.
			Constants.SHARED_PERSISTENCE.setPreviousUserID(userid);
			Constants.SHARED_PERSISTENCE.setUserID(userid);
		}else if(localName.equalsIgnoreCase("listcount")){
			listcount = tagValue.trim();
			
			userProfileBean.setListCount(listcount);
			// The count is stored as a string; no number check is done here.
			Constants.SHARED_PERSISTENCE.setBackupCount(listcount);
		}else if(localName.equalsIgnoreCase("firstname")){
			userProfileBean.setFirstName(tagValue.trim());
			Constants.SHARED_PERSISTENCE.setFirstName(tagValue.trim());
		}else if(localName.equalsIgnoreCase("dob")){
			userProfileBean.setDOBString(tagValue.trim());
			Constants.SHARED_PERSISTENCE.setDOBString(tagValue.trim());
		}else if(localName.equalsIgnoreCase("gender")){
			userProfileBean.setGenderString(tagValue.trim());
			Constants.SHARED_PERSISTENCE.setGenderString(tagValue.trim());
		}else if(localName.equalsIgnoreCase("backup_date")){
			backup_date = tagValue.trim();
			
			userProfileBean.setBackupDate(backup_date);
			// The backup date is saved as the recent sync date.
			Constants.SHARED_PERSISTENCE.setRecentSyncDate(backup_date);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		/*
		 * Receive notification of character data.
		 */
		tagValue += new String(ch,start,length);
	}
	
	public UserProfileBean getUserProfileBean(){
		return userProfileBean;
	}

}
