/*
 * Receives the rank list: code 0 with the parsed list, otherwise null.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import bean.OnlineSong;

import java.util.List;

public interface RankListCallback {
    void onResult(int code, List<OnlineSong> beanList);
}
