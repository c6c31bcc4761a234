package com.galrevel.cimon;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.galrevel.cimon";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1784;
    public static final String VERSION_NAME = "1.7.8.4";
}
