package com.EvdaDor.Pro;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
