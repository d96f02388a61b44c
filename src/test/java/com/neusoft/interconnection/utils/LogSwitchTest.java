package com.neusoft.interconnection.utils;

import static org.junit.Assert.assertEquals;

import com.neu.ssp.mirror.screencap.utils.LogUtil2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The link and capture logs follow the app's log switch. */
@RunWith(RobolectricTestRunner.class)
public class LogSwitchTest {

    @Test
    public void switchTurnsBothLogsOffAndOn() {
        LogUtils2.enableLog(false);
        LogUtil2.enableLog(false);
        LogUtils2.log("hidden");
        LogUtil2.d("hidden");
        assertEquals(0, ShadowLog.getLogsForTag("LogUtils2").size() + ShadowLog.getLogsForTag("LogUtil2").size());

        LogUtils2.enableLog(true);
        LogUtil2.enableLog(true);
        LogUtils2.log("shown");
        LogUtil2.i("shown");
        assertEquals("shown", ShadowLog.getLogsForTag("LogUtils2").get(0).msg);
        assertEquals("shown", ShadowLog.getLogsForTag("LogUtil2").get(0).msg);
    }
}
