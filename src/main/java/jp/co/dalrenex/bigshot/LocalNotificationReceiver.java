/*
 * Turns a fired alarm broadcast into a notification that shows its message under the app name and
 * opens AppActivity when tapped.
 */
package jp.co.dalrenex.bigshot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// AppActivity.getPendingIntentで登録したアラームの発火時に通知を表示する
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields id 0; the id serves as both the PendingIntent request code and
        // the notification id, so a second alarm with the same id replaces the shown notification
        // instead of adding one.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");

        // タップでゲームを開く
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                new Intent(context, AppActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
