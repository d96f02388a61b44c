/*
 * Groups four int audio parameters (format, channel configuration, encoding type and sample rate),
 * each stored as given and 0 until set.
 */
package com.neusoft.interconnection.linkconnection.newmessage.bean;

public class SpeechArgsPara {
    private int AudioFormat;
    private int ChannelConfig;
    private int EncodingType;
    /**
     * No unit is enforced, and a zero here may mean the value was never set or was set to zero.
     */
    private int SampleRate;

    public int getAudioFormat() {
        return AudioFormat;
    }

    public int getChannelConfig() {
        return ChannelConfig;
    }

    public int getEncodingType() {
        return EncodingType;
    }

    public int getSampleRate() {
        return SampleRate;
    }

    public void setAudioFormat(int audioFormat) {
        AudioFormat = audioFormat;
    }

    public void setChannelConfig(int channelConfig) {
        ChannelConfig = channelConfig;
    }

    public void setEncodingType(int encodingType) {
        EncodingType = encodingType;
    }

    public void setSampleRate(int sampleRate) {
        SampleRate = sampleRate;
    }
}
