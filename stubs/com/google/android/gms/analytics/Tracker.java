/*
 * Stand-in for Google Play services' analytics Tracker, which no registry here serves. Hits are
 * taken and dropped: nothing reaches the network.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /**
     * Stores nothing; the real tracker keeps the name for later hits.
     */
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
