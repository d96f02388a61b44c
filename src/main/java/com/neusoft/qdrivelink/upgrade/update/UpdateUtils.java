/*
 * Helpers for app updates. They compare dotted version strings, read version names of the
 * installed app and of an APK file, choose a download directory, download a file and check its
 * MD5, and query two server endpoints for update metadata. Requests go through OkHttpUtils
 * asynchronously, and results arrive through callbacks. Code 0 comes with a filled UpGradeBean,
 * and code 1 or the request's error code comes with null. The instance methods are reached through
 * getInstance, which also overwrites the static context on every call.
 */
package com.neusoft.qdrivelink.upgrade.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.upgrade.bean.UpGradeBean;
import com.neusoft.qdrivelink.upgrade.updateinterface.UpGradeCallBack;
import com.neusoft.qdrivelink.upgrade.updateinterface.UpGradeLinkCallBack;
import com.neusoft.qdrivezeusbase.utils.LogUtils;
import com.neusoft.qdrivezeusbase.utils.myinterface.FileCallBackInter;
import com.neusoft.qdrivezeusbase.utils.myinterface.OkHttpCallBackInter;
import com.neusoft.qdrivezeusbase.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

public class UpdateUtils {
    public static final String TAG = "testTAG";

    private static Context mContext;

    private static UpdateUtils updateUtils;

    private UpdateUtils() {

    }

    /**
     * Creates the instance on first call. Every call replaces mContext with the given context,
     * even when the instance already exists.
     */
    public static UpdateUtils getInstance(Context context) {
        if (updateUtils == null) {
            updateUtils = new UpdateUtils();
        }
        mContext = context;
        return updateUtils;
    }

