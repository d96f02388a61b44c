/*
 * Receives search results: code 200 with the result, otherwise null.
 */
package com.neusoft.sdk.wangyilibinter.sdk;

import bean.SearchResult;

public interface SearchCallback {
    void onResult(int code, SearchResult beanList);
}
