/* Stand-in for F.O.X (appAdForce) conversion tracking: it logs the call and sends nothing. */
package jp.appAdForce.android.cocos2dx;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxAdManager {

    public static void sendConversionWithUrlScheme(Activity activity) {
        Log.i("Cocos2dxAdManager", "sendConversionWithUrlScheme");
    }
}
