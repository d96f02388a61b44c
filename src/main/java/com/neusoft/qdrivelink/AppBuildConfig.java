/*
 * Fixed settings for a release build: package name, version code 105, version name 1.9.5 and
 * debugging off; AppConstants derives its notification channel ID from PACKAGE_NAME.
 */
package com.neusoft.qdrivelink;

/**
 * BuildConfig
 *
 */
public final class AppBuildConfig {
  public static final String PACKAGE_NAME = "com.neusoft.qdrivelink";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.9.5";
  public static final boolean DEBUG_ENABLED = false;
}
