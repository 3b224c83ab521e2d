package com.belvarel.medical.contactus;

/**
 * Bean class for hospital directory.
 */
public class PhoneDirectory {

    /**
     * Service name.
     */
    String service;

    /**
     * Phone number for particular service.
     */
    String phone;

    /**
     * Returns the service name, which is null when none was loaded.
     */
    @Override
    public String toString() {
        return this.service;
    }
}
