package com.belvarel.medical.tracker.mymigraines.bean;

/**
 * One pie chart slice: its label, its count and its colour ("#RRGGBB").
 */
public class PieChartItemBean {

	private String lable;
	private int count;
	private String color;

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
