package com.example.GaberApp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.GaberApp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1772078536;
  public static final String VERSION_NAME = "1.0-20260226";
}
