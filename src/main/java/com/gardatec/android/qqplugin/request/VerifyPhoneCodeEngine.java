/*
 * Submits a phone number together with a user-entered code to bindPhoneUrl and reports the outcome
 * to PhoneVerifyCallback listeners. verifyPhoneCode builds the same fields as
 * PhoneCodeEngine.requestPhoneCode plus phone_code. It reads the cached sequence number and key
 * and sends a signed request. The handlers post the matching action and report under the OTHER
 * module, with no gray entry.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.listener.PhoneVerifyCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class VerifyPhoneCodeEngine extends CallbackNetBase<PhoneVerifyCallback> {
	private static String TAG7 = VerifyPhoneCodeEngine.class.getSimpleName();

	public VerifyPhoneCodeEngine(Context context) {
		super(context);
	}
	@Override
	protected void onRequestFailed(int retCode, int retType, ArrayMap<String, String> request, JsonObject response) {
		// Only retType reaches the failed action and the report.
		postCallback(new VerifyPhoneCodeFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,"other_request_verifyphonecodecgi",null, retType, Utils.buildLogMessage(request, response),null);

	}


	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		postCallback(new VerifyPhoneCodeSucceededCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_verifyphonecodecgi", lastResponseTime-lastRequestTime, null);

	}


	
	public void verifyPhoneCode(BalanceEntity params) {
		ArrayMap<String, String> data = new ArrayMap<String, String>();
		data.put("ver", params.getVer());
		data.put("qq_ver", params.getQqVer());//添加qq_ver字段
		data.put("uin", params.getUin());
		// Concatenation turns the city code into text, for example 110 becomes "110".
		data.put("city_code",params.getCityCode()+"");
		data.put("phone", params.getPhone());
		data.put("phone_code",params.getPhoneCode());

		// Both values are read fresh from the cache on every call.
		int cryptSeq = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
		String key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);

		LogUtil.logDebug("CFT", "verifyPhoneRegisterCode;param: "+data.toString()+"; encryptKey="+cryptSeq);

		// Type 0 is always passed; the result arrives only through the handlers above.
		postSignedRequest(0, AppConfig.bindPhoneUrl, data,cryptSeq,key);
	}

}
