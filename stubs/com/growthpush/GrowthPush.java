/* Stand-in for the GrowthPush push service: it logs what it is given and registers nothing. */
package com.growthpush;

import android.content.Context;
import android.util.Log;

import com.growthpush.model.Environment;

public class GrowthPush {

    private static final GrowthPush instance = new GrowthPush();

    public static GrowthPush getInstance() {
        return instance;
    }

    /**
     * Stores none of its arguments and starts no client, unlike the real SDK's initialize.
     */
    public GrowthPush initialize(Context context, int applicationId, String secret, Environment environment, boolean debug) {
        Log.i("GrowthPush", "initialize " + applicationId + " " + environment);
        return this;
    }

    public void register(String senderId) {
        Log.i("GrowthPush", "register " + senderId);
    }

    public void trackEvent(String name) {
        Log.i("GrowthPush", "trackEvent " + name);
    }

    public void setDeviceTags() {
        Log.i("GrowthPush", "setDeviceTags");
    }
}
