/*
 * Turns the error details captured at construction into two reports when run() is called. The
 * first is a string map sent through UserAction.onUserAction under the given channel ID and event
 * name. The second forwards the throwable to LogUtil.reportCatchedException, keyed by logId and by
 * an id joined from the event name and the action.
 */
package com.gardatec.android.qqplugin.report;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.beaconqqnfc.event.UserAction;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;

import java.util.HashMap;

/**
 * desc: error report
 */
class ErrorReport implements Runnable {
    final ReportManager reporter;
    final String channelId;
    final String eventName;
    final String logId;
    final String action;
    final int retCode;
    final String retMsg;
    final HashMap extras;
    final Throwable throwable;

    ErrorReport(ReportManager reporter, String action, String logId, int retCode, String retMsg, HashMap extras, String channelId, String eventName, Throwable throwable) {
        this.reporter = reporter;
        this.action = action;
        this.logId = logId;
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.extras = extras;
        this.channelId = channelId;
        this.eventName = eventName;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        String action = this.action;
        // TextUtils.isEmpty is also true for null, so a null action becomes an empty string and
        // the literal text null never reaches the map or errId.
        if (TextUtils.isEmpty(action)) {
            action = "";
        }
        ArrayMap map = new ArrayMap();
        map.put("logid", logId);
        map.put("type", "error");
        map.put("action", action);
        map.put("retcode", "" + retCode);
        map.put("qqversion", AppConfig.version);
        // A message over 5000 characters is split into numbered keys, each piece ending in a
        // semicolon; 12001 characters give retmsg_1 and retmsg_2 of 5000 and retmsg_3 of 2001, and
        // no plain retmsg key.
        if (!TextUtils.isEmpty(retMsg) && retMsg.length() > 5000) {
            String strRemain = retMsg;
            HashMap data = new HashMap();
            int count = 1;
            while (strRemain.length() > 5000) {
                String strLeft = strRemain.substring(0, 5000);
                strRemain = strRemain.substring(5000);
                data.put("retmsg_" + count, strLeft + ";");
                count++;
            }
            if (strRemain.length() > 0) {
                data.put("retmsg_" + count, strRemain + ";");
            }
            map.putAll(data);
        } else {
            map.put("retmsg", retMsg);
        }
        map.put("param_FailCode", "" + retCode);
        // Extras are added last, so an extra whose key matches a built-in one, such as type,
        // replaces it.
        if (extras != null && extras.size() > 0) {
            map.putAll(extras);
        }
        UserAction.setChannelID(channelId);
        UserAction.onUserAction(eventName, true, -1, -1, map, true, true);
        String errId = eventName + "_" + action;
        StringBuilder fullMessage = new StringBuilder("");
        String jsonExts = reporter.buildParams(extras);
        // The logged message is retMsg, then the separator, then the buildParams output, for
        // example "timeout| " followed by the extras text.
        if (!TextUtils.isEmpty(retMsg)) {
            fullMessage.append(retMsg).append("| ");
        }
        if (!TextUtils.isEmpty(jsonExts)) {
            fullMessage.append(jsonExts);
        }
        LogUtil.reportCatchedException(logId, errId, throwable, fullMessage.toString(), true, false, false, false);
    }
}
