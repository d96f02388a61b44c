/*
 * The car's USB accessory, for the tests: Robolectric's accessory is a plain file, so the opened
 * accessory is the socket to the car stand-in (stubs/car) set in end.
 */
package device;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.nio.channels.SocketChannel;

@Implements(UsbManager.class)
public class DeviceUsbCable extends ShadowUsbManager {
    public static SocketChannel end;

    @Implementation
    @Override
    protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
        return new ParcelFileDescriptor(ReflectionHelpers.<FileDescriptor>getField(end, "fd"));
    }
}
