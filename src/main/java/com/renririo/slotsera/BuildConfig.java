package com.renririo.slotsera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renririo.slotsera";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 25401412;
  public static final String VERSION_NAME = "2.80.0";
}
