package com.belvarel.medical.models;

/**
 * One of the hospital's news feeds: its name and the URL of its RSS document.
 */
public class NewsFeed {
	public String name;
	public String url;
}
