/*
 * Checks the overlay shown while the link package is pushed to the car. Message 260 to
 * MainActivity.mainHandler opens it on the settings page, its bar advances by itself, and a result
 * code sent to CustomPushLinkPackageToCar.pushHandler ends it. One open page is pushed twice, once
 * per result code, and each time the overlay is gone after three seconds of looper time.
 */
package com.neusoft.qdrivelink.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import com.neusoft.qdrivelink.MainActivity;
import com.neusoft.qdrivelink.R;
import com.neusoft.qdrivelink.mine.setting.SettingsPage;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The progress overlay while the link app is pushed to the car (MainActivity message 260). */
@RunWith(RobolectricTestRunner.class)
public class CustomPushLinkPackageToCarTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened by the test and closed after it, so the overlay lives on this page.
     */
    private final SettingsPage page = new SettingsPage();

    @After
    public void close() throws Exception {
        page.close();
    }

    private ProgressBar push(int result) throws InterruptedException {
        // Both int arguments are zero. sendToTarget queues the message on the handler's looper,
        // and the idle below runs it.
        Message.obtain(MainActivity.mainHandler, 260, 0, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.chuansongzhong), page.text(R.id.tv_pushpackagestate));
        ProgressBar bar = (ProgressBar) page.view(R.id.progress_pushpackagetocar);
        // Waits until the bar has moved, so the result is only sent once the overlay is already
        // advancing.
        SettingsPage.await("advancing", () -> bar.getProgress() > 0);
        CustomPushLinkPackageToCar.pushHandler.sendEmptyMessage(result);
        shadowOf(Looper.getMainLooper()).idle();
        return bar;
    }

    @Test
    public void overlayAdvancesEndsOnTheResultAndCloses() throws Exception {
        page.open();
        // Result code 135681 is expected to end with the success text and the bar full at 10000.
        ProgressBar bar = push(135681);
        assertEquals(app.getString(R.string.chuansongchenggong), page.text(R.id.tv_pushpackagestate));
        assertEquals(10000, bar.getProgress());
        // Advancing the looper clock three seconds runs the delayed close, after which the bar is
        // no longer found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(page.find(R.id.progress_pushpackagetocar));

        bar = push(135682);
        assertEquals(app.getString(R.string.chuansongshibai), page.text(R.id.tv_pushpackagestate));
        // Result code 135682 shows the failure text and resets the bar to 0.
        assertEquals(0, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(page.find(R.id.progress_pushpackagetocar));
    }
}
