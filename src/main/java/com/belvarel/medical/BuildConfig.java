package com.belvarel.medical;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.axialexchange.siloam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "siloam";
  public static final int VERSION_CODE = 3580;
  public static final String VERSION_NAME = "";
}
