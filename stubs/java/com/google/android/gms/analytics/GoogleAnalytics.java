/*
 * Plain stand-in for Google Analytics (an outside analytics service that can't be had here).
 * It has only the members the app calls. Nothing is sent anywhere: each hit is written to the log.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.i(Tracker.TAG, "setLocalDispatchPeriod " + seconds);
    }
}
