/*
 * Drives the phone tab end to end under Robolectric. Each test seeds contacts and call-log rows
 * through DeviceProviders, starts the app from SplashActivity into MainActivity with chosen
 * permissions turned off, and then clicks views and checks lists, dial intents, toasts and saved
 * preferences. The helpers share the main field that open() sets, so find, click, shown and text
 * need open() first. Asynchronous loading is handled by waitFor, which alternates real-time sleeps
 * with draining the main looper. Permission prompts are answered by allow, which grants whatever
 * names the pending request intent carries.
 */
package com.neusoft.qdrivelink.phone;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.SplashActivity;
import com.neusoft.qdrivelink.phone.Utils.PinyinUtil;
import com.neusoft.qdrivelink.phone.widget.StickyListHeadersListView;
import com.neusoft.qdrivezeusbase.utils.Construct;
import com.neusoft.qdrivezeusbase.utils.SharedPreferencesUtils;
import com.neusoft.qdrivezeusbase.view.BaseLayoutView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.DeviceProviders;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone tab (page 2) as the app opens it from its start, on contacts and calls put on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PhoneViewTest {
    /**
     * Milliseconds in a day: 24 * 3600 * 1000 = 86,400,000. The L suffix makes it a long, so
     * offsets such as now - 20 * DAY (1,728,000,000 ms) stay in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh instance is installed before every test. Tests add contacts and calls to it before
     * open(), and one test adds a call while the page is already up.
     */
    private DeviceProviders device;
    /**
     * The MainActivity built by the latest open(); every view lookup goes through it.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Installed before any app code runs, so the app's first queries already see the
        // providers.
        device = DeviceProviders.install();
        // the system binds the services MainActivity and the phone page ask for
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        // Cleared so the flag set in setUp does not carry over to other test classes in the same
        // JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Starts the app as the launcher does, the start's permissions allowed but those later turned off; opens the phone tab. */
    private void open(String... turnedOff) throws InterruptedException {
        // a new start of the app process: no page of an earlier start left
        Construct.setMainView(null);
        // These statics outlive an activity. Without the resets, a second open() in one test, as
        // in frequentContactsPickedStoredShownAndDeleted, could hand back the pages of the first
        // start.
        Construct.setLayoutPage(null);
        Construct.setLayoutParent(null);
        Construct.clearViewMap();
        BaseLayoutView.mToastLayout = null;
        // Drops starts recorded earlier, so the peek below only sees what this splash started.
        shadowOf(app).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek does not consume the intent. When a prompt was started, allow takes it off with
        // getNextStartedActivityForResult, so the start read after the idle is the next one.
        if (shadowOf(splash).peekNextStartedActivity() != null) {
            allow(splash); // the permission prompt of the first start
        }
        // Advances the paused looper by two seconds, so tasks the splash posted within that span
        // run before its next started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Revokes the named permissions after the splash prompt granted them, as if the user
        // turned them off later. With no arguments nothing is denied.
        shadowOf(app).denyPermissions(turnedOff);
        // Builds MainActivity from the very intent the splash started, so it receives the same
        // extras.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        Thread.sleep(310); // xUtils drops a click within 300 ms (real time) of the last one
        // Opens the phone tab, after the 310 ms wait above so the click is not dropped.
        click(R.id.iv_phone);
    }

    /** The user allows the permission prompt that is up; returns the permissions it asked for. */
    private List<String> allow(Activity activity) {
        // Consumes the pending request. receiveResult later matches the result back to the request
        // by this same intent.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted before the result is delivered, so checks made inside the
        // result callback already pass.
        shadowOf(app).grantPermissions(names);
        // A new int array holds only zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every asked name is reported as granted.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        idle();
        // Lets a test assert exactly which permissions were asked, e.g. List.of(CALL_PHONE).
        return Arrays.asList(names);
    }

    private void idle() {
        // Runs every task due now on the paused main looper without moving its clock; delayed
        // tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms give about ten seconds of real time for background threads to
        // post their results. The looper is drained after each sleep so those results are applied.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test when the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // The unchecked cast lets each caller choose the view type; a wrong type throws
        // ClassCastException at the caller's assignment.
        return (T) main.findViewById(id);
    }

    private void click(int... ids) {
        for (int id : ids) {
            // A view id not in main's tree returns null and throws here. Idling after each click
            // lets the page settle before the next id is clicked.
            find(id).performClick();
            idle();
        }
    }

    private boolean shown(int id) {
        // isShown is true only when the view and all its ancestors are visible and attached.
        return find(id).isShown();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached child views are read, i.e. rows the RecyclerView has laid out, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void contactsSortedByPinyinAndTapDials() throws Exception {
        // Numbers are given with spaces, dashes and none, plus a digits-only name, to exercise
        // sorting and number clean-up.
        device.contact(1, "张三", "138 0000 0001").contact(2, "Alice", "13900000002")
                .contact(3, "李四", "137-0000-0003").contact(4, "Zoe", "13600000004").contact(5, "110", "110");
        open();
        RecyclerView list = find(R.id.qd_frag_contact_list_lv);
        // Loading is asynchronous, so the test waits until all five rows are laid out.
        waitFor(() -> list.isShown() && list.getChildCount() == 5);
        // Latin and Chinese names are interleaved by letter, and the digits-only name 110 comes
        // after every lettered row.
        assertEquals(List.of("Alice", "李四", "Zoe", "张三", "110"), texts(list, R.id.qd_phone_list_item_nametv));
        // a name with no pinyin reading takes its capital from its own letters
        assertEquals("ALICE", PinyinUtil.getInstance().getPinyinCapital("Alice"));

        // Row 3 is 张三. Its number "138 0000 0001" is expected dialled with the spaces removed, as
        // tel:13800000001.
        list.getChildAt(3).performClick();
        // No call starts until the CALL_PHONE prompt is answered, since open() never granted it.
        assertEquals(List.of(CALL_PHONE), allow(main));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void contactsRefusedThenReloadedEmpty() throws Exception {
        // With READ_CONTACTS off, the contact list shows its failure view and reload button
        // instead.
        open(READ_CONTACTS);
        waitFor(() -> shown(R.id.fail_contacts) && shown(R.id.btn_reload));
        click(R.id.btn_reload);
        // Reload asks for exactly READ_CONTACTS. Once it is granted, the load finds no contacts on
        // the device, so the empty text is shown.
        assertEquals(List.of(READ_CONTACTS), allow(main));
        waitFor(() -> shown(R.id.qd_frag_contact_empty_tv));
    }

    private void pick(StickyListHeadersListView picker, int position) {
        // The tap goes to the wrapped inner list. performItemClick is given a null view and the
        // position as both position and id, and the idle applies the toggle.
        picker.getWrappedList().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void frequentContactsPickedStoredShownAndDeleted() throws Exception {
        device.contact(1, "Alice", "13900000002").contact(2, "Bob", "13900000003");
        open();
        click(R.id.btn_frequent_contacts);
        // With nothing saved yet, the empty frequent view shows.
        assertTrue(shown(R.id.no_frequent));
        click(R.id.add_frequent);
        StickyListHeadersListView picker = find(R.id.rv_add_frequent);
        // getListChildCount counts rows of the wrapped list, so the wait ends once both contacts
        // are laid out.
        waitFor(() -> picker.isShown() && picker.getListChildCount() == 2);
        // letter headers of the picker
        assertEquals("A", ((TextView) picker.getAdapter().getHeaderView(0, null, picker)
                .findViewById(R.id.qd_contact_list_header_headtv)).getText().toString());
        // Rows toggle: Alice is picked, and Bob is picked and then unpicked, so only Alice is
        // submitted.
        pick(picker, 0);
        pick(picker, 1);
        pick(picker, 1); // Bob unpicked again
        click(R.id.btn_submit);

        open(); // next start
        click(R.id.btn_frequent_contacts);
        // open() resets the static page state, so Alice can only appear here through the
        // "frequent" preference written on submit.
        RecyclerView frequent = find(R.id.rv_frequent);
        waitFor(() -> frequent.isShown() && frequent.getChildCount() == 2); // Alice and the edit row
        assertEquals("Alice", texts(frequent, R.id.qd_phone_list_item_nametv).get(0));

        // Row 1 is the edit row. Its button switches on edit mode, and the check icon on Alice's
        // row then removes her.
        frequent.getChildAt(1).findViewById(R.id.btn_edit).performClick();
        idle();
        frequent.getChildAt(0).findViewById(R.id.qd_phone_list_item_checkiv).performClick();
        idle();
        assertTrue(shown(R.id.no_frequent));
        // Removing the last contact stores "[]" rather than dropping the key, which would read
        // back as the default "".
        assertEquals("[]", SharedPreferencesUtils.getParam(app, "frequent", ""));
    }

    @Test
    public void moreThanTenFrequentContactsRefused() throws Exception {
        for (int i = 0; i < 11; i++) {
            // Names run NameA to NameK. Appending i gives 13900000000 up to 139000000010, where i
            // = 10 adds two digits.
            device.contact(i, "Name" + (char) ('A' + i), "1390000000" + i);
        }
        open();
        click(R.id.btn_frequent_contacts, R.id.add_frequent);
        StickyListHeadersListView picker = find(R.id.rv_add_frequent);
        waitFor(picker::isShown);
        for (int i = 0; i < 11; i++) {
            // Picks positions 0 to 10, eleven contacts, one more than the ceiling the toast names.
            pick(picker, i);
        }
        click(R.id.btn_submit);
        assertEquals(app.getString(R.string.text_phone_ceiling_is_10), text(R.id.tv_toast));
        assertTrue(shown(R.id.no_frequent));
        // Nothing was stored, so the key is still absent and getParam returns its default "".
        assertEquals("", SharedPreferencesUtils.getParam(app, "frequent", ""));
    }

    private static boolean loaded(RecyclerView recent) {
        // Integer.valueOf(4).equals is false for a null or non-Integer tag, so a list whose tag is
        // unset counts as not loaded.
        return Integer.valueOf(4).equals(recent.getTag()) && recent.isShown();
    }

    @Test
    public void callLogOfTenDaysNewestFirstWithNamesAndIcons() throws Exception {
        // Read once, so all four call times are offsets from the same instant.
        long now = System.currentTimeMillis();
        // The 95555 call is 20 days old and is expected absent from the ten-day list.
        device.contact(1, "Alice", "13900000002")
                .call("10086", 3, now - 3 * DAY)
                .call("13900000002", 1, now - 1000)
                .call("95555", 2, now - 20 * DAY)
                .call("10010", 2, now - 2 * DAY);
        // With READ_CALL_LOG off, the call-log page first shows its failure view.
        open(READ_CALL_LOG);
        click(R.id.btn_call_log);
        waitFor(() -> shown(R.id.fail_call_log) && shown(R.id.btn_call_log_reload));
        // Granted directly, without a prompt, before the reload button is tapped.
        shadowOf(app).grantPermissions(READ_CALL_LOG);
        RecyclerView recent = find(R.id.rv_recent);
        click(R.id.btn_call_log_reload);
        waitFor(() -> loaded(recent));
        click(R.id.btn_call_log_reload); // again: no call twice
        waitFor(() -> loaded(recent) && recent.getChildCount() == 3);
        // The adapter count, not just the laid-out rows, stays 3 after two reloads.
        assertEquals(3, recent.getAdapter().getItemCount());
        // Newest first: Alice (1 s ago, named through her contact number), then 10010 (2 days),
        // then 10086 (3 days).
        assertEquals(List.of("Alice", "10010", "10086"), texts(recent, R.id.tv_name));
        // A call from today shows a time as hh:mm:ss; an older one shows a four-digit year, month
        // and day.
        assertTrue(texts(recent, R.id.tv_date).get(0).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(texts(recent, R.id.tv_date).get(1).matches("\\d{4}/\\d\\d/\\d\\d"));
        // Expected icon resources in row order, compared with the resource each drawable was
        // created from.
        int[] icons = {R.mipmap.phone_icon_yijie3x, R.mipmap.phone_icon_bochu3x, R.mipmap.phone_icon_guaduan3x2};
        for (int i = 0; i < 3; i++) {
            ImageView icon = recent.getChildAt(i).findViewById(R.id.img_phone);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Only the third row, the 10086 call, is checked for the missed-call colour.
        assertEquals(app.getColor(R.color.phone_missed_phone),
                ((TextView) recent.getChildAt(2).findViewById(R.id.tv_name)).getCurrentTextColor());
    }

    @Test
    public void dialPadTypesDeletesDialsAndRecallsTheLastNumber() throws Exception {
        open();
        // Typing 1, 3, 8 gives "138", and one delete removes the last digit, leaving "13".
        click(R.id.btn_dial_plate, R.id.tv_num1, R.id.tv_num3, R.id.tv_num8, R.id.iv_del);
        assertEquals("13", text(R.id.tv_input));
        // A long press on delete clears the whole input.
        find(R.id.iv_del).performLongClick();
        assertEquals("", text(R.id.tv_input));

        // Types 10086 and dials. CALL_PHONE was never granted, so the dial waits on the prompt
        // answered below.
        click(R.id.tv_num1, R.id.tv_num0, R.id.tv_num0, R.id.tv_num8, R.id.tv_num6, R.id.btn_dial);
        // the call permission is asked for now
        assertEquals(List.of(CALL_PHONE), allow(main));
        assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
        // The input empties once the call starts; dialling with an empty input then recalls 10086.
        assertEquals("", text(R.id.tv_input));
        click(R.id.btn_dial);
        assertEquals("10086", text(R.id.tv_input));

        // Clears recorded starts, so the null check below only sees starts from the last dial.
        shadowOf(main).clearNextStartedActivities();
        // Five deletes empty "10086", then "*#" is typed. Dialling that starts no activity and
        // shows the number-error toast.
        click(R.id.iv_del, R.id.iv_del, R.id.iv_del, R.id.iv_del, R.id.iv_del, R.id.tv_num_star, R.id.tv_num_sharp, R.id.btn_dial);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.text_phone_number_is_error), text(R.id.tv_toast));
    }

    private static String markOf(RecyclerView results) {
        // Row 0's number must be Spanned text; a plain String would fail the cast.
        Spanned number = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.qd_phone_list_item_numtv)).getText();
        ForegroundColorSpan mark = number.getSpans(0, number.length(), ForegroundColorSpan.class)[0];
        // The span end is exclusive. For "13900000002", "2-5" covers characters 2, 3 and 4, i.e.
        // "900".
        return number.getSpanStart(mark) + "-" + number.getSpanEnd(mark);
    }

    @Test
    public void numberSearchMarksTheTypedDigits() throws Exception {
        device.contact(1, "Alice", "13900000002").contact(2, "Bob", "13800000003");
        open();
        RecyclerView results = find(R.id.rv_search);
        click(R.id.btn_dial_plate, R.id.tv_num9, R.id.tv_num0, R.id.tv_num0);
        // "900" is marked in Alice's number 13900000002
        waitFor(() -> results.getChildCount() == 1 && markOf(results).equals("2-5"));

        // "9007" is not in either contact's number, so no rows remain and the no-result text is
        // fully opaque.
        click(R.id.tv_num7);
        waitFor(() -> results.getChildCount() == 0 && find(R.id.tv_search_result).getAlpha() == 1);
        assertEquals(app.getString(R.string.text_phone_search_no_contacts), text(R.id.tv_search_result));

        // cleared: back to the pad, no view of the page touched off the UI thread
        List<Throwable> crashes = new ArrayList<>();
        // Only uncaught exceptions whose stack mentions ".phone." are recorded, limiting the check
        // to classes of that package path on any thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (Arrays.toString(e.getStackTrace()).contains(".phone.")) {
                crashes.add(e);
            }
        });
        find(R.id.iv_del).performLongClick();
        // 200 ms of real time lets work started by the long press run before the looper is
        // drained.
        Thread.sleep(200);
        idle();
        // Restored to null so the handler does not outlive this test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        // Alpha 0 hides the result text, and tv_num5 being shown means the pad is back.
        assertEquals(0, find(R.id.tv_search_result).getAlpha(), 0);
        assertTrue(shown(R.id.tv_num5));
    }

    @Test
    public void callEndClearsTheDialInputAndAddsTheCallToTheLog() throws Exception {
        device.call("10086", 3, System.currentTimeMillis() - DAY);
        open();
        click(R.id.btn_call_log);
        RecyclerView recent = find(R.id.rv_recent);
        // One row for the seeded call confirms the log loaded before the call state changes.
        waitFor(() -> recent.getChildCount() == 1);
        click(R.id.btn_dial_plate, R.id.tv_num1);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // While the call is OFFHOOK, the typed "1" stays in the input.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals("1", text(R.id.tv_input));
        // The call is added while off hook, so it exists when the log is reloaded after the call
        // ends.
        device.call("10010", 2, System.currentTimeMillis());
        // The return to IDLE is what clears the dial input.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals("", text(R.id.tv_input));
        click(R.id.btn_call_log);
        waitFor(() -> recent.getChildCount() == 2);
        // Newest first, so the just-ended 10010 call sits above the day-old 10086.
        assertEquals(List.of("10010", "10086"), texts(recent, R.id.tv_name));
    }
}
