/*
 * Sends one step of a card recharge and routes the outcome to RechargeListener observers.
 * requestRecharge fills the parameters from a DoubtInfo, the cached uin and the device
 * environment, chooses the signing key by step, and posts a signed request. The error and result
 * paths each queue their callback and report under the RECHARGE module, and both also write to the
 * gray error channel.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.entity.DoubtInfo;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.listener.RechargeListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

public class RechargeRequest extends BaseRequest<RechargeListener> {
	private static String TAG = RechargeRequest.class.getSimpleName();

	public RechargeRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		// Error path: the result code is carried as the callback's request id and is reported both
		// as a normal error and on the gray channel.
		postCallback(new RechargeSeqCallback(this, resultCode, params, data));
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.RECHARGE,
						"recharge_request_cgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.RECHARGE,
						"recharge_request_cgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new RechargeCallback(this, params, data));
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.RECHARGE,
						"recharge_request_cgi",
						(this.lastResponseTime - this.lastRequestTime), null);
		// The success path also reports to the gray channel with code 0, so that channel sees
		// every outcome, not only failures.
		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.RECHARGE,
						"recharge_request_cgi", null, 0,
						Utils.buildLogMessage(params, data), null);
	}

	/**
	 * 发送充值请求
	 * 
	 * @param mBeanDoubt
	 */
	public void requestRecharge(DoubtInfo mBeanDoubt) {
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		mapParam.put("ver", mBeanDoubt.getVersion());
		mapParam.put("transaction_id", mBeanDoubt.getTransactionId());
		// The uin comes from preferences rather than from DoubtInfo; if it was never stored, the
		// map gets a null value for "uin".
		String uin = prefs.getString("SP_CACHE_UIN", null);
		mapParam.put("uin", uin);
		mapParam.put("load_cur", mBeanDoubt.getLoadCur());
		mapParam.put("client_env",
				DeviceInfo.buildClientEnv(context));
		mapParam.put("city_code", mBeanDoubt.getCityCode() + "");
		mapParam.put("card_type", mBeanDoubt.getCardType());
		mapParam.put("card_no", mBeanDoubt.getCardNo());
		mapParam.put("load_fee", mBeanDoubt.getLoadFee());
		// step is sent as text and also selects the signing key below.
		mapParam.put("step", mBeanDoubt.getStep() + "");
		mapParam.put("rapdu", mBeanDoubt.getRapdu());

		int encryptSeq = BaseCache
				.getInstance(context)
				.getInt("cache_clencrpt_seq", 0, 0);
		String signKey = BaseCache
				.getInstance(context)
				.getString("cache_qnfc_first_key", 1);

		// Step 0 signs with the cached key; any step above 0 replaces it with a key that
		// Utils.decStr derives from the same encryptSeq and the DoubtInfo's sign key data.
		// Example: step 0 uses the cached key, step 2 uses decStr(encryptSeq, signKeyData); a
		// negative step also keeps the cached key.
		if (mBeanDoubt.getStep() > 0) {
			signKey = Utils.decStr(encryptSeq,
					mBeanDoubt.getSignKeyData());
		}

		// The same encryptSeq that chose or decoded the key is passed along with it, so the two
		// always come from one cache read.
		postSignedRequest(0, AppConfig.nfcLoadUrl, mapParam, encryptSeq,
				signKey);
	}

}
