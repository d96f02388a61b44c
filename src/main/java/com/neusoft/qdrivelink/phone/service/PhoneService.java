/*
 * Tracks the phone's call state and pushes changes to up to three CallStateCallback slots, plus
 * one CallListener for date changes. Call changes arrive by two paths that share the callState
 * field: a PhoneStateListener registered with TelephonyManager, and a broadcast receiver for
 * outgoing-call and PHONE_STATE intents. Ringing and idle are reported only when they differ from
 * callState, so whichever path sees a change second stays quiet. Listeners receive 865 on ringing,
 * 867 on an outgoing-call intent, 868 on off-hook, and 866 when the call returns to idle. Bound
 * clients get a PhoneBinder, which fills the listener slots and reports whether callState is idle.
 */
package com.neusoft.qdrivelink.phone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import call.CallListener;

import call.CallStateCallback;

import org.xutils.common.util.LogUtil;

public class PhoneService extends Service {
    /**
     * Receives every code, and after each 866 also gets onStateReset; being a single slot, a later
     * setCallListener replaces it.
     */
    private CallStateCallback callListener = null;
    private CallStateCallback secondaryListener = null;
    /**
     * Told only of DATE_CHANGED broadcasts, through DateReceiver.
     */
    private CallListener dateChangeListener;
    /**
     * Only ever receives 866, from the three idle paths: the receiver, the PhoneStateListener and
     * endCheckTask.
     */
    private CallStateCallback hangupListener;
    private PhoneReceiver phoneReceiver;
    private DateReceiver dateReceiver;
    private IntentFilter intentFilter = null;
    private String outgoingCallAction = Intent.ACTION_NEW_OUTGOING_CALL;
    private String phoneStateAction = "android.intent.action.PHONE_STATE";
    private static final String DATE_CHANGED_ACTION = "android.intent.action.DATE_CHANGED";
    private PhoneBinder phoneBinder;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    /**
     * Shared by both call paths, endCheckTask and isIdle; holds a TelephonyManager CALL_STATE_
     * value, or 867 after an outgoing-call intent. It starts at idle, so a service created
     * mid-call reports idle until a change arrives.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Created during service construction on the main thread, so endCheckTask is posted to and
     * runs on the main looper.
     */
    final Handler handler = new Handler();

    /**
     * Set on the first off-hook broadcast and not cleared anywhere in this class. After one call,
     * every later idle broadcast with a changed callState therefore notifies at once instead of
     * waiting for endCheckTask.
     */
    private boolean wasOffHook = false;

    /**
     * Each bind gets a new PhoneBinder, but all of them write the same service fields, so bound
     * clients share one slot per listener kind.
     */
    public class PhoneBinder extends Binder {
        public void setDateChangeListener(CallListener listener) {
            dateChangeListener = listener;
        }

        public void setCallListener(CallStateCallback listener) {
            callListener = listener;
        }

        public void setSecondaryListener(CallStateCallback listener) {
            secondaryListener = listener;
        }

        public void setHangupListener(CallStateCallback listener){
            hangupListener = listener;
        }

        /**
         * False while callState is ringing, off-hook or 867.
         */
        public boolean isIdle() {
            return callState == TelephonyManager.CALL_STATE_IDLE;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建TelephonyManager对象
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Any exception from listen is swallowed, which leaves the broadcast receiver as the only
        // source of call changes.
        try {
            // 创建Listener对象来处理相应phone状态改变事件
            callStateListener = new CallStateListener();
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {

        }
        phoneReceiver = new PhoneReceiver();
        intentFilter = new IntentFilter(outgoingCallAction);
        intentFilter.addAction(phoneStateAction);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.registerReceiver(phoneReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(phoneReceiver, intentFilter);
        }
        dateReceiver = new DateReceiver();
        IntentFilter dateFilter = new IntentFilter();
        dateFilter.addAction(DATE_CHANGED_ACTION);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            this.registerReceiver(dateReceiver, dateFilter, RECEIVER_EXPORTED);
        } else {
            this.registerReceiver(dateReceiver, dateFilter);
        }
        // A second TelephonyManager handle; the receiver's PHONE_STATE branch and endCheckTask
        // read getCallState through it.
        telephony = (TelephonyManager) PhoneService.this.getSystemService(TELEPHONY_SERVICE);
        Log.v("ccy", "注册NEW_OUTGOING_CALL");
        // 延时确认通话是否已结束
        endCheckTask = new Runnable() {
            @Override
            public void run() {
                // Runs one second after an idle broadcast that did not notify, and re-reads the
                // system state; 0 is CALL_STATE_IDLE. Example: callState 1 from ringing and a
                // system state of 0 give callState 0, followed by 866 to all three slots. If
                // callState was already reset, nothing is sent.
                int et = telephony.getCallState();
                if(et == 0 && callState !=0){
                    callState = 0;
                    if (callListener != null) {
                        LogUtil.e("yummy000119"+ callState);
                        callListener.onStateChanged(866);
                        callListener.onStateReset();
                    }
                    if (hangupListener != null) {
                        LogUtil.e("yummy000124"+ callState);
                        hangupListener.onStateChanged(866);
                    }
                    if(secondaryListener != null){
                        secondaryListener.onStateChanged(866);
                    }
                }
            }
        };

    }

