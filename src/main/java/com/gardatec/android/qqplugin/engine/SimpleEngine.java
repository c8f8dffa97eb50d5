/*
 * Sends a GET through the inherited getRequest with event id 0 and returns its int result. Both
 * parse hooks post a callback that calls NotifyListener.onNotify with only the parsed JSON. The
 * listener therefore gets the same call whichever hook ran, and never sees the parameters or the
 * seq.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.net.BaseRequest;

public class SimpleEngine extends BaseRequest<NotifyListener> {

    //上下文实例
    private Context context;

    public SimpleEngine(Context context) {
        super(context);
        // This private field hides the inherited context field inside this class.
        this.context = context;
    }

    public int sendRequest(String url, ArrayMap<String, String> params) {
        return getRequest(0, url, params);

    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new SimpleSecondCallback(this, gson));
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new SimpleCallback(this, gson));
    }
}
