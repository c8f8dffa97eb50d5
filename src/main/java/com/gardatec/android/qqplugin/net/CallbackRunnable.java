/*
 * Carries a request and an action onto the main thread. run simply hands the action back to the
 * request's registerCallback, which dispatches it to all callbacks.
 */
package com.gardatec.android.qqplugin.net;

import com.gardatec.android.qqplugin.net.callback.CallbackAction;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;

class CallbackRunnable<T extends CallbackBase> implements Runnable {

    final CallbackAction<T> callback;
    final BaseRequest<T> outer;

    CallbackRunnable(BaseRequest<T> request, CallbackAction<T> action) {
        outer = request;
        callback = action;
    }

    @Override
    public void run() {
        outer.registerCallback(callback);
    }
}
