/*
 * Opens link help from the link dialog for both link ways and checks the title, the step text and
 * the per-brand picture lists. The Wi-Fi Direct help is opened first; after going back, the
 * hotspot help leads through tv_content_click to brand pages, expecting 6 pictures for Huawei and
 * 4 for vivo.
 */
package com.neusoft.qdrivelink.wifilink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.recyclerview.widget.RecyclerView;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;
import device.DeviceWifiP2p;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Link help opened from the link dialog: Wi-Fi Direct and hotspot steps, the phone brands and their pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifiP2p.class)
public class LinkHelpViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsPage page = new SettingsPage();

    @After
    public void close() throws Exception {
        page.close();
    }

    private int pictures() {
        // Counts adapter items rather than laid-out rows, so pictures off screen are counted too.
        return ((RecyclerView) page.view(R.id.rv_host_wifi_help)).getAdapter().getItemCount();
    }

    @Test
    public void helpShowsEachLinkWaysStepsAndEachBrandsPictures() throws Exception {
        page.open();
        page.click(R.id.cl_direct);
        page.click(R.id.iv_dialog_help);
        assertEquals("无感连接", page.text(R.id.tv_title));
        assertEquals(app.getString(R.string.link_wifi_step), page.text(R.id.tv_content_step));
        page.click(R.id.iv_back);
        // Reads a view of the settings page after going back, before the second dialog is opened.
        page.view(R.id.tv_version);

        page.click(R.id.cl_wifi);
        page.click(R.id.iv_dialog_help);
        assertEquals("热点连接", page.text(R.id.tv_title));
        assertEquals(app.getString(R.string.link_host_wifi_step), page.text(R.id.tv_content_step));
        // From the hotspot steps, this leads to the brand choices.
        page.click(R.id.tv_content_click);
        page.click(R.id.fl_huawei);
        assertEquals("华为手机", page.text(R.id.tv_title));
        assertTrue(page.text(R.id.tv_hint).startsWith("步骤"));
        assertEquals(6, pictures());
        // Back returns to the brand choices, so vivo can be picked next.
        page.click(R.id.iv_back);
        page.click(R.id.fl_vivo);
        assertEquals("vivo手机", page.text(R.id.tv_title));
        assertEquals(4, pictures());
    }
}
