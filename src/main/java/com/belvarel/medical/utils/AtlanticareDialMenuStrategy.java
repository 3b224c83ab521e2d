/*
 * Supplies a fixed telephone string to the dial menu strategy it extends.
 */
package com.belvarel.medical.utils;

public class AtlanticareDialMenuStrategy extends DialMenuStrategy {
    @Override
    public String getTelephone() {
        return "1-800-555-0100";
    }
}
