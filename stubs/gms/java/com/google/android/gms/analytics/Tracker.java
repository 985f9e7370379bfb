/*
 * Stand-in for the Google Analytics Tracker: hits are written to the log, nothing is sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(hit);
        all.put("screen", screenName);
        Log.d("Analytics", trackingId + " " + all);
    }
}
