package com.calsatix.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.x_gps.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "x_gps";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "2.0.8";
}
