/*
 * Builds one BuildingSelectionBean from a SAX stream describing a hospital, its default building
 * image and its buildings. startElement raises section flags, characters collects raw text into
 * curTag, and endElement stores the trimmed text of the element that just closed in the field
 * picked by the open sections, then clears the buffer. Each closing Building appends a
 * BuildingBean from the latest id and name. Closing Hospital packages everything into the result
 * that getBuildingSelectionBean hands back after parsing.
 */
package com.belvarel.medical.xmlparser.handler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.bean.BuildingSelectionBean;

import java.nio.CharBuffer;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BuildingSelectionHandler extends DefaultHandler {

	private final String tag = "MedicalBuildingSelectionHandler";
	private BuildingSelectionBean buildingSelectionBean;

	/**
	 * Holds the text of the element being closed. Characters can arrive in several chunks, so they
	 * are appended here and read only in endElement.
	 */
	private StringBuffer curTag = new StringBuffer();
	private String tagName;
	private String tagValue;
	private String status;
	private String hospitalId, info, imageUrl, buildingId, buildingName, lowResolution,
			highResolution;
	/**
	 * These section flags are set when their opening tag is seen and cleared only in endDocument,
	 * so once a section has opened, its leaf names are matched for every later closing tag.
	 */
	private boolean isDefaultBuildingImage, isHospital, isBuildings, isBuilding;
	private ArrayList<BuildingSelectionBean.BuildingBean> buildingList = 
			new ArrayList<BuildingSelectionBean.BuildingBean>();

	public BuildingSelectionHandler(Context context) {
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {
		
		Log.d(tag, "Document ending ");
		isHospital 				= false;
		isBuildings 			= false;
		isBuilding 				= false;
		isDefaultBuildingImage 	= false;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		tagValue = "";
		tagName  = localName;
		if (tagName.equalsIgnoreCase("Hospital"))
			isHospital = true;
		
		if (tagName.equalsIgnoreCase("Buildings"))
			isBuildings = true;
		
		if (tagName.equalsIgnoreCase("Building"))
			isBuilding = true;
		
		if (tagName.equalsIgnoreCase("DefaultBuildingImage"))
			isDefaultBuildingImage = true;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		curTag.append(CharBuffer.wrap(ch, start, length));
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("Status")) {
			status = curTag.toString().toString().trim();
		}
		// Any closing tag after a Status whose text is not Success, compared ignoring case, aborts
		// the parse with a SAXException, so no bean is built for a failed response.
		if (!status.equalsIgnoreCase("Success"))
			throw new SAXException("STOP PARSING");
		if (isDefaultBuildingImage) {
			if (localName.equalsIgnoreCase("LowRes"))
				lowResolution = curTag.toString().toString().trim();
			if (localName.equalsIgnoreCase("HighRes"))
				highResolution=curTag.toString().toString().trim();
		}
		
		if (isHospital) {
			if (localName.equalsIgnoreCase("HospitalId"))
				hospitalId=curTag.toString().toString().trim();
			
			else if (localName.equalsIgnoreCase("Image"))
				imageUrl=curTag.toString().toString().trim();
			else if (localName.equalsIgnoreCase("Info")) {
				info=curTag.toString().toString().trim();
				Log.d(tag, "info " + tagValue);
			}
			if (isBuildings) {
				if (isBuilding) {
					if (localName.equalsIgnoreCase("Id"))
						buildingId=curTag.toString().toString().trim();
					
					else if (localName.equalsIgnoreCase("Name"))
						buildingName=curTag.toString().toString().trim();
				}
				// The entry uses the last buildingId and buildingName read. These fields are not
				// cleared between buildings, so a Building without a Name reuses the previous
				// building's name.
				if (localName.equalsIgnoreCase("Building"))
					buildingList.add(new BuildingSelectionBean.BuildingBean(buildingId, buildingName));
			}

		}

		if (localName.equalsIgnoreCase("Hospital"))
			buildingSelectionBean = new BuildingSelectionBean(hospitalId,
					imageUrl, info, buildingList, lowResolution, highResolution);
		// A fresh buffer for each closing tag keeps one element's text out of the next. Whitespace
		// between tags still collects here, and trim removes it.
		curTag = new StringBuffer();
	}

	/**
	 * Returns null until a closing Hospital tag has been handled.
	 */
	public BuildingSelectionBean getBuildingSelectionBean() {
		return buildingSelectionBean;
	}

}
