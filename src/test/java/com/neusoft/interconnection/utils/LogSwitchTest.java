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

    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("switch ")) {
                sb.append(item.msg).append(';');
            }
        }
        return sb.toString();
    }

    @Test
    public void switchTurnsBothLogsOffAndOn() {
        LogUtils2.enableLog(false);
        LogUtil2.enableLog(false);
        LogUtils2.log("switch off");
        LogUtil2.d("switch off");

        LogUtils2.enableLog(true);
        LogUtil2.enableLog(true);
        LogUtils2.log("switch on");
        LogUtil2.i("switch on");
        assertEquals("switch on;", logged("LogUtils2"));
        assertEquals("switch on;", logged("LogUtil2"));
    }
}
