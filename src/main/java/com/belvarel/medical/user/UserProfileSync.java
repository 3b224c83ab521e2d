/*
 * Declares an empty class with no fields or methods.
 */
package com.belvarel.medical.user;

public class UserProfileSync {
}
