/*
 * Sends a GET notification request and reports its outcome to INotifyCallback. send passes the URL
 * and parameters to the inherited sendGet with sequence 0, and both response hooks end in the same
 * onNotifyComplete call.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.INotifyCallback;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;

import org.json.JSONObject;

public class NotifyEngine extends BaseEngine<INotifyCallback> {
	private Context mContext;
	public NotifyEngine(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * 发送数据
	 * @param url
	 * @param paremStr
	 * @return request sequence
	 */
	public int send(String url, ArrayMap<String, String> paremStr) {
		// The sequence argument here is the literal 0; the value returned is whatever sendGet
		// gives back.
		return sendGet(0, url, paremStr);
	}
	
	
	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> postParamStr, final JSONObject response) {
		
		notifyDataChangedInMainThread(new CallbackHelper.Caller<INotifyCallback>() {
			@Override
			public void call(INotifyCallback cb) {
				cb.onNotifyComplete(response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int errorCode, final ArrayMap<String, String> postParamStr,final JSONObject response) {
		
		// Failure is reported exactly like success: errorCode is dropped, so a callback can only
		// judge the outcome from the response object.
		notifyDataChangedInMainThread(new CallbackHelper.Caller<INotifyCallback>() {
			@Override
			public void call(INotifyCallback cb) {
				cb.onNotifyComplete(response);
			}
		});

	}

}
