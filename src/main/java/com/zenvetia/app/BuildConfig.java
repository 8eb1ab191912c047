package com.zenvetia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jiwind.loan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_40019_aliuc";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.4";
  public static final String ASSIST_DEBUG_URL = "https://test-api.example";
  public static final String ASSIST_RELEASE_URL = "https://api.example";
}
