/*
 * Walks the settings link dialog against a CarStandInProcess, with Wi-Fi Direct calls recorded by
 * the DeviceWifiP2p shadow in its discovering flag and searches count. A car remembered in the
 * "LINK_HISTORY" preference is expected marked in the list. The Wi-Fi Direct row opens the dialog
 * with discovery running, and cancel closes it and stops discovery. The Wi-Fi row lists the car;
 * refresh runs one more search and empties the list until the car is found again. Tapping the row
 * starts ConnectActivity and records the car under "LINK_HISTORY_CURRENT".
 */
package com.neusoft.qdrivelink.wifilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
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
import device.DeviceWifiP2p;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** Connect from Settings: the link dialog searches, lists the car stand-in, marks the remembered car and links on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifiP2p.class)
public class LinkDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsPage page = new SettingsPage();

    @After
    public void close() throws Exception {
        page.close();
    }

    @Test
    public void rowsOpenTheSearchCancelStopsRefreshSearchesAgainAndATapLinksTheCar() throws Exception {
        SearchDevice remembered = new SearchDevice();
        remembered.setMac("CarStandIn");
        remembered.setName("car-standin-1");
        remembered.setType(1);
        // Stored as SearchDevice JSON. The row asserted below shows "CarStandIn", the mac set
        // here, not the name.
        SharedPreferencesUtils.setParam(app, "LINK_HISTORY", new Gson().toJson(remembered));
        // Shadow.extract returns the DeviceWifiP2p shadow installed by @Config, whose fields the
        // asserts read.
        DeviceWifiP2p p2p = Shadow.extract(app.getSystemService(Context.WIFI_P2P_SERVICE));
        // UDP ports 18463 and 18464 are fixed: test runs on this machine take turns
        try (FileChannel file = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "qdrivelink-car-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock ports = file.lock();
             CarStandInProcess car = new CarStandInProcess()) {
            // Try-with-resources closes the car first and releases the lock after it, so the next
            // run cannot take the ports while this car still holds them.
            page.open();
            // Waits until a receiver for the peers-changed broadcast is registered before the
            // dialog is opened.
            SettingsPage.await("Wi-Fi Direct ready", () -> shadowOf(app).hasReceiverForIntent(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)));
            page.click(R.id.cl_direct);
            assertEquals(app.getString(R.string.link_hot), page.text(R.id.tv_dialog_title));
            assertTrue(p2p.discovering);
            // Three seconds of looper time end the loading state, so the spinner is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(page.find(R.id.pb_dialog_loading));
            page.click(R.id.tv_cancel);
            assertNull(page.find(R.id.rv_link));
            // Cancel both closes the dialog and stops discovery.
            assertFalse(p2p.discovering);

            page.click(R.id.cl_wifi);
            SettingsPage.await("car listed", () -> page.find(R.id.tv_link_name) != null);
            RecyclerView list = (RecyclerView) page.view(R.id.rv_link);
            View row = list.getChildAt(0);
            assertEquals("CarStandIn", ((TextView) row.findViewById(R.id.tv_link_name)).getText().toString());
            // The type icon is visible on the row of the remembered car.
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_link_type).getVisibility());
            // Snapshot of the search count, so refresh is shown to add exactly one.
            int searches = p2p.searches;
            page.click(R.id.tv_refresh);
            assertEquals(searches + 1, p2p.searches);
            // Refresh clears the rows at once, before the car is listed again.
            assertNull(page.find(R.id.tv_link_name));
            SettingsPage.await("car listed again", () -> page.find(R.id.tv_link_name) != null);

            // Drains every recorded start, so the await below only sees the start caused by the
            // tap.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            assertTrue(list.getChildAt(0).performClick());
            SettingsPage.await("linked", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ConnectActivity.class.getName(), started.getComponent().getClassName());
            // The linked car is saved as the current link, and the dialog is closed.
            assertTrue(((String) SharedPreferencesUtils.getParam(app, "LINK_HISTORY_CURRENT", "")).contains("CarStandIn"));
            assertNull(page.find(R.id.rv_link));
        }
    }
}
