/*
 * Sends request bundles to the host process through a plugin interface under one fixed command
 * name, either synchronously or asynchronously with a callback. The constructor requests the
 * interface, which arrives later through a listener. Until it arrives, async requests are queued
 * and each one triggers another connect. When a client arrives, onConnected drains the queue by
 * resending each request. If null arrives instead, onDisconnected hands each queued request back
 * to its callback on the main thread, passing the request bundle itself where a reply would go.
 */
package com.gardatec.android.qqplugin.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mobileqq.pluginsdk.PluginInterface;
import com.tencent.mobileqq.pluginsdk.PluginInterfaceHelper;
import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;
import com.gardatec.android.qqplugin.util.HandlerUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BuscardIpcSender {
    private static final String CMD_REMOTE = "com.tencent.nfc.buscard.remotecommand";

    public final String TAG = "DingdongIpcSender";
    private final Context mContext;
    private static BuscardIpcSender mIpcSender = null;
    private PluginInterface mClient = null;

    private ConcurrentLinkedQueue<CommandWrapper> mCmdWrapperQueue = new ConcurrentLinkedQueue<CommandWrapper>();

    /**
     * Called when the host answers getPluginInterface; a null client counts as a failed connection
     * and fails the queued requests.
     */
    private PluginInterfaceHelper.OnPluginInterfaceLoadedListener mPluginInterfaceLoadedListener = new PluginInterfaceHelper.OnPluginInterfaceLoadedListener() {
        @Override
        public void onPluginInterfaceLoaded(PluginInterface client) {
            mClient = client;
            if (mClient != null) {
                onConnected();
            } else {
                onDisconnected();
            }
        }
    };

    /**
     * Later calls ignore their context argument and return the first instance created.
     */
    public static synchronized BuscardIpcSender getInstance(Context context) {
        if (mIpcSender == null) {
            mIpcSender = new BuscardIpcSender(context);
        }
        return mIpcSender;
    }

    /**
     * Public, so callers can still build extra instances that share neither the singleton's queue
     * nor its client.
     */
    public BuscardIpcSender(Context context) {
        mContext = context;
        connect();
    }

    /**
     * Does nothing while connected; each call while disconnected issues another interface request.
     */
    public void connect() {
        if (mClient == null) {
            PluginInterfaceHelper.getPluginInterface(mContext, mPluginInterfaceLoadedListener);
        }
    }

    public boolean isConnected() {
        return (mClient != null);
    }

    /**
     * Only drops the local reference; queued requests are then failed through onDisconnected.
     */
    public void disconnect() {
        if (mClient != null) {
            mClient = null;
            onDisconnected();
        }
    }

    /**
     * Returns null when not connected; this path never queues a request.
     */
    public Bundle transfer(Bundle req) {
        return (mClient != null) ? mClient.transfer(CMD_REMOTE, req) : null;
    }

    /**
     * Async sends reach the host only from the main thread: called from any other thread, the send
     * is first posted there.
     */
    public void transferAsync(final Bundle req, final RemoteResultCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            internalTransferAsync(req, callback);
        } else {
            this.postTransferAsyncCmdToMainThread(req, callback);
        }
    }

    /**
     * Matches by reference, not by content, and removes at most the first match; once a request
     * has left the queue for the host, it can no longer be cancelled here.
     */
    public boolean cancelAsyncTransfer(Bundle req) {
        synchronized (mCmdWrapperQueue) {
            for (CommandWrapper cmdWrapper : mCmdWrapperQueue) {
                if (cmdWrapper.req == req) {
                    mCmdWrapperQueue.remove(cmdWrapper);
                    return true;
                }
            }
        }
        return false;
    }

    private void postTransferAsyncCmdToMainThread(final Bundle req, final RemoteResultCallback callback) {
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                internalTransferAsync(req, callback);
            }
        });
    }

    /**
     * With no client yet, the request waits in the queue and connect asks again for the interface.
     */
    private void internalTransferAsync(Bundle req, RemoteResultCallback callback) {
        if (mClient != null) {
            mClient.transferAsync(CMD_REMOTE, req, callback);
        } else {
            CommandWrapper cmdWrapper = new CommandWrapper(req, callback);
            mCmdWrapperQueue.add(cmdWrapper);
            connect();
        }
    }

    /**
     * Each drained request goes back through transferAsync. It is routed to the main thread if
     * this handler runs elsewhere, and queued again if the client is gone by then.
     */
    protected void onConnected() {
        HandlerUtils.getHandler("BuscardIpcSender").post(new Runnable() {
            public void run() {
                while (mCmdWrapperQueue.isEmpty() == false) {
                    CommandWrapper cmdWrapper = mCmdWrapperQueue.poll();
                    if (cmdWrapper != null) {
                        transferAsync(cmdWrapper.req, cmdWrapper.callback);
                    }
                }
            }
        });
    }

    /**
     * The queue is copied and cleared before any callback runs, so a callback that sends a new
     * request does not see it failed in the same pass.
     */
    protected void onDisconnected() {
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.post(new Runnable() {
            public void run() {
                CommandWrapper[] cmdWrapperArray = null;
                synchronized (BuscardIpcSender.this) {
                    if (mCmdWrapperQueue.isEmpty() == false) {
                        cmdWrapperArray = new CommandWrapper[mCmdWrapperQueue.size()];
                        mCmdWrapperQueue.toArray(cmdWrapperArray);
                        mCmdWrapperQueue.clear();
                    }
                }
                if (cmdWrapperArray != null) {
                    for (CommandWrapper cmdWrapper : cmdWrapperArray) {
                        cmdWrapper.callback.onCallback(cmdWrapper.req);
                    }
                }
            }
        });
    }

    private class CommandWrapper {
        public final Bundle req;
        public final RemoteResultCallback callback;

        CommandWrapper(Bundle req, RemoteResultCallback callBack) {
            this.req = req;
            this.callback = callBack;
        }
    }
}
