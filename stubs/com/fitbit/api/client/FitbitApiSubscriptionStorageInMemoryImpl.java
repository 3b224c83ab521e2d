package com.fitbit.api.client;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: the in-memory subscription storage (the app subscribes to
 * none).
 */
public class FitbitApiSubscriptionStorageInMemoryImpl implements FitbitApiSubscriptionStorage {
}
