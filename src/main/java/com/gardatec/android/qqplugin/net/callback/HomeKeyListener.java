/*
 * Callback that HomeKeyReceiver invokes when a home key press is detected.
 */
package com.gardatec.android.qqplugin.net.callback;

public interface HomeKeyListener {
    void onHomeKey();
}
