/*
 * Receives song detail: code 0 with the first song, otherwise null.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import songdetail.Song;

public interface SongDetailCallback {
    void onResult(int code, Song detailBeen);
}
