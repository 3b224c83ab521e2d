/*
 * Parses a floor-detail SAX response into one FloorDetailBean holding the floor id, image, name
 * and its departments. startElement sets the Floor, Departments and Department flags, and
 * characters gathers text in curTag. endElement checks the status, assigns trimmed text according
 * to the open sections and resets the buffer. Each closing Department adds a FloorDepartments
 * built from the latest name and suite, and closing Floor builds the bean that getFloorDetailBean
 * returns.
 */
package com.belvarel.medical.xmlparser.handler;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.bean.FloorDetailBean;

import java.nio.CharBuffer;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FloorDetailHandler extends DefaultHandler {

	private final String tag = "FloorDetailHanlder";
	private FloorDetailBean floorDetailBean;

	private StringBuffer curTag = new StringBuffer();
	private String tagName;
	private String status;
	private String floorId, imageUrl, floorName, deptName, deptSuite;

	private boolean isFloor, isDepartments, isDepartment;
	private ArrayList<FloorDetailBean.FloorDepartments> floorDepartmentList = 
			new ArrayList<FloorDetailBean.FloorDepartments>();

	public FloorDetailHandler(Context context) {
	}

	@Override
	public void startDocument() throws SAXException {
		Log.d(tag, "Document Starting");
	}

	@Override
	public void endDocument() throws SAXException {

		Log.d(tag, "Document ending ");
		isDepartments = false;
		isDepartment  = false;
		isFloor       = false;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		tagName  = localName;
		
		if (tagName.equalsIgnoreCase("Floor"))
			isFloor = true;
		if (tagName.equalsIgnoreCase("Departments"))
			isDepartments = true;
		if (tagName.equalsIgnoreCase("Department"))
			isDepartment = true;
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
		// Status must have closed with Success before other closing tags are handled. Any other
		// value stops parsing with a SAXException.
		if (!status.equalsIgnoreCase("Success"))
			throw new SAXException("STOP PARSING");
		// isFloor stays true for the rest of the document. An Id, Image or FloorName that closes
		// anywhere after the Floor opening tag therefore overwrites these floor fields, even
		// inside a department.
		if (isFloor) {
			if (localName.equalsIgnoreCase("Id")) {
				floorId = curTag.toString().toString().trim();
				Log.d(tag, "buildingId " + floorId);
			}
			else if (localName.equalsIgnoreCase("Image")) {
				imageUrl = curTag.toString().toString().trim();
				Log.d(tag, "image " + imageUrl);
			}
			else if (localName.equalsIgnoreCase("FloorName")) {
				floorName = curTag.toString().toString().trim();
				Log.d(tag, "floorName " + floorName);
			}
			if (isDepartments) {
				if (isDepartment) {
					if (localName.equalsIgnoreCase("Name")) {
						deptName=curTag.toString().toString().trim();
						Log.d(tag, "deptName " + deptName);
					}
					else if (localName.equalsIgnoreCase("Suite")) {
						deptSuite=curTag.toString().toString().trim();
						Log.d(tag, "departmentInfo " + deptSuite);
					}
				}
				// Adds one entry per closing Department from the most recent deptName and
				// deptSuite. If a department lacks one of them, the previous department's value is
				// used.
				if (localName.equalsIgnoreCase("Department"))
					floorDepartmentList.add(new FloorDetailBean.FloorDepartments(deptName,
							deptSuite));
			}

		}
		// getFloorDetailBean returns null until this closing Floor tag has been handled.
		if (localName.equalsIgnoreCase("Floor"))
			floorDetailBean = new FloorDetailBean(floorId, imageUrl, floorName,
					floorDepartmentList);
		curTag = new StringBuffer();
	}

	public FloorDetailBean getFloorDetailBean() {
		return floorDetailBean;
	}

}
