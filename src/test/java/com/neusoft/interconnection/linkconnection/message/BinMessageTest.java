/*
 * Checks the fixed 512-byte "!BIN" blocks of the old protocol. carBlock writes the magic and seven
 * header ints, then puts a command at offset 68 and its value at 72, which is where the message
 * classes read them. A version request is parsed into name, model, mode and SDK fields, and
 * MessageBuilder answers it. Land-mode and heartbeat blocks are parsed, given reply values and
 * turned back into blocks that keep the command and value offsets.
 */
package com.neusoft.interconnection.linkconnection.message;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import com.neusoft.interconnection.utils.ByteUtils;
import com.neusoft.interconnection.utils.MessageBuilder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Old-protocol "!BIN" blocks as the car sends them and as the phone answers. */
@RunWith(RobolectricTestRunner.class)
public class BinMessageTest {

    /**
     * ByteBuffer writes big-endian by default. The 4-byte magic plus 7 ints fill bytes 0 to 31.
     * The absolute putInt calls at 68 and 72 do not move the position.
     */
    private static ByteBuffer carBlock(int cmd, int value) {
        ByteBuffer b = ByteBuffer.allocate(512);
        b.put("!BIN".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(512).putInt(512).putInt(64)
                .putInt(128).putInt(128).putInt(1);
        b.putInt(68, cmd).putInt(72, value);
        return b;
    }

    @Test
    public void versionRequestNamesTheCarAndItsModelAndIsAnswered() {
        ByteBuffer b = carBlock(3, 0);
        // In a version request the device name starts in the value slot at 72, the model starts at
        // 104 and the SDK version sits at 192.
        b.position(72);
        b.put("CarStandIn".getBytes(StandardCharsets.US_ASCII));
        b.position(104);
        b.put("28B".getBytes(StandardCharsets.US_ASCII));
        b.putInt(192, 28);
        VersionMessage version = new VersionMessage();
        version.parse(b.array());
        assertEquals("CarStandIn", version.deviceName);
        assertEquals("28B", version.deviceModel);
        assertEquals(3, version.mode);
        assertEquals(28, version.sdkVersion);

        // The reply holds 2 at offset 28, repeats command 3 at 68 and carries the phone's own
        // SDK_INT at 192.
        byte[] reply = MessageBuilder.getInstance().buildVersionPacket(b.array(), null);
        assertEquals(2, ByteUtils.readInt(reply, 28));
        assertEquals(3, ByteUtils.readInt(reply, 68));
        assertEquals(Build.VERSION.SDK_INT, ByteUtils.readInt(reply, 192));
    }

    @Test
    public void landModeAndHeartbeatAreAnsweredInTheirBlocks() {
        LandModeMessage land = new LandModeMessage();
        land.parse(carBlock(5, 1).array());
        // The two callback values end up at offsets 192 and 196 of the reply, while the car's
        // value 1 stays at 72.
        land.setCallback(1, 2);
        byte[] reply = land.toBytes();
        assertEquals("!BIN", new String(reply, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(5, ByteUtils.readInt(reply, 68));
        assertEquals(1, ByteUtils.readInt(reply, 72));
        assertEquals(1, ByteUtils.readInt(reply, 192));
        assertEquals(2, ByteUtils.readInt(reply, 196));

        HeartBeatMessage heartbeat = new HeartBeatMessage();
        heartbeat.parse(carBlock(10, 1).array());
        heartbeat.value = 1;
        byte[] echo = heartbeat.toBytes();
        // A heartbeat is echoed as a whole 512-byte block, not just its header.
        assertEquals(512, echo.length);
        assertEquals(10, ByteUtils.readInt(echo, 68));
        assertEquals(1, ByteUtils.readInt(echo, 72));
    }
}
