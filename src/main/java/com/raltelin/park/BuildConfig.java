package com.raltelin.park;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
