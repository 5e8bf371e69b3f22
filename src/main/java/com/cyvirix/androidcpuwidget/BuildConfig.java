package com.cyvirix.androidcpuwidget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
