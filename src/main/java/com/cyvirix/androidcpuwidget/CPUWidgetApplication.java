/*
 * Application object that hands out analytics trackers, creating each one on first request and
 * caching it in a map keyed by TrackerName so later calls return the same instance.
 */
package com.cyvirix.androidcpuwidget;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class CPUWidgetApplication extends Application {
    private static final String TAG = CPUWidgetApplication.class.getName();

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    public CPUWidgetApplication() {
        Log.d(TAG, "init");
    }

    /**
     * Synchronized so two concurrent first calls cannot both build a tracker. A new tracker uses
     * the R.xml.analytics configuration and has advertising ID collection turned on.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {

        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(R.xml.analytics);
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, tracker);
            Log.d(TAG, "initialized app tracker");
        }

        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }
}
