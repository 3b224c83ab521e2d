package com.fitbit.api;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: a request to the Fitbit API that failed (no answer, or an
 * answer other than 200).
 */
public class FitbitAPIException extends Exception {

    public FitbitAPIException(String message) {
        super(message);
    }

    public FitbitAPIException(String message, Throwable cause) {
        super(message, cause);
    }
}
