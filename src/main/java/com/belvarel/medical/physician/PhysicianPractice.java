package com.belvarel.medical.physician;

/**
 * A practice where a physician sees patients. Gson fills the fields by their names, so they match
 * the JSON keys.
 */
public class PhysicianPractice {
    public String name;
    public String specialties;
    public String schedule;
    public String url;
    public String street_address_1;
    public String street_address_2;
    public String city;
    public String state;
    public String postal_code;
    public String fax;
    public String phone;

    /**
     * The postal address on one line, e.g. "1 Main St, Suite 2, Springfield, NJ 07000"; missing
     * parts are left out.
     */
    public String getAddress() {
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{street_address_1, street_address_2, city}) {
            if (part != null && part.length() > 0) {
                address.append(address.length() > 0 ? ", " : "").append(part);
            }
        }
        String region = ((state == null ? "" : state) + " " + (postal_code == null ? "" : postal_code)).trim();
        if (region.length() > 0) {
            address.append(address.length() > 0 ? ", " : "").append(region);
        }
        return address.toString();
    }
}
