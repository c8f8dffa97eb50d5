/*
 * Requests a phone verification code and routes the outcome to CgiRequestListener observers.
 * requestPhoneCode copies the card's version, QQ version, uin, city code and phone into a
 * parameter map and posts it signed with a cached key sequence and key. BaseRequest then calls
 * onResponseParsed when the response carries a result code, or onResultParsed when it carries
 * result data. Each of these queues a callback object for the observers and sends a report: an
 * error on the first path, a timing event on the second.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.listener.CgiRequestListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class PhoneCodeRequest extends BaseRequest<CgiRequestListener> {
	private static String TAG3 = PhoneCodeRequest.class.getSimpleName();

	public PhoneCodeRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		// Queues the error-path callback with the result code, then reports the failure under
		// module OTHER with a log message built from the request parameters and response data.
		postCallback(new CgiRequestWithSeqCallback(this, resultCode, params,
				data));
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.OTHER,
						"other_request_phonecodecgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		// Queues the success callback; the reported timing is lastResponseTime minus
		// lastRequestTime, both kept by BaseRequest.
		postCallback(new CgiRequestCallback(this, params, data));
		// 上报统计
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.OTHER,
						"other_request_phonecodecgi",
						(this.lastResponseTime - this.lastRequestTime), null);
	}

	/**
	 * 发送获取校验验证码请求
	 * 
	 * @param mBeanCard
	 */
	public void requestPhoneCode(BalanceEntity mBeanCard) {
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		mapParam.put("ver", mBeanCard.getVer());
		mapParam.put("qq_ver", mBeanCard.getQqVer());
		mapParam.put("uin", mBeanCard.getUin());
		// Appending "" turns the city code into the string form that the parameter map needs.
		mapParam.put("city_code", mBeanCard.getCityCode() + "");
		mapParam.put("phone", mBeanCard.getPhone());

		// The key sequence and key come from the same BaseCache entries that the put-order,
		// recharge and verify-code requests use; when no sequence is cached, it defaults to 0.
		int keySeq = BaseCache
				.getInstance(context)
				.getInt("cache_clencrpt_seq", 0, 0);
		String key = BaseCache
				.getInstance(context)
				.getString("cache_qnfc_first_key", 1);

		// Logs the parameters and the key sequence but not the key itself.
		LogUtil.log("CFT", "makeRequestPhoneVerfyCode;param: "
				+ mapParam.toString() + "; encryptKey=" + keySeq);

		postSignedRequest(0, AppConfig.getPhoneCodeUrl, mapParam, keySeq,
				key);
	}

}
