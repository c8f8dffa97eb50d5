package com.gardatec.android.qqplugin.engine;

import com.google.gson.r;
import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class SimpleCallback implements CallbackAction<NotifyListener> {

    final SimpleEngine engine;
    final r gson;

    SimpleCallback(SimpleEngine engine, r gson) {
        this.engine = engine;
        this.gson = gson;
    }

    @Override
    public void onResponse(NotifyListener callback) {
        // Same call as SimpleSecondCallback. Only the parsed response reaches the listener, with
        // no parameters.
        callback.onNotify(gson);
    }
}
