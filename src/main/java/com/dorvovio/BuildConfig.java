package com.dorvovio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
