/*
 * Builds one ongoing notification with a custom layout whose click sends a broadcast to a chosen
 * receiver. configure must run first, because buildNotification reads the context, layout,
 * receiver, action and icon that it stores in static fields. The first build is cached and
 * returned by every later call, so a later configure does not change it. A finish callback is also
 * held statically for other code to set and read.
 */
package com.neu.ssp.mirror.screencap.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.neusoft.interconnection.utils.LinkConfig;

public class NotificationHelper {
    public static Notification notification;
    public static RemoteViews remoteViews;
    private static String action;
    private static String receiverClassName;
    private static Context context;
    private static NotificationManager notificationManager;
    private static int layoutId;
    private static int clickViewId;
    private static int androidVersion;
    private static int smallIconId;
    private static OnFinishListener callback;

    /**
     * Returns the cached notification when one exists; otherwise a null context here throws
     * NullPointerException.
     */
    public static Notification buildNotification() {
        if (NotificationHelper.notification == null) {
            int currentVersion = Build.VERSION.SDK_INT;
            //兼容
            if (currentVersion >= Build.VERSION_CODES.O) {//Android 8.0 必须
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(LinkConfig.NOTIFICATION_CHANNEL_ID, LinkConfig.NOTIFICATION_CHANNEL_NAME, importance);
                mChannel.enableLights(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
            }

            Intent clickIntent = new Intent();
            // An explicit component plus the stored action, so the broadcast goes only to
            // receiverClassName in this package.
            clickIntent.setComponent(new ComponentName(context.getPackageName(), receiverClassName));
            clickIntent.setAction(action);

            NotificationHelper.remoteViews = new RemoteViews(context.getPackageName(), layoutId);

            //PendingIntent.FLAG_IMMUTABLE 兼容
            PendingIntent intent = null;
            // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // passed there; with request code 0, the same receiver and action give back the same
            // PendingIntent.
            if (currentVersion >= Build.VERSION_CODES.S) {
                intent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                intent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
            }
            NotificationHelper.remoteViews.setOnClickPendingIntent(clickViewId, intent);

            if (currentVersion >= Build.VERSION_CODES.O) {//Android 8.0
                Notification.Builder builder = new Notification.Builder(context, LinkConfig.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(smallIconId)
                        .setCustomContentView(NotificationHelper.remoteViews).setStyle(new Notification.DecoratedCustomViewStyle())
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(false)
                        .setOngoing(true);
                NotificationHelper.notification = builder.build();
            } else {
                // Below Android 8.0 NotificationCompat is used, and the channel id is ignored on
                // those versions.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LinkConfig.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(smallIconId)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setCustomContentView(NotificationHelper.remoteViews)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(false)
                        .setOngoing(true);
                NotificationHelper.notification = builder.build();
            }
            // Assigning flags replaces whatever the builder set, so the result carries exactly
            // FLAG_ONGOING_EVENT and FLAG_AUTO_CANCEL.
            NotificationHelper.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
        }
        return NotificationHelper.notification;
    }

    /**
     * Only stores its arguments; nothing is built until buildNotification, and values set after
     * the first build do not reach the cached notification.
     */
    public static void configure(int layoutId, Context context, String receiverClassName, String action, int clickViewId, int androidVersion,int smallIconId) {
        NotificationHelper.layoutId = layoutId;
        NotificationHelper.context = context;
        NotificationHelper.receiverClassName = receiverClassName;
        NotificationHelper.action = action;
        NotificationHelper.clickViewId = clickViewId;
        NotificationHelper.androidVersion = androidVersion;
        NotificationHelper.smallIconId = smallIconId;
    }
    public static OnFinishListener getCallback() {
        return NotificationHelper.callback;
    }

    public static void setCallback(OnFinishListener callback) {
        NotificationHelper.callback = callback;
    }
}
