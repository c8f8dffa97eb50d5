// Stand-in for the vendor's location SDK (not this project's code). It has no positioning: each
// request gets one fix, on the requesting thread's looper, whose province and city come from the
// JVM settings buscard.province / buscard.city (defaults 广东省 / 深圳市).
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {

    private static TencentLocationManager sInstance;

    private final Set<TencentLocationListener> mListeners = new HashSet<TencentLocationListener>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    /** Returns 0 (request accepted). */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    if (!mListeners.contains(listener)) {
                        return;
                    }
                }
                listener.onLocationChanged(new Fix(System.getProperty("buscard.province", "广东省"),
                        System.getProperty("buscard.city", "深圳市")), TencentLocation.ERROR_OK, "");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private static class Fix implements TencentLocation {
        private final String mProvince;
        private final String mCity;

        Fix(String province, String city) {
            mProvince = province;
            mCity = city;
        }

        @Override
        public String getProvince() {
            return mProvince;
        }

        @Override
        public String getCity() {
            return mCity;
        }
    }
}
