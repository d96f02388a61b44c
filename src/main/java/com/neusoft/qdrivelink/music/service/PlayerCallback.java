/*
 * Receives player events (prepared, progress, errors, buffering and completion) and holds a resume
 * position that the player reads and clears on prepare.
 */
package com.neusoft.qdrivelink.music.service;

public interface PlayerCallback {
    void onPrepared(int currentPosition, int duration);

    void onSeekChanged(int position, int duration, Object str);

    void onError(int code, long position);

    void onBufferingUpdate(int percentage, int duration);

    void onPlayCompletion();

    long getSavedPosition();

    void setSavedPosition(long pos);
}
