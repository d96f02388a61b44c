/*
 * Binds ScreenCaptureService and, once it is connected, wires its binder to the LinkManager so
 * that link callbacks drive screen mirroring. onDeviceInfo starts or pauses capture from the
 * reported state, handing an encoder config and the stored capture permission to the service.
 * onStartMirror then reports the screen size and starts the mirror with the saved protocol type
 * and link mode. The capture permission result arrives through onScreenCaptureResult, and
 * mirroring is enabled only once the binder's presentation view exists. The java.util.Timer polls
 * run on their own threads and read serviceBinder, controller and ConnConstant.captureActive
 * without locking.
 */
package com.neusoft.interconnection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import app.callback2.CastStateListener;
import app.callback2.DataTranslator;
import app.callback2.LifecycleListener;
import app.encoder.VideoEncoderConfig;
import app.link.LinkManager;
import app.link.LinkStatusListener;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;

import java.util.Timer;
import java.util.TimerTask;

/** 绑定抓屏服务并控制投屏的界面 **/
public class MirrorActivity extends Activity implements LifecycleListener, LinkStatusListener {

    /**
     * Saved from a granted capture permission in onScreenCaptureResult and handed to the service
     * when a play state arrives. data stays null until then, and without it startMirrorService
     * prepares no projection.
     */
    private int resultCode;
    private Intent data;
    private LinkManager controller;
    private Timer viewGroupTimer = null;
    private TimerTask viewGroupTask = null;
    /**
     * Saved by onDeviceInfo and read by startMirror; before the first onDeviceInfo they are null
     * and 0.
     */
    private String protocolType;
    private int linkMode;
    /**
     * Set in bindCaptureService before binding, and passed to the controller when the service
     * connects.
     */
    private MirrorActivity mirrorActivity;

    private ScreenCaptureService.ScreenCaptureBinder serviceBinder;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogUtils2.log("screenCapServiceConnection onServiceConnected");
            // The controller is fetched on every connection. If it is null, the binder is still
            // kept but nothing is wired to the link.
            controller = LinkManager.getInstance(MirrorActivity.this);

            if (service != null) {
                // 获取Screen控制类
                serviceBinder = (ScreenCaptureService.ScreenCaptureBinder) service;
                if (controller != null) {
                    // Gives the service the connection manager as its data channel and registers
                    // this activity as the link listener, so that later onDeviceInfo and onStopped
                    // callbacks reach this class.
                    serviceBinder.bindActivity(MirrorActivity.this, controller.getConnectionManager());
                    controller.setScreenCaptureBinder(serviceBinder);
                    controller.setActivity(mirrorActivity);
                    controller.setLinkListener(MirrorActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtils2.log("screenCapServiceConnection onServiceDisconnected");
            // After a disconnect, every binder call in this class is skipped until
            // onServiceConnected runs again.
            serviceBinder = null;
        }
    };

    private Timer waitTimer = null;
    private TimerTask waitTask = null;

    /**
     * Replaces any pending wait with a single run of requestCaptureIntent 10000 ms from now. Each
     * cancel is wrapped, so a failure there does not stop the new timer from being scheduled.
     */
    private void startWaitTimer() {
        try {
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer.purge();
                waitTimer = null;
            }
        } catch (Exception e) {

        }
        try {
            if (waitTask != null) {
                waitTask.cancel();
                waitTask = null;
            }
        } catch (Exception e) {

        }

        waitTimer = new Timer();
        waitTask = new TimerTask() {
            @Override
            public void run() {
                requestCaptureIntent();
            }
        };

        try {
            waitTimer.schedule(waitTask, 10000);
        } catch (Exception e) {
            LogUtils2.log("checkDataTask run exception:" + e.toString());
        }
    }

    private Timer checkDataTimer = null;
    private TimerTask checkDataTask = null;

