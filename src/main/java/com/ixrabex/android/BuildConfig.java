package com.ixrabex.android;

// Auto generated file 
// Values as per gradle build configuration

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixrabex.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "3.8.0";
}
