package com.neusoft.qdrivezeusbase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivezeusbase.utils.xutils.MyDBXUtils;
import com.neusoft.qdrivezeusbase.utils.xutils.MyXUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.db.sqlite.WhereBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesKeepTheirTypes() {
        SharedPreferencesUtils.setParam(app, "LINK_HISTORY", "{\"mac\":\"AA\"}");
        SharedPreferencesUtils.setParam(app, "key_save_change_server", 1);
        SharedPreferencesUtils.setParam(app, "WUGAN_LINK", true);
        assertEquals("{\"mac\":\"AA\"}", SharedPreferencesUtils.getParam(app, "LINK_HISTORY", ""));
        assertEquals(1, SharedPreferencesUtils.getParam(app, "key_save_change_server", 0));
        assertEquals(true, SharedPreferencesUtils.getParam(app, "WUGAN_LINK", false));
        assertEquals(5L, SharedPreferencesUtils.getParam(app, "unset", 5L));
    }

    @Test
    public void databaseSavesFindsAndDeletes() throws Exception {
        MyXUtils.initXUtils(app);
        MyDBXUtils.getDbManager().delete(MyAppInformationBean.class); // xUtils keeps the database of earlier tests open
        MyAppInformationBean bean = new MyAppInformationBean();
        bean.setPackageName("com.example.maps");
        MyDBXUtils.dbAdd(bean);
        List found = MyDBXUtils.dbFind(MyDBXUtils.getDbManager().selector(MyAppInformationBean.class));
        assertEquals("com.example.maps", ((MyAppInformationBean) found.get(0)).getPackageName());
        MyDBXUtils.dbDelete(WhereBuilder.b("packageName", "=", "com.example.maps"), MyAppInformationBean.class);
        assertNull(MyDBXUtils.dbFind(MyDBXUtils.getDbManager().selector(MyAppInformationBean.class)));
    }

    @Test
    public void dataUtilsTurnsJsonAndFormatsTexts() throws Exception {
        HashMap<String, Object> map = DataUtils.JsonObject2HashMap(new JSONObject(
                "{\"status\":\"200\",\"result\":[{\"version\":\"1.9.6\",\"packageInfo\":{\"phone\":{\"size\":\"10\"}}}]}"));
        HashMap first = (HashMap) ((List) map.get("result")).get(0);
        assertEquals("1.9.6", first.get("version"));
        assertEquals("10", ((HashMap) ((HashMap) first.get("packageInfo")).get("phone")).get("size"));
        assertEquals("999m", DataUtils.formatDistance(999, app));
        assertEquals("1.9km", DataUtils.formatDistance(1999, app));
        assertEquals("59s", DataUtils.formatTime(59, app));
        assertEquals("1min", DataUtils.formatTime(119, app));
        assertEquals("1h30min", DataUtils.formatTime(5400, app));
        assertEquals("2h", DataUtils.formatTime(7500, app, true));
    }
}
