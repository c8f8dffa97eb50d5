/*
 * Defers a notification from SimpleEngine's result hook. accept calls NotifyListener.onNotify with
 * the parsed JSON only; no parameters or seq are kept.
 */
package com.gardatec.android.qqplugin.engine;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class SimpleCallback implements CallbackAction<NotifyListener> {

    final SimpleEngine engine;
    final JsonObject gson;

    SimpleCallback(SimpleEngine engine, JsonObject gson) {
        this.engine = engine;
        this.gson = gson;
    }

    @Override
    public void accept(NotifyListener callback) {
        callback.onNotify(gson);
    }
}
