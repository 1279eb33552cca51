/*
 * Posts and cancels an app notification under the id held in notificationId, 1 unless changed.
 * showNotification titles it with the app name, makes a tap broadcast the
 * cn.talravan.hondahack.NOTIFICATION action, and posts it under the caller's tag.
 * cancelNotification clears only the post tagged MyApplication, so posts under other tags stay.
 */
package cn.talravan.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.talravan.hondahack.R;

public final class NotificationHelper {
    static int notificationId = 1;

    public static void cancelNotification(Context context) {
        String service = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager) context.getSystemService(service);
        // Every post is tagged with MyApplication's log tag.
        manager.cancel("MyApplication", notificationId);
    }

    public static void showNotification(Context context, String tag, String text) {
        CharSequence title = context.getText(R.string.app_name);
        String action = "cn.talravan.hondahack.NOTIFICATION";
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across posts, updating
        // its extras.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context).
                setSmallIcon(R.drawable.ic_notification).
                setTicker(text).
                setWhen(System.currentTimeMillis()).
                setContentTitle(title).
                setContentText(text).
                setContentIntent(contentIntent).
                build();
        notification.contentView.setImageViewResource(android.R.id.icon, R.drawable.ic_launcher);
        String service = Context.NOTIFICATION_SERVICE;
        NotificationManager manager = (NotificationManager) context.getSystemService(service);
        // A post with the same tag and id replaces the earlier notification rather than adding a
        // second.
        manager.notify(tag, notificationId, notification);
    }
}
