/*
 * Forwards screen-on, screen-off and user-present system broadcasts to one callback. Construct the
 * monitor, then call registerListener, which stores the callback and registers the inner receiver
 * for those three actions. Each broadcast is matched to one callback method, and nothing is called
 * while the listener is null. unregisterListener undoes the registration and clears both the
 * receiver and the listener.
 */
package com.neusoft.qdrivelink.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class ScreenStateMonitor {

    /**
     * Read by the inner receiver on every broadcast; it is null before registerListener and after
     * a successful unregisterListener.
     */
    private ScreenStateCallback listener;
    private Context context;
    private ScreenReceiver screenReceiver;

    public interface ScreenStateCallback {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.screenReceiver = new ScreenReceiver();
    }

    public void registerListener(ScreenStateCallback listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // On API 26 and above, the overload that takes a flags argument is used; older versions
        // use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public void unregisterListener() {
        // Any exception from unregistering is swallowed, such as the IllegalArgumentException for
        // a receiver that is not registered. The fields are cleared only when unregistering
        // succeeds.
        try {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
            listener = null;
        } catch (Exception e) {
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the most recent action. Actions other than the three registered ones match no
            // branch and are ignored.
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                if (listener != null) {
                    listener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                if (listener != null) {
                    listener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                if (listener != null) {
                    listener.onUserPresent();
                }
            }
        }
    }

}