    /**
     * Each cancel sits in its own try, so a failure on the timer still lets the task be cancelled.
     * It is also called from inside the running task; java.util.Timer allows cancel from its own
     * task, and doing so stops later runs.
     */
    private void stopCheckDataTimers() {
        try {
            if (checkDataTimer != null) {
                checkDataTimer.cancel();
                checkDataTimer.purge();
                checkDataTimer = null;
            }
        } catch (Exception e) {
            LogUtils2.log("stopTimer===checkDataTimer Exception:" + e.toString());
        }
        try {
            if (checkDataTask != null) {
                checkDataTask.cancel();
                checkDataTask = null;
            }
        } catch (Exception e) {
            LogUtils2.log("stopTimer===checkDataTask Exception:" + e.toString());
        }


    }

    public void bindCaptureService() {
        LogUtils2.log("MirrorActivity bindCapService");
        try {
            if (serviceConnection != null) {
                // Drops any earlier binding first so that calls from both onCreate and onNewIntent
                // leave a single binding. unbindService throws when nothing is bound, and the
                // empty catch absorbs that.
                unbindService(serviceConnection);
            }
        } catch (Exception e) {

        }
        mirrorActivity = MirrorActivity.this;
        bindService(new Intent(this, ScreenCaptureService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils2.log("MirrorActivity onCreate");
        // Started by the car's USB accessory: the link runs over USB (the Wi-Fi path sets 1).
        if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(getIntent().getAction())) {
            LinkConfig.getInstance().setLinkMode(0);
        }
        // Binding is asynchronous, so serviceBinder and controller stay null until
        // onServiceConnected runs.
        bindCaptureService();
        prepareContext(MirrorActivity.this);
    }

    private boolean viewGroupReady = false;

    private void startViewGroupPolling() {
        // Reset so that the first tick finding the view ready enables mirroring. The flag also
        // keeps a tick that runs before the cancel takes effect from enabling it a second time.
        viewGroupReady = false;
        try {
            if (viewGroupTimer != null) {
                viewGroupTimer.cancel();
                viewGroupTimer.purge();
                viewGroupTimer = null;
            }
        } catch (Exception e) {

        }
        try {
            if (viewGroupTask != null) {
                viewGroupTask.cancel();
                viewGroupTask = null;
            }
        } catch (Exception e) {

        }

        viewGroupTimer = new Timer();
        viewGroupTask = new TimerTask() {
            @Override
            public void run() {
                // 等待副屏视图就绪后开启投屏
                if (serviceBinder != null
                        && serviceBinder.getPresentationView() != null
                        && viewGroupReady == false) {

                    viewGroupReady = true;

                    if (controller != null) {
                        controller.setMirroringEnabled(true);
                    }
                    stopViewGroupTimers();
                }

            }
        };

        try {
            // Checks every 500 ms after a 500 ms delay and keeps going until the presentation view
            // appears. It stops only on success or when stopViewGroupTimers runs.
            viewGroupTimer.schedule(viewGroupTask, 500, 500);
        } catch (Exception e) {
            LogUtils2.log("checkDataTask run exception:" + e.toString());
        }
    }


    public void onScreenCaptureResult(int requestCode, int resultCode, android.content.Intent data) {
        LogUtils2.log("screenCapture EVENT_SCREEN_CAPTURE_ACT_RES:123,resultCode:" + resultCode);
        prepareContext(MirrorActivity.this);

        // Only request code 123 counts as the capture request. Any other code takes the same path
        // as a refusal, turning the display off and disabling mirroring.
        if (requestCode == 123) {// 校验请求码
            // A null data Intent means no permission was granted.
            if (data == null) {
                LogUtils2.log("用户获取权限失败");
                if (controller != null) {
                    controller.notifyDisplayOff();
                    controller.setMirroringEnabled(false);
                }
            } else {
                this.resultCode = resultCode;
                this.data = data;
                // If the presentation view already exists, mirroring is enabled at once; otherwise
                // polling enables it when the view appears.
                if (serviceBinder != null && serviceBinder.getPresentationView() != null) {
                    LogUtils2.log("screenCapture myBinder.getSecondViewGroup() != null");
                    if (controller != null) {
                        controller.setMirroringEnabled(true);
                    }
                } else {
                    LogUtils2.log("screenCapture myBinder.getSecondViewGroup() == null");
                    startViewGroupPolling();
                }
            }
        } else {
            LogUtils2.log("用户点击了取消按钮");
            if (controller != null) {
                controller.notifyDisplayOff();
                controller.setMirroringEnabled(false);
            }
        }
    }

    /* 收到播放状态及视频参数 */
    @Override
    public void onDeviceInfo(String state, int videoRate, int videoWidth,
                             int videoHeight, int videoFrameRate, int videoBitRate, int captureType,
                             String protocolType, int linkMode) {
        // Stored for startMirror, which runs later from onStartMirror.
        this.protocolType = protocolType;
        this.linkMode = linkMode;
        LogUtils2.log("MirrorActivity receiveMirrorPlayOrPause() playStatus:"
                + state + ",width:" + videoRate + ",height:" + videoWidth
                + ",frameRate:" + videoHeight + ",bitRate:" + videoFrameRate
                + ",frameInterval:" + videoBitRate + ",capType:" + captureType
                + ",protocolType:" + protocolType + ",linkMode:" + linkMode);
        handlePlayState(state, videoRate, videoWidth, videoHeight,
                videoFrameRate, videoBitRate, captureType);
    }

    /* 播放状态处理 */
    private void handlePlayState(String state, int videoRate, int videoWidth,
                                 int videoHeight, int videoFrameRate, int videoBitRate, int captureType) {
        VideoEncoderConfig videoEncoderConfig = new VideoEncoderConfig();
        // Any state other than play pauses the encoder. The default case is listed first, but
        // switch matching does not depend on order.
        switch (state) {
            default:
                pauseCapture();// 停止编码
                break;

            case "play":
                /* 按抓取类型设置编码标志 */
                switch (captureType) {
                    case 1:
                        videoEncoderConfig.setCodecFlags(0xf0002);
                        break;
                    case 3:
                        videoEncoderConfig.setCodecFlags(0xf0001);
                        break;
                }
                // The five integers are applied in argument order as width, height, frame rate,
                // bitrate and I-frame interval.
                videoEncoderConfig.setWidth(videoRate);
                videoEncoderConfig.setHeight(videoWidth);
                videoEncoderConfig.setFrameRate(videoHeight);
                videoEncoderConfig.setBitrate(videoFrameRate);
                videoEncoderConfig.setIFrameInterval(videoBitRate);

                // Nothing starts until the service has connected and a controller was obtained.
                if (controller != null) {
                    startMirrorService(controller.getConnectionManager(), videoEncoderConfig);
                }
                break;
        }
    }

    /* 基于Service启动服务：初始化准备 */
    private void startMirrorService(DataTranslator translator, VideoEncoderConfig videoEncoderConfig) {

        if (serviceBinder != null) {
            serviceBinder.setCarParams(videoEncoderConfig);
        }

        if (serviceBinder != null) {
            serviceBinder.setTranslator(translator);// 设置数据通道
            serviceBinder.setMirrorListener(MirrorActivity.this);
            serviceBinder.setCastStateListener(new CastStateListener() {// 投屏状态回调
                @Override
                public void onStateReady() {
                    LogUtils2.log("screenCapture setState,onPrepareMirror()");
                }

                @Override
                public void onStateReleased() {
                    LogUtils2.log("screenCapture setState,onDestroy()");
                }
            });
            serviceBinder.setCarParams(videoEncoderConfig);

            // The projection is prepared only once permission data is held. From API 26 the result
            // code and Intent reach the service as the extras code and data through
            // startForegroundService; earlier versions hand them to the binder directly.
            if (data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(MirrorActivity.this, ScreenCaptureService.class);
                    intent.putExtra("code", this.resultCode);
                    intent.putExtra("data", this.data);
                    startForegroundService(intent);
                } else {
                    if (data != null) {
                        serviceBinder.prepareProjection(this.resultCode, this.data);
                    }
                }
            }
        }
    }

