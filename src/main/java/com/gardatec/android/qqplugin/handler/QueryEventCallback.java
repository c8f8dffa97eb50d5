/*
 * Lets a caller verify a signed JSON response and start an event query for a named activity.
 */
package com.gardatec.android.qqplugin.handler;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.request.QueryEventEngine;

public abstract interface QueryEventCallback {
    public abstract boolean checkKey(JsonObject response, String sign);

    public abstract void queryEvent(String activityName, QueryEventEngine queryEngine);
}
