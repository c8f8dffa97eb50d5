/*
 * Adds a listener list to the network request base: subclasses register listeners of type T
 * through addCallback and removeCallback, and hand each result to them as a CallbackAction.
 * postCallback posts the action to the main handler, where registerCallback passes it to
 * callbackList.dispatch, so listeners run on the main looper whatever thread the response arrived
 * on.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;

import com.gardatec.android.qqplugin.net.callback.CallbackAction;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;
import com.gardatec.android.qqplugin.net.callback.WeakCallbackList;
import com.gardatec.android.qqplugin.util.HandlerUtils;

public abstract class CallbackNetBase<T extends CallbackBase> extends NetRequestBase {
    protected WeakCallbackList<T> callbackList = new WeakCallbackList<>();

    public CallbackNetBase(Context context) {
        super(context);
    }

    public void addCallback(T listener) {
        this.callbackList.register(listener);
    }

    protected void postCallback(final CallbackAction<T> callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerCallback(callback);
            }
        });
    }

    protected void runOnUiThread(Runnable runnable) {
        HandlerUtils.getMainHandler().post(runnable);
    }

    public void removeCallback(T listener) {
        this.callbackList.unregister(listener);
    }

    protected void registerCallback(CallbackAction<T> callback) {
        this.callbackList.dispatch(callback);
    }
}
