package com.miraria.globalhr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.miraria.hanbirohrm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miraria";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "2.1.7";
}
