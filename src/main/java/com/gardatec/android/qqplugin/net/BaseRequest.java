/*
 * Turns HttpRequestBase into an observer source: callbacks are kept in a WeakCallbackList, and
 * subclasses call postCallback with a CallbackAction. postCallback wraps the action in a
 * CallbackRunnable and posts it to the main handler. When that runnable runs, registerCallback
 * dispatches the action to the list. Observer code therefore always runs on the main thread, and
 * the list is read when the runnable executes, not when it is posted.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;

import com.gardatec.android.qqplugin.net.callback.CallbackAction;
import com.gardatec.android.qqplugin.net.callback.CallbackBase;
import com.gardatec.android.qqplugin.net.callback.WeakCallbackList;
import com.gardatec.android.qqplugin.util.HandlerUtils;

/**
 * HTTP请求基类，提供转换为观察者模式的功能
 */
public abstract class BaseRequest<T extends CallbackBase> extends HttpRequestBase {

    /**
     * 回调列表
     */
    protected WeakCallbackList<T> callbacks = new WeakCallbackList<T>();

    public BaseRequest(Context context) {
        super(context);
    }

    /**
     * 添加观察者
     *
     * @param callback
     */
    public void addCallback(T callback) {
        callbacks.register(callback);
    }

    /**
     * 在主线程中回调所有观察者的指定方法
     *
     * @param action
     */
    protected void postCallback(final CallbackAction<T> action) {
        Runnable r = new CallbackRunnable(this, action);

        runOnMainThread(r);
    }

    /**
     * 在主线程中运行指定的任务
     *
     * @param r
     */
    protected void runOnMainThread(Runnable r) {
        HandlerUtils.getMainHandler().post(r);
    }

    /**
     * 移除观察者
     *
     * @param callback
     */
    public void removeCallback(T callback) {
        callbacks.unregister(callback);
    }

    /**
     * 执行观察者列表的回调方法
     *
     * @param action
     */
    protected void registerCallback(final CallbackAction<T> action) {
        // Despite its name, this dispatches rather than registers; CallbackRunnable calls it on
        // the main thread.
        callbacks.dispatch(action);
    }

}
