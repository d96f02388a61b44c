package com.neusoft.qdrivelink.mine.setting;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;
import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** The settings tab opened as the app opens it, with the stand-in servers (stubs/server) on loopback. */
public class SettingsPage {
    private FileChannel portsFile;
    private FileLock ports;
    private Object server;
    public MainActivity activity;

    /** The code names the servers' ports (80, 8100): test runs on this machine take turns. */
    public void startServer() throws Exception {
        portsFile = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "qdrivelink-server-ports.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        ports = portsFile.lock();
        server = Class.forName("ServerStandIn").getMethod("start", File.class).invoke(null, new File("stubs/server"));
        // trusted as the device would trust the real servers
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/server/standin.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /** Stops the servers; the taps' clock (xUtils keeps the last tap time) goes back for later tests. */
    public void close() throws Exception {
        stopServer();
        ReflectionHelpers.setStaticField(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
    }

    public void stopServer() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
            server = null;
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        if (ports != null) {
            ports.release();
            portsFile.close();
            ports = null;
        }
    }

    public MainActivity open() throws InterruptedException {
        // the phone has been on for a while; a fresh process: no page history from an earlier test
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Construct.clearViewMap();
        Construct.setPageNum(-1);
        BaseLayoutView.mToastLayout = null;
        BaseLayoutView.mDialogLayout = null;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // the system runs the services MainActivity binds (music, phone)
        System.setProperty("robolectric.bindRealServices", "true");
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
        click(R.id.iv_setting);
        return activity;
    }

    /** A tap 350 ms after the last (xUtils drops a tap within 300 ms of the one before, in real time). */
    public void click(int id) throws InterruptedException {
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The topmost shown view with the id, or null. */
    public View find(int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    public View view(int id) {
        View v = find(id);
        assertTrue("not on the screen: " + activity.getResources().getResourceEntryName(id), v != null);
        return v;
    }

    private static View find(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return v.getId() == id ? v : null;
    }

    /** Runs the main looper until the condition holds, letting the app's own threads answer. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("never: " + what);
    }
}
