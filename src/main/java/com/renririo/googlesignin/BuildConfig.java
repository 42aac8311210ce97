package com.renririo.googlesignin;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.renririo.googlesignin";
  public static final String BUILD_TYPE = "debug";
}
