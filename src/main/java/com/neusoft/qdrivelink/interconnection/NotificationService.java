/*
 * Foreground service that creates a notification channel on API 26 and up, registers itself as the
 * NotificationHelper finish callback, and moves itself to the foreground with the helper-built
 * notification under AppConstants.NOTIFICATION_ID. It refuses binding by returning null from
 * onBind, and its finish callback does nothing.
 */
package com.neusoft.qdrivelink.interconnection;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neu.ssp.mirror.screencap.utils.OnFinishListener;
import com.neusoft.qdrivelink.AppConstants;

public class NotificationService extends Service implements OnFinishListener {
    NotificationManager notificationManager;
    Notification notification;
    volatile boolean running = false;
    RemoteViews remoteViews;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; on older levels notificationManager stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, no lights, no badge and public lockscreen visibility; the ID and
            // name are the same AppConstants values ConnectActivity passes to
            // MirrorSdk.setSessionInfo.
            NotificationChannel channel = new NotificationChannel(AppConstants.NOTIFICATION_CHANNEL_ID, AppConstants.NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationHelper.setCallback(this);
        Notification notification = NotificationHelper.buildNotification();
        // Called from onCreate so the service enters the foreground as soon as it is created; the
        // notification passed is the local variable, not the field.
        startForeground(AppConstants.NOTIFICATION_ID, notification);
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("textalex", "NotificationService onDestroy()");
    }

}
