package com.lanrovio.ycbtsdk;

public final class BuildConfig{

    public static final String BUILD_TYPE = "release";

  public static final String LIBRARY_PACKAGE_NAME = "com.lanrovio.ycbtsdk";
  public static final boolean DEBUG = false;
}
