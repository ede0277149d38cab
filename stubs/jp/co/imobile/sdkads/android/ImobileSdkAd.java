/* Stand-in for the i-mobile ad SDK: it logs the calls and shows no ad. */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.util.Log;

public class ImobileSdkAd {

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        Log.i("ImobileSdkAd", "registerSpotFullScreen " + spotId);
    }

    public static void start(String spotId) {
        Log.i("ImobileSdkAd", "start " + spotId);
    }

    public static void showAd(Activity activity, String spotId) {
        Log.i("ImobileSdkAd", "showAd " + spotId);
    }

    public static void activityDestory() {
        Log.i("ImobileSdkAd", "activityDestory");
    }
}
