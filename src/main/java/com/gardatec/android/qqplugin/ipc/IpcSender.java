/*
 * Routes request bundles to a plugin interface that loads asynchronously. send moves each request
 * onto the main thread, and transferOrQueue then either forwards it with a callback or queues it
 * as a PendingTransfer and asks for the interface again. transferSync is a blocking path that
 * returns null while the interface is missing. A single shared instance is handed out by
 * getInstance.
 */
package com.gardatec.android.qqplugin.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mobileqq.pluginsdk.PluginInterface;
import com.tencent.mobileqq.pluginsdk.PluginInterfaceHelper;
import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;
import com.gardatec.android.qqplugin.util.HandlerFactory;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 提供获取{@link PluginInterface}的方法，并在接口未加载时缓存发包中的业务请求
 */
public class IpcSender{
    public final String tag = "DingdongIpcSender";
    /**
     * Stays null until assigned; every transfer path checks it first, then falls back to queuing
     * or to returning null.
     */
    PluginInterface pluginInterface = null;
    /**
     * Holds requests made while pluginInterface is null, in arrival order, in a queue that is safe
     * for concurrent use.
     */
    ConcurrentLinkedQueue<PendingTransfer> pendingTasks = new ConcurrentLinkedQueue<PendingTransfer>();
    private final Context context;
    private static IpcSender instance = null;
    /**
     * 加载Plugin异步接口回调
     */
    private PluginInterfaceHelper.OnPluginInterfaceLoadedListener loadListener = new PluginLoadedListener(this);


    /**
     * Starts the asynchronous load right away, so the interface may already be set by the first
     * send.
     */
    public IpcSender(Context context) {
        this.context = context;
        loadPluginInterface();
    }

    /**
     * Synchronized lazy singleton: the context from the first call is kept, and the argument is
     * ignored on every later call.
     */
    public static synchronized IpcSender getInstance(Context appCtx){
        if(instance == null){
            instance = new IpcSender(appCtx);
        }
        return instance;
    }

    /**
     * 判断当前线程
     * <p>
     * 如果是主线程，立即发包；
     * 否则切换到主线程后再发包
     */
    public void send(final Bundle data, final RemoteResultCallback callback) {
        // The looper comparison tells whether the caller is on the main thread; only then is the
        // transfer done inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 主线程，直接发包
            transferOrQueue(data, callback);
        } else {
            // 子线程，切换到主线程发包
            dispatchOnMainThread(data, callback);
        }
    }

    /**
     * 同步发包，插件接口未加载时返回null
     */
    public Bundle transferSync(Bundle data) {
        // Unlike transferOrQueue, nothing is queued and no load is started when the interface is
        // missing.
        if(pluginInterface != null){
            return pluginInterface.transfer("com.tencent.nfc.buscard.remotecommand", data);
        }
        return null;
    }

    /**
     * 插件接口已加载则异步发包，否则缓存任务并加载接口
     */
    final void transferOrQueue(Bundle data, RemoteResultCallback callback) {
        if (pluginInterface != null) {
            // Both transfer paths use the same fixed remote command name; here the result reaches
            // the callback asynchronously.
            pluginInterface.transferAsync("com.tencent.nfc.buscard.remotecommand", data, callback);
        } else {
            // The request is kept together with its callback. Every miss also asks for the
            // interface again, which loadPluginInterface skips if it has arrived in the meantime.
            PendingTransfer task = new PendingTransfer(this, data, callback);
            pendingTasks.add(task);//缓存业务
            loadPluginInterface();
        }
    }

    private void dispatchOnMainThread(Bundle data, RemoteResultCallback callback) {
        // Each call creates a new main-looper Handler; the posted runnable gets this sender along
        // with the data and callback.
        new Handler(Looper.getMainLooper()).post(new SendOnMainThreadRunnable(this, data, callback));
    }

    /**
     * 异步加载Plugin接口
     */
    public void loadPluginInterface() {
        // While the interface is null, every call issues a new load request with the same
        // listener; once it is set, no request is made.
        if(pluginInterface == null)
            // 异步加载
            PluginInterfaceHelper.getPluginInterface(context, loadListener);
    }

    protected void runOnIpcThread() {
        // Posts to a handler looked up by name through HandlerFactory, not to the main looper.
        HandlerFactory.getHandler("BuscardIpcSender").post(new IpcThreadRunnable(this));
    }

    /**
     * 在主线程执行任务
     */
    protected void runOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new MainThreadRunnable(this));
    }
}
