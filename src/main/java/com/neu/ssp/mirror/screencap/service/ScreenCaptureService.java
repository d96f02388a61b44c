/*
 * Runs a bound and started service that turns a user-approved MediaProjection into a mirroring
 * stream sized for a car display. A client binds, then feeds state through ScreenCaptureBinder:
 * the activity and data sink, encoder settings, car size, link type, listeners and presentation
 * view. The projection grant arrives either through prepareProjection or as "code" and "data"
 * extras in onStartCommand. Each of these inputs retries startMirrorIfReady, which reports
 * readiness once every required piece is present; startMirror then builds and starts a
 * ScreenCaptureThread from captureParams and screenSize. Stopping notifies listeners on the UI
 * thread, and releaseAll tears down the thread and projection and clears the activity, sink and
 * encoder settings.
 */
package com.neu.ssp.mirror.screencap.service;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.neu.ssp.mirror.screencap.managers.ScreenCaptureThread;
import com.neu.ssp.mirror.screencap.utils.BitmapUtils;
import com.neu.ssp.mirror.screencap.utils.LogUtil2;
import com.neu.ssp.mirror.screencap.utils.MirrorConstants;
import com.neu.ssp.mirror.screencap.utils.NotificationHelper;
import com.neu.ssp.mirror.screencap.viewhelper.view.ViewTransforms;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;

import java.lang.ref.WeakReference;

import app.callback2.CastStateListener;
import app.callback2.DataTranslator;
import app.callback2.LifecycleListener;
import app.callback2.StateListener;
import app.capture.CaptureParams;
import app.encoder.VideoEncoderConfig;
import protocol.TouchPacket;

/**
 * 获取 MediaProjection 对象，负责创建和管理截屏线程 (ScreenCaptureThread)。
 * 实现投屏逻辑的核心控制（如启动、停止、显示内容切换等）。
 * 通过 ScreenCaptureBinder 与 Activity 进行交互。
 */
public class ScreenCaptureService extends Service {
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Starts at 983057. That value decides whether startMirrorIfReady also needs
     * BitmapUtils.targetClass and a presentation view, and which CaptureParams fields
     * getScreenWidth/getScreenHeight return; a screen-off broadcast sets it back to 983057.
     */
    private int presentationType = 983057;
    private ViewGroup presentationView;
    private LifecycleListener mirrorListener;
    private StateListener calcListener;

    /**
     * Held weakly so the service does not keep the activity alive; null until bindActivity and
     * again after releaseProjection, which makes UI-thread posts and projection-manager creation
     * skip.
     */
    private WeakReference<Activity> activityRef;
    private ScreenCaptureBinder binder;             //UI层与ScreenCaptureService通信的桥梁
    private CastStateListener castStateListener;
    private ScreenCaptureThread screenCapture;
    private DataTranslator translator;      //用于传递数据
    /**
     * Filled from the start intent's "code" extra (default -1) and later handed to the capture
     * thread in startScreenCapture together with resultData.
     */
    private int resultCode;
    private Intent resultData;

    /**
     * Set by startMirror even if no thread was created; stopMirror only notifies while it is true,
     * and setPresentationType only forwards a change to the thread while it is true.
     */
    private boolean mirroring = false;
    /**
     * Set by bindActivity and never cleared in this class, so after releaseAll the size getters
     * still take the index/count branch.
     */
    private boolean activitySet = false;
    /**
     * Shared result of calcScreenFromCar, handed to the capture thread at creation and read by the
     * size getters and attach methods; replaced by a new object on every calculation.
     */
    private CaptureParams screenSize = new CaptureParams();
    /**
     * Integer link type from setLinkType, separate from the string LinkConfig.linkType; -1 until
     * set. It picks the portrait-car branch in calcScreenFromCar and is passed as multWindows when
     * the thread is created.
     */
    private int linkType = -1;
    /**
     * Null until setCarParams; initScreenCapture creates no thread while it is null, and
     * releaseProjection clears it again.
     */
    private VideoEncoderConfig captureParams = null;

    /**
     * 根据车机屏幕分辨率与手机屏幕分辨率计算投屏尺寸
     *
     * @param carWidth  车机屏幕分辨率宽
     * @param carHeight 车机屏幕分辨率高
     */
    private CaptureParams calcScreenFromCar(int carWidth, int carHeight) {
        // Fits the phone picture into the car display by comparing aspect ratios, rounds every
        // output size up to even, and records inputs and results in one new CaptureParams.
        // Landscape cars produce a horizontal and a vertical layout; portrait or square cars take
        // one of two paths depending on linkType.
        LogUtil2.d("calcScreenFromCar IN carWidth: " + carWidth + " carHeight: " + carHeight);

        // A fresh object is assigned before the window-manager check, so screenSize is replaced
        // even when the method returns null; fields a branch does not set keep their defaults. The
        // raw car size goes into offsetX/offsetY.
        screenSize = new CaptureParams();
        screenSize.setOffsetX(carWidth);
        screenSize.setOffsetY(carHeight);

        // Needs bindActivity to have run with the activity still alive, since both activityRef and
        // its referent are dereferenced here without checks.
        WindowManager windowManager = (WindowManager) activityRef.get().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager == null) {
            LogUtil2.d("Can not get window manager! system error!");
            return null;
        }
        //获取屏幕显示密度
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenSize.setLimit(displayMetrics.densityDpi);

