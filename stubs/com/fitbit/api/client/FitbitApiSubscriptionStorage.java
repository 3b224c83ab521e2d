package com.fitbit.api.client;

/**
 * Stand-in for fitbit4j (com.fitbit.api), which is not served here: where subscriptions to Fitbit updates are kept. The app
 * subscribes to none.
 */
public interface FitbitApiSubscriptionStorage {
}
