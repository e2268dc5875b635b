package com.rennezo.pocketreceiver;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
