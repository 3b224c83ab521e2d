package com.belvarel.medical.tracker.mypills.bean;

/**
 * One row of MYPILLS_MEDICATION. The short constructor, used by the medication list, fills only
 * the id, the image and the name.
 */
public class MedicationBean {
	private int id;
	private String name;
	private String rxNumber;
	private String route;
	private String kind;
	private String notes;
	private byte[] image;

	public MedicationBean(int id, String name, String rxNumber, String route, String kind,
			String notes, byte[] image) {
		this.id = id;
		this.name = name;
		this.rxNumber = rxNumber;
		this.route = route;
		this.kind = kind;
		this.notes = notes;
		this.image = image;
	}

	public MedicationBean(int id, byte[] image, String name) {
		this.id = id;
		this.image = image;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRoute() {
		return route;
	}

	public String getKind() {
		return kind;
	}

	public byte[] getImage() {
		return image;
	}
}
