/*
 * Links a phone to a car head unit over either a USB accessory stream or a Wi-Fi socket, chosen
 * once in the constructor from LinkConfig's link mode. It speaks two wire formats: fixed 512-byte
 * blocks tagged "!BIN", and length-prefixed packets tagged "5A5A" that start with a 16-byte
 * ControlPacket header. ReceiveThread reads the shared ConnConstant streams, learns the format
 * from the first four bytes and keeps it in protocolType. It routes blocks to dispatchReceivedData
 * and packets through receivePayLoad512Data or receiveNewFormatData into parseNewProtocolData,
 * which answer the car or raise LinkCallback events. Outgoing messages pick their encoding from
 * protocolType and are written under the support lock. startSession starts the receiver, heartbeat
 * writer and read watchdog; onResume stops them, resets protocolType and drops the callback, so
 * setConnectCallback is needed again for each session.
 */
package com.neusoft.interconnection.linkconnection;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.neu.ssp.mirror.screencap.service.ScreenCaptureService;
import com.neu.ssp.mirror.screencap.utils.LogUtil2;
import com.neusoft.interconnection.linkconnection.message.AppMessage;
import com.neusoft.interconnection.linkconnection.message.BasicMessage;
import com.neusoft.interconnection.linkconnection.message.HeartBeatMessage;
import com.neusoft.interconnection.linkconnection.message.LandModeMessage;
import com.neusoft.interconnection.linkconnection.message.MessageSet;
import com.neusoft.interconnection.linkconnection.message.MirrorSupportMessage;
import com.neusoft.interconnection.linkconnection.message.PhoneClickMirrorOffMessage;
import com.neusoft.interconnection.linkconnection.message.PlayStatusMessage;
import com.neusoft.interconnection.linkconnection.message.ScreenHeaderMessage;
import com.neusoft.interconnection.linkconnection.message.SpeechConfigMessage;
import com.neusoft.interconnection.linkconnection.message.SpeechStatusMessage;
import com.neusoft.interconnection.linkconnection.message.VersionMessage;
import com.neusoft.interconnection.linkconnection.newmessage.bean.AudioSourceStatePara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BTInfo;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BluetoothAddrPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BluetoothStatusPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.CarInfoPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.DarkModeOnPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.DisconnectRSPPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LandModeRspPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LegalApp;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LockScreenStatusPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.PhoneInfoChangePara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.PhoneInfoPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.PhoneKeysPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.PlayStatePara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.SpeechArgsPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.SpeechControlPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.UpdateNotifyPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoArgsPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoControlPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoSupportRspPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.WhitelistAppOnPara;
import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;
import com.neusoft.qdrivezeusbase.utils.okhttp.OkHttpUtils;
import com.neusoft.interconnection.utils.LinkConfig;
import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.interconnection.utils.MessageBuilder;
import com.neusoft.interconnection.wificonnection.WifiConnectionManager;
import com.neusoft.interconnection.wificonnection.WifiServerSocketThread;

