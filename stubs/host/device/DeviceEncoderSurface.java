/*
 * The device's encoder input surface, for the host: Robolectric's MediaCodec shadow has no
 * createInputSurface, so a whole-screen capture (a virtual display drawing into the encoder's
 * surface) would never give the encoder a frame. Here the surface is an empty Surface, and each
 * frame() call is one frame the virtual display shows on it, handed to every encoder whose input
 * surface was made and that is not released (the frame's pixels are not drawn: one byte marks it).
 */
package device;

import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class DeviceEncoderSurface extends ShadowMediaCodec {
    private static final List<MediaCodec> SURFACE_INPUT = new CopyOnWriteArrayList<>();
    private static byte shown;

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        SURFACE_INPUT.add(codec);
        return new Surface();
    }

    @Implementation
    protected void native_release() {
        SURFACE_INPUT.remove(codec);
    }

    /** One frame on the surfaces: each encoder takes it if it has an input buffer free (it runs). */
    public static void frame() {
        shown++;
        for (MediaCodec c : SURFACE_INPUT) {
            try {
                int index = c.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer in = c.getInputBuffer(index);
                    in.clear();
                    in.put(shown);
                    c.queueInputBuffer(index, 0, 1, System.nanoTime() / 1000, 0);
                }
            } catch (IllegalStateException e) {
                // configured but not started, or stopped: a virtual display's frame is dropped too
            }
        }
    }
}
