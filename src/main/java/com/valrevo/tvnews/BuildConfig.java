package com.valrevo.tvnews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
