package com.elnorix.gtaradio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