        Point point = new Point();
        //获取当前设备屏幕的实际尺寸
        windowManager.getDefaultDisplay().getRealSize(point);
        LogUtil2.d("," + "screenSize.x:" + point.x + ",screenSize.y:" + point.y + ",MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:" + MirrorConstants.currentState);
        int tempScreenWidth = 0;
        int tempScreenHeight = 0;
        // The string link type chooses the target capture size: two values use the phone's own
        // short and long sides, one uses a fixed 1080 by 1920, and any other value leaves both at
        // 0.
        String str = LinkConfig.linkType;
        switch (str) {
            case "BEIJINGLink":
            case "QDriveLink":
                tempScreenWidth = point.x > point.y ? point.y : point.x;
                tempScreenHeight = point.x > point.y ? point.x : point.y;
                break;
            case "DTLink":
                tempScreenWidth = 1080;
                tempScreenHeight = 1920;
                break;
            default:
                break;
        }
        int pX = point.x;
        int pY = point.y;
        // Orders the phone sides regardless of rotation, e.g. a real size of 2400x1080 gives width
        // 1080 and height 2400.
        int tmpPhoneWidth = pX > pY ? pY : pX;//phoneWidth
        int tmpPhoneHeight = pX > pY ? pX : pY;//phoneHeight
        // Phone long side goes in with setRetries and short side with setDelay; the target long
        // side goes in with setTimeout and short side with setPriority. Later code and the attach
        // methods read these four slots back by the same names.
        screenSize.setRetries(tmpPhoneHeight);
        screenSize.setDelay(tmpPhoneWidth);
        screenSize.setTimeout(tempScreenHeight);
        screenSize.setPriority(tempScreenWidth);

