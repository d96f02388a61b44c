/*
 * Callback that receives a single integer progress value.
 */
package com.neusoft.qdrivelink.music.service;

public interface ProgressListener {
    void onProgress(int value);
}
