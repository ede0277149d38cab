/* Stand-in for Google Analytics v4's tracker: each hit is logged under the tag "Tracker". */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> fields = new TreeMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new TreeMap<String, String>(fields);
        all.putAll(hit);
        Log.i("Tracker", all.toString());
    }
}
