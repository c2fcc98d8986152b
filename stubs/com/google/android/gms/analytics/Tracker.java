package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for an analytics tracker (not served): each sent hit is written to the log under the
 * tag "Analytics", with the tracking id, instead of going to a server.
 */
public class Tracker {

    public static final String LOG_TAG = "Analytics";
    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i(LOG_TAG, mTrackingId + " " + hit);
    }
}
