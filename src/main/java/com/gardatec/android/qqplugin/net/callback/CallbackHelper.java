package com.gardatec.android.qqplugin.net.callback;

/**
 * 回调列表（弱引用），供BaseEngine通知各注册者
 */
public class CallbackHelper<T extends ActionCallback> extends WeakCallbackList<T> {

    /**
     * 对每个注册者执行的回调动作
     */
    public interface Caller<T> {
        void call(T callback);
    }

    public void notifyCallbacks(final Caller<T> caller) {
        dispatch(new CallbackAction<T>() {
            @Override
            public void accept(T t) {
                caller.call(t);
            }
        });
    }
}
