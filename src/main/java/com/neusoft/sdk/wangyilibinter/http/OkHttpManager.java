/*
 * Holds one OkHttpClient, created with the class and shared by every call. get2 and post2 build a
 * request for the URL, with a body for POST, and enqueue it.
 */
package com.neusoft.sdk.wangyilibinter.http;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One OkHttpClient for the music API; calls run asynchronously and answer on OkHttp's thread.
 */
public class OkHttpManager {
    private static final OkHttpManager instance = new OkHttpManager();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpManager getInstance() {
        return instance;
    }

    public void get2(String url, Callback callback) {
        // enqueue returns at once; the callback later gets onResponse or onFailure.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public void post2(String url, RequestBody body, Callback callback) {
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }
}
