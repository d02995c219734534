package com.velveLia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velveLia";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://app-backend.example/";
  public static final int VERSION_CODE =9;
  public static final String VERSION_NAME = VERSION_CODE + "." + "0";
}
