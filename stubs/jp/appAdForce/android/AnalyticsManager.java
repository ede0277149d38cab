/* Stand-in for F.O.X (appAdForce) analytics: it logs the session start and sends nothing. */
package jp.appAdForce.android;

import android.content.Context;
import android.util.Log;

public class AnalyticsManager {

    public static void sendStartSession(Context context) {
        Log.i("AnalyticsManager", "sendStartSession");
    }
}
