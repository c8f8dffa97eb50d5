package com.gardatec.android.qqplugin.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;

/**
 * Hands out the main-looper Handler and one background Handler per thread name. A named thread is
 * started on first use and kept for the life of the process.
 */
public class HandlerUtils {

    private static Handler sMainHandler;
    private static final HashMap<String, Handler> sHandlers = new HashMap<String, Handler>();

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static synchronized Handler getHandler(String threadName) {
        Handler handler = sHandlers.get(threadName);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            handler = new Handler(thread.getLooper());
            sHandlers.put(threadName, handler);
        }
        return handler;
    }
}
