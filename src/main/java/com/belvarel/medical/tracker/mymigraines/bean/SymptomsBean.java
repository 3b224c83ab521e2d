package com.belvarel.medical.tracker.mymigraines.bean;

/**
 * One row of a symptoms or triggers check list: the table id and the shown name.
 */
public class SymptomsBean {

	private int id;
	private String symptoms;

	public SymptomsBean(int id, String symptoms) {
		this.id = id;
		this.symptoms = symptoms;
	}

	public int getId() {
		return id;
	}

	public String getSymptoms() {
		return symptoms;
	}
}
