/*
 * Builds the lists of user apps that can be launched and persists which ones the user picked.
 * scanInstalledApps skips system packages, this app's own package and packages with no launch
 * intent. It marks an app as selected when its package name matches a saved database row, and
 * returns all apps and selected apps under the two key constants. saveApp, saveApps and deleteApp
 * write the selection through MyDBXUtils, and loadSavedApps reads it back.
 */
package com.neusoft.qdrivelink.otherapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.neusoft.qdrivelink.MyApplication;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivezeusbase.utils.xutils.MyDBXUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AppRepository {
    /**
     * Map key for every launchable user app, in the order the package manager returned them.
     */
    public static final String ALL_APPS_KEY = "KEY_ALL_APP";
    /**
     * Map key for the apps picked by the user, followed by one add-button entry at the end.
     */
    public static final String SELECTED_APPS_KEY = "KEY_SELECT_APP";

    public static HashMap<String, ArrayList<MyAppInformationBean>> scanInstalledApps(Context context) {
        HashMap<String, ArrayList<MyAppInformationBean>> result = new HashMap<>();
        MyAppInformationBean bean;
        ArrayList<MyAppInformationBean> allApps = new ArrayList<>();
        ArrayList<MyAppInformationBean> selectedApps = new ArrayList<>();

        //获取到包管理器
        PackageManager pm = MyApplication.getInstance().getPackageManager();
        //其中interFlag一般传入 :0
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        // Read once per scan; removeMatching removes each matched row, so a saved row can mark at
        // most one installed package.
        List<MyAppInformationBean> dbApps = loadSavedApps();
        for (int i = 0, ii = packageInfos.size(); i < ii; i++) {
            PackageInfo pi = packageInfos.get(i);
            //过滤系统应用
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            //过滤本应用
            if (pi.packageName.equals("com.neusoft.qdrivelink")) {
                continue;
            }

            // Only packages with a launch intent can be listed, because OtherAppView starts them
            // with the same intent.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pi.packageName);
            if (intent == null) {
                continue;
            }

            bean = new MyAppInformationBean();
            bean.setAppName(pi.applicationInfo.loadLabel(MyApplication.getInstance().getPackageManager()).toString());
            bean.setPackageName(pi.packageName);
            bean.setVersionName(pi.versionName);
            bean.setVersionCode(pi.versionCode);
            bean.setAppIcon(pi.applicationInfo.loadIcon(MyApplication.getInstance().getPackageManager()));

            // A null result, as when loadSavedApps caught a DbException, leaves every app
            // unselected.
            if (dbApps != null && dbApps.size() > 0) {
                if (removeMatching(bean, dbApps)) {
                    bean.setSelected(true);
                    selectedApps.add(bean);
                }
            }
            allApps.add(bean);
        }

        // 最后一个是添加按钮　设置类型　１
        bean = new MyAppInformationBean();
        // This keeps selectedApps from ever being empty, and OtherAppView.onInfoReceived inserts
        // new picks just before this last entry.
        bean.setAppType(1);
        selectedApps.add(bean);

        result.put(ALL_APPS_KEY, allApps);
        result.put(SELECTED_APPS_KEY, selectedApps);
        return result;
    }

    public static void saveApps(ArrayList<MyAppInformationBean> packageInfos) {
        MyDBXUtils.dbAdd(packageInfos);
    }

    public static void saveApp(MyAppInformationBean appInformationBean) {
        MyDBXUtils.dbAdd(appInformationBean);
    }

    /**
     * Deletes every saved row whose packageName equals the bean's, whatever its other fields hold.
     */
    public static void deleteApp(MyAppInformationBean appInformationBean) {
        WhereBuilder where = WhereBuilder.b();
        where.and("packageName", "=", appInformationBean.getPackageName());
        MyDBXUtils.dbDelete(where, MyAppInformationBean.class);
    }

    /**
     * 存储的内容 进行匹配 列表
     *
     * @param bean 　内容
     * @param list 　匹配来源
     * @return 是否可以匹配
     */
    public static boolean removeMatching(MyAppInformationBean bean,
                                         List<MyAppInformationBean> list) {
        // Matches on package name only. The method returns right after list.remove, so the
        // for-each iterator is never advanced over the changed list.
        for (MyAppInformationBean matchBean : list) {
            if (matchBean.getPackageName().equals(bean.getPackageName())) {
                list.remove(matchBean);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the query throws DbException; otherwise it returns whatever dbFind gives
     * for all saved rows.
     */
    public static List<MyAppInformationBean> loadSavedApps() {
        List<MyAppInformationBean> dbapps = null;
        try {
            Selector selector = MyDBXUtils.getDbManager().selector(
                    MyAppInformationBean.class);
            dbapps = MyDBXUtils.dbFind(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dbapps;
    }
}
