package com.fenletix.onetouch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.clavister.onetouch";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clavisteronetouch";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "4.9.7";
}
