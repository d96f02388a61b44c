/*
 * An accessibility service that writes an error-level log line under one shared tag when it
 * connects, on each accessibility event and on interrupt. It does nothing else with the events it
 * receives.
 */
package com.neusoft.qdrivelink.server;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class MyAccessibilityService extends AccessibilityService {


    public MyAccessibilityService() {
    }

    /**
     * Shared by all three log calls, so filtering the log on this tag shows the whole service
     * lifecycle.
     */
    private static final String ACCESS_TAG = "AccessService";

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.e(ACCESS_TAG,"MyAccessibilityService onServiceConnected");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.e(ACCESS_TAG,"MyAccessibilityService onAccessibilityEvent");
    }

    @Override
    public void onInterrupt() {
        Log.e(ACCESS_TAG,"MyAccessibilityService onInterrupt");
    }
}
