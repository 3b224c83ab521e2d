/*
 * A mutable holder whose fields all start as the empty string, so a getter returns null only after
 * its setter was given null.
 */
package com.belvarel.medical.bean;

/**
 * The legacy sync account of a user: credentials, profile fields as the server writes them, and
 * the backup summary given at sign-in.
 */
public class UserProfileBean {
	private String email = "";
	private String password = "";
	private String firstName = "";
	/**
	 * Date of birth and gender are kept as the text given; no parsing or checking happens here.
	 */
	private String dobString = "";
	private String genderString = "";
	private String userId = "";
	private String listCount = "";
	private String backupDate = "";

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getDOBString() {
		return dobString;
	}

	public void setDOBString(String dobString) {
		this.dobString = dobString;
	}

	public String getGenderString() {
		return genderString;
	}

	public void setGenderString(String genderString) {
		this.genderString = genderString;
	}

	/**
	 * The user id, list count and backup date have setters but no getters here, so this class can
	 * store them but not hand them back.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setListCount(String listCount) {
		this.listCount = listCount;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}
}
