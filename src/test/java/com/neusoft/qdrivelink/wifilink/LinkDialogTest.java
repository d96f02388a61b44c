package com.neusoft.qdrivelink.wifilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.neusoft.interconnection.bean.SearchDevice;
import com.neusoft.interconnection.wificonnection.CarStandInProcess;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.interconnection.ConnectActivity;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connect from Settings: the link dialog finds the car stand-in, marks the remembered car and links on a tap. */
@RunWith(RobolectricTestRunner.class)
public class LinkDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsPage page = new SettingsPage();

    @Test
    public void hotspotRowListsTheCarMarksTheRememberedOneAndLinksOnATap() throws Exception {
        SearchDevice remembered = new SearchDevice();
        remembered.setMac("CarStandIn");
        remembered.setName("car-standin-1");
        remembered.setType(1);
        SharedPreferencesUtils.setParam(app, "LINK_HISTORY", new Gson().toJson(remembered));
        // UDP ports 18463 and 18464 are fixed: test runs on this machine take turns
        try (FileChannel file = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "qdrivelink-car-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ports = file.lock();
             CarStandInProcess car = new CarStandInProcess()) {
            page.open();
            page.click(R.id.cl_wifi);
            assertEquals(app.getString(R.string.link_hot), page.text(R.id.tv_dialog_title));
            RecyclerView list = (RecyclerView) page.view(R.id.rv_link);
            SettingsPage.await("car listed", () -> page.find(R.id.tv_link_name) != null);
            View row = list.getChildAt(0);
            assertEquals("CarStandIn", ((TextView) row.findViewById(R.id.tv_link_name)).getText().toString());
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_link_type).getVisibility());

            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            row = list.getChildAt(0);
            assertTrue(row.performClick());
            SettingsPage.await("linked", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ConnectActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(((String) SharedPreferencesUtils.getParam(app, "LINK_HISTORY_CURRENT", "")).contains("CarStandIn"));
            assertNull(page.find(R.id.rv_link));
        }
    }
}
