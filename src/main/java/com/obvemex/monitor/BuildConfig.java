package com.obvemex.monitor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
