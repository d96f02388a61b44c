/*
 * Gathers app-wide values in static fields: storage paths, server and help addresses, request
 * paths and parameter names, preference and intent keys, vehicle model names, and the permission
 * sets to request. Most are final constants. Several are plain public statics that any code can
 * reassign and that hold shared runtime state, such as the connected vehicle details, the current
 * activity, link counts and the link state kept next to stateLock. The path constants are computed
 * when the class first loads, from whatever external storage directory the device reports at that
 * moment.
 */
package com.neusoft.qdrivelink;

import android.Manifest;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 常量类
 */
public class AppConstants {


  /***********************************************************
   * 系统常量
   ***********************************************************/
  public static final String ROOT_DIR =
      String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "AppDR";
  /**
   * Each path here is joined with File.separator during class initialization, after ROOT_DIR, so
   * these are runtime values rather than compile-time constants.
   */
  public static final String DATABASE_DIR_NAME = "DataBase";
  public static final String DATABASE_DIR = ROOT_DIR + File.separator + DATABASE_DIR_NAME;
  /**
   * DB_FILE_NAME spells out its own .db ending instead of appending this suffix, so changing one
   * leaves the other as it is.
   */
  public static final String DB_SUFFIX = ".db";
  public static final String DB_FILE_NAME = "AppDR.db";
  /**
   * Resolves to ROOT_DIR, then DataBase, then AppDR.db; with the Android separator '/', that is
   * ROOT_DIR + "/DataBase/AppDR.db".
   */
  public static final String DB_FILE_PATH = DATABASE_DIR + File.separator + DB_FILE_NAME;
  /************************************************************/

  /***********************************************************
   * 日志常量
   ***********************************************************/
  public static final String LOG_DIR_NAME = "Log";
  /**
   * Appended to the app name below, giving the file name AppDR_log4j.log.
   */
  public static final String LOG4J_SUFFIX = "_log4j.log";
  public static final String LOG4J_FILE_NAME = "AppDR" + LOG4J_SUFFIX;
  public static final String LOG_DIR = ROOT_DIR + File.separator + LOG_DIR_NAME;
  /**
   * Combines LOG_DIR and LOG4J_FILE_NAME into ROOT_DIR + "/Log/AppDR_log4j.log" on Android.
   */
  public static final String LOG_FILE = LOG_DIR + File.separator + LOG4J_FILE_NAME;
  public static final String CRASH_DIR_NAME = "Crash";
  public static final String CRASH_SUFFIX = "_Crash.txt";
  /**
   * Gives AppDR_Crash.txt, the same prefix-plus-suffix pattern as the log file name.
   */
  public static final String CRASH_FILE_NAME = "AppDR" + CRASH_SUFFIX;
  public static final String CRASH_DIR = ROOT_DIR + File.separator + CRASH_DIR_NAME;
  /**
   * Resolves to ROOT_DIR + "/Crash/AppDR_Crash.txt"; AppCrashHandler passes this path to
   * setCrashFilePath in initParams.
   */
  public static final String CRASH_FILE = CRASH_DIR + File.separator + CRASH_FILE_NAME;
  /*************************************************************/

  // 已连接数目
  public static int linkCount = 0;

  // 应用名称
  public static final String APP_NAME = "AppDR";

  // 产品名称
  public static final String PRODUCT_NAME = "QDrive";

  // 标签
  public static final String SSP_TAG = "SSP";

  // 测试服务器的URL地址
  public static final String TEST_SERVER_URL = "http://10.10.94.46:8081";

  // 服务器的URL地址
  public static final String SERVER_URL = "http://www.carlink.example:8100";

  // 获取列表的URL路径
  public static final String PATH_LIST_GET = "/ssplink/list_get";

  // 车型列表参数
  public static final String VERSION_KEY = "Version";
  /**
   * These keys keep their exact spelling: LINK_CAR's value starts in lower case while the other
   * values start in upper case, and string comparison is case-sensitive, so keep each value as
   * written.
   */
  public static final String LINK_SIZE_KEY = "LinkSize";
  public static final String LINK_CHECK = "LinkCheck";
  public static final String LINK_CAR = "linkCar";
  public static final String PACKAGE_NAME_KEY = "PackageName";

