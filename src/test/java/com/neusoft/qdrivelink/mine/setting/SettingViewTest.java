package com.neusoft.qdrivelink.mine.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import com.neusoft.qdrivelink.AppConstants;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab (tab 6 of the main page) against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each test, so each test opens and closes its own page.
     */
    private final SettingsPage page = new SettingsPage();

    @After
    public void stop() throws Exception {
        page.close();
    }

    /**
     * The null check comes first so await can keep polling while the view is not shown yet,
     * instead of reading text from a missing view.
     */
    private boolean shows(int id, int text) {
        return page.find(id) != null && page.text(id).equals(app.getString(text));
    }

    @Test
    public void showsVersionAndAdbStateAndOpensTheSystemScreens() throws Exception {
        page.open();
        assertEquals("1.9.5", page.text(R.id.tv_version));
        assertEquals(app.getString(R.string.showadbclose), page.text(R.id.txt_showadb));
        // Drains every activity start recorded while the page opened, so the next
        // getNextStartedActivity returns the one caused by the click.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        page.click(R.id.cl_permission);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        page.click(R.id.cl_control);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The tap on cl_control also leaves a dialog open, titled with dialog_detail_open.
        assertEquals(app.getString(R.string.dialog_detail_open), page.text(R.id.tv_dialog_title));
    }

    @Test
    public void newerAppVersionShowsTheDotAndTheOfferDownloadsTheCheckedPackage() throws Exception {
        page.startServer();
        page.open();
        // 1.10.0 on the server is newer than 1.9.5
        SettingsPage.await("update dot", () -> page.find(R.id.iv_red_icon_car) != null);
        page.click(R.id.check_appversion);
        SettingsPage.await("offer", () -> page.find(R.id.tv_dialog_title) != null
                && page.text(R.id.tv_dialog_title).startsWith("New version 1.10.0 is available."));
        page.click(R.id.tv_confirm);
        byte[] served = Files.readAllBytes(new File("stubs/server/update/qdrivelink-1.10.0.apk").toPath());
        File apk = new File(app.getExternalCacheDir(), "qdrivelink-1.10.0.apk");
        // The download is first awaited by file length, which only shows the size matches; the
        // byte comparison below checks the content.
        SettingsPage.await("download", () -> apk.length() == served.length);
        Thread.sleep(300);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void carLinkAppIsOfferedDownloadedThenCurrentAndNoServerSaysSo() throws Exception {
        // the factory and type the last linked car told
        SharedPreferencesUtils.setParam(app, "key_save_factory_name", "standin");
        SharedPreferencesUtils.setParam(app, "key_save_car_type", "28B");
        page.startServer();
        page.open();
        SettingsPage.await("car update dot", () -> page.find(R.id.iv_red_icon_car1) != null);
        page.click(R.id.cl_clock);
        SettingsPage.await("offer", () -> shows(R.id.tv_dialog_title, R.string.car_upgrade_detail));
        page.click(R.id.tv_confirm);
        // The check is taken as finished once the preference named from the car type,
        // 28BLinkCheck, is no longer empty. The same type prefixes the version and package-name
        // keys read below.
        SettingsPage.await("prefs", () -> !"".equals(SharedPreferencesUtils.getParam(app, "28BLinkCheck", "")));
        // The package lands under linkCar/<factory>/<type>/linkapp_<type>.bin in the external
        // cache, here with factory standin and type 28B.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/update/linkapp-standin-28B-2.0.1.bin").toPath()),
                Files.readAllBytes(new File(app.getExternalCacheDir(), "linkCar/standin/28B/linkapp_28B.bin").toPath()));
        assertEquals("2.0.1", SharedPreferencesUtils.getParam(app, "28BVersion", ""));
        assertEquals("linkapp_28B.bin", SharedPreferencesUtils.getParam(app, "28BPackageName", ""));

        page.click(R.id.cl_clock);
        SettingsPage.await("already current", () -> shows(R.id.tv_dialog_title, R.string.textcurrentdialog));
        page.stopServer();
        page.click(R.id.cl_clock);
        SettingsPage.await("error text", () -> shows(R.id.tv_toast, R.string.currentnotwifi));
    }

    @Test
    public void carLinkAppCheckTakesTheCarLinkedAfterThePageWasBuilt() throws Exception {
        page.startServer();
        page.open();
        // the user links from this page (the link dialog leaves it open), the car tells its factory and type
        SharedPreferencesUtils.setParam(app, "key_save_factory_name", "standin");
        SharedPreferencesUtils.setParam(app, "key_save_car_type", "28B");
        // The offer can only appear if the check reads the factory and type at click time, since
        // both were saved after the page opened.
        page.click(R.id.cl_clock);
        SettingsPage.await("offer", () -> shows(R.id.tv_dialog_title, R.string.car_upgrade_detail));
    }

    @Test
    public void sixTapsOnTheVersionLabelSwitchTheServerBothWays() throws Exception {
        page.open();
        // Each run of six taps switches the server. The first six set linkCount to 1, the next six
        // set it back to 0 and store 0 under key_save_change_server, each with its own toast.
        for (int i = 0; i < 6; i++) {
            page.click(R.id.tv_version_label);
        }
        assertEquals("切换到测试服!", page.text(R.id.tv_toast));
        assertEquals(1, AppConstants.linkCount);
        for (int i = 0; i < 6; i++) {
            page.click(R.id.tv_version_label);
        }
        assertEquals("切换到正式服!", page.text(R.id.tv_toast));
        assertEquals(0, AppConstants.linkCount);
        assertEquals(0, SharedPreferencesUtils.getParam(app, "key_save_change_server", 1));
    }
}
