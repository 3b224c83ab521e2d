/*
 * Data holder filled from one JSON list item, with Gson mapping the response keys to the
 * snake_case field names.
 */
package com.belvarel.medical.physician;

import java.util.ArrayList;

public class PhysicianSummary {
    public String id;
    public String name;
    public String first_name;
    public String last_name;
    public String phone_ext;
    public String email;

    public String url;
    public String phone;
    public String fax;
    public String image_url;
    public String specialties;
    public String degree;
    public String practices;
    public String membership;

    public ArrayList<PhysicianPractice> physician_practices;

    /**
     * Any non-null membership counts, even an empty string.
     */
    public boolean isAtlanticMedicalGroupMember(){
        return membership != null;
    }

    @Override
    public String toString() {
        // The list text is the name field, which can be null.
        return name;
    }
}
