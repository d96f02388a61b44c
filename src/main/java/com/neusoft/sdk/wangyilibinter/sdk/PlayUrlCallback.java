/*
 * Receives the play-URL result: code 0 with the first entry, otherwise null.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import bean.PlayUrl;

public interface PlayUrlCallback {
    void onResult(int code, PlayUrl playUrl);
}