    /**
     * 停止抓屏服务的投屏
     */
    private void pauseCapture() {
        // Runs for every non-play state, and does nothing before the service connects.
        if (serviceBinder != null) {
            serviceBinder.stopMirror();
        }
    }

    @Override
    public void onStartMirror() {
        LogUtils2.log("MirrorActivity onStartMirror()");
        if (controller != null) {
            if (serviceBinder != null) {
                // The screen size is reported to the controller before startMirror runs, and only
                // when both controller and binder exist.
                controller.notifyResolutionChanged(serviceBinder.getScreenWidth(), serviceBinder.getScreenHeight());
            }
        }
        prepareContext(MirrorActivity.this);
        // Uses the protocolType and linkMode saved by the last onDeviceInfo.
        startMirror();
    }

    /* 停止投屏 */
    @Override
    public void onMirrorClosed() {
        LogUtils2.log("MirrorActivity onStopMirror()");
    }

    private void releaseCapture() {
        if (serviceBinder != null) {
            serviceBinder.releaseAll();
        }
    }

    public void stopMirror() {
        releaseCapture();
    }

    /**
     * Cancels any earlier poll, then checks every 500 ms until ConnConstant.captureActive is
     * true. At that point it requests the capture intent once, or logs a null binder, and stops.
     */
    private void startCapturePolling() {
        if (checkDataTimer != null) {
            checkDataTimer.cancel();
            checkDataTimer.purge();
            checkDataTimer = null;
        }
        if (checkDataTask != null) {
            checkDataTask.cancel();
            checkDataTask = null;
        }

        checkDataTimer = new Timer();
        checkDataTask = new TimerTask() {
            @Override
            public void run() {
                if (ConnConstant.captureActive) {
                    if (serviceBinder != null) {
                        LogUtils2.log("startScreenCaptureIntent myBinder != null");

                        serviceBinder.requestCaptureIntent();
                    } else {
                        LogUtils2.log("startScreenCaptureIntent myBinder == null");
                    }
                    // Stops after the first tick that sees captureActive, even when the binder was
                    // null, so the request is not retried.
                    stopCheckDataTimers();
                }
            }
        };

        try {
            checkDataTimer.schedule(checkDataTask, 500, 500);
        } catch (Exception e) {
            LogUtils2.log("checkDataTask run exception:" + e.toString());
        }
    }

