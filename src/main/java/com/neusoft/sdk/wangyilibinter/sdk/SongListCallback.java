/*
 * Receives the song list: code 0 with the parsed list, otherwise null.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import bean.SongListItem;

import java.util.List;

public interface SongListCallback {
    void onResult(int code, List<SongListItem> beanList);
}