        // phoneHeight reads the short side via getDelay and phoneWidth the long side via
        // getRetries; the branches below only use their ratio and reorder by comparison, so the
        // naming does not change the result.
        int phoneHeight = screenSize.getDelay();
        int phoneWidth = screenSize.getRetries();
        int inCarWidth = 0;
        int inCarHeight = 0;
        int outHorWidth = 0;
        int outHorHeight = 0;
        int outVerWidth = 0;
        int outVerHeight = 0;
        // Odd car sizes are bumped up by one so the encoder sees even dimensions, e.g. 1279
        // becomes 1280.
        if (carWidth % 2 != 0) {
            inCarWidth = carWidth + 1;
        } else {
            inCarWidth = carWidth;
        }
        if (carHeight % 2 != 0) {
            inCarHeight = carHeight + 1;
        } else {
            inCarHeight = carHeight;
        }
        float calcScaleWidth;
        float calcScaleHeight;
        float bysHorTem;
        float bysVerTem;
        int tempScreenShort;
        int tempScreenLong;
        // Landscape car: bysHorTem is the car's width-to-height ratio and bysVerTem the phone's
        // long-to-short ratio.
        if (carWidth > carHeight) {
            bysHorTem = (float) carWidth / carHeight;

            if (phoneHeight > phoneWidth) {
                calcScaleWidth = phoneHeight;
                calcScaleHeight = phoneWidth;
            } else {
                calcScaleWidth = phoneWidth;
                calcScaleHeight = phoneHeight;
            }
            bysVerTem = calcScaleWidth / calcScaleHeight;
            // When the car is wider than the phone, the horizontal layout keeps the car height and
            // scales the width; e.g. car 1920x720 (2.67) and phone 1080x1920 (1.78) gives about
            // 720 times 1.78, i.e. 1280 by 720. Otherwise the width fills the car and the height
            // is width divided by the phone ratio.
            if (bysHorTem > bysVerTem) {
                outHorWidth = (int) (inCarHeight * bysVerTem);
                if (screenSize.getTimeout() > screenSize.getSampleRate()) {
                    tempScreenLong = screenSize.getTimeout();
                } else {
                    tempScreenLong = screenSize.getSampleRate();
                }
                // The stream's short side is derived from its long side by the car ratio so the
                // captured frame has the car's shape.
                tempScreenShort = (int) (tempScreenLong / bysHorTem);
                LogUtil2.d("jdoe haha:" + (tempScreenShort * bysHorTem));
                outHorHeight = inCarHeight;
            } else {
                outHorHeight = (int) (inCarWidth / bysVerTem);
                if (screenSize.getTimeout() > screenSize.getSampleRate()) {
                    tempScreenLong = screenSize.getTimeout();
                } else {
                    tempScreenLong = screenSize.getSampleRate();
                }
                tempScreenShort = (int) (tempScreenLong / bysHorTem);
                outHorWidth = inCarWidth;
            }
            // Results of float scaling are truncated and can be odd, so they are made even again
            // here.
            if (outHorWidth % 2 != 0) {
                outHorWidth += 1;
            }
            if (outHorHeight % 2 != 0) {
                outHorHeight += 1;
            }
            // The vertical layout stands the phone upright inside the car: full car height, width
            // equal to height divided by the phone ratio (about 405 for 720 and 1.78, then made
            // even).
            outVerWidth = (int) (inCarHeight / bysVerTem);
            if (outVerWidth % 2 != 0) {
                outVerWidth += 1;
            }
            outVerHeight = inCarHeight;
            if (outVerHeight % 2 != 0) {
                outVerHeight += 1;
            }
            // Index holds the stream's long side and count its short side; these are what
            // getScreenWidth and getScreenHeight return when an activity is bound and the type is
            // 983057.
            screenSize.setIndex(tempScreenLong);
            screenSize.setCount(tempScreenShort);
        } else {
            // Portrait or square car with linkType 0: car sides are reordered so inCarWidth is the
            // longer one, only a horizontal layout is computed, and outVerWidth/outVerHeight stay
            // 0.
            if (linkType == 0) {
                LogUtil2.d("calcScreenFromCar Phone width " + tempScreenHeight + " height " + tempScreenWidth);

                int carPriWidth = carWidth > carHeight ? carWidth : carHeight;
                int carSecWidth = carWidth > carHeight ? carHeight : carWidth;
                if (carPriWidth % 2 != 0) {
                    carPriWidth += 1;
                }
                if (carSecWidth % 2 != 0) {
                    carSecWidth += 1;
                }
                inCarWidth = carPriWidth;
                inCarHeight = carSecWidth;
                bysHorTem = (float) inCarWidth / inCarHeight;
                bysVerTem = (float) tmpPhoneHeight / tmpPhoneWidth;
                if (bysHorTem > bysVerTem) {
                    outHorWidth = (int) (inCarHeight * bysVerTem);
                    outHorHeight = inCarHeight;
                } else {
                    outHorHeight = (int) (inCarWidth / bysVerTem);
                    outHorWidth = inCarWidth;
                }
                LogUtil2.d("calcScreenFromCar Calc Car width " + outHorHeight + " height " + outHorHeight);

                // If the car ratio exceeds the target ratio (getTimeout over getPriority), the
                // short side is fixed and the long side scaled up by the car ratio; otherwise the
                // long side is fixed and the short side scaled down.
                if (bysHorTem > (float) (screenSize.getTimeout()) / screenSize.getPriority()) {
                    if (screenSize.getPriority() > screenSize.getChannels()) {
                        tempScreenShort = screenSize.getPriority();
                    } else {
                        tempScreenShort = screenSize.getChannels();
                    }
                    tempScreenLong = (int) (tempScreenShort * bysHorTem);
                } else {
                    if (screenSize.getTimeout() > screenSize.getSampleRate()) {
                        tempScreenLong = screenSize.getTimeout();
                    } else {
                        tempScreenLong = screenSize.getSampleRate();
                    }
                    tempScreenShort = (int) (tempScreenLong / bysHorTem);
                }

                screenSize.setIndex(tempScreenLong);
                screenSize.setCount(tempScreenShort);
                LogUtil2.d("calcScreenFromCar tempScreen width " + tempScreenLong + " tempScreen height " + tempScreenShort);
            } else {
                // Any other link type on a portrait car: bysHorTem is height over width, so it is
                // at least 1 here, and the horizontal layout uses the short car side as its width
                // with height reduced by the phone ratio.
                int carPriWidth = carWidth > carHeight ? carWidth : carHeight;
                int carSecWidth = carWidth > carHeight ? carHeight : carWidth;
                if (carPriWidth % 2 != 0) {
                    carPriWidth += 1;
                }
                if (carSecWidth % 2 != 0) {
                    carSecWidth += 1;
                }
                inCarWidth = carPriWidth;
                inCarHeight = carSecWidth;
                bysHorTem = (float) carHeight / carWidth;
                if (phoneWidth > phoneHeight) {
                    bysVerTem = (float) phoneWidth / phoneHeight;
                } else {
                    bysVerTem = (float) phoneHeight / phoneWidth;
                }
                outHorHeight = (int) (inCarHeight / bysVerTem);
                outHorWidth = inCarHeight;
                if (outHorHeight % 2 != 0) {
                    outHorHeight += 1;
                }
                // The vertical layout keeps either the car width or the car height depending on
                // which ratio is larger; the stream size is at least the target size or the even
                // car side, scaled by bysHorTem.
                if (bysHorTem > bysVerTem) {
                    outVerHeight = (int) (carWidth * bysVerTem);
                    outVerWidth = carWidth;
                    if (screenSize.getPriority() > inCarHeight) {
                        tempScreenShort = screenSize.getPriority();
                    } else {
                        tempScreenShort = inCarHeight;
                    }
                    tempScreenLong = (int) (tempScreenShort * bysHorTem);
                } else {
                    outVerHeight = carHeight;
                    outVerWidth = (int) (carHeight / bysVerTem);

                    if (screenSize.getTimeout() > inCarWidth) {
                        tempScreenLong = screenSize.getTimeout();
                    } else {
                        tempScreenLong = inCarWidth;
                    }
                    tempScreenShort = (int) (tempScreenLong / bysHorTem);
                }

                if (outVerWidth % 2 != 0) {
                    outVerWidth += 1;
                }
                if (outVerHeight % 2 != 0) {
                    outVerHeight += 1;
                }
                screenSize.setIndex(tempScreenLong);
                screenSize.setCount(tempScreenShort);
            }
        }
        // Final layout: sampleRate/channels hold the even car size, bitDepth/frameSize the
        // horizontal output and mode/flags the vertical output.
        screenSize.setSampleRate(inCarWidth);
        screenSize.setChannels(inCarHeight);
        screenSize.setBitDepth(outHorWidth);
        screenSize.setFrameSize(outHorHeight);
        screenSize.setMode(outVerWidth);
        screenSize.setFlags(outVerHeight);