    /**
     * Parses the archive at path + separator + filename and returns its versionName, or "" when
     * the archive cannot be parsed.
     */
    public static String getSDcardApkInfo(String path, String filename, Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();  //得到pm对象
        PackageInfo info = pm.getPackageArchiveInfo(path + File.separator + filename, PackageManager.GET_ACTIVITIES); //通过pm得到package的信息
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String pkgName = appInfo.packageName; //包名
            version = info.versionName; //这里是版本名
            Log.i("testupdate", "version:" + version);

        }
        return version;
    }

    /**
     * Compares dot-separated parts numerically, treating missing parts as 0. For example, "1.2" vs
     * "1.2.0" gives 0, and "1.10" vs "1.9" gives 1 because 10 > 9. A non-numeric part throws
     * NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        PackageManager manager = context.getPackageManager();
        try {
            version = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public String CheckSaveLocalPath(Context context) {
        String catchPath = "";
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable())) {
            try {
                catchPath = context.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(catchPath)) {
                catchPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            catchPath = context.getCacheDir().getAbsolutePath();
        }
        return catchPath;
    }

    /**
     * Saves under CheckSaveLocalPath using the text after the last '/' as the file name, so a URL
     * ending in "/app.apk" is saved as "app.apk".
     */
    public static void onlyDownLoadFile(String url, final String apkCheck, Context context) {
        String localPath = getInstance(context).CheckSaveLocalPath(context);
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        OkHttpUtils.postRequestDownloadFileWithJSON(url, null, null, localPath, fileName, new FileCallBackInter() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void inProgress(long current, long total, int id) {
            }

            @Override
            public void onResponse(File file, int id) {
                try {
                    //校验MD5，不一致则删除
                    if (!apkCheck.equals(MD5Generator.getMD5EncryptedFile(file.getAbsolutePath()))) {
                        file.delete();
                    }
                } catch (Exception e) {
                    file.delete();
                }
                Log.e("testupdate", "onlyDownLoadFile " + file + " exists:" + file.exists());
            }

            @Override
            public void onError(int id) {
                Log.e("testupdate", "onlyDownLoadFile error:" + id);
            }
        });
    }

    /**
     * Reports code 0 with a bean only when the server's phone package version is strictly newer
     * than localVersion.
     */
    public void checkNewVersion(String localVersion, UpGradeCallBack upGradeCallBack) {
        //判断用户选择哪个地址
        UpGradeBean upGradeBean = new UpGradeBean();
        // linkCount selects the endpoint and sets the global app id. Any other value leaves the
        // URL empty and the app id unchanged.
        int i = AppConstants.linkCount;
        String url = "";
        switch (i) {
            case 0:
                AppConstants.currentVehicleName = "YOUR_RELEASE_APP_ID";
                url = "https://update-server.example:8100/ssplink/findapp_get";
                break;
            case 1:
                AppConstants.currentVehicleName = "YOUR_DEBUG_APP_ID";
                url = "https://203.0.113.10:8081/ssplink/findapp_get";
                break;
            default:
                url = "";
        }
        LogUtils.e("Constants.appId:" + AppConstants.currentVehicleName + ",getVersionUrl:" + url);
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleFactoryName", "SSP");
        params.put("vehicleType", "QDrive");
        params.put("appId", AppConstants.currentVehicleName);


        OkHttpUtils.getRequestAsync(url, null, params, new OkHttpCallBackInter() {


            @Override
            public void requestSuccess(HashMap data) {
                try {

                    String status = (String) data.get("status");
                    String msg = (String) data.get("msg");
                    ArrayList result = (ArrayList) data.get("result");
                    String version = "";
                    String url = "";
                    String apk_check = "";
                    String size = "";
                    String packageName = "";
                    String updateornot = "";
                    //如果请求成功
                    if ("200".equals(status)) {
                        // Only the first result entry is read. A missing key or an unexpected type
                        // throws, and the catch below reports code 1.
                        HashMap map = (HashMap) result.get(0);
                        version = (String) map.get("version");
                        HashMap packageInfo = (HashMap) map.get("packageInfo");
                        HashMap phone = (HashMap) packageInfo.get("phone");
                        url = (String) phone.get("url");
                        apk_check = (String) phone.get("apk_check");
                        size = (String) phone.get("size");
                        packageName = (String) phone.get("packageName");
                        updateornot = (String) phone.get("updateornot");
                        Log.e("testupdate", "checkNewVersion sss:" + compareVersion(localVersion, version));
                        // Equal or newer local versions take the else branch and report code 1.
                        if (compareVersion(localVersion, version) < 0) {
                            //需要更新了
                            upGradeBean.setApk_check(apk_check);
                            upGradeBean.setPackageName(packageName);
                            upGradeBean.setSize(size);
                            upGradeBean.setUrl(url);
                            upGradeBean.setVersion(version);
                            upGradeCallBack.isNeedUpGrade(0, upGradeBean);
                        } else {
                            //不需要更新
                            upGradeCallBack.isNeedUpGrade(1, null);
                        }

                    } else {
                        //请求失败
                        upGradeCallBack.isNeedUpGrade(1, null);
                    }

                    Log.e("testupdate", "checkNewVersion status:" + status + ",msg:" + msg + ",version:" + version + ",url:" + url + ",apk_check:" + apk_check + ",size:" + size + ",packageName:" + packageName + ",updateornot:" + updateornot);

                } catch (Exception e) {
                    Log.e("testupdate", "checkNewVersion exception:" + e.toString());
                    upGradeCallBack.isNeedUpGrade(1, null);
                }
            }

            @Override
            public void requestFail(int errorCode) {
                Log.e("testupdate", "requestFail code:" + errorCode);
                // Passes the request's error code straight through, so callers can receive codes
                // other than 0 and 1.
                upGradeCallBack.isNeedUpGrade(errorCode, null);
            }
        });


    }

    /**
     * Looks up the car package entry of the first result. There is no version comparison: any
     * status "200" response with the expected fields reports code 0 with a bean. A type other than
     * 0 or 1 leaves the URL empty.
     */
    public void checkLinkAppOrListVersion(int type, String vehicleFactoryName, String vehicleType, UpGradeLinkCallBack upGradeLinkCallBack) {
        String listVersionUrl = "";
        switch (type) {
            case 0:
                listVersionUrl = "https://update-server.example:8100/ssplink/list_get";
                break;
            case 1:
                listVersionUrl = "https://203.0.113.10:8081/ssplink/list_get";
                break;
            default:
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("vehicleFactoryName", vehicleFactoryName);
        params.put("vehicleType", vehicleType);
        OkHttpUtils.getRequestAsync(listVersionUrl, null, params, new OkHttpCallBackInter() {


            @Override
            public void requestSuccess(HashMap data) {
                Log.e("testupdate", "data hahaha requestSuccess");
                try {
                    UpGradeBean upGradeBean = new UpGradeBean();
                    String status = (String) data.get("status");
                    String msg = (String) data.get("msg");
                    ArrayList result = (ArrayList) data.get("result");
                    String version = "";
                    String url = "";
                    String apk_check = "";
                    String size = "";
                    String packageName = "";
                    //如果请求成功
                    if ("200".equals(status)) {
                        HashMap map = (HashMap) result.get(0);
                        version = (String) map.get("version");
                        HashMap packageInfo = (HashMap) map.get("packageInfo");
                        HashMap car = (HashMap) packageInfo.get("car");
                        url = (String) car.get("url");
                        apk_check = (String) car.get("apk_check");
                        size = (String) car.get("size");
                        packageName = (String) car.get("packageName");
                        upGradeBean.setVersion(version);
                        upGradeBean.setUrl(url);
                        upGradeBean.setSize(size);
                        upGradeBean.setApk_check(apk_check);
                        upGradeBean.setPackageName(packageName);
                        // Reached only when every field above was read without an exception.
                        upGradeLinkCallBack.linkUpGradeBean(0, upGradeBean);
                    } else {
                        //请求失败
                        upGradeLinkCallBack.linkUpGradeBean(1, null);
                    }

                    Log.e("testupdate", "checkLinkAppOrListVersion status:" + status + ",msg:" + msg + ",version:" + version + ",url:" + url + ",apk_check:" + apk_check + ",size:" + size + ",packageName:" + packageName + ",updateornot:");

                } catch (Exception e) {
                    Log.e("testupdate", "checkLinkAppOrListVersion exception:" + e.toString());
                    upGradeLinkCallBack.linkUpGradeBean(1, null);
                }
            }

            @Override
            public void requestFail(int errorCode) {
                Log.e("testupdate", "data hahaha requestFail");
                upGradeLinkCallBack.linkUpGradeBean(errorCode, null);

            }
        });
    }
}
