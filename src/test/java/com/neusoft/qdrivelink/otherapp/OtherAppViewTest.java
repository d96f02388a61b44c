/*
 * Tests the apps page over packages installed into Robolectric's package manager. Before each
 * test, four apps are installed: two plain launchable apps, one without a launcher and one system
 * app. The main screen then starts with its phone and music services bound, and the page is opened
 * from the side menu. Tests read the grid's tile names, tap tiles to launch an app or edit the
 * chosen set, and compare the result with what AppRepository saved. endProcess clears the screen
 * statics the app keeps, so the next test starts as a new process would.
 */
package com.neusoft.qdrivelink.otherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.music.service.MusicPlayService;
import com.neusoft.qdrivelink.otherapp.bean.MyAppInformationBean;
import com.neusoft.qdrivelink.phone.service.PhoneService;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.xutils.MyDBXUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The apps page (page 5) as the side menu opens it, over apps installed on the device. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RecyclerView grid;

    /** Installs an app; launchable ones get a launcher activity. */
    public static void install(String pkg, String label, boolean launchable, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** Starts the app's main screen; the system binds the services it asks for. */
    public static Activity startMain() throws Exception {
        // a fresh process: no chosen apps left by an earlier test in this JVM
        MyDBXUtils.getDbManager().delete(MyAppInformationBean.class);
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created directly and its binder registered for the service's own intent,
        // so MainActivity's bindService calls connect to these instances.
        for (Class<? extends Service> service : Arrays.asList(PhoneService.class, MusicPlayService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(app, service), Robolectric.setupService(service).onBind(intent));
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @After
    public void tearDown() {
        endProcess();
    }

    /** Ends the process: the screen state it kept in statics goes with it. */
    public static void endProcess() {
        // Cancels any open toast, nulls the page statics and marks the transition as finished, so
        // the next start does not find a transition still in progress.
        BaseLayoutView.cancelToast();
        Construct.setMainView(null);
        Construct.setMainShowView(null);
        Construct.setLayoutPage(null);
        Construct.setLayoutParent(null);
        Construct.clearViewMap();
        Construct.setIsTransitionFinish(true);
    }

    /** A tap; xUtils drops a second click within 300 ms. */
    public static void click(View view) throws InterruptedException {
        // Sleeps in real time, because the click throttle measures wall-clock time.
        Thread.sleep(310);
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openPage() throws Exception {
        install("com.tencent.mm", "WeChat", true, false);     // one of the six seeded on first start
        install("com.example.notes", "Notes", true, false);
        install("com.example.service", "Service", false, false);
        install("com.example.system", "System", true, true);
        Activity activity = startMain();
        click(activity.findViewById(R.id.iv_app));
        grid = activity.findViewById(R.id.rv_app_list);
        // the apps are read off the UI thread
        for (int i = 0; i < 300 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private View row(int position) {
        // A fixed 1600 by 800 layout pass binds view holders for the positions asked for; without
        // it, itemView throws on a null holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1600, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // The grid is laid out again for each position. The name is the tile's label, which is
            // "Add" for the add tile.
            names.add(((TextView) row(i).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private static List<String> saved() {
        List<String> packages = new ArrayList<>();
        List<MyAppInformationBean> rows = AppRepository.loadSavedApps();
        // A null from loadSavedApps gives an empty list.
        if (rows != null) {
            for (MyAppInformationBean bean : rows) {
                packages.add(bean.getPackageName());
            }
        }
        return packages;
    }

    @Test
    public void chosenAppsShownAndLaunched() throws Exception {
        // Of the installed apps, only the one seeded on first start is chosen, and the add tile
        // comes last.
        assertEquals("[WeChat, Add]", names().toString());
        assertNotNull(((ImageView) row(0).findViewById(R.id.iv_app_icon)).getDrawable());
        click(row(0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
    }

    @Test
    public void editModeChangesTheChosenSet() throws Exception {
        click(row(1).findViewById(R.id.iv_app_icon_bg));   // the add tile
        // Edit mode lists the launchable non-system apps. The system app and the app without a
        // launcher are left out.
        assertEquals("[WeChat, Notes]", names().toString());
        click(row(1));                                       // pick Notes
        click(row(0));                                       // drop WeChat
        // Each pick or drop is saved straight away, before edit mode is finished.
        assertTrue(saved().contains("com.example.notes"));
        assertTrue(!saved().contains("com.tencent.mm"));
        click(((View) grid.getParent()).findViewById(R.id.tv_app_add_finish));
        assertEquals("[Notes, Add]", names().toString());
        // what a restart reads back
        ArrayList<MyAppInformationBean> chosen = AppRepository.scanInstalledApps(app).get(AppRepository.SELECTED_APPS_KEY);
        assertEquals("com.example.notes", chosen.get(0).getPackageName());
        assertEquals(2, chosen.size());
    }

    @Test
    public void installedAndRemovedPackagesFollow() throws Exception {
        install("com.example.maps", "Maps", true, false);
        // The broadcasts carry the package in a package: URI, in the same form the system uses.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tencent.mm")));
        idle();
        // Removing the only chosen app leaves just the add tile and drops it from the saved set;
        // the newly installed app is not chosen on its own.
        assertEquals("[Add]", names().toString());
        assertTrue(!saved().contains("com.tencent.mm"));
        click(row(0).findViewById(R.id.iv_app_icon_bg));
        // Edit mode now lists Notes and the new Maps app, without the removed one.
        assertEquals("[Notes, Maps]", names().toString());
    }
}
