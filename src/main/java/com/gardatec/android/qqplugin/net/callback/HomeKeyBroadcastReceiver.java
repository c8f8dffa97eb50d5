/*
 * Android broadcast receiver that forwards each received intent, with its context, to the
 * HomeKeyReceiver given at construction, which decides what to do with it.
 */
package com.gardatec.android.qqplugin.net.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeKeyBroadcastReceiver extends BroadcastReceiver {
    final HomeKeyReceiver owner;

    HomeKeyBroadcastReceiver(HomeKeyReceiver o) {
        owner = o;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        owner.handleReceive(context, intent);
    }
}