    private void startMirror() {
        if (serviceBinder != null) {
            LogUtils2.log("startMirror String protocolType:" + protocolType + ",linkMode:" + linkMode);
            serviceBinder.startMirror(protocolType, linkMode);
        }


    }


    private void stopViewGroupTimers() {
        try {
            if (viewGroupTimer != null) {
                viewGroupTimer.cancel();
                viewGroupTimer.purge();
                viewGroupTimer = null;
            }
        } catch (Exception e) {
            LogUtils2.log("stopTimer===checkDataTimer Exception:" + e.toString());
        }
        try {
            if (viewGroupTask != null) {
                viewGroupTask.cancel();
                viewGroupTask = null;
            }
        } catch (Exception e) {
            LogUtils2.log("stopTimer===checkDataTask Exception:" + e.toString());
        }
    }

    private void requestCaptureIntent() {

        // If capture is already active, the intent is requested now; otherwise polling waits for
        // the flag and requests it then.
        if (ConnConstant.captureActive) {
            if (serviceBinder != null) {
                LogUtils2.log("startScreenCaptureIntent myBinder != null");
                serviceBinder.requestCaptureIntent();
            } else {
                LogUtils2.log("startScreenCaptureIntent myBinder == null");
            }
        } else {
            startCapturePolling();
        }


    }

    @Override
    public void onStopped() {
        LogUtils2.log("requestScreenCaptureSupport");
        // A stop from the link leads straight to a new capture intent request.
        requestCaptureIntent();
    }

    private void prepareContext(Context mHudActivity) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view-group and check-data polls are cancelled before unbinding.
        stopCheckDataTimers();
        stopViewGroupTimers();
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils2.log("MirrorActivity onNewIntent");
        // A new launch intent rebinds the service; the USB accessory link-mode check from onCreate
        // is not repeated here.
        bindCaptureService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.refreshState();
    }

    public void refreshState() {
    }


}
