/*
 * Stand-in for Google Play services' analytics Tracker: nothing is sent anywhere; each setting and
 * hit is written to the log under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, trackingId + " autoActivityTracking=" + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, trackingId + " exceptionReporting=" + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " advertisingIdCollection=" + enabled);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, trackingId + " screen=" + screenName + " hit=" + params);
    }
}
