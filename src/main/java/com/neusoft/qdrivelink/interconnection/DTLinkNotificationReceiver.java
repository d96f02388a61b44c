package com.neusoft.qdrivelink.interconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.neusoft.interconnection.WifiInterconnectionManager;

/**
 * Receives the stop button of the link notification (NotificationHelper sends it to this class with
 * WIFI_LINK_STOP) and stops the link and the capture, as the app's own disconnect does.
 */
public class DTLinkNotificationReceiver extends BroadcastReceiver {
    public static final String WIFI_LINK_STOP = "com.neusoft.qdrivelink.WIFI_LINK_STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("textalex", "DTLinkNotificationReceiver onReceive() " + intent.getAction());
        if (WIFI_LINK_STOP.equals(intent.getAction())) {
            WifiInterconnectionManager.getInstance(context).stopLinkAndCapture();
        }
    }
}