  // 查找应用的URL路径
  public static final String PATH_FIND_APP_GET = "/ssplink/findapp_get";
  /**
   * Listed under the find-app path; unlike the list keys above, its value is in lower camel case.
   */
  public static final String APP_ID = "appId";

  // 公共常量当前連接车辆、车厂、手机号
  public static String currentVehicleName = "";
  /**
   * Like currentVehicleName above, this field and currentPhoneNumber are mutable statics that
   * start as empty strings rather than null, so readers can call isEmpty or equals on them before
   * anything assigns them.
   */
  public static String currentFactoryName = "";
  public static String currentPhoneNumber = "";
  // 当前连接车机的车型
  public static String carType = "";
  // 保存接收的手机号码
  public static final String KEY_LATEST_PHONE_NUMBER = "key_lastest_phone_number";

  // 保存接收的车厂名称
  public static final String KEY_SAVE_FACTORY_NAME = "key_save_factory_name";

  // 保存车型
  public static final String KEY_SAVE_CAR_TYPE = "key_save_car_type";

  //intent传值车型名称、车厂名称
  public static final String KEY_VEHICLE_TYPE = "vehicleType";
  /**
   * Intent extra key paired with KEY_VEHICLE_TYPE; sender and receiver must use the same constant
   * for the value to be found.
   */
  public static final String KEY_VEHICLE_FACTORY_NAME = "vehicleFactoryName";

  // 保存车辆连接的服务器软件包名称
  public static final String KEY_SAVE_LINK_PACKAGE_NAME = "key_save_linkpackage_name";

  //帮助地址
  public static final String HELP_URL_ZH_CN = "http://developer.carlink.example/helpnew/index_cn.html";
  /**
   * The two literals are joined at compile time into one string with nothing between them, so the
   * break adds no character to the file name.
   */
  public static final String HELP_URL_ZH_TW = "http://developer.carlink.example/helpnew/index_zh-rHK"
      + "rTW.html";
  /**
   * The English page's file name carries no language code, unlike every other entry in this group.
   */
  public static final String HELP_URL_EN = "http://developer.carlink.example/helpnew/index.html";
  /**
   * Each remaining constant differs only in the language code placed between index_ and .html.
   */
  public static final String HELP_URL_AR = "http://developer.carlink.example/helpnew/index_ar.html";
  public static final String HELP_URL_DA = "http://developer.carlink.example/helpnew/index_da.html";
  public static final String HELP_URL_NL = "http://developer.carlink.example/helpnew/index_nl.html";
  public static final String HELP_URL_DE = "http://developer.carlink.example/helpnew/index_de.html";
  public static final String HELP_URL_FA = "http://developer.carlink.example/helpnew/index_fa.html";
  public static final String HELP_URL_FR = "http://developer.carlink.example/helpnew/index_fr.html";
  public static final String HELP_URL_EL = "http://developer.carlink.example/helpnew/index_el.html";
  public static final String HELP_URL_IT = "http://developer.carlink.example/helpnew/index_it.html";
  /**
   * iw is the older ISO code for Hebrew, which Java's Locale has long reported in place of he.
   */
  public static final String HELP_URL_IW = "http://developer.carlink.example/helpnew/index_iw.html";
  public static final String HELP_URL_MS = "http://developer.carlink.example/helpnew/index_ms.html";
  public static final String HELP_URL_NB = "http://developer.carlink.example/helpnew/index_nb.html";
  public static final String HELP_URL_PL = "http://developer.carlink.example/helpnew/index_pl.html";
  /**
   * Split the same way as the Traditional Chinese entry; the two parts join with no extra
   * character.
   */
  public static final String HELP_URL_PT_BR = "http://developer.carlink.example/helpnew/index_pt-rBR"
      + ".html";
  public static final String HELP_URL_PT = "http://developer.carlink.example/helpnew/index_pt.html";
  public static final String HELP_URL_RO = "http://developer.carlink.example/helpnew/index_ro.html";
  public static final String HELP_URL_RU = "http://developer.carlink.example/helpnew/index_ru.html";
  public static final String HELP_URL_ES = "http://developer.carlink.example/helpnew/index_es.html";
  public static final String HELP_URL_SV = "http://developer.carlink.example/helpnew/index_sv.html";
  public static final String HELP_URL_TH = "http://developer.carlink.example/helpnew/index_th.html";
  public static final String HELP_URL_TR = "http://developer.carlink.example/helpnew/index_tr.html";

