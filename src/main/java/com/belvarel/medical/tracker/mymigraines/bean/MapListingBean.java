package com.belvarel.medical.tracker.mymigraines.bean;

/**
 * One map entry: a count held as text, a latitude/longitude position and the pain level held as
 * text ("0" mild, "1" moderate, "2" severe).
 */
public class MapListingBean {

	private String count;
	private double mapLat;
	private double mapLong;
	private String painLevel;

	public MapListingBean(String count, double lat, double longitude, String painLevel) {
		this.count = count;
		this.mapLat = lat;
		this.mapLong = longitude;
		this.painLevel = painLevel;
	}

	public String getCount() {
		return count;
	}

	public double getMapLat() {
		return mapLat;
	}

	public double getMapLong() {
		return mapLong;
	}

	public String getPainLevel() {
		return painLevel;
	}
}
