/*
 * Marker type that WeakCallbackList requires of every callback it stores.
 */
package com.gardatec.android.qqplugin.net.callback;

public interface CallbackBase {
}
