package com.belvarel.medical.tracker.mymood.bean;

/**
 * One map entry: a count held as text, a latitude/longitude position and an integer mood level.
 */
public class MapListingBean {

	private String count;
	private double mapLat;
	private double mapLong;
	private int moodLevel;
	
	 /**
	 * Constructor to set values
	 * @param count, count
	 */
	public MapListingBean( String count, double lat, double longitude, int moodLevel){
		
		// The argument order is count, latitude, longitude, mood level; swapping the two doubles
		// moves the point silently.
		this.count = count;
		this.mapLat = lat;
		this.mapLong = longitude;
		this.moodLevel = moodLevel;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @return the mapLat
	 */
	public double getMapLat() {
		return mapLat;
	}

	/**
	 * @param mapLat the mapLat to set
	 */
	public void setMapLat(double mapLat) {
		this.mapLat = mapLat;
	}

	/**
	 * @return the mapLong
	 */
	public double getMapLong() {
		return mapLong;
	}

	/**
	 * @param mapLong the mapLong to set
	 */
	public void setMapLong(double mapLong) {
		this.mapLong = mapLong;
	}

	/**
	 * @return the moodLevel
	 */
	public int getMoodLevel() {
		return moodLevel;
	}

	/**
	 * @param moodlevel the moodLevel to set
	 */
	public void setMoodLevel(int moodlevel) {
		this.moodLevel = moodlevel;
	}
}
