/*
 * Requests a phone verification code. requestPhoneCode copies fields from a BalanceEntity into a
 * map, reads the cached sequence number and key, and sends a signed request through
 * postSignedRequest. The base class then calls one of the two handlers. Each handler posts a
 * CardOperationCallback action and reports the outcome under the OTHER module; unlike InitEngine,
 * no gray entry is logged.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.callback.CardOperationCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class PhoneCodeEngine extends CallbackNetBase<CardOperationCallback> {
	private static String TAG2 = PhoneCodeEngine.class.getSimpleName();
	public PhoneCodeEngine(Context context) {
		super(context);
	}

	@Override
	protected void onRequestFailed(int retCode, int retType, ArrayMap<String, String> request, JsonObject response) {
		// Only retType, not retCode, reaches the failed action and the error report.
		postCallback(new PhoneCodeFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,"other_request_phonecodecgi",null, retType, Utils.buildLogMessage(request, response),null);

	}

	@Override
	protected void onRequestSucceeded(int retCode, ArrayMap<String, String> request, JsonObject response) {
		postCallback(new PhoneCodeSucceededCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_phonecodecgi", lastResponseTime-lastRequestTime, null);
	}	
	
	public void requestPhoneCode(BalanceEntity param) {
		ArrayMap<String, String> data = new ArrayMap<String, String>();
		data.put("ver", param.getVer());
		data.put("qq_ver", param.getQqVer());//添加qq_ver字段
		data.put("uin", param.getUin());
		// Concatenating with an empty string turns whatever getCityCode returns into text, for
		// example 110 becomes "110".
		data.put("city_code", param.getCityCode()+"");
		data.put("phone",param.getPhone());

		// The sequence number and key are read from EncryptLruCache on every call rather than kept
		// in a field, so a value updated elsewhere applies to the next request.
		int cryptSeq = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
		String key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);

		LogUtil.logDebug("CFT", "makeRequestPhoneVerfyCode;param: "+data.toString()+"; encryptKey="+cryptSeq);

		// Request type 0 is always passed; the caller learns the result only through the handlers
		// above.
		postSignedRequest(0, AppConfig.getPhoneCodeUrl, data,cryptSeq,key);
	}

	
}
