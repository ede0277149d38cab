/*
 * Schedules local notifications through AppActivity's bridge and checks that the same id replaces
 * an alarm, that a fired alarm shows its message and opens AppActivity, and that cancelling clears
 * the alarms.
 */
package jp.co.dalrenex.bigshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends GameTestBase {

    @Test
    public void alarmIsSetReplacedShownAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        AppActivity.onRegisterNotificationOnce(600, "明日も遊ぼう", 1);
        AppActivity.onRegisterNotificationOnce(60, "二番目", 2);
        long now = System.currentTimeMillis();
        // Id 1 is registered again, so it replaces the 600-second alarm and two alarms remain; now
        // is read just before so the trigger time can be checked.
        AppActivity.onRegisterNotificationOnce(90.7f, "ボーナス到着", 1);
        assertEquals(2, alarms.getScheduledAlarms().size());

        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The list order is not relied on; the alarm is picked by its request code, which is the
        // id.
        if (shadowOf(alarm.operation).getRequestCode() != 1) {
            alarm = alarms.getScheduledAlarms().get(1);
        }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 90.7 seconds gives about now + 90,000 ms; the one-second tolerance absorbs the fraction
        // and the time between reading now and the call.
        assertEquals(now + 90_000, alarm.getTriggerAtMs(), 1000);
        alarms.fireAlarm(alarm);
        idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("ボーナス到着", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        AppActivity.onCancelAll(3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