        LogUtil2.d("calcScreenFromCar tempScreen width " + tempScreenLong + " tempScreen height " + tempScreenShort);
        LogUtil2.d("calcScreenFromCar " + "inCarWidth:" + inCarWidth + "\n" + "inCarHeight:" + inCarHeight + "\n" + "outHorWidth:" + outHorWidth + "\n" + "outHorHeight:" + outHorHeight + "\n" + "outVerWidth:" + outVerWidth + "\n" + "outVerHeight:" + outVerHeight + "\n" + "tempScreenLong:" + tempScreenLong + "\n" + "tempScreenShort:" + tempScreenShort);
        return screenSize;
    }

    /**
     * 准备好之后，初始化投屏
     * <p>
     * 此时会回调 castStateListener，并在 UI 线程通知 mirrorListener
     */
    private void startMirrorIfReady() {
        // Each check returns silently, so this can be called from every setter; it runs from
        // onStartCommand, prepareProjection, setTranslator, setMainActivity and
        // setCastStateListener, and whichever input arrives last starts mirroring. Once everything
        // is present, every later call fires the callbacks again.
        if (translator == null) {
            LogUtil2.d("The Data Translate Interface is not init.");
            return;
        }

        if (mediaProjection == null) {
            LogUtil2.d("The Media Projection is not init.");
            return;
        }

        if (activityRef == null) {
            LogUtil2.d("The Activity is not set.");
            return;
        }

        if (presentationType == 983057 && BitmapUtils.targetClass == null) {
            LogUtil2.d("The main activity is not set.");
            return;
        }

        if (presentationType == 983057 && presentationView == null) {
            LogUtil2.d("The second View Group is not init.");
            return;
        }
        if (castStateListener == null) {
            LogUtil2.d("The Cast State Listener is not set.");
            return;
        }
        LogUtil2.d("The Screen Capture is already prepare.");
        castStateListener.onStateReady();

        // mirrorListener is not among the checks above, so setMirrorListener has to be called
        // before the last required input arrives.
        Activity activity = activityRef.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil2.d("mMiScreenMirrorImpl.onStartMirror()");
                mirrorListener.onStartMirror();
            }
        });
    }

    private void startForegroundNotification() {
        // Builds a low-importance foreground notification; on API 26 and later the channel id set
        // on the builder must match the channel registered below before startForeground posts it.
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent nfIntent = new Intent(this, ScreenCaptureService.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)).setContentText("is running......")
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "notification_id";
            builder.setChannelId(CHANNEL_ONE_ID);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = "notification_id";
            String CHANNEL_ONE_NAME = "notification_name";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
        Notification notify = builder.build();
        notify.defaults = Notification.DEFAULT_SOUND;
        // Uses the same notification id as onStartCommand, so either call replaces the other's
        // notification.
        startForeground(LinkConfig.notificationId, notify);
    }

    //创建截屏线程 ScreenCaptureThread
    private void initScreenCapture(String protocolType, int linkMode, int multWindows) {
        // This returns without creating a thread, and startScreenCapture then starts nothing. So
        // setCarParams must come before the first startMirror.
        if (captureParams == null) {
            LogUtil2.d("The screen capture param is null! protocolType:" + protocolType + ",linkMode:" + linkMode);
            return;
        }
        LogUtil2.d("initScreenCapture");
        // Only rate, dpi, frame rate, color format and key-frame interval come from captureParams;
        // the frame sizes reach the thread through screenSize instead.
        int bitRate = captureParams.getBitrate();
        int dpi = captureParams.getDpi();
        int fps = captureParams.getFrameRate();
        int colorFormat = captureParams.getColorFormat();
        int iFrameInterval = captureParams.getIFrameInterval();

        // The thread receives the current projection, presentation type, activity, view and size;
        // later changes reach it only through the binder methods that forward them.
        screenCapture = new ScreenCaptureThread(bitRate, dpi, fps, mediaProjection, colorFormat, iFrameInterval, presentationType, activityRef.get(), ScreenCaptureService.this, presentationView, screenSize, multWindows);
        screenCapture.setHeaderMode(protocolType);
        screenCapture.setOutputType(linkMode);
    }

    /**
     * 测试编码器是否可用：按固定参数配置一个 H.264 编码器
     */
    private boolean checkEncoder() {
        // Probes for a usable H.264 encoder by configuring one with fixed settings; success means
        // configure returned without throwing.
        boolean isCheck = false;
        MediaFormat mediaFormat = null;
        MediaCodec g_vencoder = null;
        try {
            // Fixed 800x480 surface-input format at 1.5 Mbit/s and 24 fps, baseline profile level
            // 3.1 on API 23 and later, constant bitrate and one key frame per second.
            mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 800, 480);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1500000);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                mediaFormat.setString("intra-refresh-period", "intra-refresh");
            }
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                mediaFormat.setInteger(MediaFormat.KEY_LEVEL,
                        MediaCodecInfo.CodecProfileLevel.AVCLevel31);
            }
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            mediaFormat.setInteger(MediaFormat.KEY_COMPLEXITY, 2);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            g_vencoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // An unsupported format or missing codec throws here or in createEncoderByType, and
            // the catch turns that into false; a successful probe releases the codec straight
            // away.
            g_vencoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            isCheck = true;
            g_vencoder.release();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isCheck;
    }

    /**
     * 在 UI 线程上先停止截屏线程的捕获（如果存在），然后通过 mirrorListener 通知投屏已停止。
     */
    private void notifyMirrorStopped() {
        // This does nothing once releaseProjection has cleared activityRef, or once the activity
        // is gone. The capture is stopped on the UI thread just before the listener is told.
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (screenCapture != null) {
                        screenCapture.stopCapture();
                    }
                    mirrorListener.onMirrorClosed();
                }
            });
        }
    }

    private void applyCarParams(VideoEncoderConfig params) {
        // Copies encoder settings into a fresh VideoEncoderConfig, rounding odd width and height
        // up to even (1279 becomes 1280). Zero sizes, rates and color format, and non-positive
        // rotation, interval and dpi, are skipped so the new object keeps its own defaults for
        // them.
        int TEM_IMG_WIDTH = params.getWidth();
        int TEM_IMG_HEIGHT = params.getHeight();
        int TEM_IMG_FRAME_RATE = params.getFrameRate();
        int TEM_IMG_BITRATE = params.getBitrate();
        int TEM_IMG_COLOR_FORMAT = params.getColorFormat();
        int TEM_IMG_COLOR_ROTATE = params.getRotation();
        int TEM_IMG_IFRAME_INTERVAL = params.getIFrameInterval();
        int TEM_IMG_DPI = params.getDpi();

        LogUtil2.d("Car_DPI=====" + TEM_IMG_DPI);
        VideoEncoderConfig tmpParams = new VideoEncoderConfig();
        if (TEM_IMG_WIDTH != 0) {
            if (TEM_IMG_WIDTH % 2 != 0) {
                TEM_IMG_WIDTH += 1;
            }
            tmpParams.setWidth(TEM_IMG_WIDTH);
        }
        if (TEM_IMG_HEIGHT != 0) {
            if (TEM_IMG_HEIGHT % 2 != 0) {
                TEM_IMG_HEIGHT += 1;
            }
            tmpParams.setHeight(TEM_IMG_HEIGHT);
        }

        if (TEM_IMG_BITRATE != 0) {
            tmpParams.setBitrate(TEM_IMG_BITRATE);
        }
        if (TEM_IMG_FRAME_RATE != 0) {
            tmpParams.setFrameRate(TEM_IMG_FRAME_RATE);
        }
        if (TEM_IMG_COLOR_FORMAT != 0) {
            tmpParams.setColorFormat(TEM_IMG_COLOR_FORMAT);
        }
        if (TEM_IMG_COLOR_ROTATE > 0) {
            tmpParams.setRotation(TEM_IMG_COLOR_ROTATE);
        }
        if (TEM_IMG_IFRAME_INTERVAL > 0) {
            tmpParams.setIFrameInterval(TEM_IMG_IFRAME_INTERVAL);
        }
        if (TEM_IMG_DPI > 0) {
            tmpParams.setDpi(TEM_IMG_DPI);
        }

        // Replaces captureParams wholesale; a thread that already exists keeps the settings it was
        // built with.
        captureParams = tmpParams;
    }

    private void initProjectionManager() {
        // The manager is looked up once, and only after bindActivity; releaseProjection clears it
        // so the next bind obtains it again.
        if (projectionManager == null && activityRef != null) {
            projectionManager = (MediaProjectionManager) activityRef.get().getSystemService(MEDIA_PROJECTION_SERVICE);
        }
    }

    private void releaseProjection() {
        // Stops the projection before dropping it and tells castStateListener; clearing
        // activityRef makes later UI-thread posts and manager lookups skip, and clearing
        // captureParams means a new startMirror needs setCarParams first. Listeners,
        // presentationView, screenSize and activitySet are kept.
        projectionManager = null;
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
        mediaProjection = null;
        translator = null;
        if (castStateListener != null) {
            castStateListener.onStateReleased();
        }
        activityRef = null;
        captureParams = null;
    }

    /**
     * 开始运行 ScreenCaptureThread
     *
     * @param streamHeader
     * @param outputType
     * @param multWindows
     */
    private void startScreenCapture(String streamHeader, int outputType, int multWindows) {
        LogUtil2.d("startScreenCapture");
        // initScreenCapture replaces screenCapture when encoder settings exist; the null check
        // covers the case where it created nothing.
        initScreenCapture(streamHeader, outputType, multWindows);
        if (screenCapture == null) {
            return;
        }
        // The projection grant and data sink are handed over before start so the thread has them
        // when it begins running.
        screenCapture.storeProjectionResult(projectionManager, resultCode, resultData);
        screenCapture.setVideoSink(translator);
        screenCapture.start();
    }

    /**
     * When Stop screen mirror, this method will be called
     */
    private void stopScreenCapture() {
        LogUtil2.d("stopScreenCapture");
        // Shuts the thread down in a fixed order: stop capturing, stop recording, release
        // resources, interrupt, then drop the reference so startMirror builds a new one.
        if (screenCapture != null) {
            screenCapture.stopCapture();
            screenCapture.stopRecording();
            screenCapture.releaseResources();
            screenCapture.interrupt();
            screenCapture = null;
        }
    }

    public boolean hasProjectionPermission() {
        {
            try {
                // Scans the permissions this package requests in its manifest; a lookup failure or
                // a package with none yields false.
                PackageInfo packageInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
                if (packageInfo.requestedPermissions != null) {
                    for (String permission : packageInfo.requestedPermissions) {
                        if (permission.equals(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * 注册广播接收器
     */
    protected void registerScreenReceiver() {
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Only screen-off acts: it resets the presentation type to 983057 through the current
        // binder, which forwards the change to the thread while mirroring.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil2.d("Activity onReceive");
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    LogUtil2.d("Activity screen on");
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    LogUtil2.d("Activity screen off");
                    if (binder != null)
                        binder.setPresentationType(983057);
                }
            }
        };
        registerReceiver(receiver, screenOffFilter);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil2.d("textScreenCaptureService onCreate() 111111111111");
        // The screen receiver is registered once per service instance, here in onCreate.
        registerScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.d("onDestroy");
        try {
            // If the service was never bound, binder is null and the resulting exception is caught
            // and ignored, as is any failure while stopping or releasing.
            binder.stopMirror();
            binder.releaseAll();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil2.d("textScreenCaptureService onStartCommand() 22222222");
        try {
            // On API 29 and later the service goes foreground with the media-projection type only
            // when the manifest requests that permission; stopSelf does not end this method, so
            // the rest still runs.
            if (Build.VERSION.SDK_INT >= 29) {
                // 清单中声明了媒体投影前台服务权限时才以该类型启动前台服务，否则停止自身
                if (hasProjectionPermission()) {
                    LogUtil2.i("textScreenCaptureService hasMediaProjectionPermissionInManifest() true");
                    startForeground(LinkConfig.notificationId, NotificationHelper.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                } else {
                    LogUtil2.i("textScreenCaptureService hasMediaProjectionPermissionInManifest() false");
                    stopSelf();
                }
            } else {
                startForeground(LinkConfig.notificationId, NotificationHelper.buildNotification());
            }
            // Tells the notification helper's callback, if one is registered, that the service is
            // now in the foreground.
            if (NotificationHelper.getCallback() != null) {
                NotificationHelper.getCallback().onFinished();
            }

            // A null intent throws here and is caught below, so that start does nothing further.
            resultCode = intent.getIntExtra("code", -1);
            resultData = intent.getParcelableExtra("data");
            LogUtil2.i("textScreenCaptureService mResultCode:" + resultCode + ",mResultData:" + resultData);
            initProjectionManager();

            // A projection is obtained only once, and only when bindActivity already ran so the
            // manager exists; an existing thread is switched to the new projection and grant.
            if (mediaProjection == null && projectionManager != null) {
                LogUtil2.d("mMediaProjection is setted ");
                mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
                mediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                        LogUtil2.d("mMediaProjection.registerCallback onStop");
                    }
                }, null);

                if (null != screenCapture) {
                    LogUtil2.d("ScreenCaptureService null != mScreenCapture");
                    screenCapture.setMediaProjection(mediaProjection);
                    screenCapture.storeProjectionResult(projectionManager, resultCode, resultData);
                }
            }

            // 准备完毕，开启投屏
            startMirrorIfReady();
        } catch (Exception e) {
            LogUtil2.d("ScreenCaptureService onStartCommand exception e:" + (e.toString()));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on each bind; the screen receiver and onDestroy use whichever
        // one was created last.
        binder = new ScreenCaptureBinder();
        return binder;
    }

    public class ScreenCaptureBinder extends Binder {
        /**
         * Last car size given to setCarSize, kept so resetCalcSize can repeat the calculation; 0
         * by 0 until then.
         */
        private int currentCarWidth;
        private int currentCarHeight;

        public void startMirror(String protocal, int type) {
            LogUtil2.d("startMirror " + "protocolType:" + protocal + ",linkMode:" + type);
            // A running thread is only asked to restart rendering; a new one is built only when
            // none exists, using linkType as its multWindows argument.
            if (screenCapture != null) {
                screenCapture.restartRenderIfNeeded();
            } else {
                startScreenCapture(protocal, type, linkType);
            }
            mirroring = true;
        }

        public void requestCaptureIntent() {
            initProjectionManager();
            if (projectionManager != null) {
                Intent captureIntent = null;
                // On API 34 and later the request is limited to the default display through
                // MediaProjectionConfig.
                if (Build.VERSION.SDK_INT >= 34) {
                    MediaProjectionConfig mediaProjectionConfig = MediaProjectionConfig.createConfigForDefaultDisplay();
                    captureIntent = projectionManager.createScreenCaptureIntent(mediaProjectionConfig);
                } else {
                    captureIntent = projectionManager.createScreenCaptureIntent();
                }

                if (captureIntent != null) {
                    LogUtils2.d("captureIntent != null");
                } else {
                    LogUtils2.d("captureIntent == null");
                }
                // The user's answer comes back to the activity's result handler with request code
                // 123; it is then expected to reach prepareProjection or the start intent's
                // extras.
                activityRef.get().startActivityForResult(captureIntent, 123);
            }
        }

        public void onSizeChanged(int width, int height) {

        }

        public void stopMirror() {
            LogUtil2.d("stopMirror");
            // Repeated calls after the first do nothing until startMirror sets mirroring again.
            if (mirroring) {
                notifyMirrorStopped();
                mirroring = false;
            }
        }

        public void setPresentationGroup(ViewGroup view) {
            // Same field as setViewGroup, but a running thread is told through
            // updatePresentationContainer rather than setContainer.
            presentationView = view;
            if (screenCapture != null) {
                screenCapture.updatePresentationContainer(view);
            }
        }

        public CaptureParams setCarSize(int damicarWidth, int damicarHeight) {
            // The car size is stored before calculating so resetCalcSize can redo it with the same
            // numbers.
            currentCarWidth = damicarWidth;
            currentCarHeight = damicarHeight;
            return calcScreenFromCar(damicarWidth, damicarHeight);
        }

        public void setPresentationVisible(boolean visible) {
            if (screenCapture != null) {
                screenCapture.setPresentationVisible(visible);
            }
        }

        public void attachPresentationView(ViewGroup secondViewGroup) {
            // The view is first detached from its current parent, since a view with a parent
            // cannot be added to another group.
            if (presentationView != null) {
                ViewGroup viewGroup1 = (ViewGroup) presentationView.getParent();
                if (viewGroup1 != null) {
                    LogUtil2.d("viewGroup1 != null 111");
                    viewGroup1.removeView(presentationView);
                }

                ViewGroup.LayoutParams param = presentationView.getLayoutParams();
                LogUtil2.d("getPresentationView111 " + "MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:" + MirrorConstants.currentState);
                // State 1 gives a layout with width no larger than height, state 2 one with width
                // no smaller than height, and state 0 uses the target long side as width and short
                // side as height; any other state keeps the existing layout params. Sizes come
                // from the getTimeout and getPriority slots set in calcScreenFromCar.
                if (MirrorConstants.currentState == 1) {
                    if (screenSize.getPriority() > screenSize.getTimeout()) {
                        param.width = screenSize.getTimeout();
                        param.height = screenSize.getPriority();
                    } else {
                        param.width = screenSize.getPriority();
                        param.height = screenSize.getTimeout();
                    }
                } else if (MirrorConstants.currentState == 2) {
                    if (screenSize.getPriority() > screenSize.getTimeout()) {
                        param.width = screenSize.getPriority();
                        param.height = screenSize.getTimeout();
                    } else {
                        param.width = screenSize.getTimeout();
                        param.height = screenSize.getPriority();
                    }
                } else if (MirrorConstants.currentState == 0) {
                    param.width = screenSize.getTimeout();
                    param.height = screenSize.getPriority();
                }
                LogUtil2.d("phoneWidth111:" + param.width + ",phoneHeight:" + param.height);
                presentationView.setLayoutParams(param);
                // Scale is reset to 1 so an earlier transform does not shrink or stretch the view
                // in its new parent.
                ViewTransforms.setScaleX(presentationView, 1.0f);
                ViewTransforms.setScaleY(presentationView, 1.0f);
                secondViewGroup.addView(presentationView);//把要投出去的 presentationView 添加进父布局
            } else {
                LogUtil2.d("secondViewGroup == null111");
            }
        }

        public void attachAppView(ViewGroup secondViewGroup, int appWidth, int appHeight) {
            // Same procedure as attachPresentationView, but the caller's app size replaces the
            // calculated target size.
            if (presentationView != null) {
                ViewGroup viewGroup1 = (ViewGroup) presentationView.getParent();
                if (viewGroup1 != null) {
                    LogUtil2.d("viewGroup1 != null");
                    viewGroup1.removeView(presentationView);
                }

                ViewGroup.LayoutParams param = presentationView.getLayoutParams();
                LogUtil2.d("getPresentationView " + "MiConstUtil.VALUE_APP_PORTAIT_OR_LANDSCAPE:" + MirrorConstants.currentState);
                if (MirrorConstants.currentState == 1) {
                    if (appWidth > appHeight) {
                        param.width = appHeight;
                        param.height = appWidth;
                    } else {
                        param.width = appWidth;
                        param.height = appHeight;
                    }
                } else if (MirrorConstants.currentState == 2) {
                    if (appWidth > appHeight) {
                        param.width = appWidth;
                        param.height = appHeight;
                    } else {
                        param.width = appHeight;
                        param.height = appWidth;
                    }
                } else if (MirrorConstants.currentState == 0) {
                    param.width = appWidth;
                    param.height = appHeight;
                }
                LogUtil2.d("appWidth:" + appWidth + ",appHeight:" + appHeight);
                presentationView.setLayoutParams(param);

                ViewTransforms.setScaleX(presentationView, 1.0f);
                ViewTransforms.setScaleY(presentationView, 1.0f);
                secondViewGroup.addView(presentationView);//把要投出去的 presentationView 添加进父布局
            } else {
                LogUtil2.d("secondViewGroup == null");
            }
        }

        public int getScreenHeight() {
            // With an activity bound and type 983057 this returns the stream short side from
            // calcScreenFromCar; otherwise the target short side stored with setPriority.
            if (isActivitySet() && presentationType == 983057) {
                return screenSize.getCount();
            } else {
                return screenSize == null ? 0 : screenSize.getPriority();
            }
        }

        public int getScreenWidth() {
            // With an activity bound and type 983057 this returns the stream long side; otherwise
            // the target long side stored with setTimeout.
            if (isActivitySet() && presentationType == 983057) {
                return screenSize.getIndex();
            } else {
                return screenSize == null ? 0 : screenSize.getTimeout();
            }
        }

        public void bindActivity(Activity activity, DataTranslator translator) {
            // A null activity leaves the earlier binding and sink untouched.
            if (activity == null) {
                return;
            }

            activityRef = new WeakReference<>(activity);
            ScreenCaptureService.this.translator = translator;
            activitySet = true;
        }

        public void releaseAll() {
            // The thread's destroyCapture runs before stopScreenCapture clears it; exceptions are
            // logged so releaseProjection is skipped only if something before it throws.
            try {
                if (screenCapture != null) {
                    screenCapture.destroyCapture();
                }
                stopScreenCapture();
                releaseProjection();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d(e.toString());
            }
        }

        public void prepareProjection(int resultCode, Intent resultData) {
            LogUtil2.d("prepareMediaProjection ");
            // Cancelled or denied requests are ignored, and an existing projection is kept; as in
            // onStartCommand, the manager only exists after bindActivity.
            if (resultCode == Activity.RESULT_OK) {
                initProjectionManager();
                //通过MediaProjectionManager获取MediaProjection对象, MediaProjection是截屏的工具类
                if (mediaProjection == null && null != projectionManager) {
                    LogUtil2.d("mMediaProjection is setted ");
                    mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
                    // As in onStartCommand: on Android 14 and later, capture does not start without
                    // a registered callback.
                    mediaProjection.registerCallback(new MediaProjection.Callback() {
                    }, null);
                    if (null != screenCapture) {
                        screenCapture.setMediaProjection(mediaProjection);
                    }
                    // and then start screen cast ( mirror )
                    startMirrorIfReady(); //如果已经准备好，就会开始投屏
                }
            }
        }

        public void flushDisplay() {
            // A static call on ScreenCaptureThread, not tied to the current screenCapture
            // instance.
            ScreenCaptureThread.resetSpsFlag2();
        }

        public void resetCalcSize() {
            LogUtil2.d("resetCalcWidthAndHeight currentCarWidth:" + currentCarWidth + ",currentCarHeight:" + currentCarHeight);
            // Repeats the calculation with the stored car size, for instance after the phone
            // layout changes; the listener hears of it only when a size came back, while a running
            // thread is always given the result.
            CaptureParams newScreenSize = calcScreenFromCar(currentCarWidth, currentCarHeight);
            if (calcListener != null && newScreenSize != null) {
                calcListener.onScreenSizeChanged(newScreenSize);
            }
            if (screenCapture != null) {

                screenCapture.updateSizeConfig(newScreenSize);
            }
        }

        public void setTranslator(DataTranslator translator) {
            // The sink is swapped on a running thread too, and the call may complete the readiness
            // checks.
            ScreenCaptureService.this.translator = translator;
            if (screenCapture != null) {
                screenCapture.setVideoSink(translator);
            }
            startMirrorIfReady();
        }

        public void setPresentationType(int type) {
            LogUtil2.d("resetPresentationTypeMirror iPresentationType 000:" + presentationType);
            // The new type is always recorded, so a thread built later starts with it; a running
            // thread is switched and resumed only while mirroring.
            if (presentationType != type) {
                LogUtil2.d("resetPresentationTypeMirror iPresentationType 111:" + presentationType);
                presentationType = type;
                if (!mirroring) {
                    return;
                }
                if (screenCapture != null) {

                    screenCapture.setPresentationType(presentationType);
                    LogUtil2.d("resetPresentationTypeMirror iPresentationType 222:" + presentationType);

                    screenCapture.resumeScreenCapture(presentationType);
                }
            }
        }

        public void setMainActivity(Class targetClass) {
            // Stored in a static field on BitmapUtils, so it is shared across the process; it is
            // required by startMirrorIfReady only when the type is 983057.
            BitmapUtils.targetClass = targetClass;
            startMirrorIfReady();
        }

        public void setViewGroup(ViewGroup view) {
            presentationView = view;
            if (screenCapture != null) {
                screenCapture.setContainer(view);
            }
        }

        public void setCastStateListener(CastStateListener cLis) {
            // Often the last input to arrive, so it also retries starting the mirror.
            castStateListener = cLis;
            startMirrorIfReady();
        }

        public ViewGroup getPresentationView() {
            return presentationView;
        }

        public boolean checkEncoderAvailable() {
            boolean isAvailable = checkEncoder();
            return isAvailable;
        }

        public boolean isActivitySet() {
            return activitySet;
        }

        public void dispatchTouch(final MotionEvent event) {
            // Dropped after releaseAll, or once the activity is gone.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // screenCapture is checked again inside the posted task because it may have been
            // cleared before the UI thread runs it.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (screenCapture != null && screenCapture.getTouchDispatcher() != null) {
                        screenCapture.getTouchDispatcher().dispatchMotionEvent(event);
                    }
                }
            });
        }

        public void dispatchEvent(final TouchPacket touchPacket) {
            // Dropped after releaseAll, or once the activity is gone.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            // Same UI-thread hop and re-check as dispatchTouch, for touches that arrive as
            // protocol packets.
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (screenCapture != null && screenCapture.getTouchDispatcher() != null) {
                        screenCapture.getTouchDispatcher().dispatchTouchPacket(touchPacket);
                    }
                }
            });
        }

        public void setCarParams(VideoEncoderConfig params) {
            // Must come before the first startMirror; the thread reads these settings only when it
            // is created.
            applyCarParams(params);
        }

        public void setMirrorListener(LifecycleListener listener) {
            mirrorListener = listener;
        }

        public void setLinkType(int type) {
            // Call before setCarSize or resetCalcSize to affect the portrait-car branch, and
            // before startMirror to reach the new thread.
            linkType = type;
        }

        public void setCalcListener(StateListener dealWithScreenListener) {
            calcListener = dealWithScreenListener;
        }
    }
}
