/*
 * Holds callbacks through weak references, so registration alone does not keep them alive, and
 * calls each live one on dispatch. All three methods lock the list itself. register purges
 * references that the garbage collector has enqueued, while dispatch just skips cleared ones.
 * Errors are reported through ReportFacade rather than thrown.
 */
package com.gardatec.android.qqplugin.net.callback;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import com.gardatec.android.qqplugin.report.ReportFacade;

/**
 * 弱引用ArrayList
 */
public class WeakCallbackList<ICallback extends CallbackBase> {

    private static String logTag = WeakCallbackList.class.getSimpleName();

    /**
     * Every stored reference is created with this queue, so once its callback is collected the
     * reference shows up here for register to remove.
     */
    protected ReferenceQueue<ICallback> referenceQueue =
            new ReferenceQueue<ICallback>();
    protected ArrayList<WeakReference<ICallback>> listeners =
            new ArrayList<WeakReference<ICallback>>();

    // 注册回调
    public void register(ICallback callback) {
        if (callback == null) {
            return;
        }
        // 如果是新的回调,就加入list里
        synchronized (listeners) {
            // 先清理已经被回收的弱引用
            Reference<? extends ICallback> reference;
            while ((reference = referenceQueue.poll()) != null) {
                listeners.remove(reference);
            }
            try {
                // 该回调已经注册过，直接返回
                Iterator<WeakReference<ICallback>> it = listeners.iterator();
                while (it.hasNext()) {
                    // The comparison is by identity, so an equal but distinct callback object is
                    // still added as a separate entry.
                    if (it.next().get() == callback) {
                        return;
                    }
                }
            } catch (ConcurrentModificationException e) {
                ReportFacade.getInstance().reportException(e,"ConcurrentModificationException",null);
            }
            WeakReference<ICallback> new_ref = new WeakReference<>(callback, referenceQueue);
            listeners.add(new_ref);
        }
    }

    // 回调
    public void dispatch(CallbackAction<ICallback> action) {
        synchronized (listeners) {
            try {
                // The lock is reentrant, so a callback that registers or unregisters on this
                // thread changes the list mid-loop. The resulting ConcurrentModificationException
                // is reported and the remaining callbacks are skipped.
                for (WeakReference<ICallback> ref : listeners) {
                    final ICallback callback = ref.get();
                    if (callback != null && action != null) {
                        // A failing callback is reported and the loop moves on to the next one.
                        try {
                            action.accept(callback);
                        } catch (Exception e) {
                            ReportFacade.getInstance().reportException(e,"",null);
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                ReportFacade.getInstance().reportException(e,"ConcurrentModificationException",null);
                return;
            }
        }
    }

    // 解除注册
    public void unregister(ICallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (listeners) {
            try {
                // 遍历查找是否已经注册过，如果存在就删除
                Iterator<WeakReference<ICallback>> it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<ICallback> wr = it.next();
                    if (wr.get() == callback) {
                        // Breaking right after the removal ends the iteration before the iterator
                        // can detect the change; only the first matching entry is removed.
                        listeners.remove(wr);
                        break;
                    }
                }
            } catch (ConcurrentModificationException e) {
                ReportFacade.getInstance().reportException(e,"ConcurrentModificationException",null);
                return;
            }
        }
    }
}
