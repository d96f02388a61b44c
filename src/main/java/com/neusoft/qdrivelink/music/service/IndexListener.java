/*
 * Callback that receives a new integer position when an index changes.
 */
package com.neusoft.qdrivelink.music.service;

public interface IndexListener {
    void onIndexChanged(int position);
}
