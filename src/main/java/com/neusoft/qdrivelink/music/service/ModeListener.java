/*
 * Callback that receives a new mode value as an integer.
 */
package com.neusoft.qdrivelink.music.service;

public interface ModeListener {
    void onModeChanged(int mode);
}
