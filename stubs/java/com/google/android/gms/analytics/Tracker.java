/*
 * Plain stand-in for the Google Analytics Tracker (an outside analytics service that can't be had
 * here). It has only the members the app calls. A hit is logged (tag "GA-standin"), nothing is
 * sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    static final String TAG = "GA-standin";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        Log.i(TAG, "hit " + hit);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, "enableExceptionReporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(TAG, "enableAdvertisingIdCollection " + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(TAG, "enableAutoActivityTracking " + enable);
    }
}
