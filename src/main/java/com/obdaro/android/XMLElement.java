/*
 * Models one XML element as a tree node with a name, an attribute map, text and a parent link, its
 * children grouped into lists keyed by child name.
 */
package com.obdaro.android;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a single element with jagged arrays for xml children
 */
class XMLElement {

	private String name = null;
	private HashMap<String,String> attributes = null;
	/**
	 * Children are grouped by element name, so repeated tags share one list.
	 */
	private HashMap<String,ArrayList<XMLElement>> children = null;
	private String text = null;
	private XMLElement parent = null;

	/**
	 * Create this instance with empty attribute and children maps
	 */
	protected XMLElement(String name) {
		super();
		this.name = name;
		this.attributes = new HashMap<String,String>();
		this.children = new HashMap<String, ArrayList<XMLElement>>();
	}
	
	protected void setParent(XMLElement parent){
		this.parent = parent;
	}
	
	public HashMap<String, ArrayList<XMLElement>> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public String toString(){
		// The children figure counts distinct child names, not elements: three <item> children
		// give 1.
		return getName() + " Attributes:" + this.attributes.keySet().size() + " Children: " + this.children.size();
	}
	
	public XMLElement getParent() {
		return parent;
	}
	
	public String getAttributeValue(String attributeKey) {
		return attributes.get(attributeKey);
	}
	
	private ArrayList<XMLElement> getChildren(String childName){
		// A missing name yields a new empty list that is not stored, so adding to it leaves this
		// element unchanged.
		ArrayList<XMLElement> children = this.children.get(childName);
		if(children == null){ children = new ArrayList<XMLElement>(); }
		return children;
	}
}
