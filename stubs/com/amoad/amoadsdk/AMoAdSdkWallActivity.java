/* Stand-in for the AMoAd offer wall screen: it logs the appKey it was started with, shows no wall. */
package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AMoAdSdkWallActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AMoAdSdkWallActivity", "appKey " + getIntent().getStringExtra("appKey"));
    }
}
