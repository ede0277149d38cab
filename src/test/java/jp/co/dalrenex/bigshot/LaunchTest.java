/*
 * Starts whatever activity the manifest's launcher entry names, checks that it is the game with
 * its GL view, registered context and launch event, and runs it through a full lifecycle to its
 * end.
 */
package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherEntryStartsTheGameAndRunsItsLifecycle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent, so the test follows the manifest rather than
        // naming AppActivity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launch).setup();
        Activity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals(activity, AppActivity.getContext());
        // The launch event is the third GrowthPush log line.
        assertEquals("trackEvent Launch", ShadowLog.getLogsForTag("GrowthPush").get(2).msg);

        // Runs the activity through a pause, resume and state save before it is stopped and
        // destroyed; any exception there fails the test.
        controller.pause().resume().saveInstanceState(new Bundle()).pause().stop().destroy();
        System.out.println("[bigshot] " + main.getSimpleName() + " was up and has closed");
    }
}
