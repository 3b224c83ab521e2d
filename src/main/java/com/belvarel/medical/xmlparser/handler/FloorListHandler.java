/*
 * Turns a building's floor-list SAX response into a FloorListBean with the building id, image,
 * name and info, plus one FloorDetailsBean per floor. startElement flips the Building, Floors and
 * Floor flags, and characters gathers raw text. After checking the status, endElement stores the
 * trimmed text by element name within the open sections and clears the buffer. A closing Floor
 * adds a floor entry, and the closing Building builds the bean.
 */
package com.belvarel.medical.xmlparser.handler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.bean.FloorListBean;

import java.nio.CharBuffer;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FloorListHandler extends DefaultHandler {

	private final String tag = "FloorListHanlder";
	private FloorListBean floorListBean;

	private StringBuffer curTag = new StringBuffer();
	private String tagName;
	private String status;
	private String buildingId, imageUrl, buildingName, buildingInfo, floorId,
			floorName, description;
	private boolean isBuilding, isFloors, isFloor;
	private ArrayList<FloorListBean.FloorDetailsBean> floorDetailsList = 
			new ArrayList<FloorListBean.FloorDetailsBean>();

	public FloorListHandler(Context context) {
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {

		Log.d(tag, "Document ending ");
		isBuilding = false;
		isFloors = false;
		isFloor = false;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		tagName  = localName;
		if (tagName.equalsIgnoreCase("Building"))
			isBuilding = true;
		if (tagName.equalsIgnoreCase("Floors"))
			isFloors = true;
		if (tagName.equalsIgnoreCase("Floor"))
			isFloor = true;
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
		// This check runs on every closing tag, so Status must close before any other element. A
		// value other than Success ends parsing with a SAXException and leaves floorListBean null.
		if (!status.equalsIgnoreCase("Success"))
			throw new SAXException("STOP PARSING");
		if (isBuilding) {
			if (localName.equalsIgnoreCase("BuildingId")) {
				buildingId = curTag.toString().toString().trim();
				Log.d(tag, "buildingId " + buildingId);
			}
			else if (localName.equalsIgnoreCase("BuildingImage")) {
				imageUrl = curTag.toString().toString().trim();
				Log.d(tag, "image " + imageUrl);
			}
			else if (localName.equalsIgnoreCase("BuildingName")) {
				buildingName = curTag.toString().toString().trim();
				Log.d(tag, "buildingName " + buildingName);
			}
			else if (localName.equalsIgnoreCase("Info")) {
				buildingInfo = curTag.toString().toString().trim();
				Log.d(tag, "buildingInfo " + buildingInfo);
			}
			// Floor fields are matched only after both Floors and Floor have opened. An Id, Name
			// or DepartmentInfo outside that nesting is ignored.
			if (isFloors) {
				if (isFloor) {
					if (localName.equalsIgnoreCase("Id")) {
						floorId=curTag.toString().toString().trim();
						Log.d(tag, "floorId " + floorId);
					}
					else if (localName.equalsIgnoreCase("Name")) {
						floorName = curTag.toString().toString().trim();
						Log.d(tag, "floorName " + floorName);
					}
					else if (localName.equalsIgnoreCase("DepartmentInfo")) {
						description=curTag.toString().toString().trim();
						Log.d(tag, "departmentInfo " + description);
					}
				}
				// Example: a Floor with Id 3 and Name Lobby but no DepartmentInfo gets the
				// previous floor's description, or null if it is the first floor.
				if (localName.equalsIgnoreCase("Floor"))
					floorDetailsList.add(new FloorListBean.FloorDetailsBean(floorId, floorName, description));
			}

		}
		// Building closes after its Floors, so the bean receives every floor entry added above.
		if (localName.equalsIgnoreCase("Building"))
			floorListBean = new FloorListBean(buildingId, imageUrl,
					buildingName, buildingInfo, floorDetailsList);
		curTag = new StringBuffer();
	}

	public FloorListBean getFloorListBean() {
		return floorListBean;
	}

}
