package com.belvarel.medical.tracker.mypills.bean;

/**
 * One row of MYPILLS_PATIENT. A patient just added is known by its name only.
 */
public class PatientBean {
	private int patientId;
	private String name;

	public PatientBean(int patientId, String name) {
		this.patientId = patientId;
		this.name = name;
	}

	public PatientBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
