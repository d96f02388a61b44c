/*
 * Runs the app at 1280×720 landscape. splash builds SplashActivity, answers its permission request
 * by feeding back a result and idles the main looper for 2 s; mainActivity then builds
 * MainActivity from the intent the splash starts after a grant. Tests read the current page
 * through Construct's static main and current views and compare the alpha values of the tab icons.
 * bindRealServices sets Robolectric's property before each test and clears it after.
 */
package com.neusoft.qdrivelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.qdrivelink.mainpage.MainPageView;
import com.neusoft.qdrivelink.mapnavi.MapNaviView;
import com.neusoft.qdrivelink.mine.setting.SettingView;
import com.neusoft.qdrivelink.mine.setting.help.UseHelpView;
import com.neusoft.qdrivelink.music.MusicView;
import com.neusoft.qdrivezeusbase.utils.Construct;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app as the launcher starts it: MyApplication, Splash and its permissions, MainActivity and its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppStartTest {

    /** MainActivity binds its services as the system would: for real (Robolectric's switch). */
    @Before
    public void bindRealServices() {
        // The property is set before any activity is built, so MainActivity's service binds use
        // it.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void fakeBindings() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the splash and answers its permission prompt; returns the splash. */
    private Activity splash(boolean grant, boolean askAgain) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The rationale flag decides the splash's answer to a refusal. When true it shows the
        // retry text; when false it shows the settings title, as
        // refusedPermissionsAskAgainOrSendToTheSettings checks.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(AppConstants.PERMISSIONS_ANDROID_13[0], askAgain);
        // The permission request is an activity started for a result, and its intent carries the
        // requested permission names.
        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Only the first result is set. The other entries stay 0, which is the value of
        // PERMISSION_GRANTED, so a refusal denies just the first permission.
        results[0] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (grant) {
            // The result intent alone does not change permission checks; granting on the shadow
            // application makes later checks see the grant.
            shadowOf(splash.getApplication()).grantPermissions(names);
        }
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Two seconds of looper time let steps the splash posts after the result run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // A matching text counts only if it is visible. isShown also checks every ancestor.
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(Activity activity, int id) {
        try {
            Thread.sleep(310);  // xUtils drops a click within 300 ms (real time) of the last one
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        activity.findViewById(id).performClick();
        // One second of looper time lets the page change posted by the click take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private MainActivity mainActivity() {
        Activity splash = splash(true, false);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After a grant the splash must finish once it has started MainActivity.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void back(Activity activity) {
        // onKeyDown is called directly rather than dispatching the key through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startGrantedOpensTheNavigationPage() {
        MainActivity main = mainActivity();
        assertNotNull(MyApplication.dbUtil);
        assertTrue(Construct.getMainView() instanceof MainPageView);
        // At start the main page is shown with the navigation page as the current view and the
        // navigation icon at full alpha.
        assertTrue(Construct.getCurrentView() instanceof MapNaviView);
        assertEquals(1.0f, main.findViewById(R.id.iv_navi).getAlpha(), 0f);
    }

    @Test
    public void refusedPermissionsAskAgainOrSendToTheSettings() {
        Activity retry = splash(false, true);
        assertTrue(shows(retry.getWindow().getDecorView(), retry.getString(R.string.text_permission_check_fail)));
        assertTrue(!retry.isFinishing());
        Activity forGood = splash(false, false);
        assertTrue(shows(forGood.getWindow().getDecorView(), forGood.getString(R.string.permission_set_title)));
    }

    @Test
    public void tabsOpenTheirPagesAndBackReturnsToTheParent() {
        MainActivity main = mainActivity();
        click(main, R.id.iv_music);
        assertTrue(Construct.getCurrentView() instanceof MusicView);
        assertEquals(1.0f, main.findViewById(R.id.iv_music).getAlpha(), 0f);
        // The selected tab's icon has alpha 1.0 and the others 0.7.
        assertEquals(0.7f, main.findViewById(R.id.iv_navi).getAlpha(), 0f);
        click(main, R.id.iv_setting);
        assertTrue(main.findViewById(R.id.iv_setting).isSelected());
        click(main, R.id.cl_help);
        assertTrue(Construct.getCurrentView() instanceof UseHelpView);
        back(main);
        // Back from the help page returns to its parent, the settings page.
        assertTrue(Construct.getCurrentView() instanceof SettingView);
        back(main);  // on a top page the first Back only warns; the second one would quit the process
        assertTrue(Construct.getCurrentView() instanceof SettingView);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void languageChangeRebuildsTheMainPageAfterItsDelay() throws Exception {
        MainActivity main = mainActivity();
        View before = Construct.getMainView();
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            Configuration config = new Configuration(main.getResources().getConfiguration());
            config.setLocale(Locale.FRENCH);
            MyApplication.getInstance().onConfigurationChanged(config);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // One second after the change the main page is still the same instance, so the rebuild
            // is delayed.
            assertTrue(Construct.getMainView() == before);
            // Robolectric's looper clock does not move while the thread sleeps, so both wall time
            // and looper time have to pass.
            Thread.sleep(8000);  // the delay is measured on the wall clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            assertTrue(Construct.getMainView() instanceof MainPageView);
            assertNotSame(before, Construct.getMainView());
        } finally {
            // The saved default locale is restored so later tests do not run in French.
            Locale.setDefault(saved);
        }
    }
}
