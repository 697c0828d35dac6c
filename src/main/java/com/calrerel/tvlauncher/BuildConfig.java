package com.calrerel.tvlauncher;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.applaunchr.tvlauncher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sideload";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "1.3.23";
  public static final String REVENUECAT_PUBLIC_KEY = "";
  public static final boolean IS_PLAY_DISTRIBUTION = false;
}
