/*
 * Tests the navigation page that MainActivity shows first. The test installs one navigation app
 * through OtherAppViewTest's helpers and starts the main activity. It then checks that the
 * installed app's entry is drawn fully opaque while the other entry is dimmed. Tapping each entry
 * checks what the page does: the installed entry starts its package and takes a wake lock, and the
 * missing one shows a toast. tearDown ends the simulated process through the same helper class.
 */
package com.neusoft.qdrivelink.mapnavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.otherapp.OtherAppViewTest;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The navigation page, the first page MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
public class MapNaviViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        OtherAppViewTest.endProcess();
    }

    @Test
    public void installedAppsBrightAndLaunched() throws Exception {
        OtherAppViewTest.install("com.waze", "Waze", true, false);
        Activity activity = OtherAppViewTest.startMain();
        View waze = activity.findViewById(R.id.cnav_waze);
        View google = activity.findViewById(R.id.cnav_google);
        // Alpha is compared with zero tolerance, so it must be exactly 1 for the installed app and
        // exactly 0.4 for the entry whose app is not installed.
        assertEquals(1f, waze.getAlpha(), 0f);
        assertEquals(0.4f, google.getAlpha(), 0f);

        OtherAppViewTest.click(waze);
        // getNextStartedActivity pops the oldest intent the shadow application recorded, which
        // here is the one the tap on the installed entry started.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.waze", started.getComponent().getPackageName());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        OtherAppViewTest.click(google);
        // The message is read from BaseLayoutView's shared static toast layout, not from a system
        // Toast.
        TextView toast = BaseLayoutView.mToastLayout.findViewById(R.id.tv_toast);
        assertEquals(app.getString(R.string.text_navigation_no_setup), toast.getText().toString());
    }
}
