/*
 * Stores a capture's integer settings and sizes, read back through plain getters and setters and
 * through the size getters at the end, which name the phone, mirror, video and in-app sides. Most
 * setters write a field of another name, and the matching getter reads that same field, so the
 * value still round-trips: setFrameSize and getFrameSize both use sampleRate. Changing the field
 * behind one accessor means changing its partner and any size getter built on it.
 */
package app.capture;

public class CaptureParams {

    private int frameSize;
    private int bitDepth;
    private int channels;
    private int offsetY;
    private int offsetX;
    private int sampleRate;
    private int flags;
    private int mode;
    private int timeout;
    private int priority;
    private int retries;
    private int delay;
    private int limit;

    private int index;
    private int count;


    /**
     * index and count are not assigned here but start at 0 as int fields, so every getter returns
     * 0 on a new instance.
     */
    public CaptureParams() {
        frameSize = 0;
        bitDepth = 0;
        channels = 0;
        offsetY = 0;
        offsetX = 0;
        sampleRate = 0;
        flags = 0;
        mode = 0;
        timeout = 0;
        priority = 0;
        retries = 0;
        delay = 0;
        limit = 0;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads sampleRate, the field only setFrameSize writes; getVideoHeight returns this value.
     */
    public int getFrameSize() {
        return sampleRate;
    }

    /**
     * Reads offsetX, written only by setBitDepth; getVideoWidth returns this value.
     */
    public int getBitDepth() {
        return offsetX;
    }

    public int getChannels() {
        return offsetY;
    }

    public int getOffsetY() {
        return bitDepth;
    }

    public int getOffsetX() {
        return frameSize;
    }

    public int getSampleRate() {
        return channels;
    }


    public int getFlags() {
        return mode;
    }

    public int getMode() {
        return flags;
    }


    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Reads delay, which only setDelay writes, so getRetries returns the value given to setDelay,
     * not to setRetries.
     */
    public int getRetries() {
        return delay;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Reads retries, which only setRetries writes; getPhoneHeight returns this value.
     */
    public int getDelay() {
        return retries;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public void setFrameSize(int frameSize) {
        this.sampleRate = frameSize;
    }

    public void setBitDepth(int bitDepth) {
        this.offsetX = bitDepth;
    }

    public void setChannels(int channels) {
        this.offsetY = channels;
    }

    public void setOffsetY(int offsetY) {
        this.bitDepth = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.frameSize = offsetX;
    }

    public void setSampleRate(int sampleRate) {
        this.channels = sampleRate;
    }

    public void setFlags(int flags) {
        this.mode = flags;
    }

    public void setMode(int mode) {
        this.flags = mode;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
    /** The phone's short side, stored by setDelay. */
    public int getPhoneWidth() {
        return getRetries();
    }
    /** The phone's long side, stored by setRetries. */
    public int getPhoneHeight() {
        return getDelay();
    }
    /**
     * The mirror sizes come from setPriority and setTimeout: setPriority(1080) makes
     * getMirrorWidth() return 1080.
     */
    public int getMirrorWidth() {
        return getPriority();
    }
    public int getMirrorHeight() {
        return getTimeout();
    }
    /** The horizontal output size, stored by setBitDepth and setFrameSize. */
    public int getVideoWidth() {
        return getBitDepth();
    }
    public int getVideoHeight() {
        return getFrameSize();
    }
    /** The capture's long and short sides, stored by setIndex and setCount. */
    public int getWidthInApp() {
        return getIndex();
    }
    public int getHeightInApp() {
        return getCount();
    }

}
