/*
 * Stand-in for Google Play services' analytics GoogleAnalytics, which no registry here serves.
 * It hands out trackers that send nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Ignores the resource id, from which the real call reads settings.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
