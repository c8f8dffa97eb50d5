/*
 * Start, resume, pause and destroy callbacks shared by the card page interfaces.
 */
package com.gardatec.android.qqplugin.buscard.page;

public interface CardPageLifecycle {
    void onStart();

    void onResume();

    void onPause();

    void onDestroy();
}
