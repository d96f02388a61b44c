/*
 * Builds a touch packet by hand and checks that TouchPacket.parse reads the event id and each
 * finger in order.
 */
package protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import org.junit.Test;

/** The 5A5A header and the touch packet, laid out as the car reads and writes them. */
public class ControlPacketTest {

    @Test
    public void touchPacketFromTheCarGivesEachFinger() {
        // Big-endian layout: 4-byte event id, 1-byte finger count, then 10 bytes per finger (id,
        // action, float x, float y), so 4 + 1 + 2 × 10 = 25.
        ByteBuffer car = ByteBuffer.allocate(25);
        car.putInt(5).put((byte) 2);
        car.put((byte) 0).put((byte) 1).putFloat(100.5f).putFloat(200f);
        car.put((byte) 1).put((byte) 3).putFloat(10f).putFloat(20.25f);
        TouchPacket touch = new TouchPacket();
        touch.parse(car.array());
        assertEquals(5, touch.getEventId());
        assertEquals(2, touch.getFingers().size());
        TouchPoint first = touch.getFingers().get(0);
        assertEquals(0, first.getFingerId());
        assertEquals(1, first.getFingerAction());
        assertEquals(100.5f, first.getX(), 0f);
        assertEquals(200f, first.getY(), 0f);
        assertEquals(3, touch.getFingers().get(1).getFingerAction());
        assertEquals(20.25f, touch.getFingers().get(1).getY(), 0f);
    }
}
