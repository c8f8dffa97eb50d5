package com.gardatec.android.qqplugin.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 为线程池中的线程命名
 */
public class CommonThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount = new AtomicInteger(1);

    private final String mName;

    public CommonThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mName + "#" + mCount.getAndIncrement());
    }
}
