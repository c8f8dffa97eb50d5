package com.gardatec.android.qqplugin.net;

import android.content.Context;

import com.gardatec.android.qqplugin.net.callback.CallbackList;
import com.gardatec.android.qqplugin.net.callback.NetCallback;
import com.gardatec.android.qqplugin.net.callback.ResponseCallback;
import com.gardatec.android.qqplugin.util.HandlerFactory;

public abstract class CallbackNetBase<T extends NetCallback> extends NetRequestBase {
    protected CallbackList<T> callbackList = new CallbackList<>();

    public CallbackNetBase(Context context) {
        super(context);
    }

    public void addCallback(T listener) {
        this.callbackList.add(listener);
    }

    protected void postCallback(ResponseCallback<T> callback) {
        runOnUiThread(new CallbackWrapper(this, callback));
    }

    protected void runOnUiThread(Runnable runnable) {
        HandlerFactory.getHandler().post(runnable);
    }

    public void removeCallback(T listener) {
        this.callbackList.remove(listener);
    }

    protected void registerCallback(ResponseCallback<T> callback) {
        this.callbackList.notifyCallbacks(callback);
    }
}
