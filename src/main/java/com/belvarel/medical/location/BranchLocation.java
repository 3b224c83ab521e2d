package com.belvarel.medical.location;

/**
 * A hospital branch as the locations endpoint sends it. Gson fills the public fields by their
 * names; the distance is worked out on the device and is never read from the server.
 */
public class BranchLocation {
    public String name;
    public String specialty;
    public String phone;
    public String website;
    public String address;
    public String city;
    public String state;
    public String postal_code;
    public double latitude;
    public double longitude;

    /**
     * Metres from the searched address; 0 until an address is searched.
     */
    private transient double distance;

    public double getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
