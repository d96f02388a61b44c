/*
 * Checks that the help entry on the settings tab requests the help page for the language, and that
 * both ways back lead to the settings screen: the back button, and the call the page's script
 * makes. SettingsPage drives the app, and its close runs after each test to reset the last-tap
 * time kept in a static.
 */
package com.neusoft.qdrivelink.mine.setting.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help from the settings tab: the help server's page for the language, and back by the button or the page. */
@RunWith(RobolectricTestRunner.class)
public class UseHelpViewTest {
    private final SettingsPage page = new SettingsPage();

    @After
    public void close() throws Exception {
        page.close();
    }

    @Test
    public void helpLoadsThePageForTheLanguageAndBothBacksReturnToSettings() throws Exception {
        page.open();
        page.click(R.id.cl_help);
        // Robolectric's WebView records the requested URL rather than fetching it, so this checks
        // the address the app asked for.
        assertEquals("http://help.example/helpnew/index.html", shadowOf((WebView) page.view(R.id.help_web_view)).getLastLoadedUrl());
        page.click(R.id.setting_back_info);
        // view fails unless the version label is shown, which is how the test confirms it is back
        // on settings.
        page.view(R.id.tv_version);

        page.click(R.id.cl_help);
        // the page's back link calls android.toPrePage()
        Object bridge = shadowOf((WebView) page.view(R.id.help_web_view)).getJavascriptInterface("android");
        // The bridge's class is not visible to the test, so the method is found and called by
        // reflection; the idle below runs whatever the call queued on the main looper.
        bridge.getClass().getMethod("toPrePage").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        page.view(R.id.tv_version);
    }
}
