package com.pelrimex.guitartapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
