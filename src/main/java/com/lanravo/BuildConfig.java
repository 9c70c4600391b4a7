package com.lanravo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String FLAVOR = "live";
    public static final String APPLICATION_ID = "com.lanravo";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.1.1.86";
    public static final int VERSION_CODE = 2;
}
