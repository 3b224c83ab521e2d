package com.belvarel.medical.models;

/**
 * A staff member as the employees endpoint sends it. Gson fills the fields by their names, so
 * they match the JSON keys.
 */
public class Employee {
    public String id;
    public String first_name;
    public String last_name;
    public String title;
    public String department;
    public String email;
    public String address;
    public String phone;

    /**
     * A missing part is left out rather than shown as "null".
     */
    public String getFullName() {
        return ((first_name == null ? "" : first_name) + " " + (last_name == null ? "" : last_name)).trim();
    }
}