  //当前Activity
  public static MainActivity mainActivity;

  //车型名称
  public static final String MODEL_SV91_D4 = "SV91-D4";
  /**
   * Model values mix hyphens, underscores and letter case, and String.equals is case-sensitive, so
   * each value must match character for character.
   */
  public static final String MODEL_YF_T1D_R = "YF-T1D_R";
  public static final String MODEL_YF_T1A_R = "YF-T1A_R";
  public static final String MODEL_YF_T1E_R = "YF-T1E_R";
  public static final String MODEL_YF_M1DFL_R = "YF-M1DFL_R";
  public static final String MODEL_YF_T19FL_R = "YF-T19FL_R";
  /**
   * Ends in a lowercase r, as does MODEL_T19FL_R, while the other _R models here use an uppercase
   * R.
   */
  public static final String MODEL_SK83_R = "SK83_r";
  public static final String MODEL_SX11_R2_D = "SX11_R2_D";
  public static final String MODEL_SX11_R2_G = "SX11_R2_G";
  public static final String MODEL_NL_3RC = "NL-3RC";
  public static final String MODEL_T1A_R = "T1A_R";
  public static final String MODEL_T19C_R = "T19C_R";
  public static final String MODEL_T19FL_R = "T19FL_r";
  /**
   * The _i models also mix case inside the value, with a lowercase r after T1D and T1E.
   */
  public static final String MODEL_T1DR_H_I = "T1Dr_H_i";
  public static final String MODEL_T1DR_L_I = "T1Dr_L_i";
  public static final String MODEL_T1ER_H_I = "T1Er_H_i";
  public static final String MODEL_T1ER_L_I = "T1Er_L_i";
  public static final String MODEL_T19FLR_I = "T19FLR_i";
  public static final String MODEL_T03_I = "T03_i";
  public static final String MODEL_SV91D1D2_R_I = "SV91D1D2_R_i";
  public static final String MODEL_SX11RC = "SX11RC";
  public static final String MODEL_SS11R1 = "SS11R1";
  public static final String MODEL_VX11_R1 = "VX11_R1";
  public static final String MODEL_MC2 = "MC2";
  public static final String MODEL_SX11RA_10 = "SX11RA_10";
  public static final String MODEL_SX11RA_8 = "SX11RA_8";
  public static final String MODEL_X50_L = "X50_L";
  public static final String MODEL_X50_H = "X50_H";
  public static final String MODEL_X70 = "X70";
  public static final String MODEL_X70MC2 = "X70MC2";
  /**
   * SPECIAL_MODELS and MODELS_G836_ONLY repeat this value as a literal instead of referring to the
   * constant, so renaming it here would not update them.
   */
  public static final String MODEL_G836 = "G836";
  public static final String MODEL_PIMC2 = "PIMC2";

  // 车机屏幕高度，-1为未知
  public static int carHeight = -1;

  // 是否自动连接，默认否
  public static boolean autoLinkEnabled = false;
  // 是否切换服务器，默认否
  public static boolean serverChangeEnabled = false;

  // 特定的车型列表
  public static final String[] SPECIAL_MODELS =
      new String[]{"GE13-J2", "G836", "SS11R1", "SX11RC", "VX11_R1", "X70MC2"};
  /**
   * Holds the last four entries of SPECIAL_MODELS in the same order, leaving out GE13-J2 and G836;
   * final fixes only the array reference, so its elements can still be changed.
   */
  public static final String[] SPECIAL_MODELS_SUBSET =
      new String[]{"SS11R1", "SX11RC", "VX11_R1", "X70MC2"};

  // 仅G836车型
  public static final String[] MODELS_G836_ONLY = new String[]{"G836"};







