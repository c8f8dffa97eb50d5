package com.gardatec.android.qqplugin.engine;

import com.google.gson.r;
import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class SimpleSecondCallback implements CallbackAction<NotifyListener> {

    final SimpleEngine engine;
    final r gson;

    SimpleSecondCallback(SimpleEngine engine, r gson) {
        this.engine = engine;
        this.gson = gson;
    }

    @Override
    public void onResponse(NotifyListener callback) {
        // Queued from onResponseParsed. The seq and parameters are dropped, so only the parsed
        // response is delivered.
        callback.onNotify(gson);
    }
}
