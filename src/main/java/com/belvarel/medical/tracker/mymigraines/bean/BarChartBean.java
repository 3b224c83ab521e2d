package com.belvarel.medical.tracker.mymigraines.bean;

/**
 * One bar chart entry: a date, a pain level held as text, its count, and maxCount.
 */
public class BarChartBean {

	private String date;
	private String painLevel;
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

	public String getPainLevel() {
		return painLevel;
	}

	public void setPainLevel(String painLevel) {
		this.painLevel = painLevel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
