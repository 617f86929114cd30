package com.brivivia.GoodMorningAlarmFree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
