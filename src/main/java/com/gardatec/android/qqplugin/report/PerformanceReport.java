/*
 * Sends one performance event when run() is called, carrying the action, the cost as text and the
 * version, plus any extras. It sets the channel ID first and then calls UserAction.onUserAction.
 * Unlike the error and gray reports, it leaves a null action as it is and sends no exception log.
 */
package com.gardatec.android.qqplugin.report;

import android.support.v4.util.ArrayMap;

import com.tencent.beaconqqnfc.event.UserAction;
import com.gardatec.android.qqplugin.util.AppConfig;

import java.util.HashMap;

/**
 * desc: performance report
 */
class PerformanceReport implements Runnable {
    final ReportManager reporter;
    final String channelId;
    final String eventName;
    final String action;
    final long cost;
    final HashMap extras;

    PerformanceReport(ReportManager reporter, String action, long cost, HashMap extras, String channelId, String eventName) {
        this.reporter = reporter;
        this.action = action;
        this.cost = cost;
        this.extras = extras;
        this.channelId = channelId;
        this.eventName = eventName;
    }

    @Override
    public void run() {
        ArrayMap map = new ArrayMap();
        map.put("type", "performance");
        map.put("action", action);
        map.put("cost", "" + cost);
        map.put("qqversion", AppConfig.version);
        // Extras go in last, so an extra named cost or type replaces the built-in value.
        if (extras != null && extras.size() > 0) {
            map.putAll(extras);
        }
        UserAction.setChannelID(channelId);
        UserAction.onUserAction(eventName, true, -1, -1, map, false, false);
    }
}
