/*
 * Status bar that keeps its battery gauge in step with the device battery level. A receiver for
 * ACTION_BATTERY_CHANGED is registered while the view is built and unregistered and cleared on
 * detach. On re-attach it is registered again if the field is null, so at most one receiver is
 * registered at a time. Each broadcast turns level and scale into a percentage and passes it to
 * the battery view.
 */
package com.neusoft.qdrivezeusbase.view.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.neusoft.qdrivezeusbase.R;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

public class CustomStatusBar extends BaseLayoutView {
    private CustomBatteryView batteryView;
    private BroadcastReceiver batteryReceiver;
    /**
     * Last computed percentage. It starts at 0 and is kept unchanged when a broadcast lacks valid
     * extras.
     */
    private int batteryLevel;

    public CustomStatusBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomStatusBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomStatusBar(Context context, @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ViewGroup.inflate(context, R.layout.custom_status_bar, this);
        MyXUtils.initViewInject(this);
        batteryView = findViewById(R.id.cbv_battery);
        registerBatteryReceiver();
    }

    private void registerBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Missing extras default to -1 and fail this check, so the stored value is reused.
                // For example, level 45 with scale 50 gives 4500 / 50 = 90.
                if (level >= 0 && scale > 0) {
                    batteryLevel = (level * 100) / scale;
                }
                if(batteryView != null){
                    batteryView.setProgress(batteryLevel);
                }
            }
        };

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state soon after registering instead of waiting for a change.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getViewContext().registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (batteryReceiver == null) {
            registerBatteryReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (batteryReceiver != null) {
            getViewContext().unregisterReceiver(batteryReceiver);
            // Clearing the field lets onAttachedToWindow know it must register a fresh receiver.
            batteryReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    public void switchBatteryToBlack() {
        batteryView.useBlackTheme();
    }
}
