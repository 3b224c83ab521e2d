/*
 * Data holder for one physician record; PhysicianInfoActivity has Ion fill its fields by name from
 * the response. The membership check is true whenever membership is non-null, and getFullName
 * joins the first and last name with one space.
 */
package com.belvarel.medical.physician;

import java.util.ArrayList;

public class Physician {
    public String id;
    public String image_url;
    public String url;
    public String degree;
    public String fax;
    public String phone;
    public String phone_ext;
    public String email;
    public String last_name;
    public String first_name;
    public String membership;
    ArrayList<PhysicianPractice> practices;

    public boolean isAtlanticMedicalGroupMember() {
        return membership != null;
    }

    public String getFullName() {
        return first_name + " " + last_name;
    }
}
