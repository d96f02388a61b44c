package app.callback2;

/**
 * Receives each encoded frame of the screen capture. The front of data is left free for the
 * header the receiver writes (48 bytes for "5A5A", 512 for "!BIN"); the frame follows it, and
 * dataLength counts the frame bytes.
 */
public interface DataTranslator {
    void onMirrorData(byte[] data, int index, int dataLength, int orls, int ang, int dataWidth,
                      int dataHeight, int homeWidth, int homeHeight, int iAppCapture);
}
