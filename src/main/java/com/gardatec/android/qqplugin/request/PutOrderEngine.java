/*
 * Sends the order-creation request and routes its outcome to PayOrderCallback listeners, with a
 * report under the PUTORDER module. putOrder signs the caller's map with the cached sequence
 * number and key. The base class then calls one of the two handlers.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.callback.PayOrderCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 用于发起订单申请，用于创建订单
 *
 */
public class PutOrderEngine extends CallbackNetBase<PayOrderCallback> {
	private static String TAG3 = PutOrderEngine.class.getSimpleName();
	public PutOrderEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType,
			ArrayMap<String, String> request, JsonObject response) {
		// On failure the action posted is PutOrderSuccessCallback, whose accept calls
		// onResponseWithCode with retType as the code.
		postCallback(new PutOrderSuccessCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.PUTORDER,"putorder_request_putordercgi",null, retType, Utils.buildLogMessage(request, response),null);

	}

	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		// On success the action posted is PutOrderFailCallback, whose accept calls onResponse with
		// no code.
		postCallback(new PutOrderFailCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.PUTORDER, "putorder_request_putordercgi", lastResponseTime-lastRequestTime, null);

	}
	
	public void putOrder(ArrayMap<String,String> params)
	{
		// A null map is ignored: nothing is sent, no callback is posted and nothing is reported.
		if(params != null)
		{	
			int cryptSeq = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
			String rand_key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);
			postSignedRequest(0, AppConfig.putOrderUrl,params,cryptSeq,rand_key);
		}
	}
}
