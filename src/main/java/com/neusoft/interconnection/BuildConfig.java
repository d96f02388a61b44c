package com.neusoft.interconnection;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.neusoft.interconnection";
    public static final String BUILD_TYPE = "release";
}
