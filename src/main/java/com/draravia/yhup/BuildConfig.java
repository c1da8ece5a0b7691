package com.draravia.yhup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
