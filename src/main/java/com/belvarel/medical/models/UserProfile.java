/*
 * Data holder for a user's name, birth date, gender and image URL.
 */
package com.belvarel.medical.models;

public class UserProfile {
	public String first_name;
	public String last_name;
	public String dob;
	public String gender;
	public String image_url;
}
