/*
 * Lifecycle-aware callback that is told whether loading finished or failed.
 */
package com.gardatec.android.qqplugin.buscard.page;

public interface CardLoadListener extends CardPageLifecycle {
    void onLoadFinished();

    void onLoadFailed();
}
