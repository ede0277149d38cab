/*
 * Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib.Cocos2dxActivity): it loads the
 * game's native library named by the activity's android.app.lib_name meta-data and shows the
 * view that onCreateView() gives. No GL rendering.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
        try {
            Bundle meta = getPackageManager().getActivityInfo(getIntent().getComponent(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(meta.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();
}
