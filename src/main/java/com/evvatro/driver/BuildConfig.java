package com.evvatro.driver;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvatro.driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 193;
  public static final String VERSION_NAME = "2.0.3";
}
