package com.pelravik.pianotiles;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelravik.pianotiles";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.5.7";
  public static final int VERSION_CODE = 400357;
}
