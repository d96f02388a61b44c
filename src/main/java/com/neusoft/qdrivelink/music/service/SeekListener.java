/*
 * Callback that receives a position together with an integer type.
 */
package com.neusoft.qdrivelink.music.service;

public interface SeekListener {
    void onSeek(int position, int type);
}
