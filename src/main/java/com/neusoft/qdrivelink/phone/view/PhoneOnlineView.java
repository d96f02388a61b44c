/*
 * Shows the in-call layout and leaves the page once the call is over. It starts and binds
 * PhoneService and registers a callback as the service's hangup listener. It calls pageBack when
 * the service reports idle at connect or resume, or when the hangup code arrives. On destroy it
 * clears that listener before unbinding.
 */
package com.neusoft.qdrivelink.phone.view;

import android.app.Activity;
import android.app.BackgroundServiceStartNotAllowedException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.phone.service.PhoneService;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import call.CallStateCallback;

import androidx.annotation.Nullable;

public class PhoneOnlineView extends BaseLayoutView {

    private PhoneService.PhoneBinder phoneBinder;

    public PhoneOnlineView(Context context) {
        super(context);
        initView(context);
    }

    public PhoneOnlineView(Context context, Bundle bundle) {
        super(context, bundle);
        initView(context);
    }

    public PhoneOnlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneOnlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // bindService returns at once and onServiceConnected runs later, so phoneBinder stays null
        // until the connection completes.
        ViewGroup.inflate(context, R.layout.layout_phone_online, this);
        bindPhoneService();
        MyXUtils.initViewInject(this);
    }

    /**
     * 启动并绑定PhoneService
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void bindPhoneService() {
        Intent intent = new Intent(getViewContext(), PhoneService.class);
        try {
            // startService can throw BackgroundServiceStartNotAllowedException when the app is in
            // the background; it is ignored because bindService with BIND_AUTO_CREATE still
            // creates the service for the binding.
            getViewContext().startService(intent);
        } catch (BackgroundServiceStartNotAllowedException 状态异常) {
        }
        getViewContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void viewDestroy() {
        super.viewDestroy();
        // The hangup slot is cleared before unbinding so that a later hangup cannot call pageBack
        // on a destroyed view.
        if (phoneBinder != null) {
            phoneBinder.setHangupListener(null);
            phoneBinder = null;
        }
        getViewContext().unbindService(serviceConnection);
    }

    @Override
    public void viewResume() {
        super.viewResume();
        if (phoneBinder != null) {
            // A call that ended while the page was paused still closes the page here.
            if (phoneBinder.isIdle()) {
                pageBack();
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            phoneBinder = (PhoneService.PhoneBinder) service;
            // Only the hangup slot is used, so this view reacts only to code 866.
            phoneBinder.setHangupListener(callStateListener);
            LogUtils.e("binder:" + phoneBinder.isIdle());
            // Covers a call that had already ended before the connection completed.
            if (phoneBinder.isIdle()) {
                pageBack();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            phoneBinder.setHangupListener(null);
            // Once the binder is dropped, viewResume stops asking a lost service for its state.
            phoneBinder = null;
        }
    };

    private CallStateCallback callStateListener = new CallStateCallback() {
        @Override
        public void onStateChanged(int stateCode) {
            LogUtils.d("状态" + stateCode);
            ((Activity) getViewContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page closes whatever code arrives, and through runOnUiThread, so the
                    // view's context must be an Activity.
                    pageBack();
                }
            });
        }

        // Nothing to do here, because the service only ever sends the hangup slot onStateChanged.
        @Override
        public void onStateReset() {
        }
    };


}
