package com.fitbit.api.client;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the cache of fetched entities handed to the client service.
 * This client caches no entities (a day's steps are fetched fresh each time).
 */
public interface FitbitAPIEntityCache {
}
