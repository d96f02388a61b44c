/*
 * Defines the playback contract that MediaPlayerImpl fulfils: loading a source by URL or Uri, the
 * transport controls, fractional seeking and release. PlayState is the state those calls check and
 * change, and TimeFormatter turns seconds into a clock string.
 */
package com.neusoft.qdrivelink.music.service;

import android.net.Uri;

public interface MusicPlayer {
    PlayState getState();

    void markStopped();

    void seekToProgress(int progress, final int max);

    void playUrl(String url);

    void playUri(Uri uri);

    boolean start();

    void stop();

    boolean pause();

    void resume();

    void release();

    void setCallback(PlayerCallback callback);

    long getCurrentPosition();

    int getDuration();

    void cancelTimer();

    /**
     * States the player moves through; MediaPlayerImpl.getState also returns IDLE once the player
     * is released.
     */
    enum PlayState {
        IDLE,
        START,
        PAUSE,
        STOP,
        ERROR;
    }

    enum PlayerType {
        IJK_PLAYER,
        MEDIA_PLAYER
    }

    /**
     * Same rules as MediaPlayerImpl.formatTime: seconds become mm:ss under an hour and hh:mm:ss
     * above that, capped at 99:59:59; for example 3599 gives 59:59.
     */
    class TimeFormatter {
        public static String formatTime(int value) {
            if (value <= 0) {
                return "00:00";
            } else {
                String result = "";
                int hour = 0;
                hour = value / 60;
                int min;
                if (hour < 60) {
                    min = hour;
                    int rSec = value % 60;
                    result = padTwo(min) + ":" + padTwo(rSec);
                } else {
                    hour /= 60;
                    if (hour > 99) {
                        return "99:59:59";
                    }

                    min = value / 60 % 60;
                    int sec = value - hour * 3600 - min * 60;
                    result = padTwo(hour) + ":" + padTwo(min) + ":" + padTwo(sec);
                }

                return result;
            }
        }

        public static String padTwo(int num) {
            return num >= 0 && num < 10 ? "0" + Integer.toString(num) : "" + num;
        }
    }
}
