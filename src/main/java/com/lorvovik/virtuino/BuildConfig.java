package com.lorvovik.virtuino;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorvovik.virtuino5";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "5.0.44";
}
