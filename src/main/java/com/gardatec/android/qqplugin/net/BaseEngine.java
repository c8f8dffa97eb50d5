package com.gardatec.android.qqplugin.net;

import android.content.Context;

import com.gardatec.android.qqplugin.net.callback.ActionCallback;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.HandlerUtils;

/**
 * 业务引擎基类：在BaseModuleEngine之上维护回调列表，并在主线程中通知回调
 */
public abstract class BaseEngine<T extends ActionCallback> extends BaseModuleEngine {

	/** 回调列表 */
	private CallbackHelper<T> mCallbackHelper = new CallbackHelper<T>();

	public BaseEngine(Context context) {
		super(context);
	}

	/**
	 * 注册回调
	 */
	public void register(T callback) {
		mCallbackHelper.register(callback);
	}

	/**
	 * 解除注册
	 */
	public void unregister(T callback) {
		mCallbackHelper.unregister(callback);
	}

	/**
	 * 在主线程中回调所有注册者
	 */
	protected void notifyDataChangedInMainThread(final CallbackHelper.Caller<T> caller) {
		HandlerUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				mCallbackHelper.notifyCallbacks(caller);
			}
		});
	}
}
