/*
 * Holds one bar of a mood bar chart: its date, mood level label, count and maximum count.
 */
package com.belvarel.medical.tracker.mymood.bean;

/**
 * Class to access elements of a bar chart entry
 */
public class BarChartBean {
	
	private String date;
	private String moodLevel;
	private int count;
	private int maxCount;
	
	public int getMaxCount() {
		return maxCount;
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getMoodLevel() {
		return moodLevel;
	}
	
	/**
	 * The parameter is named painLevel, but it sets moodLevel.
	 */
	public void setMoodLevel(String painLevel) {
		this.moodLevel = painLevel;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
}
