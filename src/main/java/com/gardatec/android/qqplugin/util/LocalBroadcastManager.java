package com.gardatec.android.qqplugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Broadcasts inside the plug-in's own process: receivers registered here get only the intents sent
 * here, matched by action.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;
    private final Context mAppContext;
    private final ArrayList<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
    private final ArrayList<IntentFilter> mFilters = new ArrayList<IntentFilter>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context);
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                mFilters.remove(i);
            }
        }
    }

    public void sendBroadcastSync(Intent intent) {
        ArrayList<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        synchronized (this) {
            for (int i = 0; i < mReceivers.size(); i++) {
                if (intent.getAction() != null && mFilters.get(i).hasAction(intent.getAction())) {
                    targets.add(mReceivers.get(i));
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(mAppContext, intent);
        }
    }
}
