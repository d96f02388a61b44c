/*
 * AppHost: the host's part of running the app under Robolectric (the launcher, the system's
 * activity, task and service bookkeeping, the permission and screen-capture prompts, the user's
 * fingers and eyes). It starts the manifest's launcher activity, answers prompts as a user would, runs the
 * main looper, prints what the screen shows and writes a PNG of it, then reads commands from
 * standard input until its end or "quit":
 *   screen | shot <file.png> | click <id> (a list row: its item click) | type <id> <text> | back | wait <ms>
 *   | deny <on|off> (refuse the next prompts; typed as the first line: from the first one on)
 *   | locale <tag> (the system's language, e.g. zh)
 *   | call <ringing|offhook|idle> [number] (the phone's call state) | notification [id] (list, or tap a view of the latest)
 *   | power <off|on|unlock> (the screen's state)
 *   | accessibility <on|off> (the system settings' switch of the manifest's accessibility service: the system binds
 *     and connects it, or unbinds it; the global actions and gestures it performs are printed)
 *   | bluetooth on [car address] | bluetooth off (the user's Bluetooth switch; an address: that car's A2DP connected)
 * Another app's launcher activity that the app opens comes to the front (the app's activity stops, and the device
 * lists that app's process as the top one); "back" closes it and the app comes back.
 * The device reports its Bluetooth state changes (also the app's own enable()) and the music stream's mute as a
 * phone does.
 * The device holds a few songs (device/DeviceSongs), an H.264 encoder (fed from its input surface while the whole
 * screen is cast: device/DeviceEncoderSurface), and searches Wi-Fi Direct peers (device/DeviceWifiP2p). It sets up
 * nothing of the app itself. Run it with the README's start
 * command.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import device.DeviceEncoderSurface;
import device.DeviceProjection;
import device.DeviceProviders;
import device.DeviceSongs;
import device.DeviceWifiP2p;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.out.flush();
        // Robolectric's main thread and the app's own threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = {DeviceWifiP2p.class, DeviceEncoderSurface.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final Map<String, Service> startedServices = new HashMap<>();
        private Application app;
        private boolean deny;
        private final Set<String> refused = new HashSet<>();  // permissions the user refused once
        private String lastToast;
        private String otherApp;  // another app in front of the app's activities, or null
        private ServiceController<? extends Service> accessibility;
        private int actionsShown;
        private int gesturesShown;
        private int bluetoothState;
        private boolean musicMuted;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // The system creates a service that an activity binds to and hands its binder back.
            System.setProperty("robolectric.bindRealServices", "true");
            // The device trusts the servers' stand-in (stubs/server) as it would the real servers.
            System.setProperty("javax.net.ssl.trustStore", ServerStandIn.keyStore(new File("stubs/server")).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", ServerStandIn.PASSWORD);
            DeviceSongs.put(app);
            // The device's H.264 encoder: SPS and PPS first, then one IDR slice a frame.
            ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 16,
                    (in, out) -> out.put(new byte[]{0, 0, 0, 1, 0x67, 0, 0, 0, 1, 0x68, 0, 0, 0, 0, 1, 0x65, in.get(0)})));
            installApps();
            bluetoothState = BluetoothAdapter.getDefaultAdapter().getState();
            fillContactsAndCalls();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
            if (info == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // A "deny" line typed before the start answers the first permission prompt too.
            String line = in.ready() ? in.readLine() : null;
            if (line != null && line.trim().startsWith("deny")) {
                System.out.println("> " + line.trim());
                command(line.trim());
                line = null;
            }
            start(launcher);
            processes(app.getPackageName());
            settle(Duration.ofMillis(3000));
            screen();
            shot(System.getProperty("host.shot", "target/start.png"));
            // Maven hands on the piped commands but not their end: "quit" ends the session too.
            for (; (line != null || (line = in.readLine()) != null) && !line.trim().equals("quit"); line = null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
            }
        }

        /** Other apps on the device, each with a launcher activity: a navigation app and two more. */
        private void installApps() throws Exception {
            String[][] apps = {{"com.waze", "Waze"}, {"com.tencent.mm", "WeChat"}, {"com.example.notes", "Notes"}};
            for (String[] a : apps) {
                PackageInfo info = new PackageInfo();
                info.packageName = a[0];
                info.versionName = "1.0";
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = a[0];
                info.applicationInfo.nonLocalizedLabel = a[1];
                shadowOf(app.getPackageManager()).installPackage(info);
                ComponentName main = new ComponentName(a[0], a[0] + ".Main");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            }
            // The system settings' pages for the special accesses an app sends the user to.
            ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.SubSettings");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
            for (String action : new String[]{Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_ACCESSIBILITY_SETTINGS}) {
                IntentFilter filter = new IntentFilter(action);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
            }
        }

        /** The device's contacts and recent calls (its contacts and call-log providers). */
        private void fillContactsAndCalls() {
            long now = System.currentTimeMillis();
            DeviceProviders.install().contact(1, "张三", "138 0000 0001").contact(2, "Alice", "13900000002")
                    .contact(3, "李四", "137-0000-0003").contact(4, "Bob", "13600000004")
                    .call("13900000002", 1, now - 3600000L).call("10086", 3, now - 86400000L)
                    .call("13700000003", 2, now - 2 * 86400000L);
        }

        private void command(String line) throws Exception {
            String[] p = line.split("\\s+", 3);
            switch (p[0]) {
                case "screen":
                    screen();
                    break;
                case "shot":
                    shot(p.length > 1 ? p[1] : "target/shot.png");
                    break;
                case "click":
                    View v = find(p[1]);
                    View tapped = v;
                    while (!v.isClickable() && v.getParent() instanceof View) {
                        v = (View) v.getParent();  // the tap goes on to the view around, as a finger's does
                    }
                    if (!v.performClick() && !clickRow(tapped)) {
                        System.out.println("! " + p[1] + " has no click handler");
                    }
                    settle(Duration.ofMillis(300));  // six taps fit the app's 2.2 s window
                    break;
                case "type":
                    View e = find(p[1]);
                    ((EditText) e).setText(p.length > 2 ? p[2] : "");
                    settle(Duration.ofMillis(500));
                    break;
                case "back":
                    if (otherApp != null) {
                        toApp();
                        break;
                    }
                    Activity top = top();
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    settle(Duration.ofMillis(500));
                    break;
                case "wait":
                    settle(Duration.ofMillis(Long.parseLong(p[1])));
                    break;
                case "call":  // the phone's call state, as the telephony service reports it
                    int state = p[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                            : p[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
                    shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, p.length > 2 ? p[2] : null);
                    settle(Duration.ofMillis(500));
                    break;
                case "notification":  // the notification shade: the ongoing notifications, or a tap on a view of the latest
                    notification(p.length > 1 ? p[1] : null);
                    settle(Duration.ofMillis(500));
                    break;
                case "power":  // the power key and the lock screen: the system's screen broadcasts
                    app.sendBroadcast(new Intent(p[1].equals("off") ? Intent.ACTION_SCREEN_OFF
                            : p[1].equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_USER_PRESENT));
                    settle(Duration.ofMillis(500));
                    break;
                case "deny":
                    deny = p.length > 1 && p[1].equals("on");
                    break;
                case "locale":
                    locale(Locale.forLanguageTag(p[1]));
                    settle(Duration.ofMillis(500));
                    break;
                case "accessibility":
                    accessibility(p.length > 1 && p[1].equals("on"));
                    settle(Duration.ofMillis(300));
                    break;
                case "bluetooth":
                    bluetooth(p.length > 1 && p[1].equals("on"), p.length > 2 ? p[2].toUpperCase() : null);
                    settle(Duration.ofMillis(300));
                    break;
                default:
                    System.out.println("! commands: screen, shot <file>, click <id>, type <id> <text>, back, wait <ms>, call <ringing|offhook|idle> [number], notification [id], power <off|on|unlock>, deny <on|off>, locale <tag>, accessibility <on|off>, bluetooth on [address] | off, quit");
            }
        }

        /**
         * The system's language changes: the default locale, then the new configuration to the application
         * and to each activity (one that does not handle a locale change itself is recreated).
         */
        private void locale(Locale locale) {
            LocaleList.setDefault(new LocaleList(locale));
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale(locale);
            app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
            System.out.println("(system) language " + locale.toLanguageTag());
            app.onConfigurationChanged(config);
            for (ActivityController<? extends Activity> c : stack) {
                if (!c.get().isFinishing()) {
                    c.configurationChange(config);
                }
            }
        }

        /** Prints the texts of the posted notifications, or taps the view with the id in the latest one. */
        private void notification(String id) {
            List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            if (posted.isEmpty()) {
                System.out.println("(notification) none");
                return;
            }
            for (Notification n : id == null ? posted : posted.subList(posted.size() - 1, posted.size())) {
                // A notification of its own layout shows its views; one of the system's, its title.
                View shown = n.contentView == null ? null : n.contentView.apply(app, null);
                if (id == null) {
                    System.out.println("(notification)" + (shown == null ? " " + n.extras.getCharSequence(Notification.EXTRA_TITLE) : ""));
                    if (shown != null) {
                        print(shown);
                    }
                    continue;
                }
                View tapped = shown == null ? null : find(shown, app.getResources().getIdentifier(id, "id", app.getPackageName()));
                if (tapped == null || !tapped.performClick()) {
                    System.out.println("! " + id + " has no click handler");
                }
            }
        }

        /** Runs the main looper for the given time, doing the system's part after each step. */
        private void settle(Duration time) throws InterruptedException {
            long left = time.toMillis();
            do {
                long step = Math.min(100, Math.max(left, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                Thread.sleep(step);  // wall clock too: the app measures some delays on it
                system();
                deviceShows();
                left -= step;
            } while (left > 0);
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The system's bookkeeping: permission prompts, started activities and services, finished activities. */
        private void system() {
            boolean changed = true;
            while (changed) {
                changed = false;
                Activity top = stack.isEmpty() ? null : top();
                if (top != null) {
                    ShadowActivity shadow = shadowOf(top);
                    ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
                    if (forResult != null && REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                        answerPermissions(top, forResult.intent);
                        changed = true;
                    } else if (forResult != null && isCapturePrompt(forResult.intent)) {
                        answerCapture(forResult.intent);
                        changed = true;
                    }
                }
                Intent started = shadowOf(app).getNextStartedActivity();
                if (started != null) {
                    start(started);
                    changed = true;
                }
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    startService(service);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().isFinishing() || c.get().isDestroyed()) {
                        stack.remove(i);
                        if (!c.get().isDestroyed()) {
                            c.pause().stop().destroy();
                        }
                        if (i == stack.size() && !stack.isEmpty()) {
                            stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
                        }
                        changed = true;
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /**
         * The system settings' accessibility switch: the enabled services in Settings.Secure, and the
         * manifest's accessibility service bound and connected by the system (unbound when off).
         */
        @SuppressWarnings("unchecked")
        private void accessibility(boolean on) throws ClassNotFoundException {
            Intent intent = new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE.equals(info.serviceInfo.permission)) {
                System.out.println("! the manifest declares no accessibility service");
                return;
            }
            ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, on ? name.flattenToString() : "");
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
            System.out.println("(settings) accessibility " + info.serviceInfo.name + (on ? " on" : " off"));
            if (on && accessibility == null) {
                accessibility = Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name),
                        intent.setComponent(name)).create().bind();
                ReflectionHelpers.callInstanceMethod(accessibility.get(), "onServiceConnected");
                actionsShown = 0;
                gesturesShown = 0;
            } else if (!on && accessibility != null) {
                accessibility.unbind().destroy();
                accessibility = null;
            }
        }

        /**
         * The user's Bluetooth switch; with a car's address, that car's A2DP connects once on (the car was
         * paired before). The state change is broadcast by deviceShows().
         */
        private void bluetooth(boolean on, String car) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
            BluetoothDevice device = on && car != null ? adapter.getRemoteDevice(car) : null;
            if (device != null) {
                shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
                shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
            }
            shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
            shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP,
                    device != null ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
            deviceShows();
            if (device != null) {
                System.out.println("(device) A2DP connected to " + car);
                app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                        .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
        }

        /**
         * What the device shows or reports of itself: a frame of the screen on a capture's virtual display,
         * the accessibility service's global actions and gestures, the Bluetooth adapter's state changes
         * (broadcast), the music stream's mute.
         */
        private void deviceShows() {
            DeviceEncoderSurface.frame();
            if (accessibility != null) {
                List<Integer> actions = shadowOf((AccessibilityService) accessibility.get()).getGlobalActionsPerformed();
                for (; actionsShown < actions.size(); actionsShown++) {
                    int a = actions.get(actionsShown);
                    System.out.println("(accessibility) global action " + (a == AccessibilityService.GLOBAL_ACTION_BACK ? "back"
                            : a == AccessibilityService.GLOBAL_ACTION_HOME ? "home" : a == AccessibilityService.GLOBAL_ACTION_RECENTS ? "recents" : a));
                }
                List<org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch> gestures =
                        shadowOf((AccessibilityService) accessibility.get()).getGesturesDispatched();
                for (; gesturesShown < gestures.size(); gesturesShown++) {
                    GestureDescription g = gestures.get(gesturesShown).description();
                    StringBuilder strokes = new StringBuilder();
                    for (int i = 0; i < g.getStrokeCount(); i++) {
                        float[] p = g.getStroke(i).getPath().approximate(0.5f);  // (fraction, x, y) a point
                        strokes.append(String.format(" (%.0f,%.0f)", p[1], p[2]));
                        if (p[1] != p[p.length - 2] || p[2] != p[p.length - 1]) {
                            strokes.append(String.format(" to (%.0f,%.0f)", p[p.length - 2], p[p.length - 1]));
                        }
                        strokes.append(g.getStroke(i).willContinue() ? " held" : " lifted");
                    }
                    System.out.println("(accessibility) gesture" + strokes);
                }
            }
            int state = BluetoothAdapter.getDefaultAdapter().getState();
            if (state != bluetoothState) {
                bluetoothState = state;
                System.out.println("(device) Bluetooth " + (state == BluetoothAdapter.STATE_ON ? "on" : "off"));
                app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            }
            boolean muted = app.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_MUSIC);
            if (muted != musicMuted) {
                musicMuted = muted;
                System.out.println("(device) music " + (muted ? "muted" : "unmuted"));
            }
        }

        /**
         * The permission prompt: the user allows all (or refuses all with "deny on"). As the system does, the app
         * may explain and ask again after a first refusal; after a second one, no more ("don't ask again").
         */
        private void answerPermissions(Activity activity, Intent request) {
            String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                results[i] = deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                if (deny) {
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], refused.add(names[i]));
                }
            }
            if (deny) {
                shadowOf(app).denyPermissions(names);
            } else {
                shadowOf(app).grantPermissions(names);
            }
            System.out.println("(permission prompt) " + (deny ? "refused " : "allowed ") + String.join(", ", names));
            Intent answer = new Intent(REQUEST_PERMISSIONS);
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names);
            answer.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        }

        /**
         * The screen-capture prompt, over the activity that asked (the one the framework marks as
         * having started an activity for a result): the user allows it (or refuses with "deny on").
         */
        private void answerCapture(Intent request) {
            int asker = stack.size() - 1;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (ReflectionHelpers.<Boolean>getField(stack.get(i).get(), "mStartedActivity")) {
                    asker = i;
                    break;
                }
            }
            Activity activity = stack.get(asker).get();
            ReflectionHelpers.setField(activity, "mStartedActivity", false);
            System.out.println("(capture prompt) " + (deny ? "refused" : "allowed") + " for " + activity.getClass().getSimpleName());
            shadowOf(activity).receiveResult(request, deny ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    deny ? null : DeviceProjection.grant());
            toFront(asker, null);
        }

        private static boolean isCapturePrompt(Intent intent) {
            return intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".MediaProjectionPermissionActivity");
        }

        /**
         * Brings a started activity's task to the front, handing it the new intent if there is one:
         * the one on top stops, the activity resumes.
         */
        private void toFront(int i, Intent intent) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (i == stack.size() - 1) {
                if (intent != null) {
                    c.newIntent(intent);
                }
                return;
            }
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            stack.add(stack.remove(i));
            if (!previous.get().isFinishing()) {
                previous.pause();
            }
            c.restart();
            if (intent != null) {
                c.newIntent(intent);
            }
            c.resume().topActivityResumed(true);
            if (!previous.get().isFinishing()) {
                previous.stop();
            }
        }

        /** Activities of one task: a singleInstance activity is alone in its own, the others share the app's. */
        private boolean sameTask(Activity a, Activity b) {
            return a.getClass() == b.getClass() || (launchMode(a) != ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    && launchMode(b) != ActivityInfo.LAUNCH_SINGLE_INSTANCE);
        }

        private int launchMode(Activity a) {
            return app.getPackageManager().resolveActivity(new Intent(app, a.getClass()), 0).activityInfo.launchMode;
        }

        @SuppressWarnings("unchecked")
        private void start(Intent intent) {
            if (REQUEST_PERMISSIONS.equals(intent.getAction()) || isCapturePrompt(intent)) {
                return;  // the prompts, answered in system()
            }
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && !app.getPackageName().equals(info.activityInfo.packageName) && !stack.isEmpty()) {
                toOtherApp(info.activityInfo.packageName);
                return;
            }
            if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("(system) " + describe(intent));
                return;
            }
            if (otherApp != null) {
                toApp();
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
                int mode = info.activityInfo.launchMode;
                for (int i = 0; (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) && i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() == cls) {  // the one there takes the intent
                        for (int j = i + 1; j < stack.size(); j++) {
                            if (sameTask(stack.get(j).get(), stack.get(i).get())) {
                                stack.get(j).get().finish();  // singleTask clears its task above it
                            }
                        }
                        System.out.println("(system) " + cls.getSimpleName() + " to the front");
                        toFront(i, intent);
                        return;
                    }
                }
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).pause();
                }
                System.out.println("(system) start " + cls.getSimpleName());
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
                stack.add(c);
                c.setup();
                for (int i = 0; i < stack.size() - 1; i++) {
                    if (!stack.get(i).get().isFinishing()) {
                        stack.get(i).stop();
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Another app's activity comes to the front: the app's own one pauses and stops. */
        private void toOtherApp(String packageName) {
            if (otherApp == null) {
                stack.get(stack.size() - 1).pause().stop();
            }
            otherApp = packageName;
            processes(packageName);
            System.out.println("(system) " + packageName + " in front");
        }

        /** The other app closes: the app's top activity comes back. */
        private void toApp() {
            System.out.println("(system) " + otherApp + " closed, " + top().getClass().getSimpleName() + " to the front");
            otherApp = null;
            processes(app.getPackageName());
            stack.get(stack.size() - 1).restart().resume().topActivityResumed(true);
        }

        /**
         * The running processes as the device lists them: the one in front at the top process state, the app
         * behind it kept by its foreground services.
         */
        private void processes(String front) {
            List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
            for (String name : new LinkedHashSet<>(Arrays.asList(front, app.getPackageName()))) {
                boolean top = name.equals(front);
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name,
                        name.equals(app.getPackageName()) ? android.os.Process.myPid() : 2, new String[]{name});
                info.importance = top ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
                ReflectionHelpers.setField(info, "processState", top ? 2 : 4);  // PROCESS_STATE_TOP, _FOREGROUND_SERVICE
                list.add(info);
            }
            shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(list);
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
                System.out.println("(system) " + describe(intent));
                return;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                // A bound service is run by Robolectric (robolectric.bindRealServices); a started one by this host.
                Object instrumentation = Shadow.extract(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
                Map<?, ?> bound = ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
                ComponentName name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                Service running = bound.containsKey(name) ? ReflectionHelpers.getField(bound.get(name), "service")
                        : startedServices.get(info.serviceInfo.name);
                if (running != null) {  // bound, or started before: the running instance takes the start command
                    System.out.println("(system) start command to " + cls.getSimpleName());
                    running.onStartCommand(intent, 0, 1);
                } else {
                    System.out.println("(system) start service " + cls.getSimpleName());
                    startedServices.put(info.serviceInfo.name, Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A tap on a list's row that has no click handler of its own: the list's item click. */
        private static boolean clickRow(View v) {
            for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
            return false;
        }

        private Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        private List<View> roots() {
            List<View> roots = new ArrayList<>();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            if (!stack.isEmpty()) {
                roots.add(top().getWindow().getDecorView());
            }
            return roots;
        }

        private View find(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) {
                throw new IllegalArgumentException("no id " + name);
            }
            for (View root : roots()) {
                View v = find(root, id);
                if (v != null) {
                    return v;
                }
            }
            throw new IllegalArgumentException(name + " is not on the screen");
        }

        private View find(View v, int id) {
            if (v.getVisibility() != View.VISIBLE) {  // (the roots are shown)
                return null;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = g.getChildCount() - 1; i >= 0; i--) {  // the topmost first
                    View f = find(g.getChildAt(i), id);
                    if (f != null) {
                        return f;
                    }
                }
            }
            return v.getId() == id ? v : null;
        }

        private void screen() {
            System.out.println("== " + (stack.isEmpty() ? "(no activity)" : top().getClass().getSimpleName()));
            for (View root : roots()) {
                print(root);
            }
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
                lastToast = toast;
            }
            System.out.println("==");
        }

        private void print(View v) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            if (v.getId() != View.NO_ID) {
                try {
                    id = app.getResources().getResourceEntryName(v.getId());
                } catch (RuntimeException e) {
                    id = "";
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println((id.isEmpty() ? "-" : id) + ": " + ((TextView) v).getText().toString().replace("\n", " / "));
            } else if (!id.isEmpty() && v.isClickable()) {
                System.out.println("[" + id + "]");
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    print(g.getChildAt(i));
                }
            }
        }

        private void shot(String file) throws Exception {
            if (stack.isEmpty()) {
                return;
            }
            View root = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(shot) " + file);
        }

        private static String describe(Intent intent) {
            return "asked to open " + (intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
    }
}
