package com.tencent.mobileqq.buscard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