import callbacks.ConnectionCallback;
import callbacks.LinkCallback;
import app.capture.CaptureParams;
import app.callback2.DataTranslator;
import app.callback2.StateListener;
import protocol.ControlPacket;
import protocol.DeviceInfoPacket;
import protocol.MessageParser;
import protocol.TouchPacket;
import protocol.TouchPoint;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkConnectionManager implements ConnectionCallback, DataTranslator {

	/**
	 * Period of the outgoing heartbeat timer in startWriteHeartBeat; the first heartbeat goes out
	 * 1000 ms after scheduling.
	 */
	private static final long HEARTBEAT_INTERVAL_MS = 3000L;
	/**
	 * Silence limit for the read watchdog in cancelReadTimer. That watchdog runs every 5000 ms, so
	 * a stalled "5A5A" link is closed somewhere between 5 and about 10 seconds after the last
	 * successful read.
	 */
	private static final long READ_TIMEOUT_MS = 5000L;
	/**
	 * Block unit of the "!BIN" format and the padding granularity for every USB write built by
	 * sendPacketWithPadding, sendPacketNoPadding and sendHeartBeat2.
	 */
	private static final int BLOCK_SIZE = 512;
	private static final int NONE = 0x00;
	private static final int SLEEP_MS = 50;
	/**
	 * Size of the ControlPacket header; every length written into such a header counts these 16
	 * bytes as well as the body.
	 */
	private static final int HEADER_SIZE = 16;
	/**
	 * Static, so it is shared by every instance: 1 after startLandscape(1) starts the rotate
	 * service in landscape, 2 after a "ScreenOn" start or stopLandService; launchLauncher acts
	 * only when it is 1.
	 */
	public static int landMode = 2;
	private static final int FOUR = 4;
	/**
	 * Byte offset of the action integer inside a "!BIN" block, read with ByteUtils.readInt.
	 */
	private static final int ACTION_OFFSET = 28;
	/**
	 * Byte offset of the command id inside a type-0 "!BIN" block; the same offset holds the
	 * response status in type-3 blocks.
	 */
	private static final int CMD_OFFSET = 68;
	/**
	 * Holds the UsbAccessoryConnection and is created only in link mode 0; in Wi-Fi mode it stays
	 * null, so closeUsbConnection and startLinkConnection do nothing there.
	 */
	private UsbAccessoryConnection wifiConnectionHelper;
	private Context context;
	private WifiServerSocketThread wifiConnector;
	private long lastCheckTime;
	private long lastResetTime;
	private Timer writeHeartBeatTimer;
	private TimerTask writeHeartBeatTask;
	private Timer readHeartBeatTimer;
	private TimerTask readHeartBeatTask;
	private Timer delayTimer;
	private TimerTask delayTask;
	/**
	 * stateLock guards the onResume teardown and sendAppMessage; support serializes writers
	 * (writeData, sendHeartBeat2, sendCustomData, onMirrorData); readLock serializes reads from
	 * the input streams.
	 */
	private Lock stateLock = new ReentrantLock();
	private Lock support = new ReentrantLock();
	private Lock readLock = new ReentrantLock();
	private int dataCount = 0;
	/**
	 * Loop flag of ReceiveThread; set by startReceiveThread and cleared by stopReceiveData.
	 */
	private boolean receiving = true; // 是否接受数据
	public Timer pendingTimer;
	public TimerTask pendingTask = null;
	private boolean controlEnabled = false;
	private ControlPacket mirrorPacketHeader;
	private DeviceInfoPacket mirrorDataHeader;
	private TouchPacket touchEvent;
	/**
	 * Shared old-format screen header: parsed from incoming type-1 blocks, read for the play
	 * command's capture size, and overwritten for every outgoing old-format frame by
	 * appendH264Frame.
	 */
	private ScreenHeaderMessage screenHeader = new ScreenHeaderMessage();
	public BasicMessage basicMessage;

	private long lastSendTime;
	private int frameRate = 0;
	private int bitRate = 0;
	private int frameInterval = 0;
	/**
	 * mirroring and usbConnected must both be true before checkStartReceive fires onUpdateNotify;
	 * setScreenCapture and onReady each set one, and onResume clears both.
	 */
	private boolean mirroring = false;
	private boolean usbConnected = false;
	private Lock screenLock = new ReentrantLock();
	private Lock usbLock = new ReentrantLock();
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	private ScreenCaptureService.ScreenCaptureBinder screenCapture;
	private int screenType = 1;
	/**
	 * Last iAppCapture value seen in onMirrorData; in Wi-Fi mode parseNewProtocolData uses it to
	 * inject touches locally (1) or hand them to the callback (2).
	 */
	private int castMode = 1;
	private ReceiveThread receiveThread = null;
	/**
	 * Query parsed from old command 16 and written back with its ret field set by
	 * replyScreenCaptureSupport2.
	 */
	private MirrorSupportMessage mirrorSupport = new MirrorSupportMessage();
	public Timer appStatusTimer = null;
	public TimerTask appStatusTask = null;
	/**
	 * Filled by startSession and read by setScreenMode to decide screenType.
	 */
	private boolean carTypeFilter = false;// 车型过滤标识
	private String[] carTypes;// 车型

	private int lastWriteLen = -1;
	private long startTimeWrite = 0;
	private long lastTimeWrite = 0;
	private long lastWriteTime = 0;
	private long lastReadTime = 0;
	private byte[] receiveBuffer = new byte[307200];
	private long startTime = 0;
	private long lastTime = 0;
	/**
	 * Wire format of the current session, compared as a string everywhere: "DEFULT" until the
	 * first tag is seen, then "!BIN" or "5A5A"; onResume puts it back to "DEFULT".
	 */
	private String protocolType = "DEFULT";
	/**
	 * Scratch copy of the first 16 bytes of a USB packet; receivePayLoad512Data is synchronized,
	 * which keeps two callers from sharing it at once.
	 */
	private byte[] headerBuffer = new byte[HEADER_SIZE];

	private LinkCallback connectCallback;

	private ControlPacket payloadHeader;
	/**
	 * Set by a VIDEO_ARGS command and read later by VIDEO_CTRL play and by sendMirrorDataH264, so
	 * those paths depend on VIDEO_ARGS having arrived first.
	 */
	VideoArgsPara videoArgs = null;
	/**
	 * Built from CAR_INFO and handed to onAppWhitelist the next time replyScreenCaptureSupport2
	 * runs.
	 */
	private LegalApp legalApp = null;
	/**
	 * Set from outside and read by changeRotateScreen to decide whether to start the landscape
	 * service and what status to report.
	 */
	private boolean launcherState = false;
	private boolean usageState = false;

	private LandModeMessage landModeMsg = new LandModeMessage();
	private PhoneClickMirrorOffMessage mirrorOffMessage = new PhoneClickMirrorOffMessage();
	private HeartBeatMessage heartBeatMessage = new HeartBeatMessage();
	private String heartBeatStr = "{\"CMD\":\"HEARTBEAT\"}";

	private ControlPacket videoSupportHeader = new ControlPacket();
	private String videoSupportRspStr;
	private ControlPacket customHeader = new ControlPacket();// 自定义消息包头
	ControlPacket lockScreenHeader = null;
	LockScreenStatusPara lockScreenStatusPara = null;
	ControlPacket btResultHeader = new ControlPacket();
	String btResultStr = "";
	private AppMessage appMessage = null;
	private String rotateScreenService = "com.neusoft.ssplink.creencontrol.rotateScreenService";
	private ControlPacket legalAppHeader = null;
	private WhitelistAppOnPara whitelistAppOnPara = null;
	String legalAppStr;
	ControlPacket playStateHeader;
	PlayStatePara playStatePara;
	String playStateStr;

	/**
	 * Header fields of the latest new-format packet, overwritten by every call to
	 * parseNewProtocolData; the getters they come from do not match the field names, see the
	 * mapping there.
	 */
	private int msgType = 0;// 消息类型
	private int totalSize = 0;// 包总长度
	private int extendHeaderTotalSize = 0;// 扩展头长度
	private int payloadFormat = 0;// 负载格式
	private int reservedOne = 0;// 预留1

	private LandModeRspPara landModeRsp;
	private ControlPacket landModeRspPacket;
	SpeechControlPara speechControlPara;

	/**
	 * Despite its name this encoder produces the old-format speech status message sent by
	 * sendSpeechStart and sendSpeechStop.
	 */
	private SpeechStatusMessage heartBeatEncoder;
	private SpeechConfigMessage speechHeader;

	/**
	 * Link mode 0 opens the USB accessory with this object as its callback; mode 1 starts the
	 * Wi-Fi server socket thread and clears LinkConfig.dataFlag; any other mode opens neither. A
	 * full wake lock is then taken for the lifetime of the link.
	 */
	public LinkConnectionManager(Context ctx) {
		this.context = ctx;
		heartBeatEncoder = new SpeechStatusMessage();
		speechHeader = new SpeechConfigMessage();
		LogUtils2.log("当前启动的是：" + LinkConfig.getInstance().getLinkMode());

		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0:
			wifiConnectionHelper = new UsbAccessoryConnection(context);
			wifiConnectionHelper.setLinkCallback(this);
			LogUtils2.log("qdLinkInterConnection 设置了监听");
			wifiConnectionHelper.connect();
			break;
		case 1:
			wifiConnector = new WifiServerSocketThread();
			wifiConnector.setLinkConnectionListener(this);
			wifiConnector.start();
			LinkConfig.dataFlag = false;
			break;
		}
		this.powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, getClass().getName());
		// Not reference counted, so the single release in releaseResources frees the lock however
		// many times it was acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}

	/**
	 * Builds the version reply from the received version block plus the capture binder, and writes
	 * it on a new thread so the receive thread does not wait on the support lock.
	 */
	private void sendVersionPacket(byte[] dataType) {
		try {
			LogUtils2.log("sendVersion() buffer.length:" + dataType.length);
			final byte[] packet = MessageBuilder.getInstance()
					.buildVersionPacket(dataType, screenCapture);
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(packet, 0, packet.length);
				}
			});
			sendThread.start();
		} catch (Exception e) {
			LogUtils2.log("==Exception e:" + e.toString());
		}
	}

	/**
	 * When the capture binder is present it is told the car's screen size and its computed phone
	 * and mirror sizes go into PHONE_INFO; without a binder those sizes stay unset and
	 * onResolution is not called. The packet is sent padded on a new thread.
	 */
	private void sendPhoneInfo(CarInfoPara carInfo) {
		final ControlPacket phoneInfoPacket = new ControlPacket();
		PhoneInfoPara phoneInfoPara = new PhoneInfoPara();
		CaptureParams captureParams = null;
		if (screenCapture != null) {
			// Only a car size of exactly 0 by 0 falls back to 800 by 480; a report with one zero
			// side is passed on unchanged.
			if (carInfo.getCarWidth() == 0 && carInfo.getCarHeight() == 0) {
				captureParams = screenCapture.setCarSize(800, 480);
			} else {
				captureParams = screenCapture.setCarSize(carInfo.getCarWidth(),
						carInfo.getCarHeight());
			}

			phoneInfoPara.setPhoneWidth(captureParams.getPhoneWidth());
			phoneInfoPara.setPhoneHeight(captureParams.getPhoneHeight());
			phoneInfoPara.setMirrorWidth(captureParams.getMirrorWidth());
			phoneInfoPara.setMirrorHeight(captureParams.getMirrorHeight());

			// The "InApp" fields carry the raw car size reported in CAR_INFO, not the binder's
			// computed values.
			phoneInfoPara.setPhoneWidthInApp(carInfo.getCarWidth());
			phoneInfoPara.setPhoneHeightInApp(carInfo.getCarHeight());
			phoneInfoPara.setMirrorWidthInApp(carInfo.getCarWidth());
			phoneInfoPara.setMirrorHeightInApp(carInfo.getCarHeight());
		}

		JSONObject jo = new JSONObject();
		try {
			jo.put("PassistMobileNum", LinkConfig.getInstance().getMobileNum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		phoneInfoPara.setPhoneFeature(jo);
		phoneInfoPara.setPhoneUUID(LinkConfig.getInstance().getDeviceUuid());
		phoneInfoPara.setPhoneName(LinkConfig.getInstance().getDeviceName());
		phoneInfoPara.setVersion(ConnConstant.getAppVersion(context));
		phoneInfoPara.setPhoneBrand(android.os.Build.MANUFACTURER);
		phoneInfoPara.setPhoneModel(android.os.Build.MODEL);
		phoneInfoPara.setPlatform(0);
		phoneInfoPara.setPlatformVersion(String
				.valueOf(android.os.Build.VERSION.SDK_INT));
		phoneInfoPara.setMirrorTypeSupport(carInfo.getMirrorTypeReq());
		final String str = MessageParser.getInstance().buildCommand(
				"PHONE_INFO", phoneInfoPara);
		LogUtils2.log("sendVersionNewProtocol PhoneInfo strData:" + str);
		// Header length counts the header too: a 200-byte JSON body gives 216.
		phoneInfoPacket.setLength(str.getBytes().length + HEADER_SIZE);
		phoneInfoPacket.setMessageType((short) 0);
		phoneInfoPacket.setFlags((byte) 0);
		phoneInfoPacket.setStatus((byte) 0);
		phoneInfoPacket.setChannel((byte) 0);
		phoneInfoPacket.setVersion((byte) 1);
		Thread sendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				sendPacketWithPadding(phoneInfoPacket.toBytes(), str.getBytes());
			}
		});
		sendThread.start();
		// The binder's computed video size is reported to the callback only when setCarSize
		// actually ran.
		if (connectCallback != null && captureParams != null) {
			connectCallback.onResolution(captureParams.getVideoWidth(),
					captureParams.getVideoHeight());
		}
	}

	private byte[] appendH264Frame(byte[] data, int index, int dataLength,
			int orls, int ang, int dataWidth, int dataHeight, int homeWidth,
			int homeHeight, int iAppCapture) {
		// Writes the old-format header into the front of the frame array itself and returns that
		// same array; the screen size fields are always 1920 by 1080, and totalSize is the whole
		// array length, not dataLength.
		screenHeader.totalSize = data.length;
		screenHeader.oScreenWidth = 1920;
		screenHeader.oScreenHeight = 1080;
		screenHeader.oNo = index;
		screenHeader.oCaptureEncodingType = 3;
		screenHeader.oRotationAngle = ang;
		screenHeader.oCaptureWidth = homeWidth;
		screenHeader.oCaptureHeight = homeHeight;
		screenHeader.oEncoderWidth = dataWidth;
		screenHeader.oEncoderHeight = dataHeight;
		screenHeader.oRotationAngle = ang;
		screenHeader.oScreenOrientation = orls;
		screenHeader.oCaptureFlags = iAppCapture;
		byte[] header = screenHeader.toBytes();
		System.arraycopy(header, 0, data, 0, header.length);
		// Zeroes every byte from dataLength to the end of the array, so the tail that writeDataRaw
		// sends carries zeros instead of whatever the array held.
		for (int i = dataLength; i < data.length; i++) {
			data[i] = 0;
		}
		LogUtils2.log("appendBytesH264 old,dataWidth:"
				+ screenHeader.oEncoderWidth
				+ ",dataHeight:"
				+ screenHeader.oEncoderHeight
				+ "\t,iAppCapture:"
				+ iAppCapture
				+ "\t,orls:"
				+ orls
				+ "\t,ang:"
				+ ang + "\t,dataLength:" + dataLength);
		return data;
	}

	private void startLinkConnection() {
		// Asks the USB accessory connection to cancel a pending close; in Wi-Fi mode there is no
		// helper and nothing happens.
		LogUtils2.log("ConnectionManager qdLinkInterConnection start");
		if (wifiConnectionHelper != null) {
			LogUtils2.log("ConnectionManager qdLinkInterConnection != null");
			wifiConnectionHelper.cancelCloseAccessory();
		}
	}

	public static boolean checkOpAllowed(Context context, int op) {
		// Calls AppOpsManager.checkOp by reflection with the calling uid and this package; only a
		// result of 0 counts as allowed, and any reflection or invocation failure returns false.
		AppOpsManager mgr = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Method checkOp = mgr.getClass().getDeclaredMethod("checkOp",
					int.class, int.class, String.class);
			if (((Integer) checkOp.invoke(mgr, op, Binder.getCallingUid(),
					context.getPackageName())).intValue() == 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void checkStartReceive(String source) {
		// Called from both setScreenCapture and onReady, so whichever of the two arrives second is
		// the one that fires onUpdateNotify.
		LogUtils2.log("checkStartReceiveData receiveMyBinder:" + mirroring
				+ ",receiveUsbConnect:" + usbConnected + ",method:" + source);
		if (usbConnected && mirroring && connectCallback != null) {
			LogUtils2.log("checkStartReceiveData() connectManagerCallback != null");
			connectCallback.onUpdateNotify();
		}
	}

	/**
	 * Looks up this app's uid and checks the system alert window op without throwing; a mode of 0
	 * or 1 counts as allowed, and a missing package or manager gives false.
	 */
	@SuppressLint("WrongConstant")
	public static boolean canDrawOverlaysByOp(Context context) {
		AppOpsManager mgr = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		if (mgr == null)
			return false;
		PackageManager packageManager = context.getPackageManager();
		try {
			int uid = packageManager.getApplicationInfo(
					context.getPackageName(), 1).uid;
			int val = mgr.checkOpNoThrow("android:system_alert_window", uid,
					context.getPackageName());
			return val == 0 || val == 1;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void releaseResources() {
		// Only drops the reference to the USB helper; the wake lock taken in the constructor is
		// released here.
		if (wifiConnectionHelper != null) {
			wifiConnectionHelper = null;
		}

		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	private void scheduleQueryTask() {
		// Runs checkScreenCaptureSupport once on a fresh Timer thread 300 ms after scheduling.
		delayTimer = new Timer();
		delayTask = new TimerTask() {
			@Override
			public void run() {
				checkScreenCaptureSupport();
			}
		};
		delayTimer.schedule(delayTask, 300);
	}

	private LegalApp buildLegalApp(CarInfoPara carInfoPara) {
		// The car feature object is read through its toString as JSON. legal_app_watch falls back
		// to 0 when the feature is null, is not JSON or lacks that key. Later copy errors are
		// swallowed, so a LegalApp is always returned.
		LegalApp legalApp = new LegalApp();

		int isLegalAppWatch;
		try {
			Object object = carInfoPara.getCarFeature();
			LogUtils2.log("isLegalAppWatch object:" + object);
			JSONObject jsonObject = new JSONObject(object.toString());
			legalApp.setCarFeature(jsonObject);
			isLegalAppWatch = jsonObject.getInt("legal_app_watch");
			LogUtils2.log("legalAppWatch:" + isLegalAppWatch);
		} catch (Exception e) {
			LogUtils2.log("isLegalAppWatch Exception e:" + e.toString());
			isLegalAppWatch = 0;
		}

		try {
			legalApp.setLegal_app_watch(isLegalAppWatch);
			legalApp.setCarFactory(carInfoPara.getCarFactory());
			legalApp.setCarType(carInfoPara.getCarType());
			legalApp.setHuFactory(carInfoPara.getHUFactory());

			LogUtils2.log("legalAppWatch:" + legalApp.getLegal_app_watch()
					+ ",legalApp.getCarFactory():" + legalApp.getCarFactory()
					+ ",legalApp.getCarType():" + legalApp.getCarType()
					+ ",legalApp.getHuFactory():" + legalApp.getHuFactory());

		} catch (Exception e) {
		}
		return legalApp;

	}

	public static boolean canDrawOverlays(Context ctx) {
		// Tries the reflective op check first and falls back to canDrawOverlaysByOp only when that
		// says no.
		boolean result = checkOpAllowed(ctx, 24);
		if (!result) {
			result = canDrawOverlaysByOp(ctx);
		}
		return result;
	}

	private boolean isUsageAccessSettingsAvailable() {
		// True when some activity can open the usage access settings screen.
		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * 获取是否拥有使用情况的权限
	 */
	private boolean hasUsageStats() {
		// Queries stats from time 0 up to now; a non-empty list is taken as proof that usage
		// access is granted, since the query comes back empty without it.
		long ts = System.currentTimeMillis();
		UsageStatsManager mUsageStatsManager = (UsageStatsManager) context
				.getApplicationContext().getSystemService(
						Context.USAGE_STATS_SERVICE);
		List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(
				UsageStatsManager.INTERVAL_BEST, 0, ts);
		if (queryUsageStats == null || queryUsageStats.isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean checkUsageAccess() {
		// Devices with no usage access settings screen are treated as granted.
		if (isUsageAccessSettingsAvailable()) {
			return hasUsageStats();
		} else {
			return true;
		}
	}

	private boolean checkOverlayPermission(Context context) {
		// On Android M and above Settings.canDrawOverlays is called by reflection; if that call
		// fails the result stays true, and below M it is always true.
		int sdk = Build.VERSION.SDK_INT;
		Boolean permissionCheck = true;
		if (sdk >= Build.VERSION_CODES.M) {
			try {
				Class clazz = Settings.class;

				Method canDrawOverlays = clazz.getDeclaredMethod(
						"canDrawOverlays", Context.class);

				permissionCheck = (Boolean) canDrawOverlays.invoke(null,
						context);

			} catch (Exception e) {
				LogUtils2.log(e.toString());
			}
			LogUtils2.log("permissionCheck result:" + permissionCheck);
		}
		return permissionCheck;
	}

	// 解析旧协议（!BIN）512 字节数据块
	private int dispatchReceivedData(byte[] dataTypeBytes, int len) {
		// Reads the block type at byte 4 of a 512-byte "!BIN" block: 0 commands, 1 screen capture
		// setup, 3 head-unit data, 10 touch, 12 speech data; other types are ignored, and the
		// result is always 0.
		LogUtils2.log("receive===dataType111111111:");
		int dataType = ByteUtils.readInt(dataTypeBytes, 4);
		LogUtils2.log("receive===dataType:" + dataType);
		switch (dataType) {
		case 0: {
			int action = ByteUtils.readInt(dataTypeBytes, ACTION_OFFSET);
			int customID = ByteUtils.readInt(dataTypeBytes, CMD_OFFSET);
			LogUtils2.log("receive===commandAction:" + action + ",===cmd:"
					+ customID);
			// Type-0 commands are handled only when the action is 1; any other action is ignored.
			if (action == 1) {
				switch (customID) {
				case 3:// 版本协商
					// Version negotiation: the car's device model decides the screen mode, then
					// the version reply and the upgrade message are each written on their own
					// thread.
					VersionMessage versionMessageRev = new VersionMessage();
					versionMessageRev.parse(dataTypeBytes);
					setScreenMode("oldMode", versionMessageRev.deviceModel);
					sendVersionPacket(dataTypeBytes);
					sendUpgrade();
					break;
				case 5:
					landModeMsg.parse(dataTypeBytes);
					LogUtils2.log("receiveFormatBinary landMode.value:"
							+ landModeMsg.value);
					changeRotateScreen(landModeMsg.value);
					break;
				case 10:// 心跳
					heartBeatMessage.parse(dataTypeBytes);
					LogUtils2.log("receiveFormatBinary heartBeatMsg.value:"
							+ heartBeatMessage.value);
					// The heartbeat is answered only when the car's value is 1, by sending the
					// same message straight back on the receive thread.
					if (heartBeatMessage.value == 1) {
						heartBeatMessage.value = 1;
						writeData(heartBeatMessage.toBytes(), 0,
								heartBeatMessage.toBytes().length);
					}
					break;
				case 12:// 启动投射
					PlayStatusMessage play = new PlayStatusMessage();
					play.parse(dataTypeBytes);
					LogUtils2.log("PlayStatus.value:" + play.value);
					// On play value 1, missing capture sizes default to 800 by 480 before the
					// binder and the callback are configured with the frame rate, bit rate and
					// interval from the last type-1 block.
					if (play.value == 1) {
						if (screenHeader != null) {
							if (screenHeader.mCaptureWidth == 0) {
								screenHeader.mCaptureWidth = 800;
							}
							if (screenHeader.mCaptureHeight == 0) {
								screenHeader.mCaptureHeight = 480;
							}
						}
						if (screenCapture != null) {
							screenCapture.setCarSize(screenHeader.mCaptureWidth, screenHeader.mCaptureHeight);
						}

						if (connectCallback != null) {
							connectCallback.onConfigure("play",
									screenHeader.mCaptureWidth, screenHeader.mCaptureHeight,
									frameRate, bitRate, frameInterval,
									screenHeader.getEncodingType(),
									protocolType,
									LinkConfig.getInstance().getLinkMode());
						}
					}
					break;
				case 16:
					// Records the capture-support query so replyScreenCaptureSupport2 can echo it,
					// runs the encoder check, then raises onDisconnect.
					mirrorSupport.parse(dataTypeBytes);
					checkScreenCaptureSupport();
					if (connectCallback != null) {
						LogUtils2.log("ConnectionManager connectManagerCallback != null");
						connectCallback.onDisconnect();
					}
					break;
				case 17:
					if (screenCapture != null) {
						screenCapture.flushDisplay();
					}
					break;
				case 20:
					if (connectCallback != null) {
						connectCallback.onForeground();
					}
					break;
				}
			}
			break;
		}
		case 1: {
			// Any action other than 18 parses a full screen header, fills zero settings with
			// defaults and answers through startLandscape2; action 18 only reads rate, bit rate
			// and interval at bytes 64, 68 and 72 and sends nothing.
			int screenCapAction = ByteUtils.readInt(dataTypeBytes, ACTION_OFFSET);
			LogUtils2.log("receive===screenCapAction:" + screenCapAction);
			if (screenCapAction != 18) {
				screenHeader.parse(dataTypeBytes);
				int homeDataWidth = screenHeader.mCaptureWidth;
				int homeDataHeight = screenHeader.mCaptureHeight;
				LogUtils2.log("myScreenHeader.getEncodingType():"
						+ screenHeader.getEncodingType());
				if (screenHeader.getEncodingType() == 3) {
					screenHeader.mCaptureWidth = homeDataWidth;
					screenHeader.mCaptureHeight = homeDataHeight;
				}

				// A zero frame rate becomes 24.
				if (screenHeader.oReserved0 == 0) {
					screenHeader.oReserved0 = 24;
					screenHeader.oReserved0 = 24;
				} else {
					screenHeader.oReserved0 = screenHeader.oReserved0;
				}
				frameRate = screenHeader.oReserved0;
				if (screenHeader.oReserved1 == 0) {
					// A zero bit rate is derived from the encoder size: 1280 by 720 gives 1280 *
					// 720 * 3 = 2,764,800.
					screenHeader.oReserved1 = screenHeader.oEncoderWidth * screenHeader.oEncoderHeight * 3;
					screenHeader.oReserved1 = screenHeader.oEncoderWidth * screenHeader.oEncoderHeight * 3;
				} else {
					screenHeader.oReserved1 = screenHeader.oReserved1;
				}
				bitRate = screenHeader.oReserved1;
				// A zero frame interval becomes 4.
				if (screenHeader.oReserved2 == 0) {
					screenHeader.oReserved2 = 4;
					screenHeader.oReserved2 = 4;
				} else {
					screenHeader.oReserved2 = screenHeader.oReserved2;
				}
				frameInterval = screenHeader.oReserved2;

				LogUtils2.log("receive screenCapAction screenCapAction1:"
						+ screenCapAction + ",frameRate:" + frameRate
						+ ",bitRate:" + bitRate + ",frameInterval:"
						+ frameInterval);
				startLandscape2();
			} else {
				frameRate = ByteUtils.readInt(dataTypeBytes, 64);
				bitRate = ByteUtils.readInt(dataTypeBytes, 68);
				frameInterval = ByteUtils.readInt(dataTypeBytes, 72);
				LogUtils2.log("receive screenCapAction screenCapAction:"
						+ screenCapAction + ",frameRate:" + frameRate
						+ ",bitRate:" + bitRate + ",frameInterval:"
						+ frameInterval);
			}
			break;
		}
		case 3: {
			int action = ByteUtils.readInt(dataTypeBytes, ACTION_OFFSET);
			LogUtils2.log("huMsg==action:" + action);
			// Action 1 carries a data block after this header: total size at byte 8, extended
			// header size at byte 12, real data length at byte 64. With 1536 and 512 the block is
			// 1024 bytes; a data length of 700 sends the first 700 to onData and drops the rest.
			if (action == 1) {
				int totalSize = ByteUtils.readInt(dataTypeBytes, 8);
				int extendHeaderTotalSize = ByteUtils.readInt(dataTypeBytes, 12);
				int dataLength = ByteUtils.readInt(dataTypeBytes, 64);
				int dataBlockSize = totalSize - extendHeaderTotalSize;
				LogUtils2.log("huMsg== dataSize" + dataLength
						+ "dataBlockSize" + dataBlockSize);
				// Negative sizes or a data length longer than the block are rejected before any
				// buffer is allocated, leaving the stream where it is.
				if (dataBlockSize < 0 || dataLength < 0
						|| dataLength > dataBlockSize) {
					LogUtils2.log("huMsg== invalid size dataSize" + dataLength
							+ "dataBlockSize" + dataBlockSize);
					return 0;
				}
				byte[] digStartBuf = new byte[dataLength];
				byte[] startBuf = new byte[dataBlockSize];
				int startTotal = 0;
				int surplus = dataBlockSize;
				// Keeps reading until the whole block is consumed so the next read starts at a
				// block boundary; if the stream returns -1 the loop stops and the unread tail
				// stays zero.
				while (startTotal < dataBlockSize) {
					int read = readData(startBuf, startTotal, surplus);
					if (read == -1) {
						break;
					}
					startTotal += read;
					surplus -= read;
				}
				System.arraycopy(startBuf, 0, digStartBuf, 0, dataLength);
				if (connectCallback != null) {
					connectCallback.onData(digStartBuf);
				}
				return 0;
			}
			if (action == 2) {
				LogUtils2.log("huMsg==ResponseStatus"
						+ ByteUtils.readInt(dataTypeBytes, CMD_OFFSET));
			}
			break;
		}
		case 10: {
			// param1 picks the action, -32768 DOWN and -32767 MOVE, and every other value UP;
			// param2 and param3 are the x and y of the injected event.
			MessageSet.ExtendedMessage sparemsg = new MessageSet().getSpareMessage();
			sparemsg.parse(dataTypeBytes, 512);
			LogUtils2.log("inputControl KeyEvent===inAction:" + 1);
			int inAction = MotionEvent.ACTION_UP;
			switch (sparemsg.param1) {
			case -32768:
				inAction = MotionEvent.ACTION_DOWN;
				break;
			case -32767:
				inAction = MotionEvent.ACTION_MOVE;
				break;
			default:
				break;
			}
			if (screenCapture != null) {
				LogUtils2.log("old KeyEvent====== myBinder != null x:"
						+ sparemsg.param2 + ";y" + sparemsg.param3 + ":action:"
						+ inAction);
				screenCapture.dispatchTouch(MotionEvent.obtain(
						SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						inAction, sparemsg.param2, sparemsg.param3, 0));
			}
			break;
		}
		case 12: {
			speechHeader.parse(dataTypeBytes);
			LogUtils2.log("speechStatus====== DataType.speechStatus :12,dataSize:"
					+ ByteUtils.readInt(dataTypeBytes, 64) + "," + speechHeader.maxPacketSize);

			int dataSize = ByteUtils.readInt(dataTypeBytes, 64);
			// The speech payload follows this 512-byte block: a maxPacketSize of 2560 means 2048
			// more bytes are read, and the first dataSize of them go to onRawData.
			int dataBlockSize = speechHeader.maxPacketSize - 512;
			LogUtils2.log("speechStatus======humsg dataBlockSize"
					+ dataBlockSize + "dataSize" + dataSize);
			if (dataBlockSize < 0 || dataSize < 0 || dataSize > dataBlockSize) {
				LogUtils2.log("speechStatus======invalid size dataBlockSize"
						+ dataBlockSize + "dataSize" + dataSize);
				return 0;
			}

			byte[] payBuffer = new byte[dataSize];
			byte[] blockBuffer = new byte[dataBlockSize];
			int total = 0;
			int remain = dataBlockSize;
			while (total < dataBlockSize) {
				int currtotal = readData(blockBuffer, total, remain);
				if (currtotal == -1) {
					break;
				}
				total += currtotal;
				remain -= currtotal;
			}
			System.arraycopy(blockBuffer, 0, payBuffer, 0, dataSize);
			if (connectCallback != null) {
				connectCallback.onRawData(payBuffer, dataSize);
			}
			return 0;
		}
		}
		return 0;
	}

	public void startLandscape2() {
		// Answers the screen capture setup with a reply built from the current screenHeader,
		// written synchronously on the calling thread.
		try {
			byte[] buffer = MessageBuilder.getInstance().buildScreenCapReply(screenHeader);
			writeData(buffer, 0, buffer.length);
		} catch (Exception e) {
			LogUtils2.log("==Exception e:" + e.toString());
		}
	}

	public void changeRotateScreen(int landMode) {
		// Permission 1 means the overlay permission is present and 2 that it is missing. Without
		// usageState only the overlay and launcher flags decide whether landscape starts, and the
		// car gets state -1. With usageState, usage access must also be granted, and its result (1
		// or 0) goes to the car.
		boolean myLauncher = launcherState;
		LogUtil2.log("changeRotateScreen myLauncher:" + myLauncher
				+ ",myUsageState:" + usageState + ",isUsageState:"
				+ usageState);
		// 1 表示有悬浮窗权限，2 表示没有
		int permission = 1;
		if (!usageState) {
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.M) {
				if (checkOverlayPermission(context)) {
					// Landscape is never started while the launcher flag is set; the car is still
					// told the outcome.
					if (!myLauncher) {
						startLandscape(landMode);
					}
					permission = 1;
				} else {
					// A missing overlay permission raises onSuspend and is reported to the car as
					// permission 2.
					if (connectCallback != null) {
						connectCallback.onSuspend();
					}
					permission = 2;
				}
			} else if (!myLauncher) {
				startLandscape(landMode);
			}

			LogUtils2.log("changeRotateScreen landMode:" + landMode
					+ "permission values:" + permission + ",current android sdk:"
					+ sdk + ",myLauncher:" + myLauncher);
			sendRotateScreenToCar(landMode, permission, myLauncher, -1);
		} else {
			// Example: usageState true on SDK 30 with overlays allowed but no usage access gives
			// permission 1, state 0, no landscape, and a status argument of 2 in
			// sendRotateScreenToCar.
			int state = checkUsageAccess() ? 1 : 0;
			LogUtil2.log("myUsage:" + (state != 0));
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.M) {
				boolean permissionCheck = checkOverlayPermission(context);
				if (permissionCheck) {
					permission = 1;
				} else {
					permission = 2;
					if (connectCallback != null) {
						connectCallback.onSuspend();
					}
				}
				if (permissionCheck && state != 0 && !myLauncher) {
					startLandscape(landMode);
				}
			} else if (state != 0 && !myLauncher) {
				startLandscape(landMode);
			}
			LogUtils2.log("changeRotateScreen landMode111:" + landMode
					+ "permission values:" + permission + ",current android sdk:"
					+ sdk + ",myLauncher:" + myLauncher + ",state:" + state);
			sendRotateScreenToCar(landMode, permission, myLauncher, state);
		}
	}

	public void setScreenCapture(ScreenCaptureService.ScreenCaptureBinder binder) {
		// Marks mirroring true even for a null binder, and registers a size listener that sends
		// PHONE_INFO_CHANGE each time the capture size changes.
		screenLock.lock();
		try {
			this.screenCapture = binder;
			mirroring = true;
			if (binder != null) {
				binder.setCalcListener(new StateListener() {
					@Override
					public void onScreenSizeChanged(CaptureParams bean) {
						LogUtils2.log("onChangeScreenSize 折叠屏改变 change");
						if (bean != null) {
							LogUtils2.log("customWidthAndHeightBean != null");
							sendPhoneInfoChange(bean);
						} else {
							LogUtils2.log("customWidthAndHeightBean == null");
						}
					}
				});
			}
			checkStartReceive("==setMyBinder");
		} finally {
			screenLock.unlock();
		}
	}

	public void setScreenMode(String method, String carType) {
		// screenType is 1 only when filtering is on and carType equals one of carTypes; every
		// other case gives 0. With filter on, types {"A","B"} and carType "B" the result is 1, and
		// a null carType never matches. The method argument is only logged.
		LogUtils2.log("setScreenMode111 screenType start:" + carTypeFilter
				+ ",carType:" + carType + ",linkMode:" + method);
		if (carTypeFilter) {
			if (carTypes != null && carTypes.length > 0) {
				screenType = 0;
				for (int i = 0; i < carTypes.length; i++) {
					LogUtils2.log("setScreenMode111 carTypes[" + i + "]="
							+ carTypes[i]);
					if (carTypes[i].equals(carType)) {
						screenType = 1;
					}
				}
			} else {
				screenType = 0;
			}
		} else {
			screenType = 0;
		}
		if (screenCapture != null) {
			screenCapture.setLinkType(screenType);
		}
		LogUtils2.log("setScreenMode111 newScreenType end:" + screenType);
	}

	public void launchLauncher() {
		// Acts only while landMode is 1: it restarts the rotate service in "ScreenOn" mode and
		// records landMode 2.
		LogUtils2.log("launcher currentLandMode:" + landMode);
		if (landMode == 1) {
			Intent intent = new Intent();
			intent.setAction(rotateScreenService);
			intent.putExtra("orientation", "ScreenOn");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			landMode = 2;
		}
	}

	public void cancelReadTimer() {
		// Cancels any running read watchdog and schedules a new one that checks every 5000 ms
		// after a 1000 ms delay. If the last read is more than READ_TIMEOUT_MS old and the format
		// is "5A5A", the link of the current mode is closed.
		try {
			if (readHeartBeatTimer != null) {
				readHeartBeatTimer.cancel();
				readHeartBeatTimer.purge();
				readHeartBeatTimer = null;
			}
			if (readHeartBeatTask != null) {
				readHeartBeatTask.cancel();
				readHeartBeatTask = null;
			}
		} catch (Exception e) {
		}
		readHeartBeatTimer = new Timer();
		readHeartBeatTask = new TimerTask() {
			@Override
			public void run() {
				long endReadCount = System.currentTimeMillis();
				// lastReadTime is refreshed by each successful read and set to 0 when a Wi-Fi read
				// finds no stream, which makes the next check exceed the limit at once.
				if ((endReadCount - lastReadTime) > READ_TIMEOUT_MS
						&& protocolType.equals("5A5A")) {

					LogUtils2
							.log("sendHeartBeat():"
									+ "endReadCount - readCount :"
									+ (endReadCount - lastReadTime)
									+ ",LinkConfig.getInstance().getLinkMode():"
									+ LinkConfig.getInstance().getLinkMode());
					switch (LinkConfig.getInstance().getLinkMode()) {
					case 0:
						closeUsbConnection();
						break;
					case 1:
						closeWifiConnection();
						break;
					}
				}
			}
		};

		try {
			readHeartBeatTimer.schedule(readHeartBeatTask, 1000, 5000);
		} catch (Exception e) {

		}

	}

	// 断开usb连接
	public void closeUsbConnection() {
		// Closes the USB accessory through the helper; in Wi-Fi mode the helper is null and
		// nothing happens.
		if (wifiConnectionHelper != null) {
			wifiConnectionHelper.closeAccessory();
		}
	}

	public void startSession(boolean filter, String[] types) {
		// Elapsed time since the last stop decides when the session starts; Wi-Fi mode always
		// counts as 7000 ms. With reconnectDelay at 5000: 6000 elapsed starts now, 4000 waits 3000
		// ms, 1200 waits 3800 ms. The same four steps run either way.
		carTypeFilter = filter;
		carTypes = types;
		long endTimer;
		if (LinkConfig.getInstance().getLinkMode() == 1) {
			endTimer = 7000;
		} else {
			endTimer = (System.currentTimeMillis() - LinkConfig.lastStopTime);
		}
		LogUtils2.log("checkStartReceiveData endTimer:" + endTimer);
		long reconnectDelay = LinkConfig.reconnectDelay;
		if (endTimer >= reconnectDelay) {
			startReceiveThread();
			sendAppStatus2();
			startWriteHeartBeat();
			cancelReadTimer();
		} else if (endTimer >= 3000L) {
			scheduleAppStatusTimer(3000L);
		} else {
			scheduleAppStatusTimer(reconnectDelay - endTimer);
		}
	}

	public void closeWifiConnection() {
		// Marks Wi-Fi closed, closes any USB accessory kept in LinkConfig, runs the onResume
		// teardown, then closes both Wi-Fi streams and asks the Wi-Fi manager to disconnect.
		LinkConfig.wifiClosed = true;
		if (LinkConfig.getInstance().getUsbConnection() != null) {
			LinkConfig.getInstance().getUsbConnection().closeAccessory();
		}
		LogUtils2.log("closeWifiButton()");
		onResume();
		LinkConfig.getInstance().setConnectState(-1);
		if (ConnConstant.wifiOutputStream != null) {
			try {
				ConnConstant.wifiOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (ConnConstant.wifiInputStream != null) {
			try {
				ConnConstant.wifiInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (context != null) {
			LogUtils2.log("closeWifiButton context != null");
			WifiConnectionManager.getInstance(context).disconnectWifi();
		}

	}

	public void verifyActivation(final CarInfoPara carInfo){
		// Posts the car's project id and uuid, with empty strings for null values, to the
		// activation service on a background thread. A reply errCode other than 0 or 1 closes the
		// link of the current mode, a missing errCode is caught and logged, and a failed request
		// is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<>();
				if(carInfo.getProjectID()!=null){
					params.put("projectId",carInfo.getProjectID());
				}else{
					params.put("projectId","");
				}
				if(carInfo.getCarUUID()!=null){
					params.put("uuid",carInfo.getCarUUID());
				}else{
					params.put("uuid","");
				}
				LogUtils2.log("projectId:"+carInfo.getProjectID()+",carUUID:"+carInfo.getCarUUID());
				OkHttpUtils.postRequestWithParams("https://api.activation.example:8087/activation/international/verifyActivation", null, params, new OkHttpCallBackInter() {
					@Override
					public void requestSuccess(HashMap map){
						LogUtils2.log("requestSuccess");
						try{
							int errorCode = (Integer) map.get("errCode");
							String errMsg = (String) map.get("errMsg");
							LogUtils2.log("requestSuccess 111 code:"+errorCode+",msg:"+errMsg);
							if(errorCode!=0 &&errorCode!=1){
								if(LinkConfig.getInstance().getLinkMode()==0){
									closeUsbConnection();
								}else if(LinkConfig.getInstance().getLinkMode()==1){
									closeWifiConnection();
								}

							}

						}catch (Exception e){
							LogUtils2.log("e.tostring:"+e.toString());
						}

					}

					@Override
					public void requestFail(int code) {
						LogUtils2.log("requestFail");
					}
				});
			}
		}).start();
	}

	public void startWriteHeartBeat() {
		// Replaces any running heartbeat timer with a new one that calls sendHeartBeat2 every
		// HEARTBEAT_INTERVAL_MS after a 1000 ms delay.
		try {
			if (writeHeartBeatTimer != null) {
				writeHeartBeatTimer.cancel();
				writeHeartBeatTimer.purge();
				writeHeartBeatTimer = null;
			}
			if (writeHeartBeatTask != null) {
				writeHeartBeatTask.cancel();
				writeHeartBeatTask = null;
			}
		} catch (Exception e) {
		}
		writeHeartBeatTimer = new Timer();
		writeHeartBeatTask = new TimerTask() {
			@Override
			public void run() {
				long endWriteCount = System.currentTimeMillis();
				LogUtils2.log("sendHeartBeat():endWriteCount-writeCount:"
						+ (endWriteCount - lastWriteTime));
				sendHeartBeat2();
			}
		};
		try {
			writeHeartBeatTimer.schedule(writeHeartBeatTask, 1000, HEARTBEAT_INTERVAL_MS);
		} catch (Exception e) {

		}

	}

	public void stopReadHeartBeat2() {
		// Stops the read watchdog without starting a new one, unlike cancelReadTimer.
		LogUtils2.log("stopReadHeartBeat() stopRead");

		try {
			if (readHeartBeatTimer != null) {
				readHeartBeatTimer.cancel();
				readHeartBeatTimer.purge();
				readHeartBeatTimer = null;
			}
			if (readHeartBeatTask != null) {
				readHeartBeatTask.cancel();
				readHeartBeatTask = null;
			}
		} catch (Exception e) {
		}
	}

	public void stopLandService() {
		// Records landMode 2 and stops the rotate service of this package.
		landMode = 2;
		Intent intent = new Intent();
		intent.setAction(rotateScreenService);
		intent.setPackage(context.getPackageName());
		context.stopService(intent);
	}

	public void stopWriteHeartBeat2() {
		LogUtils2.log("stopWriteHeartBeat() stopWrite");

		try {
			if (writeHeartBeatTimer != null) {
				writeHeartBeatTimer.cancel();
				writeHeartBeatTimer.purge();
				writeHeartBeatTimer = null;
			}
			if (writeHeartBeatTask != null) {
				writeHeartBeatTask.cancel();
				writeHeartBeatTask = null;
			}

		} catch (Exception e) {
		}
	}

	public void cancelQueryTimer() {
		// Cancels a delayed session start set up by scheduleAppStatusTimer; the task also checks
		// appStatusTimer, so a task already running after this sees null and does nothing.
		try {
			if (appStatusTimer != null) {
				appStatusTimer.purge();
				appStatusTimer.cancel();
				appStatusTimer = null;
			}
			if (appStatusTask != null) {
				appStatusTask.cancel();
				appStatusTask = null;
			}
		} catch (Exception e) {
		}
	}

	public int readUsbData(byte[] receiveDatas, int offset, int len) {
		// One read from the USB stream under readLock; returns the byte count, or -1 when the
		// stream is null or throws, and in that case the shared stream is nulled so later reads
		// fail at once.
		int result = -1;
		if (ConnConstant.connFileInputStream != null) {
			readLock.lock();
			try {
				dataCount = 0;
				result = ConnConstant.connFileInputStream.read(receiveDatas,
						offset, len);
				lastReadTime = System.currentTimeMillis();
			} catch (IOException e) {
				result = -1;
				LogUtils2.log("usb_read==exception:" + e.toString());
				ConnConstant.connFileInputStream = null;
			} finally {
				readLock.unlock();
			}
		} else {
			LogUtils2.log("usb_read==ConnConstant.connFileInputStream == null");
		}
		return result;
	}

	public void setControl(boolean isControl) {
		// Stored globally in LinkConfig; parseNewProtocolData reads it to choose between injecting
		// touches and forwarding them.
		LinkConfig.isControl = isControl;
		LogUtils2.log("is set isControl:" + isControl);
	}

	public int readWifiData(byte[] receiveDatas, int offset, int len) {
		// One read from the Wi-Fi stream under readLock; an IOException nulls both Wi-Fi streams,
		// and a missing stream resets lastReadTime to 0 so the watchdog trips.
		int result = -1;
		if (ConnConstant.wifiInputStream != null) {
			readLock.lock();
			try {
				dataCount = 0;
				result = ConnConstant.wifiInputStream.read(receiveDatas, offset,
						len);
				lastReadTime = System.currentTimeMillis();
			} catch (IOException e) {
				result = -1;
				LogUtils2.log("wifi_read==exception:" + e.toString());
				ConnConstant.wifiInputStream = null;
				ConnConstant.wifiOutputStream = null;
			} finally {
				readLock.unlock();
				LogUtils2.log("wifi_read==finally end len:" + result);
			}
			return result;
		}
		lastReadTime = 0;
		return result;
	}

	public void dispatchTouch(TouchPacket event, float x, float y) {
		// Hands a touch to the callback with the given coordinates; it is dropped when no callback
		// is set.
		if (connectCallback != null) {
			connectCallback.onTouch(event, x, y);
		}
	}

	// 解析新协议
	public void parseNewProtocolData(byte[] buffer, byte[] payLoad) {
		// 解析头
		ControlPacket controlPacket = new ControlPacket();
		// The header getters feed differently named fields: flags is the message type, messageType
		// the extended header size, version the payload format, and sessionId the custom type.
		// Types handled: 0 JSON commands, 2 touch, 12 speech, 13 app messages, 99 custom data.
		controlPacket.parse(buffer);
		totalSize = controlPacket.getLength();
		msgType = controlPacket.getFlags();
		extendHeaderTotalSize = controlPacket.getMessageType();
		payloadFormat = controlPacket.getVersion();
		reservedOne = controlPacket.getSessionId();
		LogUtils2.log("parsingNewData() totalSize:" + totalSize
				+ ",extendHeaderTotalSize:" + extendHeaderTotalSize);

		try {
			// The body starts after the extended header: a 300-byte payload with a 20-byte
			// extended header leaves 280 bytes, decoded as a string with the platform charset.
			int len = payLoad.length - extendHeaderTotalSize;
			byte[] dataBuffer = new byte[len];
			System.arraycopy(payLoad, extendHeaderTotalSize, dataBuffer, 0,
					payLoad.length - extendHeaderTotalSize);
			String strData = new String(dataBuffer);
			LogUtils2.log("parsingNewData parsingNewData msgType:" + msgType
					+ "\ntotalSize:" + totalSize + "\nextendHeaderTotalSize:"
					+ extendHeaderTotalSize + "\npayLoadFormat:"
					+ payloadFormat + "\nstrData.length():" + strData.length()
					+ "\npayLoad.length:" + payLoad.length
					+ "\ndataBuffer.length:" + len
					+ ",reservedOne:" + reservedOne + ",strData:" + strData);
			String cmd;
			switch (msgType) {
			case 0:
				if (payloadFormat == 1) {
					cmd = MessageParser.getInstance().parseCmd(strData);
					LogUtils2.log("parsingNewData cmd:" + cmd);
					switch (cmd) {
					case "CAR_INFO":
						// On one link type the car is checked with the activation service first;
						// then the whitelist data and screen mode are set, and PHONE_INFO and
						// UPDATE_NOTIFY are sent, each on its own thread.
						CarInfoPara carInfo = MessageParser.getInstance()
								.parseCarInfo(strData);
						if(LinkConfig.linkType.equals("BEIJINGLink")){
							verifyActivation(carInfo);
						}
						legalApp = buildLegalApp(carInfo);
						String carType = "";
						try {
							carType = carInfo.getCarType();
						} catch (Exception e) {

						}
						setScreenMode("newMode", carType);
						sendPhoneInfo(carInfo);
						sendUpgradeNotify();
						break;
					case "VIDEO_SUP_REQ":
						LogUtils2.log("parsingNewData videoSupportReqPara.getVideoFormat():"
										+ MessageParser.getInstance()
												.parseVideoSupportRequest(strData)
												.getVideoFormat()
										+ "LinkConfig.datongflag:"
										+ LinkConfig.dataFlag);
						// Two link types run the encoder check on every request; the third only on
						// the first request after dataFlag was last cleared, which happens in
						// onResume, the Wi-Fi constructor path and a failed Wi-Fi write.
						switch (LinkConfig.linkType) {
						case "BEIJINGLink":
						case "QDriveLink":
							checkScreenCaptureSupport();
							LinkConfig.dataFlag = true;
							break;
						case "DTLink":
							if (!LinkConfig.dataFlag) {
								checkScreenCaptureSupport();
								LinkConfig.dataFlag = true;
							}
							break;
						}
						break;
					case "VIDEO_ARGS":
						// Stored for later play and frame headers, and answered with the fixed
						// speech settings.
						videoArgs = MessageParser.getInstance()
								.parseVideoArgs(strData);
						LogUtils2.log("parsingNewData vedeoArgsPara Width:"
								+ videoArgs.getWidth() + "\nHeight:"
								+ videoArgs.getHeight() + "\nBitRate:"
								+ videoArgs.getBitRate() + "\nEncodingType:"
								+ videoArgs.getEncodingType()
								+ "\nFrameInterval:"
								+ videoArgs.getFrameInterval() + "\nFrameRate:"
								+ videoArgs.getFrameRate());
						sendSpeechArgs();
						break;
					case "VIDEO_CTRL":
						VideoControlPara videoControlPara = MessageParser
								.getInstance().parseVideoControl(strData);
						// Play status 1 configures the callback from the stored video args;
						// without an earlier VIDEO_ARGS this throws and is caught by the outer
						// handler.
						if (videoControlPara.getPlayStatus() == 1) {
							LogUtils2.log("parsingNewData videoControlPara.getPlayStatus():"
											+ videoControlPara.getPlayStatus());
							if (connectCallback != null) {
								connectCallback.onConfigure(
										"play",
										videoArgs.getWidth(),
										videoArgs.getHeight(),
										videoArgs.getFrameRate(),
										videoArgs.getBitRate(),
										videoArgs.getFrameInterval(),
										videoArgs.getEncodingType(),
										protocolType,
										LinkConfig.getInstance().getLinkMode());
							}
						}
						break;
					case "LAND_MODE_REQ":
						changeRotateScreen(MessageParser.getInstance()
								.parseLandModeReq(strData).getOrientation());
						break;
					case "BT_ADDR":
						BluetoothAddrPara bluetoothAddrPara = MessageParser
								.getInstance().parseBluetoothAddr(strData);
						// The Bluetooth address is upper-cased before it is passed on together
						// with the status and auto-connect flag.
						if (connectCallback != null && bluetoothAddrPara != null) {
							BTInfo btInfo = new BTInfo();
							btInfo.setBtstate(bluetoothAddrPara
									.getBluetoothStatus());
							btInfo.setBtmac(bluetoothAddrPara
									.getBluetoothAddr().toUpperCase());
							btInfo.setBtauto(bluetoothAddrPara
									.getNeedAutoConnect());
							LogUtils2.log("bluetoothStatus:"
									+ btInfo.getBtstate()
									+ ",bluetoothAddr:"
									+ btInfo.getBtmac() + ",blusetoothAuto:"
									+ btInfo.getBtauto());

							connectCallback.onBluetoothInfo(btInfo);
						}
						break;
					case "GO_IN_LINK_APP":
						LogUtils2.log("parsingNewData sspHome");
						if (connectCallback != null) {
							connectCallback.onForeground();
						}
						break;
					// The disconnect request is passed to the callback as onHeartbeat.
					case "DISCONNECT_REQ":
						LogUtils2.log("DISCONNECT_REQ");
						if (connectCallback != null) {
							connectCallback.onHeartbeat();
						}
						break;
					case "KEY_FRAME_REQ":
						if (screenCapture != null) {
							screenCapture.flushDisplay();
						}
						break;
					case "PHONE_KEYS":
						PhoneKeysPara phoneKeysPara = MessageParser
								.getInstance().parsePhoneKeys(strData);
						if (phoneKeysPara != null && connectCallback != null) {
							LogUtils2.log("phoneKeys: "
									+ phoneKeysPara.getPhoneKeys());
							int phoneKeys = phoneKeysPara.getPhoneKeys();
							// Key values 1, 2 and 3 go to the dark mode, audio source and mute
							// callbacks with that value; other values are ignored.
							switch (phoneKeys) {
							case 1:
								connectCallback.onDarkMode(1);
								break;
							case 2:
								connectCallback.onAudioSource(2);
								break;
							case 3:
								connectCallback.onMuteState(3);
								break;
							default:
								break;
							}
						}
						break;
					default:
						break;
					}
				}
				break;
			case 2:
				LogUtils2.log("parsingNewData DataType.KeyEvent:2,payLoadFormat:"
						+ payloadFormat);
				// Only payload format 0 is parsed as a touch packet.
				if (payloadFormat == 0) {
					touchEvent = new TouchPacket();
					touchEvent.parse(dataBuffer);
					LogUtils2.log("parsingNewData keyEvent x:"
							+ ((TouchPoint) touchEvent.getFingers().get(0)).getX() + "\n;y"
							+ ((TouchPoint) touchEvent.getFingers().get(0)).getY() + "\n:action:"
							+ touchEvent.getEventId() + "\n,fingerCount:"
							+ (int) touchEvent.getFingerCount() + ",isControl:"
							+ LinkConfig.isControl);
					// On one link type, touches go to the callback at LinkConfig.touchX and touchY
					// unless LinkConfig.isControl is set, in which case they are injected. On
					// other USB links they are always injected; on Wi-Fi castMode decides.
					if ("BEIJINGLink".equals(LinkConfig.linkType)) {
						if(!LinkConfig.isControl){
							dispatchTouch(touchEvent, LinkConfig.touchX, LinkConfig.touchY);
						}else if (screenCapture != null && touchEvent.getFingers() != null
								&& touchEvent.getFingers().size() > 0) {
							for (int i = 0; i < touchEvent.getFingerCount(); i++) {
								// Only the finger with id 0 is injected; finger action 1 is DOWN,
								// 2 UP, 3 MOVE, and any other value stays DOWN.
								if (((TouchPoint) touchEvent.getFingers().get(i)).getFingerId() == 0) {
									byte action = ((TouchPoint) touchEvent.getFingers().get(i)).getFingerAction();
									int inAction = MotionEvent.ACTION_DOWN;
									switch (action)
									{
										case 1:
											inAction = MotionEvent.ACTION_DOWN;
											break;
										case 2:
											inAction = MotionEvent.ACTION_UP;
											break;
										case 3:
											inAction = MotionEvent.ACTION_MOVE;
											break;
									}
									screenCapture.dispatchTouch(MotionEvent.obtain(
													SystemClock.uptimeMillis(),
													SystemClock.uptimeMillis(),
													inAction,
													((TouchPoint) touchEvent.getFingers().get(i)).getX(),
													((TouchPoint) touchEvent.getFingers().get(i)).getY(),
													0));
								}
							}
						}
					} else if (LinkConfig.getInstance().getLinkMode() != 1) {
						if (screenCapture != null && touchEvent.getFingers() != null
								&& touchEvent.getFingers().size() > 0) {
							for (int i = 0; i < touchEvent.getFingerCount(); i++) {
								if (((TouchPoint) touchEvent.getFingers().get(i)).getFingerId() == 0) {
									byte action = ((TouchPoint) touchEvent.getFingers().get(i)).getFingerAction();
									int inAction = MotionEvent.ACTION_DOWN;
									switch (action)
									{
										case 1:
											inAction = MotionEvent.ACTION_DOWN;
											break;
										case 2:
											inAction = MotionEvent.ACTION_UP;
											break;
										case 3:
											inAction = MotionEvent.ACTION_MOVE;
											break;
									}
									screenCapture.dispatchTouch(MotionEvent.obtain(
													SystemClock.uptimeMillis(),
													SystemClock.uptimeMillis(),
													inAction,
													((TouchPoint) touchEvent.getFingers().get(i)).getX(),
													((TouchPoint) touchEvent.getFingers().get(i)).getY(),
													0));
								}
							}
						}
					} else {
						switch (castMode) {
						case 1:
							LogUtils2.log("wifi互联 应用内投屏");
							if (screenCapture != null && touchEvent.getFingers() != null
									&& touchEvent.getFingers().size() > 0) {
								for (int i = 0; i < touchEvent.getFingerCount(); i++) {
									if (((TouchPoint) touchEvent.getFingers().get(i)).getFingerId() == 0) {
										byte action = ((TouchPoint) touchEvent.getFingers().get(i)).getFingerAction();
										int inAction = MotionEvent.ACTION_DOWN;
										switch (action)
										{
											case 1:
												inAction = MotionEvent.ACTION_DOWN;
												break;
											case 2:
												inAction = MotionEvent.ACTION_UP;
												break;
											case 3:
												inAction = MotionEvent.ACTION_MOVE;
												break;
										}
										screenCapture.dispatchTouch(MotionEvent.obtain(
														SystemClock.uptimeMillis(),
														SystemClock.uptimeMillis(),
														inAction,
														((TouchPoint) touchEvent.getFingers().get(i)).getX(),
														((TouchPoint) touchEvent.getFingers().get(i)).getY(),
														0));
									}
								}
							}
							break;
						case 2:
							LogUtils2.log("wifi互联 应用外投屏");
							dispatchTouch(touchEvent, LinkConfig.touchX,
									LinkConfig.touchY);
							break;
						}
					}
				}
				break;
			case 12:
				LogUtils2.log("parsingNewData DataType.speechStatus:12");
				// Speech data type: the whole body after the extended header goes to onRawData.
				if (connectCallback != null) {
					connectCallback.onRawData(dataBuffer, len);
				}
				break;
			case 13:
				if (payloadFormat == 1) {
					// App messages are routed by AppID and then FunctionID; unknown ids of either
					// kind are ignored.
					String appData = MessageParser.getInstance().getJsonString(
							strData, "AppID");
					LogUtils2.log("parsingNewData appData:" + appData);
					switch (appData) {
					case "Music":
						cmd = MessageParser.getInstance().getJsonString(
								strData, "FunctionID");
						LogUtils2.log("parsingNewData functionID:" + cmd);
						switch (cmd) {
						case "PlayControl":
							if (connectCallback != null) {
								connectCallback.onMusicPlayControl();
							}
							break;
						case "PlayControlPlay":
							if (connectCallback != null) {
								connectCallback.onMusicPlay();
							}
							break;
						case "PlayControlPause":
							if (connectCallback != null) {
								connectCallback.onMusicPause();
							}
							break;
						case "Prev":
							if (connectCallback != null) {
								connectCallback.onMusicPrev();
							}
							break;
						case "Next":
							if (connectCallback != null) {
								connectCallback.onMusicNext();
							}
							break;
						case "MuteControl":
							if (connectCallback != null) {
								connectCallback.onMuteControl();
							}
							break;
						}
						break;
					case "AudioSource":
						String audioFunctionID = MessageParser.getInstance()
								.getJsonString(strData, "FunctionID");
						LogUtils2.log("parsingNewData audioFunctionID:"
								+ audioFunctionID);
						switch (audioFunctionID) {
						case "AudioSourceState":
							AudioSourceStatePara audioSourceStatePara = MessageParser
									.getInstance().parseAudioSourceState(
											strData);
							if (connectCallback != null) {
								// The audio source state is delivered through onKeyFrame.
								connectCallback.onKeyFrame(audioSourceStatePara.getAudioSourceState());
							}
							break;
							default:
								break;
						}
						break;
					case "Global":
						String darkModeOnID = MessageParser.getInstance()
								.getJsonString(strData, "FunctionID");
						LogUtils2.log("parsingNewData darkModeOnID:"
								+ darkModeOnID);
						switch (darkModeOnID) {
						case "DarkModeOn":
							DarkModeOnPara darkModeOnPara = MessageParser
									.getInstance().parseDarkModeOn(strData);
							if (connectCallback != null) {
								// The dark mode value is delivered through onLockScreen.
								connectCallback.onLockScreen(darkModeOnPara.getDarkModeOn());
							}
							break;
							default:
								break;
						}
						break;
						default:
							break;
					}

				}
				break;
			case 99:
				if (connectCallback != null) {
					// The header's session id is passed through as the custom data type chosen by
					// the sender in sendCustomData.
					LogUtils2.log("DataType.customStatus:99reservedOne :" + reservedOne);
					connectCallback.onCustomData(reservedOne, dataBuffer, len);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			LogUtils2.log("parsingNewData exception:" + e.toString());
		}


	}

	public synchronized int receivePayLoad512Data(byte[] buffer) {
		// Parses the first 512-byte USB block of a "5A5A" packet. A length below 16 returns -1; up
		// to 512 the payload is taken from this block alone; above 512 the rest is read from the
		// stream. Returns -1 on failure, otherwise 0 or -1 as computed below.
		int lastLen = -1;
		payloadHeader = new ControlPacket();
		System.arraycopy(buffer, 0, headerBuffer, 0, HEADER_SIZE);
		payloadHeader.parse(headerBuffer);
		totalSize = payloadHeader.getLength();
		LogUtils2
				.log("receivePayLoad512Data totalSize:" + totalSize);
		if (totalSize < HEADER_SIZE) {
			LogUtils2.log("receivePayLoad512Data invalid totalSize:" + totalSize);
			return lastLen;
		}
		// Example, totalSize 1200: this block gives 496 payload bytes; then 1200-0-512 = 688 reads
		// 512, 1200-512-512 = 176 reads 176, and 1200-688-512 = 0 stops, for 496 + 688 = 1184
		// payload bytes.
		if (totalSize > BLOCK_SIZE) {// 超过512，继续读
			int payLoadLen = totalSize - HEADER_SIZE;
			byte[] payLoad = new byte[payLoadLen];
			try {
				System.arraycopy(buffer, HEADER_SIZE, payLoad, 0, BLOCK_SIZE
						- HEADER_SIZE);
			} catch (Exception e) {
				LogUtils2.log("receivePayLoad512Data() exception:"
						+ e.toString());
			}
			int readCount = 0;
			while (true) {
				lastLen = totalSize - readCount - BLOCK_SIZE;
				if (lastLen <= 0) {
					break;
				}
				byte[] lastBuffer;
				if (lastLen < BLOCK_SIZE) {
					lastBuffer = new byte[totalSize - readCount - BLOCK_SIZE];
				} else {
					lastBuffer = new byte[BLOCK_SIZE];
				}
				int payLength = lastBuffer.length;
				if (readFully(lastBuffer, 0, lastBuffer.length, false) == -1) {
					return -1;
				}
				// Bytes read from later blocks follow the 496 taken from the first block, so they
				// land at readCount + 496.
				System.arraycopy(lastBuffer, 0, payLoad, readCount
						+ (BLOCK_SIZE - HEADER_SIZE), payLength);
				readCount += payLength;
				LogUtils2
						.log("payLoadData len buffer:" + payLength
								+ ",totalSize:" + totalSize
								+ ",lastBuffer.length:" + lastBuffer.length
								+ ",payLoad.length:"
								+ payLoadLen
								+ ",readCount:"
								+ readCount);
			}
			try {
				parseNewProtocolData(headerBuffer, payLoad);
			} catch (Exception e) {
				LogUtils2.log("receivePayLoad512Data() exception:"
						+ e.toString());
			}
			return lastLen;
		}
		// A single-block packet ignores the padding after totalSize: a totalSize of 80 gives a
		// 64-byte payload.
		byte[] payLoad = new byte[totalSize - HEADER_SIZE];
		System.arraycopy(buffer, HEADER_SIZE, payLoad, 0, totalSize
				- HEADER_SIZE);
		parseNewProtocolData(buffer, payLoad);
		return lastLen;
	}

	public int receiveNewFormatData(byte[] buffer) {
		// Used after the Wi-Fi path has read the 16-byte header: reads exactly length minus 16
		// more bytes through readData and parses them only if that read completed. Returns the
		// byte count or -1.
		ControlPacket controlPacket = new ControlPacket();
		controlPacket.parse(buffer);
		int packetSize = controlPacket.getLength();
		totalSize = packetSize;
		if (packetSize < HEADER_SIZE) {
			LogUtils2.log("receiveNewFormatData invalid totalSize:" + packetSize);
			return -1;
		}
		byte[] payLoad = new byte[packetSize - HEADER_SIZE];
		int len = readFully(payLoad, 0, packetSize - HEADER_SIZE, false);
		LogUtils2.log("payLoadData len:" + len);
		if (len != -1) {
			parseNewProtocolData(buffer, payLoad);
		}
		return len;
	}

	public void replyScreenCaptureSupport2(final boolean isSupport) {
		// The whitelist data from CAR_INFO is reported first, whatever the answer.
		if (legalApp != null && connectCallback != null) {
			LogUtils2.log("sendIsLegal() ConnectionManager carFactoryId:"
					+ legalApp.getCarFactory() + ",carTypeId:"
					+ legalApp.getCarType() + ",huId:"
					+ legalApp.getHuFactory());
			connectCallback.onAppWhitelist(legalApp);
		}

		LogUtils2.log("replyScreenCaptureSupport protocolType :::::"
				+ protocolType);

		// Old format echoes the car's query with ret 1 for yes and 2 for no; new format sends
		// VIDEO_SUP_RSP with format 3 and support 1 or 0. A "no" is followed by cancelling the
		// accessory close and the full onResume teardown. Inside this class it is only called with
		// false.
		if (!protocolType.equals("5A5A")) {
			if (mirrorSupport == null) {
				LogUtils2.log("car send data mirrorSupport == null");
				LogUtils2.log("old 222 replyScreenCaptureSupport() flag:"
						+ isSupport);
				if (!isSupport) {
					startLinkConnection();
					onResume();
				}
				return;
			}
			mirrorSupport.ret = isSupport ? 1 : 2;
			LogUtils2.log("mirrorSupport receive=== mirrorSupport.ret:"
					+ mirrorSupport.toString());
			new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(mirrorSupport.toBytes(), 0,
							mirrorSupport.toBytes().length);// 投屏能力返回
					LogUtils2.log("old 111 replyScreenCaptureSupport() flag:"
							+ isSupport);
					if (!isSupport) {
						startLinkConnection();
						onResume();
					}
				}
			}).start();
		} else {
			VideoSupportRspPara videoSupportRspPara = new VideoSupportRspPara();
			videoSupportRspPara.setVideoFormat(3);
			videoSupportRspPara.setVideoSupport(isSupport ? 1 : 0);
			videoSupportRspStr = MessageParser
					.getInstance()
					.buildCommand("VIDEO_SUP_RSP", videoSupportRspPara);
			LogUtils2.log("replyScreenCaptureSupport videoSupportRsp strData:"
					+ videoSupportRspStr);
			videoSupportHeader.setLength(videoSupportRspStr.getBytes().length
					+ HEADER_SIZE);
			videoSupportHeader.setMessageType((short) 0);
			videoSupportHeader.setFlags((byte) 0);
			videoSupportHeader.setStatus((byte) 0);
			videoSupportHeader.setChannel((byte) 0);
			videoSupportHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(videoSupportHeader.toBytes(),
							videoSupportRspStr.getBytes());
					LogUtils2.log("new replyScreenCaptureSupport() flag:"
							+ isSupport);
					if (!isSupport) {
						startLinkConnection();
						onResume();
					}
				}
			}).start();
		}
	}

	@Override
	public void onReady() {
		// Marks the USB accessory as connected under usbLock and lets checkStartReceive fire if
		// the capture binder is already set.
		usbLock.lock();
		try {
			LogUtils2.log("onUSBConnected 连接附件成功");
			usbConnected = true;
			checkStartReceive("==onUSBConnected");
		} finally {
			usbLock.unlock();
		}
	}

	@Override
	public void onMirrorData(byte[] data, int index, int dataLength, int orls,
			int ang, int dataWidth, int dataHeight, int homeWidth,
			int homeHeight, int iAppCapture) {
		// Holds the support lock for the whole frame, because writeDataRaw takes no lock and the
		// frame must not interleave with writeData messages. One link type on the old format gets
		// the old screen header; every other case gets the new header.
		castMode = iAppCapture;
		try {
			support.lock();
			if ("QDriveLink".equals(LinkConfig.linkType)) {
				if (!protocolType.equals("5A5A")) {
					byte[] frame = appendH264Frame(data, index, dataLength,
							orls, ang, dataWidth, dataHeight, homeWidth,
							homeHeight, iAppCapture);
					writeDataRaw(frame, 0, frame.length);
				} else {
					sendMirrorDataH264(data, index, dataLength, orls, ang,
							dataWidth, dataHeight, homeWidth, homeHeight,
							iAppCapture);
				}
			} else {
				sendMirrorDataH264(data, index, dataLength, orls, ang,
						dataWidth, dataHeight, homeWidth, homeHeight,
						iAppCapture);
			}
		} catch (Exception e) {
			LogUtils2.log("onMirrorData exception:" + e.toString());
		} finally {
			support.unlock();
		}
	}

	public void sendSpeechArgs() {
		// Fixed speech settings: encoding 1, 16000 Hz, one channel, 16-bit; written synchronously
		// on the calling thread, which is the receive thread when it answers VIDEO_ARGS.
		ControlPacket speechArgsHeader = new ControlPacket();
		SpeechArgsPara speechArgPara = new SpeechArgsPara();
		speechArgPara.setEncodingType(1);
		speechArgPara.setSampleRate(16000);
		speechArgPara.setChannelConfig(1);
		speechArgPara.setAudioFormat(16);
		String str = MessageParser.getInstance().buildCommand("SPEECH_ARGS",
				speechArgPara);
		LogUtils2.log("sendVersionNewProtocol SpeechArgs strData:" + str);
		speechArgsHeader.setLength(str.getBytes().length + HEADER_SIZE);
		speechArgsHeader.setMessageType((short) 0);
		speechArgsHeader.setFlags((byte) 0);
		speechArgsHeader.setStatus((byte) 0);
		speechArgsHeader.setChannel((byte) 0);
		speechArgsHeader.setVersion((byte) 1);
		sendPacketWithPadding(speechArgsHeader.toBytes(), str.getBytes());
	}

	// usb连接失败
	@Override
	public void onSuspend() {
		// USB connection failure is passed to the callback as onBluetoothConnect.
		LogUtils2.log("onUSBFail usb连接失败");
		if (connectCallback != null) {
			connectCallback.onBluetoothConnect();
		}
	}

	public String readPacketHeader(byte[] buffer) {
		String dataType;
		// Reads the first four bytes as a string with the platform charset; a buffer shorter than
		// four bytes gives "".
		try {
			byte[] typeByte = new byte[FOUR];
			typeByte[0] = buffer[0];
			typeByte[1] = buffer[1];
			typeByte[2] = buffer[2];
			typeByte[3] = buffer[3];

			dataType = new String(typeByte);
		} catch (Exception e) {
			LogUtils2.log("returnPacketHeader Exception == e:" + e.toString());
			dataType = "";
		}
		return dataType;
	}

	// USB断开连接
	@Override
	public void onResume() {
		// Ends a session in place: releases the capture binder, resets connect state and
		// protocolType, stops the rotate service, calls onStop then onPlay and drops the callback.
		// It then stops both heartbeat timers and the receive thread and releases the wake lock.
		// LinkConfig.lastStopTime set here drives startSession's reconnect delay.
		LogUtils2.log("onUSBDisconnected 断开连接附件");
		try {
			stateLock.lock();

			launcherState = false;
			LinkConfig.dataFlag = false;
			LinkConfig.lastStopTime = System.currentTimeMillis();
			cancelQueryTimer();
			if (screenCapture != null) {
				screenCapture.releaseAll();
				screenCapture = null;
			}
			LinkConfig.getInstance().setWifiRunning(false);
			LinkConfig.getInstance().setConnectState(-1);
			// 协议类型为默认
			protocolType = "DEFULT";
			// 关闭横屏服务
			stopLandService();
			if (connectCallback != null) {
				LogUtils2.log("connectManagerCallback != null");
				connectCallback.onStop();
				connectCallback.onPlay();
				connectCallback = null;
			}
			stopWriteHeartBeat2();
			stopReadHeartBeat2();
			stopReceiveData();
			releaseResources();
			usbConnected = false;
			mirroring = false;
		} catch (Exception e) {
		} finally {
			stateLock.unlock();
		}
	}

	public int readData(byte[] receiveDatas, int offset, int len) {
		// One read from the stream of the current link mode under readLock. USB failures return -1
		// and keep the stream; Wi-Fi failures close the Wi-Fi link and null both streams; an
		// unknown mode returns -1.
		int read = -1;
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0:
			if (ConnConstant.connFileInputStream == null) {
				LogUtils2
						.log("usb_read==ConnConstant.connFileInputStream == null");
				return -1;
			}
			readLock.lock();
			try {
				dataCount = 0;
				read = ConnConstant.connFileInputStream.read(receiveDatas,
						offset, len);
				lastReadTime = System.currentTimeMillis();
			} catch (IOException e) {
				LogUtils2.log("usb_read==fail catch exception:"
						+ e.toString());
				return -1;
			} finally {
				readLock.unlock();
			}
			break;
		case 1:
			if (ConnConstant.wifiInputStream == null) {
				lastReadTime = 0;
				LogUtils2.log("wifi_read== ConnConstant.wifiInputStream == null");
				return -1;
			}
			readLock.lock();
			try {
				dataCount = 0;
				read = ConnConstant.wifiInputStream.read(receiveDatas,
						offset, len);
				lastReadTime = System.currentTimeMillis();
			} catch (IOException e) {
				closeWifiConnection();
				LogUtils2.log("wifi_read==fail catch exception:"
						+ e.toString());
				ConnConstant.wifiInputStream = null;
				ConnConstant.wifiOutputStream = null;
				return -1;
			} finally {
				readLock.unlock();
			}
			break;
		default:
			return -1;
		}
		return read;
	}

	private int readFully(byte[] buf, int off, int len, boolean wifi) {
		// Keeps reading until len bytes are in buf, so a packet split over several reads is still
		// whole; any -1 discards the partial data and returns -1. The wifi flag picks readWifiData
		// over readData.
		int total = 0;
		while (total < len) {
			int n = wifi ? readWifiData(buf, off + total, len - total)
					: readData(buf, off + total, len - total);
			if (n == -1) {
				return -1;
			}
			total += n;
		}
		return total;
	}

	public void startReceiveThread() {
		// Only one receive thread exists at a time; stopReceiveData nulls the reference, so the
		// next call creates a fresh thread.
		LogUtils2.log("StartReceiveData() start");
		receiving = true;
		if (receiveThread == null) {
			receiveThread = new ReceiveThread();
			receiveThread.start();
			receiveThread.setPriority(Thread.MAX_PRIORITY);
		}
	}

	public void scheduleAppStatusTimer(long delay) {
		// Replaces any pending one-shot start with a new one that runs after the given delay,
		// doing the same four steps as an immediate startSession.
		try {
			if (appStatusTimer != null) {
				appStatusTimer.cancel();
				appStatusTimer = null;
			}
			if (appStatusTask != null) {
				appStatusTask.cancel();
				appStatusTask = null;
			}
		} catch (Exception e) {
		}
		appStatusTimer = new Timer();
		appStatusTask = new TimerTask() {
			@Override
			public void run() {
				if (appStatusTimer != null) {
					LogUtils2.log("sendAppStatusTimer sendAppStatusTimer != null");
					startReceiveThread();
					sendAppStatus2();
					startWriteHeartBeat();
					cancelReadTimer();
				} else {
					LogUtils2.log("sendAppStatusTimer sendAppStatusTimer == null");
				}
			}
		};
		try {
			appStatusTimer.schedule(appStatusTask, delay);
		} catch (Exception e) {

		}

	}

	public int writeData(byte[] data, int offset, int len) {
		// Writes under the support lock and returns len, or -1 when the stream is null or throws.
		// In Wi-Fi mode the whole array is written and flushed, and offset and len only set the
		// returned count. USB failures null the USB stream; Wi-Fi failures close the Wi-Fi link
		// and clear dataFlag.
		lastWriteLen = -1;
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0:
			support.lock();
			try {
				if (ConnConstant.connFileOutputStream != null) {
					dataCount = 0;
					ConnConstant.connFileOutputStream.write(data, offset, len);
					startTimeWrite = System.currentTimeMillis();
					lastWriteTime = startTimeWrite;
					lastTimeWrite = startTimeWrite;
					lastWriteLen = len;
				} else {
					LogUtils2
							.log("usb_writeConnConstant.connFileOutputStream == null");
				}

			} catch (IOException e) {
				LogUtils2.log("usb_write== fail catch exception:" + e.toString());
				lastWriteLen = -1;
				ConnConstant.connFileOutputStream = null;
			} finally {
				support.unlock();
			}
			break;
		case 1:
			support.lock();
			try {
				if (ConnConstant.wifiOutputStream != null && data != null
						&& data.length > 0) {
					dataCount = 0;
					startTime = System.currentTimeMillis();
					lastTime = startTime;
					ConnConstant.wifiOutputStream.write(data);
					ConnConstant.wifiOutputStream.flush();
					lastWriteTime = System.currentTimeMillis();
					lastWriteLen = len;
				} else {
					LogUtils2
							.log("wifi_writeConnConstant.wifiOutputStream == null");
				}
			} catch (IOException e) {
				closeWifiConnection();
				LogUtils2.log("wifi_write== fail catch exception:"
						+ e.toString());
				LinkConfig.dataFlag = false;
				lastWriteLen = -1;
				ConnConstant.wifiOutputStream = null;
				ConnConstant.wifiInputStream = null;
			} finally {
				support.unlock();
			}
			break;
		}
		return lastWriteLen;
	}

	public void sendCustomData(byte dataType, byte[] dataTypeBytes,
			int realLength) {
		// Custom packets carry message type 99 and put the caller's data type in the session id,
		// which parseNewProtocolData passes back out as the custom type.
		support.lock();
		try {
			LogUtils2.log("sendCustomData buffer.length:"
					+ dataTypeBytes.length + ",实际数大小size:"
					+ realLength + ",send dataType:" + (int) dataType);
			customHeader.setLength(dataTypeBytes.length + HEADER_SIZE);
			customHeader.setMessageType((short) 0);
			customHeader.setFlags((byte) 99);
			customHeader.setStatus((byte) 0);
			customHeader.setChannel((byte) 0);
			customHeader.setVersion((byte) 1);
			customHeader.setSessionId(dataType);
			sendPacketNoPadding(customHeader.toBytes(), dataTypeBytes);
		} catch (Exception e) {

		} finally {
			support.unlock();
		}
	}

	public int writeCustomData(byte[] data, int offset, int len) {
		// Takes no lock itself; sendCustomData holds support around it. The outcome is reported
		// through onLandMode: 0 after a write, -1 after a failure or a missing stream.
		lastWriteLen = -1;
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0:
			try {
				if (ConnConstant.connFileOutputStream != null) {
					dataCount = 0;
					ConnConstant.connFileOutputStream.write(data, offset, len);
					lastWriteLen = len;
				} else {
					LogUtils2.log("usb_write_customConnConstant.connFileOutputStream == null");
				}

			} catch (IOException e) {
				LogUtils2.log("usb_write_custom== fail catch exception:"
						+ e.toString());
				lastWriteLen = -1;
				ConnConstant.connFileOutputStream = null;
			} finally {
				if (lastWriteLen != -1) {
					if (connectCallback != null) {
						connectCallback.onLandMode(0);
					}
				} else {
					if (connectCallback != null) {
						connectCallback.onLandMode(-1);
					}
				}
			}
			break;
		case 1:
			try {
				if (ConnConstant.wifiOutputStream != null && data != null
						&& data.length > 0) {
					dataCount = 0;
					ConnConstant.wifiOutputStream.write(data);
					ConnConstant.wifiOutputStream.flush();
					lastWriteLen = len;
				} else {
					LogUtils2.log("wifi_write_customConnConstant.wifiOutputStream == null");
				}
			} catch (IOException e) {
				closeWifiConnection();
				LogUtils2.log("wifi_write_custom== fail catch exception:"
						+ e.toString());
				lastWriteLen = -1;
				ConnConstant.wifiOutputStream = null;
				ConnConstant.wifiInputStream = null;
			} finally {
				if (lastWriteLen != -1) {
					if (connectCallback != null) {
						connectCallback.onLandMode(0);
					}
				} else {
					if (connectCallback != null) {
						connectCallback.onLandMode(-1);
					}
				}
			}
			break;
		}
		return lastWriteLen;
	}

	public int writeDataRaw(byte[] data, int offset, int len) {
		// Same write paths as writeData without taking the support lock; onMirrorData holds that
		// lock around the frame writers that call this.
		lastWriteLen = -1;
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0:
			try {
				if (ConnConstant.connFileOutputStream != null) {
					dataCount = 0;
					ConnConstant.connFileOutputStream.write(data, offset, len);
					startTimeWrite = System.currentTimeMillis();
					lastWriteTime = startTimeWrite;
					lastTimeWrite = startTimeWrite;
					lastWriteLen = len;
				} else {
					LogUtils2
							.log("usb_writeConnConstant.connFileOutputStream == null");
				}

			} catch (IOException e) {
				LogUtils2.log("usb_write== fail catch exception:"
						+ e.toString());
				lastWriteLen = -1;
				ConnConstant.connFileOutputStream = null;
			}
			break;
		case 1:
			try {
				if (ConnConstant.wifiOutputStream != null && data != null
						&& data.length > 0) {
					dataCount = 0;
					startTime = System.currentTimeMillis();
					lastTime = startTime;
					ConnConstant.wifiOutputStream.write(data);
					ConnConstant.wifiOutputStream.flush();
					lastWriteTime = System.currentTimeMillis();
					lastWriteLen = len;
				} else {
					LogUtils2
							.log("wifi_writeConnConstant.wifiOutputStream == null");
				}
			} catch (IOException e) {
				closeWifiConnection();
				LogUtils2.log("wifi_write== fail catch exception:"
						+ e.toString());
				LinkConfig.dataFlag = false;
				lastWriteLen = -1;
				ConnConstant.wifiOutputStream = null;
				ConnConstant.wifiInputStream = null;
			}
			break;
		}
		return lastWriteLen;
	}

	// 应用消息
	public void sendAppMessage(byte[] data, String appType) {
		// Builds the message under stateLock and writes it on a new thread; a null build result
		// sends nothing.
		LogUtils2.log("sendHuMessageToCar()");
		try {
			stateLock.lock();
			if (appMessage == null) {
				appMessage = new AppMessage();
			}
			final byte[] sendBuffer = appMessage.build(data, data.length);
			if (sendBuffer != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						writeData(sendBuffer, 0, sendBuffer.length);
					}
				}).start();
			}
		} catch (Exception e) {
		} finally {
			stateLock.unlock();
		}
	}

	public void sendLegalAppOn(int status) {
		// Sent with message type 13, the same type parseNewProtocolData treats as app messages;
		// the header and JSON are kept in fields and written padded on a new thread.
		LogUtils2.log("sendLegalAppOn state:" + status);
		if (legalAppHeader == null) {
			legalAppHeader = new ControlPacket();
		}
		if (whitelistAppOnPara == null) {
			whitelistAppOnPara = new WhitelistAppOnPara();
		}
		whitelistAppOnPara.setWhitelistAppOn(status);
		legalAppStr = MessageParser.getInstance().buildAppMessage(
				"Mirror", "WhitelistAppOn",
				whitelistAppOnPara);
		LogUtils2.log("sendLegalAppOn WhitelistAppOnPara strData:"
				+ legalAppStr);
		legalAppHeader
				.setLength(legalAppStr.getBytes().length + HEADER_SIZE);
		legalAppHeader.setMessageType((short) 0);
		legalAppHeader.setFlags((byte) 13);
		legalAppHeader.setStatus((byte) 0);
		legalAppHeader.setChannel((byte) 0);
		legalAppHeader.setVersion((byte) 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendPacketWithPadding(legalAppHeader.toBytes(),
						legalAppStr.getBytes());
			}
		}).start();
	}

	public void sendPlayState(int status) {
		// Music play state goes out as an app message with type 13, built and sent like
		// sendLegalAppOn.
		LogUtils2.log("sendLegalAppOn state:" + status);
		if (playStateHeader == null) {
			playStateHeader = new ControlPacket();
		}
		if (playStatePara == null) {
			playStatePara = new PlayStatePara();
		}
		playStatePara.setPlayState(status);
		playStateStr = MessageParser.getInstance().buildAppMessage(
				"Music", "PlayState", playStatePara);
		LogUtils2.log("sendPlayState playStateString:" + playStateStr);
		playStateHeader
				.setLength(playStateStr.getBytes().length + HEADER_SIZE);
		playStateHeader.setMessageType((short) 0);
		playStateHeader.setFlags((byte) 13);
		playStateHeader.setStatus((byte) 0);
		playStateHeader.setChannel((byte) 0);
		playStateHeader.setVersion((byte) 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendPacketWithPadding(playStateHeader.toBytes(),
						playStateStr.getBytes());
			}
		}).start();
	}

	public void startLandscape(int orientation) {
		// Orientation 1 starts the rotate service in landscape and 2 in "ScreenOn"; other values
		// do nothing and leave landMode unchanged.
		Intent intent = new Intent();
		switch (orientation) {
		case 1:
			intent.setAction(rotateScreenService);
			intent.putExtra("orientation", "Landscape");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			landMode = 1;
			break;
		case 2:
			intent.setAction(rotateScreenService);
			intent.putExtra("orientation", "ScreenOn");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			landMode = 2;
			break;
		}
	}

	public void sendRotateScreenToCar(int landMode, int permission,
			boolean myLauncher, int state) {
		// The landMode parameter hides the static field here. Old format sends callback code 3
		// when permission is 1 and the launcher flag is set, otherwise the permission code.
		LogUtils2.log("sendRotateScreenToCar protocolType:" + protocolType
				+ ",landMode:" + landMode + ",permissionValues:"
				+ permission + ",isLauncher:" + myLauncher);
		if (!protocolType.equals("5A5A")) {
			if (permission == 1 && myLauncher) {
				landModeMsg.setCallback(landMode, 3);
			} else {
				landModeMsg.setCallback(landMode, permission);
			}
			writeData(landModeMsg.toBytes(), 0, landModeMsg.toBytes().length);
		} else {
			if (landModeRspPacket == null) {
				landModeRspPacket = new ControlPacket();
			}
			if (landModeRsp == null) {
				landModeRsp = new LandModeRspPara();
			}
			landModeRsp.setOrientation(landMode);
			landModeRsp.setAuthority(permission);
			// New format status argument: for state -1 or 1 it is 1 with the launcher flag and 0
			// without; state 0 gives 2. Any other state keeps the value from the previous call.
			if (state == -1) {
				if (myLauncher) {
					landModeRsp.setStatusArg(1);
				} else {
					landModeRsp.setStatusArg(0);
				}
			} else if (state == 0) {
				landModeRsp.setStatusArg(2);
			} else if (state == 1) {
				if (myLauncher) {
					landModeRsp.setStatusArg(1);
				} else {
					landModeRsp.setStatusArg(0);
				}
			}
			final String str = MessageParser.getInstance().buildCommand(
					"LAND_MODE_RSP", landModeRsp);
			landModeRspPacket.setLength(str.getBytes().length + HEADER_SIZE);
			landModeRspPacket.setMessageType((short) 0);
			landModeRspPacket.setFlags((byte) 0);
			landModeRspPacket.setStatus((byte) 0);
			landModeRspPacket.setChannel((byte) 0);
			landModeRspPacket.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(landModeRspPacket.toBytes(),
							str.getBytes());
				}
			}).start();
		}
	}

	public void sendSpeechStart() {
		// Old format sends the speech status message with value 1; new format sends SPEECH_CTRL
		// with status 1. Both go out on a new thread.
		LogUtils2.log("sendSpeechStatusControlStart() protocolType:"
				+ protocolType);
		if (!protocolType.equals("5A5A")) {
			if (heartBeatEncoder != null) {
				heartBeatEncoder.value = 1;
				final byte[] bytes = heartBeatEncoder.toBytes();
				Thread speechThread = new Thread(new Runnable() {
					@Override
					public void run() {
						writeData(bytes, 0, bytes.length);
					}
				});
				speechThread.start();
			}
		} else {
			final ControlPacket speechStartHeader = new ControlPacket();
			speechControlPara = new SpeechControlPara();
			speechControlPara.setSpeechStatus(1);
			final String str = MessageParser.getInstance().buildCommand(
					"SPEECH_CTRL", speechControlPara);
			speechStartHeader.setLength(str.getBytes().length + HEADER_SIZE);
			speechStartHeader.setMessageType((short) 0);
			speechStartHeader.setFlags((byte) 0);
			speechStartHeader.setStatus((byte) 0);
			speechStartHeader.setChannel((byte) 0);
			speechStartHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(speechStartHeader.toBytes(),
							str.getBytes());
				}
			}).start();
		}
	}

	public void sendSpeechStop() {
		// Mirrors sendSpeechStart with value and status 0.
		LogUtils2.log("sendSpeechStatusControlStop() protocolType:"
				+ protocolType);
		if (!protocolType.equals("5A5A")) {
			if (heartBeatEncoder != null) {
				heartBeatEncoder.value = 0;
				final byte[] bytes = heartBeatEncoder.toBytes();
				Thread speechThread = new Thread(new Runnable() {
					@Override
					public void run() {
						writeData(bytes, 0, bytes.length);
					}
				});
				speechThread.start();
			}
		} else {
			final ControlPacket speechStopHeader = new ControlPacket();
			speechControlPara = new SpeechControlPara();
			speechControlPara.setSpeechStatus(0);
			final String str = MessageParser.getInstance().buildCommand(
					"SPEECH_CTRL", speechControlPara);
			speechStopHeader.setLength(str.getBytes().length + HEADER_SIZE);
			speechStopHeader.setMessageType((short) 0);
			speechStopHeader.setFlags((byte) 0);
			speechStopHeader.setStatus((byte) 0);
			speechStopHeader.setChannel((byte) 0);
			speechStopHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(speechStopHeader.toBytes(),
							str.getBytes());
				}
			}).start();
		}
	}

	public void sendBackgroundToCar() {
		// Old format sends the same mirror-off message that sendForegroundToCar sends; new format
		// sends CAR_APP_BACKGROUND with no parameters.
		LogUtils2.log("sendToCarAppBackground () protocolType:" + protocolType);
		if (!protocolType.equals("5A5A")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(mirrorOffMessage.toBytes(), 0,
							mirrorOffMessage.toBytes().length);
				}
			}).start();
		} else {
			final String appBackgroundStr;
			final ControlPacket appBackgroundHeader = new ControlPacket();
			appBackgroundStr = MessageParser.getInstance().buildCommand(
					"CAR_APP_BACKGROUND", null);
			LogUtils2.log("sendToCarAppBackground REPLY_CAR_APP_BACKGROUND strData:"
					+ appBackgroundStr);
			appBackgroundHeader.setLength(appBackgroundStr.getBytes().length
					+ HEADER_SIZE);
			appBackgroundHeader.setMessageType((short) 0);
			appBackgroundHeader.setFlags((byte) 0);
			appBackgroundHeader.setStatus((byte) 0);
			appBackgroundHeader.setChannel((byte) 0);
			appBackgroundHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(appBackgroundHeader.toBytes(),
							appBackgroundStr.getBytes());
				}
			}).start();
		}
	}

	public void sendForegroundToCar() {
		// Old format sends the mirror-off message; new format sends CAR_APP_FOREGROUND with no
		// parameters.
		LogUtils2.log("sendToCarAppForeground () protocolType:" + protocolType);
		if (!protocolType.equals("5A5A")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(mirrorOffMessage.toBytes(), 0,
							mirrorOffMessage.toBytes().length);
				}
			}).start();
		} else {
			final String appForegroundStr;
			final ControlPacket appForegroundHeader = new ControlPacket();
			appForegroundStr = MessageParser.getInstance().buildCommand(
					"CAR_APP_FOREGROUND", null);
			LogUtils2.log("sendToCarAppForeground REPLY_CAR_APP_BACKGROUND strData:"
					+ appForegroundStr);
			appForegroundHeader.setLength(appForegroundStr.getBytes().length
					+ HEADER_SIZE);
			appForegroundHeader.setMessageType((short) 0);
			appForegroundHeader.setFlags((byte) 0);
			appForegroundHeader.setStatus((byte) 0);
			appForegroundHeader.setChannel((byte) 0);
			appForegroundHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(appForegroundHeader.toBytes(),
							appForegroundStr.getBytes());
				}
			}).start();
		}
	}

	public void sendBtAutoConnectStatus(int status) {
		// Only "5A5A" sessions get a reply, written synchronously on the calling thread; in other
		// formats nothing is sent.
		LogUtils2.log("sendToCarBTAutoConnectedStatus(int status):"
				+ protocolType);
		if (protocolType.equals("5A5A")) {
			BluetoothStatusPara bluetoothStatusPara = new BluetoothStatusPara();
			bluetoothStatusPara.setResult(status);
			btResultStr = MessageParser.getInstance().buildCommand(
					"BT_RESULT", bluetoothStatusPara);
			LogUtils2
					.log("sendToCarBTAutoConnectedStatus REPLY_BT_STATUS strDataBt:"
							+ btResultStr);
			btResultHeader.setLength(btResultStr.getBytes().length
					+ HEADER_SIZE);
			btResultHeader.setMessageType((short) 0);
			btResultHeader.setFlags((byte) 0);
			btResultHeader.setStatus((byte) 0);
			btResultHeader.setChannel((byte) 0);
			btResultHeader.setVersion((byte) 1);
			sendPacketWithPadding(btResultHeader.toBytes(),
					btResultStr.getBytes());
		}
	}

	public void sendLockScreenStatus(int status) {
		// Only "5A5A" sessions get the lock screen status; it is written synchronously on the
		// calling thread.
		LogUtils2.log("sendToCarLockScreenStatus111 protocolType:"
				+ protocolType + ",lockScreenStatus:" + status);
		if (protocolType.equals("5A5A")) {
			if (lockScreenHeader == null) {
				lockScreenHeader = new ControlPacket();
			}
			if (lockScreenStatusPara == null) {
				lockScreenStatusPara = new LockScreenStatusPara();
			}
			lockScreenStatusPara.setLockScreenStatus(status);
			String lockScreenStr = MessageParser.getInstance().buildCommand(
					"LOCK_SCREEN_STATUS", lockScreenStatusPara);
			LogUtils2.log("sendToCarLockScreenStatus111 strData:"
					+ lockScreenStr);
			lockScreenHeader.setLength(lockScreenStr.getBytes().length
					+ HEADER_SIZE);
			lockScreenHeader.setMessageType((short) 0);
			lockScreenHeader.setFlags((byte) 0);
			lockScreenHeader.setStatus((byte) 0);
			lockScreenHeader.setChannel((byte) 0);
			lockScreenHeader.setVersion((byte) 1);
			sendPacketWithPadding(lockScreenHeader.toBytes(),
					lockScreenStr.getBytes());
		}
	}

	public void sendDisconnectRsp(int canDisconnect) {
		// Only "5A5A" sessions get a disconnect response, written on a new thread.
		LogUtils2.log("sendToCarWifiDisconnectRSP(int canDisconnect):"
				+ protocolType);
		if (protocolType.equals("5A5A")) {
			final ControlPacket disconnectRSPHeader = new ControlPacket();
			DisconnectRSPPara disconnectRSPPara = new DisconnectRSPPara();
			disconnectRSPPara.setCanDisconnect(canDisconnect);
			final String str = MessageParser.getInstance().buildCommand(
					"DISCONNECT_RSP", disconnectRSPPara);
			LogUtils2
					.log("sendToCarWifiDisconnectRSP REPLY_DISCONNECT_RSP strData:"
							+ str);
			disconnectRSPHeader.setLength(str.getBytes().length + HEADER_SIZE);
			disconnectRSPHeader.setMessageType((short) 0);
			disconnectRSPHeader.setFlags((byte) 0);
			disconnectRSPHeader.setStatus((byte) 0);
			disconnectRSPHeader.setChannel((byte) 0);
			disconnectRSPHeader.setVersion((byte) 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendPacketWithPadding(disconnectRSPHeader.toBytes(),
							str.getBytes());
				}
			}).start();
		}
	}

	public void setConnectCallback(LinkCallback connectCallback) {
		// onResume nulls this callback, so it must be set again for each new session for events to
		// reach the caller.
		this.connectCallback = connectCallback;
	}

	public void setLauncherState(boolean launcherState) {
		this.launcherState = launcherState;
	}

	public void setUsageState(boolean usageState) {
		this.usageState = usageState;
	}

	public void setRotateScreenService(String rotateScreenService) {
		this.rotateScreenService = rotateScreenService;
	}

	private void sendHeartBeat2() {
		// Sent under the support lock. The JSON string is ASCII, so its character count equals its
		// byte count: 19 bytes plus the 16-byte header makes 35. On USB that is padded to 512; on
		// Wi-Fi the 35 bytes go out as they are.
		support.lock();
		try {
			ControlPacket heartBeatHeader = new ControlPacket();
			int heartBeatLen = heartBeatStr.length();
			LogUtils2.log("sendHeartBeat:"
					+ heartBeatStr
					+ ",strHeartBeat.length:"
					+ heartBeatLen
					+ ",LinkConfig.getInstance().getLinkMode():"
					+ LinkConfig.getInstance().getLinkMode());
			heartBeatHeader.setLength(heartBeatLen + HEADER_SIZE);
			heartBeatHeader.setMessageType((short) 0);
			heartBeatHeader.setFlags((byte) 0);
			heartBeatHeader.setStatus((byte) 0);
			heartBeatHeader.setChannel((byte) 0);
			heartBeatHeader.setVersion((byte) 1);
			switch (LinkConfig.getInstance().getLinkMode()) {
			case 0:
				// USB模式
				int usbLen = heartBeatHeader.toBytes().length + heartBeatLen;
				// Rounds up to whole blocks: 35 leaves a remainder of 35, so 477 zero bytes are
				// added to reach 512.
				int lastBLock = usbLen % BLOCK_SIZE;
				if (lastBLock != 0) {// 不够512字节补充为512字节
					usbLen += BLOCK_SIZE - lastBLock;
				}
				byte[] usbHeartBeatData = new byte[usbLen];
				System.arraycopy(heartBeatHeader.toBytes(), 0, usbHeartBeatData,
						0, heartBeatHeader.toBytes().length);
				System.arraycopy(heartBeatStr.getBytes(), 0, usbHeartBeatData,
						heartBeatHeader.toBytes().length, heartBeatLen);

				LogUtils2.log("usb_write== in 1");
				try {
					if (ConnConstant.connFileOutputStream != null) {
						LogUtils2.log("usb_write== in 2 checkDataCount:"
								+ dataCount);
						dataCount = 0;
						ConnConstant.connFileOutputStream.write(
								usbHeartBeatData, 0, usbLen);
						startTimeWrite = System.currentTimeMillis();
						lastWriteTime = startTimeWrite;
						LogUtils2
								.log("usb_write==(startTimeWrite - lastTimeWrite):"
										+ (startTimeWrite - lastTimeWrite)
										+ ",buffer.length:" + usbLen);
						lastTimeWrite = startTimeWrite;
						lastWriteLen = usbLen;
					} else {
						LogUtils2
								.log("usb_writeConnConstant.connFileOutputStream == null");
					}
				} catch (IOException e) {
					LogUtils2.log("usb_write== fail catch exception:"
							+ e.toString());
					lastWriteLen = -1;
					ConnConstant.connFileOutputStream = null;
				} finally {
					LogUtils2.log("usb_write== finally end len:" + lastWriteLen);
				}
				break;
			case 1:
				// wifi模式
				int wifiLen = heartBeatHeader.toBytes().length + heartBeatLen;
				byte[] completeBuffer = new byte[wifiLen];
				System.arraycopy(heartBeatHeader.toBytes(), 0, completeBuffer,
						0, heartBeatHeader.toBytes().length);
				System.arraycopy(heartBeatStr.getBytes(), 0, completeBuffer,
						heartBeatHeader.toBytes().length, heartBeatLen);
				try {
					if (ConnConstant.wifiOutputStream != null
							&& wifiLen > 0) {
						LogUtils2.log("wifi_write== in 2 checkDataCount:"
								+ dataCount);
						dataCount = 0;
						startTime = System.currentTimeMillis();
						LogUtils2.log("wifi_write==(startTime - lastTime):"
								+ (startTime - lastTime) + ",buffer.length:"
								+ wifiLen);
						lastTime = startTime;
						ConnConstant.wifiOutputStream.write(completeBuffer);
						ConnConstant.wifiOutputStream.flush();
						lastWriteTime = System.currentTimeMillis();
					} else {
						LogUtils2.log("wifi_writeConnConstant.wifiOutputStream == null");
					}
				} catch (IOException e) {
					closeWifiConnection();
					LogUtils2.log("wifi_write== fail catch exception:"
							+ e.toString());
					LinkConfig.dataFlag = false;
					lastWriteLen = -1;
					ConnConstant.wifiOutputStream = null;
					ConnConstant.wifiInputStream = null;
				}
				break;
			}
		} catch (Exception e) {

		} finally {
			support.unlock();
		}
	}

	private void sendMirrorDataH264(byte[] data, int index, int dataLength,
			int orls, int ang, int dataWidth, int dataHeight, int homeWidth,
			int homeHeight, int iAppCapture) {
		// Writes a new-format header into the front of data itself: 16 bytes of ControlPacket,
		// then the DeviceInfoPacket. Encoding, frame rate, bit rate and interval come from the
		// stored VIDEO_ARGS, so a frame before that command throws and is caught in onMirrorData.
		lastSendTime = System.currentTimeMillis();
		if (mirrorDataHeader == null) {
			mirrorDataHeader = new DeviceInfoPacket();
		}

		mirrorDataHeader.setMode((byte) 0x01);
		mirrorDataHeader.setWidth(dataWidth);
		mirrorDataHeader.setHeight(dataHeight);
		mirrorDataHeader.setCount((short) ang);
		mirrorDataHeader.setStatus((byte) orls);
		mirrorDataHeader.setEncoding((byte) videoArgs.getEncodingType());
		mirrorDataHeader.setFrameRate(videoArgs.getFrameRate());
		mirrorDataHeader.setBitRate(videoArgs.getBitRate());
		mirrorDataHeader.setSize(videoArgs.getFrameInterval());
		mirrorDataHeader.setMode2((byte) iAppCapture);

		if (mirrorPacketHeader == null) {
			mirrorPacketHeader = new ControlPacket();
		}
		// The length field carries dataLength as given, and the message type carries
		// getStrength(), the slot parseNewProtocolData reads as the extended header size.
		mirrorPacketHeader.setLength(dataLength);
		mirrorPacketHeader.setMessageType(mirrorDataHeader.getStrength());
		mirrorPacketHeader.setFlags((byte) 0x01);
		mirrorPacketHeader.setStatus((byte) 0x00);
		mirrorPacketHeader.setChannel((byte) 0x00);
		mirrorPacketHeader.setVersion((byte) 0x02);
		System.arraycopy(mirrorPacketHeader.toBytes(), 0, data, 0, HEADER_SIZE);
		System.arraycopy(mirrorDataHeader.toBytes(), 0, data, HEADER_SIZE,
				mirrorDataHeader.toBytes().length);
		writeDataRaw(data, 0, data.length);
		LogUtils2.log("sendMirrorDataBytesH264NewProtocol111,"
				+ "dataWidth:" + mirrorDataHeader.getWidth()
				+ ",dataHeight:" + mirrorDataHeader.getHeight()
				+ "\t,iAppCapture:" + iAppCapture + "\t,orls:"
				+ orls + "\t,ang:" + ang + "\t,dataLength:"
				+ dataLength);
	}

	private void sendPhoneInfoChange(CaptureParams bean) {
		// Pushes the binder's new sizes after a capture size change; the "InApp" fields all take
		// the binder's in-app width and height. The packet is sent padded on a new thread.
		final ControlPacket phoneInfoChangePacket = new ControlPacket();
		PhoneInfoChangePara changePara = new PhoneInfoChangePara();
		changePara.setPhoneWidth(bean.getPhoneWidth());
		changePara.setPhoneHeight(bean.getPhoneHeight());
		changePara.setMirrorWidth(bean.getMirrorWidth());
		changePara.setMirrorHeight(bean.getMirrorHeight());

		changePara.setPhoneWidthInApp(bean.getWidthInApp());
		changePara.setPhoneHeightInApp(bean.getHeightInApp());
		changePara.setMirrorWidthInApp(bean.getWidthInApp());
		changePara.setMirrorHeightInApp(bean.getHeightInApp());

		final String str = MessageParser.getInstance().buildCommand(
				"PHONE_INFO_CHANGE", changePara);
		LogUtils2.log("sendPhoneInfoChangeProtocol PhoneInfoChange strData:"
				+ str);
		phoneInfoChangePacket.setLength(str.getBytes().length + HEADER_SIZE);
		phoneInfoChangePacket.setMessageType((short) 0);
		phoneInfoChangePacket.setFlags((byte) 0);
		phoneInfoChangePacket.setStatus((byte) 0);
		phoneInfoChangePacket.setChannel((byte) 0);
		phoneInfoChangePacket.setVersion((byte) 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendPacketWithPadding(phoneInfoChangePacket.toBytes(),
						str.getBytes());
			}
		}).start();
	}

	private void checkScreenCaptureSupport() {
		// With an available encoder only onPause is raised and the answer is left to the caller; a
		// missing binder or encoder answers "no" at once, which also tears the session down.
		if (screenCapture != null) {
			if (screenCapture.checkEncoderAvailable()) {
				if (connectCallback != null) {
					LogUtils2
							.log("sendScreenCaptureSupport receiveScreenCaptureSupport()");
					connectCallback.onPause();
				}
			} else {
				replyScreenCaptureSupport2(false);
			}
		} else {
			replyScreenCaptureSupport2(false);
		}
	}

	private void sendUpgrade() {
		// Old-format upgrade message, written on its own thread so the receive thread is not held.
		LogUtils2.log("sendUpGrade()");
		try {
			final byte[] sendBuffer = MessageBuilder.getInstance()
					.buildUpgrade();
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(sendBuffer, 0, sendBuffer.length);
				}
			});
			sendThread.start();
		} catch (Exception e) {
			LogUtils2.log("==Exception e:" + e.toString());
		}
	}

	private void sendUpgradeNotify() {
		// New-format counterpart of sendUpgrade, sent padded on a new thread after PHONE_INFO.
		final ControlPacket upgradeNotifyPacket = new ControlPacket();
		UpdateNotifyPara notifyPara = new UpdateNotifyPara();
		notifyPara.setUpdateStatus(5);

		final String str = MessageParser.getInstance().buildCommand(
				"UPDATE_NOTIFY", notifyPara);
		LogUtils2.log("sendUpGradeNewProtocol UpdateNotify strData:" + str);
		upgradeNotifyPacket.setLength(str.getBytes().length + HEADER_SIZE);
		upgradeNotifyPacket.setMessageType((short) 0);
		upgradeNotifyPacket.setFlags((byte) 0);
		upgradeNotifyPacket.setStatus((byte) 0);
		upgradeNotifyPacket.setChannel((byte) 0);
		upgradeNotifyPacket.setVersion((byte) 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendPacketWithPadding(upgradeNotifyPacket.toBytes(),
						str.getBytes());
			}
		}).start();
	}

	// USB 模式下把包补齐为 512 字节的整数倍后发送
	private void sendPacketWithPadding(byte[] header, byte[] body) {
		// Example: 16 + 200 = 216 bytes become 512, 600 become 1024, and exactly 512 stays 512;
		// the padding bytes are zero. Wi-Fi packets go out unpadded.
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0: {
			int len = header.length + body.length;
			int lastBlock = len % BLOCK_SIZE;
			int paddedLen = len + (lastBlock != 0 ? BLOCK_SIZE - lastBlock : lastBlock);
			byte[] buffer = new byte[paddedLen];
			System.arraycopy(header, 0, buffer, 0, header.length);
			System.arraycopy(body, 0, buffer, header.length, body.length);
			writeData(buffer, 0, paddedLen);
			break;
		}
		case 1: {
			int len = header.length + body.length;
			byte[] buffer = new byte[len];
			System.arraycopy(header, 0, buffer, 0, header.length);
			System.arraycopy(body, 0, buffer, header.length, body.length);
			writeData(buffer, 0, len);
			break;
		}
		}
	}

	// 同上，但通过自定义数据通道写出并回调写入结果
	private void sendPacketNoPadding(byte[] header, byte[] body) {
		// Same layout as sendPacketWithPadding, including USB padding, but written through
		// writeCustomData so the outcome reaches onLandMode.
		switch (LinkConfig.getInstance().getLinkMode()) {
		case 0: {
			int len = header.length + body.length;
			int lastBlock = len % BLOCK_SIZE;
			int paddedLen = len + (lastBlock != 0 ? BLOCK_SIZE - lastBlock : lastBlock);
			byte[] buffer = new byte[paddedLen];
			System.arraycopy(header, 0, buffer, 0, header.length);
			System.arraycopy(body, 0, buffer, header.length, body.length);
			writeCustomData(buffer, 0, paddedLen);
			break;
		}
		case 1: {
			int len = header.length + body.length;
			byte[] buffer = new byte[len];
			System.arraycopy(header, 0, buffer, 0, header.length);
			System.arraycopy(body, 0, buffer, header.length, body.length);
			writeCustomData(buffer, 0, len);
			break;
		}
		}
	}

	private void sendAppStatus2() {

		try {
			// Built by MessageBuilder and written on a new thread; startSession and the delayed
			// start send it just after the receive thread starts.
			final byte[] sendBuffer = MessageBuilder.getInstance()
					.buildAppStatus();
			LogUtils2.log("sendAppStatus() sendBuffer.length:"
					+ sendBuffer.length);
			Thread sendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeData(sendBuffer, 0, sendBuffer.length);
				}
			});
			sendThread.start();
		} catch (Exception e) {
			LogUtils2.log("==Exception e:" + e.toString());
		}
	}

	private void stopReceiveData() {
		LogUtils2.log("StopReceiveData() start");
		// Clears the loop flag and interrupts the thread; a read already blocked may only end when
		// the stream returns, after which the loop sees the flag. The reference is nulled only
		// while the thread is alive.
		receiving = false;
		if (receiveThread != null && receiveThread.isAlive()) {
			receiveThread.interrupt();
			receiveThread = null;
		}
	}

	/**
	 * Receive loop for both link modes. Wi-Fi reads a 16-byte header first and lets its tag pick
	 * the format per packet. USB reads 512-byte blocks and keeps using the format found in the
	 * first tagged block.
	 */
	class ReceiveThread extends Thread {

		@Override
		public void run() {
			byte[] receiveData = new byte[BLOCK_SIZE];
			byte[] newReceiveData = new byte[HEADER_SIZE];
			while (receiving && !isInterrupted()) {
				int len;
				int linkMode = LinkConfig.getInstance().getLinkMode();
				if (linkMode != 0) {
					if (linkMode != 1) {
						continue;
					}
					// 读协议头
					len = readFully(newReceiveData, 0, HEADER_SIZE, true);
					LogUtils2
							.log("textReceiveUsbDataThread wifiReadData len:"
									+ len);
					if (len == -1) {
						lastReadTime = 0;
						try {
							Thread.sleep(SLEEP_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					String type = readPacketHeader(newReceiveData);
					LogUtils2.log("wifi_mode receive format:" + type);
					// For "!BIN" over Wi-Fi the remaining 496 bytes are read and joined to the
					// header, so dispatchReceivedData always gets a full 512-byte block.
					if ("!BIN".equals(type)) {
						protocolType = "!BIN";
						byte[] bodyBuffer = new byte[BLOCK_SIZE - HEADER_SIZE];
						if (readFully(bodyBuffer, 0, BLOCK_SIZE - HEADER_SIZE, true) == -1) {
							lastReadTime = 0;
							try {
								Thread.sleep(SLEEP_MS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						System.arraycopy(newReceiveData, 0, receiveData, 0,
								HEADER_SIZE);
						System.arraycopy(bodyBuffer, 0, receiveData, HEADER_SIZE,
								BLOCK_SIZE - HEADER_SIZE);
						dispatchReceivedData(receiveData, BLOCK_SIZE);
						continue;
					}
					// A "5A5A" header is followed by a body of its stated length, read by
					// receiveNewFormatData; a header with any other tag is dropped and reading
					// goes on with the next 16 bytes.
					if ("5A5A".equals(type)) {
						protocolType = "5A5A";
						receiveNewFormatData(newReceiveData);
					}
					continue;
				}
				switch (protocolType) {
				case "!BIN":
					protocolType = "!BIN";
					len = readData(receiveData, 0, BLOCK_SIZE);
					LogUtils2
							.log("textReceiveUsbDataThread Read BIN_FORMAT len:"
									+ len);
					if (len == -1) {
						try {
							Thread.sleep(SLEEP_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// Once the format is "!BIN", a block without that tag is dropped.
					if ("!BIN".equals(readPacketHeader(receiveData))) {
						protocolType = "!BIN";
						dispatchReceivedData(receiveData, BLOCK_SIZE);
					}
					break;
				case "5A5A":
					protocolType = "5A5A";
					len = readUsbData(receiveData, 0, BLOCK_SIZE);
					LogUtils2
							.log("textReceiveUsbDataThread usbReadData NEW_FORMAT len:"
									+ len);
					if (len == -1) {
						try {
							Thread.sleep(SLEEP_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					if ("5A5A".equals(readPacketHeader(receiveData))) {
						receivePayLoad512Data(receiveData);
					}
					break;
				case "DEFULT":
					protocolType = "DEFULT";
					len = readUsbData(receiveData, 0, BLOCK_SIZE);
					LogUtils2
							.log("textReceiveUsbDataThread DEFULT_FORMAT DEFULT_FORMAT len:"
									+ len);
					if (len == -1) {
						try {
							Thread.sleep(SLEEP_MS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					// In "DEFULT" the first tagged block fixes the format for all later USB
					// blocks. For "!BIN", the JSON heartbeat writer and read watchdog are stopped,
					// and heartbeats are answered in dispatchReceivedData instead.
					String openStr = readPacketHeader(receiveData);
					LogUtils2.log("usb_mode receive format:" + openStr);
					if ("!BIN".equals(openStr)) {
						protocolType = "!BIN";
						dispatchReceivedData(receiveData, BLOCK_SIZE);
						stopWriteHeartBeat2();
						stopReadHeartBeat2();
					} else if ("5A5A".equals(openStr)) {
						protocolType = "5A5A";
						receivePayLoad512Data(receiveData);
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
