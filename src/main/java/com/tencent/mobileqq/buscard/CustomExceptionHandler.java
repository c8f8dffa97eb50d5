/*
 * Logs the throwable's message, then passes the same thread and throwable to the default handler
 * that was installed when this object was created. It must be constructed before it is installed
 * as default.
 */
package com.tencent.mobileqq.buscard;

import com.gardatec.android.qqplugin.util.LogUtil;

public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.logVerbose("CustomExceptionHandler", (new StringBuilder()).append("---------UncaughtExceptionHandler---------").
                append(throwable.getMessage()).toString());
        defaultHandler.uncaughtException(thread, throwable);
    }
}
