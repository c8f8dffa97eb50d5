/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.gardatec.android.qqplugin.net.callback;

/**
 * 动作回调
 */
public interface CallbackAction<T> {
    void accept(T t);
}
