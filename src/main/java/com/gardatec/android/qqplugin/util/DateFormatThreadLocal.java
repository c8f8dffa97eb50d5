/*
 * Gives each thread its own SimpleDateFormat with a millisecond pattern, since that class keeps
 * mutable state; createFormat runs on a thread's first get() and can be overridden.
 */
package com.gardatec.android.qqplugin.util;

import java.text.SimpleDateFormat;

/**
 * 提供DateFormat的线程安全性
 **/
final class DateFormatThreadLocal extends ThreadLocal<SimpleDateFormat>
{
    @Override
    protected SimpleDateFormat initialValue()
    {
        return createFormat();
    }

    protected SimpleDateFormat createFormat()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    }
}
