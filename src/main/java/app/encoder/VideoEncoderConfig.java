/*
 * Holds a video encoder's settings as plain integers, starting from fixed defaults that callers
 * override through the setters.
 */
package app.encoder;

public class VideoEncoderConfig {

    private int bitrate;
    private int width;
    private int height;
    private int frameRate;
    private int iFrameInterval;
    private int colorFormat;
    private int codecFlags;
    private int rotation;
    private int dpi;


    /**
     * Defaults to 1280 wide by 720 high at 24 frames per second with an I-frame interval of 1,
     * while rotation and dpi stay 0; bitrate, color format and codec flags start from the literal
     * values here.
     */
    public VideoEncoderConfig() {
        bitrate = 2764800;
        height = 720;
        width = 1280;
        frameRate = 24;
        iFrameInterval = 1;
        colorFormat = 4;
        codecFlags = 983041;
    }


    public int getBitrate() {
        return bitrate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getRotation() {
        return rotation;
    }

    public int getCodecFlags() {
        return codecFlags;
    }


    /**
     * Like the other setters, stores the value without any range check, so 0 or a negative number
     * passes straight to whoever reads it.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setIFrameInterval(int interval) {
        this.iFrameInterval = interval;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setCodecFlags(int codecFlags) {
        this.codecFlags = codecFlags;
    }
    /** 0 until set: the capture then uses the screen's density. */
    public int getDpi() {
        return dpi;
    }
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }


}
