/*
 * Holds one frame: its pixel bytes, a Bitmap, width, height, rotation, format code and timestamp,
 * plus an id and an inUse flag. The id constructor leaves the frame empty, and the full
 * constructor fills everything but the id.
 */
package app.capture;

import android.graphics.Bitmap;

public class FrameBuffer {

    private int id;
    private int format;
    private int width;
    private int height;
    private int rotation;
    /**
     * -1 marks a buffer that holds no frame yet; only setTimestamp, copyFrom or the full
     * constructor change it.
     */
    private long timestamp = -1;
    private Bitmap bitmap;
    private byte[] bitmapData;
    private boolean inUse;

    public FrameBuffer(int id) {
        this.inUse = false;
        setId(id);
    }

    /**
     * Keeps ref itself rather than a copy, so later writes to that array show through getData; id
     * stays 0.
     */
    public FrameBuffer(byte[] ref, int width, int height, int rotation, int format, Bitmap bitmap, long timestamp) {
        this.inUse = false;
        setData(ref);
        setWidth(width);
        setHeight(height);
        setRotation(rotation);
        setFormat(format);
        setBitmap(bitmap);
        setTimestamp(timestamp);
    }

    public int getFormat() {
        return format;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getData() {
        return this.bitmapData;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getRotation() {
        return rotation;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Only clears inUse; the data, Bitmap and other fields stay set.
     */
    public void release() {
        setInUse(false);
    }

    /**
     * Takes every frame field but id from other, sharing its byte array and Bitmap rather than
     * duplicating them. inUse is true only while the fields are assigned and false on return,
     * whatever it was before.
     */
    public void copyFrom(FrameBuffer other) {
        setInUse(true);
        setData(other.getData());
        setWidth(other.getWidth());
        setHeight(other.getHeight());
        setRotation(other.getRotation());
        setFormat(other.getFormat());
        setTimestamp(other.getTimestamp());
        setBitmap(other.bitmap);

        setInUse(false);
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setData(byte[] bitmapData) {
        this.bitmapData = bitmapData;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
