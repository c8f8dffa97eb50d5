package com.gardatec.android.qqplugin.listener;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

/**
 * Result of a plain notify request: only the parsed reply.
 */
public interface NotifyListener extends CallbackBase {
    void onNotify(JsonObject response);
}