    TelephonyManager telephony;
    Runnable endCheckTask;

    @Override
    public void onDestroy() {
        // Receivers go first, so no new broadcast can post endCheckTask after the handler is
        // cleared below.
        this.unregisterReceiver(phoneReceiver);
        this.unregisterReceiver(dateReceiver);
        try {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {

        }
        // Drops a pending endCheckTask so that it cannot notify listeners after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Stores and returns a fresh binder on every bind.
        return phoneBinder = new PhoneBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class PhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("yummy" + intent.getAction());
            // An outgoing-call intent sets callState to 867 without a change check, so the later
            // off-hook and idle steps always find a non-idle value to compare against.
            if (intent.getAction().equals(outgoingCallAction)) {
                // 表示拨打电话
                callState = 867;
                LogUtil.e("yummy000");
                if (callListener != null) {
                    LogUtil.e("yummy0001");
                    callListener.onStateChanged(callState);
                }
                if (secondaryListener != null) {
                    secondaryListener.onStateChanged(callState);
                }
            }else{
                // PHONE_STATE extras are not read; the current state comes from TelephonyManager
                // instead.
                int state= telephony.getCallState();
                LogUtil.e("yummy0002" + state);
                switch (state){
                    case TelephonyManager.CALL_STATE_IDLE:
                        // 表示没有通话状态
                        handler.removeCallbacksAndMessages(null);
                        LogUtil.e("yummy0005" + (callListener != null)+(hangupListener != null) +callState+"_"+wasOffHook);
                        // First any endCheckTask still pending is cancelled. Trace for an outgoing
                        // call: 867 is sent, then off-hook sets callState 2 and wasOffHook, then
                        // this idle broadcast sees 2 != 0 and sends 866. The PhoneStateListener's
                        // idle callback then finds callState 0 and stays quiet.
                        if(wasOffHook && callState != state){
                            callState = state;
                            if (callListener != null) {
                                LogUtil.e("yummy0003"+state);
                                callListener.onStateChanged(866);
                                callListener.onStateReset();
                            }
                            if (hangupListener != null) {
                                LogUtil.e("yummy0004"+state);
                                hangupListener.onStateChanged(866);
                            }
                            if(secondaryListener != null){
                                secondaryListener.onStateChanged(866);
                            }
                        }else {
                            // Idle with no off-hook seen yet, or callState already idle: the
                            // decision is deferred one second to endCheckTask, which rechecks the
                            // system state.
                            handler.postDelayed(endCheckTask, 1000);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // 表示拨打电话
                        callState = state;

                        // Records that a call went off-hook, which lets the next idle broadcast
                        // notify immediately.
                        wasOffHook = true;
                        if (callListener != null) {
                            LogUtil.e("yummy0002offhook");
                            callListener.onStateChanged(868);
                        }
                        if (secondaryListener != null) {
                            secondaryListener.onStateChanged(868);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Same guard as on the listener path, so a ring seen by both paths sends
                        // 865 only once.
                        if(callState != state) {
                            // 表示响铃状态
                            callState = state;
                            if (callListener != null) {
                                callListener.onStateChanged(865);
                            }
                            if (secondaryListener != null) {
                                secondaryListener.onStateChanged(865);
                            }
                        }
                }
            }
        }
    }

    public class DateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The constant is on the left, so an intent with a null action is simply ignored.
            if (DATE_CHANGED_ACTION.equals(action)) {
                if (dateChangeListener != null) {
                    dateChangeListener.onDateChanged();
                }
            }
        }
    }

    /**
     * 内部类实现监听电话状态
     *
     */
    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Unlike the receiver, this path neither reads nor sets wasOffHook.
            switch (state) {
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    if(callState != state) {
                        callState = state;
                        if (callListener != null) {
                            callListener.onStateChanged(865);
                        }
                        if (secondaryListener != null) {
                            secondaryListener.onStateChanged(865);
                        }
                    }
                    break;
                // 挂断
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.e("yummy0007" + (callListener != null)+(hangupListener != null) +callState);
                    // This guard keeps 866 and onStateReset from repeating when the receiver has
                    // already handled the same idle transition.
                    if (callState != state) {
                        callState = state;
                        if (callListener != null) {
                            callListener.onStateChanged(866);
                            callListener.onStateReset();
                        }
                        if (hangupListener != null) {
                            hangupListener.onStateChanged(866);
                        }
                        if(secondaryListener != null){
                            secondaryListener.onStateChanged(866);
                        }
                    }
                    break;
                // 接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook is reported without a change check, so when both paths see it,
                    // listeners can receive 868 twice.
                    callState = state;
                    if (callListener != null) {
                        callListener.onStateChanged(868);
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onStateChanged(868);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
