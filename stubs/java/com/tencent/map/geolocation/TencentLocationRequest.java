// Stand-in for the vendor's location SDK (not this project's code): what a location request
// asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    public static final int REQUEST_LEVEL_ADMIN_AREA = 3;

    private int mRequestLevel;
    private long mInterval;
    private boolean mAllowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        mRequestLevel = level;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        mAllowCache = allowCache;
        return this;
    }
}
