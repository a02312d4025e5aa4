package com.example.iland;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
