package com.gardatec.android.qqplugin.handler;

import com.google.gson.r;
import com.gardatec.android.qqplugin.request.QueryEventEngine;

public abstract interface QueryEventCallback {
    public abstract boolean checkKey(r response, String sign);

    public abstract void queryEvent(String activityName, QueryEventEngine queryEngine);
}
