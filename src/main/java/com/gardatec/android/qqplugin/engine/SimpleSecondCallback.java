/*
 * Defers a notification from SimpleEngine's response hook. accept makes the same onNotify call
 * with the parsed JSON as SimpleCallback, so the two cannot be told apart.
 */
package com.gardatec.android.qqplugin.engine;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NotifyListener;
import com.gardatec.android.qqplugin.net.callback.CallbackAction;

class SimpleSecondCallback implements CallbackAction<NotifyListener> {

    final SimpleEngine engine;
    final JsonObject gson;

    SimpleSecondCallback(SimpleEngine engine, JsonObject gson) {
        this.engine = engine;
        this.gson = gson;
    }

    @Override
    public void accept(NotifyListener callback) {
        callback.onNotify(gson);
    }
}
