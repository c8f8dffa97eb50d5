/*
 * Submits the code the user received so the phone can be bound, and routes the outcome to
 * SignListener observers. requestVerifyPhoneCode sends the same fields as the phone-code request
 * plus phone_code, signed with the cached key sequence and key, to the bind-phone URL. The error
 * path queues SignCallback; the result path queues VerifyPhoneCodeCallback; both report under
 * module OTHER.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.listener.SignListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class VerifyPhoneCodeRequest extends BaseRequest<SignListener> {
	private static String TAG8 = VerifyPhoneCodeRequest.class.getSimpleName();

	public VerifyPhoneCodeRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		// Error path: the result code is handed to SignCallback along with the parameters and
		// data, and is reported with a log message built from them.
		postCallback(new SignCallback(this, resultCode, params, data));
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.OTHER,
						"other_request_verifyphonecodecgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new VerifyPhoneCodeCallback(this, params, data));
		// Reports the round trip as lastResponseTime minus lastRequestTime.
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.OTHER,
						"other_request_verifyphonecodecgi",
						(this.lastResponseTime - this.lastRequestTime), null);
	}

	/**
	 * 发送绑定校验验证码请求
	 * 
	 * @param mBeanCard
	 */
	public void requestVerifyPhoneCode(BalanceEntity mBeanCard) {
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		mapParam.put("ver", mBeanCard.getVer());
		mapParam.put("qq_ver", mBeanCard.getQqVer());
		mapParam.put("uin", mBeanCard.getUin());
		mapParam.put("city_code", mBeanCard.getCityCode() + "");
		mapParam.put("phone", mBeanCard.getPhone());
		// This field is the only one that differs from the phone-code request's parameters.
		mapParam.put("phone_code", mBeanCard.getPhoneCode());

		// Signing inputs come from the shared cache entries; the key sequence defaults to 0 when
		// absent.
		int keySeq = BaseCache
				.getInstance(context)
				.getInt("cache_clencrpt_seq", 0, 0);
		String key = BaseCache
				.getInstance(context)
				.getString("cache_qnfc_first_key", 1);

		// Logs the parameters and the key sequence but not the key.
		LogUtil.log("CFT",
				"verifyPhoneRegisterCode;param: " + mapParam.toString()
						+ "; encryptKey=" + keySeq);

		postSignedRequest(0, AppConfig.bindPhoneUrl, mapParam,
				keySeq, key);
	}

}
