/*
 * Reads a pregnancy-tracker backup XML response through SAX callbacks into in-memory beans rather
 * than the database: one course, a list of progress entries and a settings object. Text is
 * collected across characters calls and handled in endElement. There, the open section flag
 * decides which field a tag fills. Closing a Course, Progress or SettingsInfo element builds the
 * matching bean, which callers read through the getters once parsing is done.
 */
package com.belvarel.medical.tracker.sync.parserhandler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.R;
import com.belvarel.medical.tracker.myBaby.bean.CourseBean;
import com.belvarel.medical.tracker.myBaby.bean.ProgressBean;
import com.belvarel.medical.tracker.myBaby.bean.SettingsBean;
import com.belvarel.medical.utils.DataEncryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PregnancyRestoreDefaultHandler extends DefaultHandler {
	
	private String tag = "PregnancyRestoreDefaultHandler";
	private boolean isPregnancyProgress, isPregnancyCourse, isSettingsInfo, isResponseSuccess;
	private String tagName, tagValue, babyName, notificationTime, 
					date, selectedDate, weight, comment, originalImage, shortComment;
	private CourseBean courseBean;
	private int type, gender, courseId, courseListCount, trackersListCount, units;
	/**
	 * Timing labels from resources. The NotificationTime setting is stored as a position in this
	 * list, not as text.
	 */
	private String[] notification_time;
	private List<String> timingList;
	private ArrayList<ProgressBean> progressBeanList;
	private boolean isSoundFXOn, isPregnancyWeekVitamin,isDailyVitaminNotification;
	private SettingsBean settingsBean;

	private StringBuilder builder;
	
	/**
	 * Returns null until a Course element has closed.
	 */
	public CourseBean getCourseBean() {
		return courseBean;
	}


	public ArrayList<ProgressBean> getProgressBeanList() {
		return progressBeanList;
	}

	/**
	 * Returns null until a SettingsInfo element has closed.
	 */
	public SettingsBean getSettingsData(){
		return settingsBean;
	}


	public PregnancyRestoreDefaultHandler(Context context) {
		notification_time = context.getResources().getStringArray(R.array.mybaby_notification_timings);
		timingList = Arrays.asList(notification_time);
		
		progressBeanList = new ArrayList<ProgressBean>();
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {
		Log.d(tag, "Document Ending");
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;

		if (tagName.equalsIgnoreCase("Progress")) {
			isPregnancyProgress = true;
		}
		else if (tagName.equalsIgnoreCase("Course")) {
			isPregnancyCourse = true;
		}
		else if (tagName.equalsIgnoreCase("SettingsInfo")) {
			isSettingsInfo = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		if (builder == null)
			builder = new StringBuilder();
		builder.append(ch, start, length);

		tagValue = new String(ch, start, length).trim();

		// The success flag is set only when a single chunk of the response text trims to
		// "success", case ignored.
		if (tagName.equalsIgnoreCase("response")) {
			if (tagValue.equalsIgnoreCase("success")) {
				isResponseSuccess = true;
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		tagValue = builder.toString().trim();
		builder.delete(0, builder.length());

		// Any element that closes before a "success" response aborts the parse, so the response
		// element must close first.
		if (!isResponseSuccess) {
			throw new SAXException("STOP PARSING");
		}

		// A course count of zero stops the parse with a SAXException, so no beans are built after
		// this point.
		if (localName.equalsIgnoreCase("CourseListCount")) {
			courseListCount = Integer.parseInt(tagValue);
			if(courseListCount == 0)
				throw new SAXException("STOP PARSING");
		}
		
		if (localName.equalsIgnoreCase("TrackersListCount")) {
			trackersListCount = Integer.parseInt(tagValue);
			if(trackersListCount == 0) {
			}
		}

		if (isSettingsInfo) {
			
			if (localName.equalsIgnoreCase("SoundFx")) {
				isSoundFXOn = tagValue.equalsIgnoreCase("YES") ? true : false;
			}
			if (localName.equalsIgnoreCase("PregnancyWeekNotification")) {
				isPregnancyWeekVitamin = tagValue.equalsIgnoreCase("YES") ? true : false;
			}
			if (localName.equalsIgnoreCase("DailyVitaminNotification")) {
				isDailyVitaminNotification = tagValue.equalsIgnoreCase("YES") ? true : false;
			}
			// The label is mapped to its index in the resource list, and a label that is not in
			// the list gives "-1". The index is kept as text and parsed back when SettingsInfo
			// closes, which needs NotificationTime to close before it.
			if (localName.equalsIgnoreCase("NotificationTime")) {
				notificationTime = Integer.toString(timingList.indexOf(tagValue));
			}
			
			// Only "1" or "0" change units. Other text keeps the earlier value, which starts at 0
			// and means units off.
			if (localName.equalsIgnoreCase("Units")) {
				if(tagValue.equalsIgnoreCase("1"))
					units = 1;
				else if(tagValue.equalsIgnoreCase("0"))
					units = 0;
			}
		}
		else if (isPregnancyCourse) {
			
			if (localName.equalsIgnoreCase("BabyName")) {
				
				babyName = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);;

			} else if (localName.equalsIgnoreCase("Gender")) {
				gender = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("Type")) {
				type = Integer.parseInt(tagValue);

			}else if (localName.equalsIgnoreCase("SelectedDate")) {
				selectedDate = tagValue;

			}
		}
		else if (isPregnancyProgress) {
			if (localName.equalsIgnoreCase("CourseId")) {
				courseId = Integer.parseInt(tagValue);
			}else if (localName.equalsIgnoreCase("Date")) {
				date = tagValue;
			}else if (localName.equalsIgnoreCase("Weight")) {
				weight = tagValue;
			}else if (localName.equalsIgnoreCase("ShortComment")) {
				shortComment = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}else if (localName.equalsIgnoreCase("Comment")) {
				comment = DataEncryption.stringByDecodingXMLEntitiesinString(tagValue);
			}else if (localName.equalsIgnoreCase("OriginalImage")) {
				// Commas are turned back into plus signs, and the image stays as Base64 text in
				// the bean.
				originalImage = tagValue.replace(",", "+");
			}
		}



		if (localName.equalsIgnoreCase("Course")) {
			isPregnancyCourse = false;
			// The course bean is replaced at each Course close, so with several courses only the
			// last one remains. The fields reset afterwards.
			courseBean = new CourseBean(babyName, gender, type, selectedDate);
			courseId=0;babyName="";gender=0;type=0;date="";
		}
		else if (localName.equalsIgnoreCase("Progress")) {
			isPregnancyProgress = false;
			// Each Progress close appends one entry. Its fields are then cleared so the next entry
			// starts blank.
			progressBeanList.add(new ProgressBean(0, courseId, date, weight, comment, "", originalImage, shortComment, null));
			courseId=0;date="";weight="";comment="";originalImage="";shortComment="";
		}
		else if (localName.equalsIgnoreCase("SettingsInfo")) {
			isSettingsInfo = false;
			settingsBean = new SettingsBean();
			settingsBean.setSoundFXOn(isSoundFXOn);
			settingsBean.setNewWeekNotificationOn(isPregnancyWeekVitamin);
			settingsBean.setDailyVitaminNotificationOn(isDailyVitaminNotification);
			// The stored index becomes the settings bean's notification time index. An index of -1
			// comes from a label not found in the list.
			int index = Integer.parseInt(notificationTime);
			settingsBean.setNotificationTimeIndex(index);
			if(units == 1)
				settingsBean.setUnitsOn(true);
			else
				settingsBean.setUnitsOn(false);
		}
		tagValue = "";
	}
}