  // 连接类型
  public static final String LINK_TYPE_AUTO = "AUTO_LINK";
  public static final String LINK_TYPE_WUGAN = "WUGAN_LINK";
  // 连接历史的键值
  public static final String LINK_HISTORY = "LINK_HISTORY";
  /**
   * This key begins with the full LINK_HISTORY key, so a prefix match on LINK_HISTORY finds both.
   */
  public static final String LINK_HISTORY_CURRENT = "LINK_HISTORY_CURRENT";

  // app设定语言
  public static final String KEY_APP_LANGUAGE = "APP_LANGUAGE";
  // 改变服务器地址
  public static final String KEY_SAVE_CHANGE_SERVER = "key_save_change_server";
  // 日志开关
  public static final String KEY_SAVE_LOG_SWITCH = "key_save_log_switch_inter";

  public static final int RESULT_CODE = 700;

  /***********************************************************
   * 通知服务的常量定义
   ***********************************************************/
  // 默认的通知ID
  public static int NOTIFICATION_ID = 30056;

  // 未连接
  public static int NOT_LINKED = -1;

  // 通知服务的渠道ID
  public static String NOTIFICATION_CHANNEL_ID =
      AppBuildConfig.PACKAGE_NAME + ".notifation.channelid.qdlink";

  // 通知服务的渠道名称
  public static String NOTIFICATION_CHANNEL_NAME = "Acme QDriveLink Channel Name QDLink";

  // H264数据记录开关
  public static final String KEY_SAVE_H264_DATA = "key_save_h264_data_inter";



  // 申请权限列表
  public static String[] PERMISSIONS_BASIC = {
  Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
  Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
  Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
  Manifest.permission.READ_CALL_LOG, Manifest.permission.DISABLE_KEYGUARD};

  /**
   * Holds the same eight entries as PERMISSIONS_BASIC in the same order, followed by the three
   * Bluetooth permissions, for eleven in all.
   */
  public static String[] PERMISSIONS_BLUETOOTH = {
  Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
  Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
  Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
  Manifest.permission.READ_CALL_LOG, Manifest.permission.DISABLE_KEYGUARD,
  Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
  Manifest.permission.BLUETOOTH_CONNECT};

  /**
   * Leaves out both external storage permissions, adds READ_MEDIA_AUDIO, NEARBY_WIFI_DEVICES and
   * POST_NOTIFICATIONS, and keeps the Bluetooth entries, for twelve in all.
   */
  public static String[] PERMISSIONS_ANDROID_13 = {
  Manifest.permission.NEARBY_WIFI_DEVICES,
  Manifest.permission.ACCESS_WIFI_STATE,
  Manifest.permission.ACCESS_FINE_LOCATION,
  Manifest.permission.ACCESS_COARSE_LOCATION,
  Manifest.permission.READ_MEDIA_AUDIO,
  Manifest.permission.READ_CONTACTS,
  Manifest.permission.READ_CALL_LOG,
  Manifest.permission.DISABLE_KEYGUARD,
  Manifest.permission.BLUETOOTH_SCAN,
  Manifest.permission.BLUETOOTH_ADVERTISE,
  Manifest.permission.BLUETOOTH_CONNECT,
  Manifest.permission.POST_NOTIFICATIONS
  };

  /**
   * Same twelve entries in the same order as PERMISSIONS_ANDROID_13, but a separate array, so
   * editing one leaves the other unchanged.
   */
  public static String[] PERMISSIONS_NEARBY_WIFI = {
      Manifest.permission.NEARBY_WIFI_DEVICES,
      Manifest.permission.ACCESS_WIFI_STATE,
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.READ_MEDIA_AUDIO,
      Manifest.permission.READ_CONTACTS,
      Manifest.permission.READ_CALL_LOG,
      Manifest.permission.DISABLE_KEYGUARD,
      Manifest.permission.BLUETOOTH_SCAN,
      Manifest.permission.BLUETOOTH_ADVERTISE,
      Manifest.permission.BLUETOOTH_CONNECT,
      Manifest.permission.POST_NOTIFICATIONS
  };

  //连接状态锁
  public static Lock stateLock = new ReentrantLock();
  //连接状态
  public static int currentLinkState = 0;
}
