/*
 * Tests UsbAccessoryConnection against Robolectric's shadow UsbManager. The connect helper
 * attaches one accessory, grants permission only when asked, and records each callback in events:
 * onReady as "up", onSuspend as "failed" and onResume as "down". It then calls connect. The first
 * test checks that an opened accessory reports up, sets the connect state to 0 and publishes its
 * streams in ConnConstant, and that a detach broadcast then reports down and sets the state to -1.
 * The second test checks that a missing permission reports only a failure.
 */
package com.neusoft.interconnection.linkconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import callbacks.ConnectionCallback;
import com.neusoft.interconnection.utils.ConnConstant;
import com.neusoft.interconnection.utils.LinkConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbManager;

/** The USB accessory link, with Robolectric's UsbManager playing the car in accessory mode. */
@RunWith(RobolectricTestRunner.class)
public class UsbAccessoryConnectionTest {
    /**
     * Callback events in the order they arrive. Each test runs on a new instance, so the list
     * always starts empty.
     */
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final UsbAccessory car = new UsbAccessory("Neusoft", "CarStandIn", "car", "1.0", "uri", "1");

    private UsbAccessoryConnection connect(boolean permitted) {
        ShadowUsbManager usb = shadowOf(app.getSystemService(UsbManager.class));
        // The accessory is attached before connect is called, so the connection has an accessory
        // to open.
        usb.setAttachedUsbAccessory(car);
        // Without the grant, connect takes the path that ends in onSuspend.
        if (permitted) {
            usb.grantPermission(car);
        }
        UsbAccessoryConnection connection = new UsbAccessoryConnection(app);
        connection.setLinkCallback(new ConnectionCallback() {
            @Override
            public void onReady() {
                events.add("up");
            }

            @Override
            public void onSuspend() {
                events.add("failed");
            }

            @Override
            public void onResume() {
                events.add("down");
            }
        });
        connection.connect();
        return connection;
    }

    @Test
    public void opensTheAccessoryAndClosesOnDetach() throws Exception {
        connect(true);
        assertEquals("[up]", events.toString());
        assertEquals(0, LinkConfig.getInstance().getConnectState());
        assertNotNull(ConnConstant.connFileInputStream);
        // The write only works if the accessory's output stream was really opened and published.
        ConnConstant.connFileOutputStream.write(new byte[] {'!', 'B', 'I', 'N'});

        Intent detached = new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        detached.putExtra(UsbManager.EXTRA_ACCESSORY, car);
        app.sendBroadcast(detached);
        // The detach broadcast is delivered on the main looper, so the looper must be idled before
        // events can show "down".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[up, down]", events.toString());
        assertEquals(-1, LinkConfig.getInstance().getConnectState());
    }

    @Test
    public void accessoryWithoutPermissionReportsFailure() {
        connect(false);
        assertEquals("[failed]", events.toString());
    }
}
