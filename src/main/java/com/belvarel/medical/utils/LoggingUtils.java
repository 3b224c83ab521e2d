/*
 * Log tags are the simple name of a class, or of an object's runtime class.
 */
package com.belvarel.medical.utils;

public class LoggingUtils {

    public static String tagForClass(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String tagForSelf(Object self) {
        return tagForClass(self.getClass());
    }
}
