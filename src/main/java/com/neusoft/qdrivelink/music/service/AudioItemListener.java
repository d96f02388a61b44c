/*
 * Callback for a change to an audio item, with a type and an error code.
 */
package com.neusoft.qdrivelink.music.service;

import com.neusoft.qdrivelink.music.bean.AudioItem;

public interface AudioItemListener {
    void onItemChanged(AudioItem audioItemBean, int type, int error);
}
