package com.fitbit.api.client;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the in-memory entity cache (it holds nothing; see
 * FitbitAPIEntityCache).
 */
public class FitbitApiEntityCacheMapImpl implements FitbitAPIEntityCache {
}
