/*
 * Requests a refund and routes the outcome to RefundListener observers. requestRefund puts the
 * version, the cached uin and session key, and the entity's source, transaction id and fail flag
 * into a map. It then builds a query-style string from the same fields, signs that string with
 * SignUtil and the cached key, and adds the result as "sign". Unlike the other requests, the map
 * goes through postRequest with the signature already inside. Both response paths report under
 * module OTHER and also write to the gray error channel.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.entity.RefundEntity;
import com.gardatec.android.qqplugin.listener.RefundListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class RefundRequest extends BaseRequest<RefundListener> {
	private static String TAG5 = RefundRequest.class.getSimpleName();

	public RefundRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		// Error path: the result code becomes the callback's request id and is reported both as a
		// normal error and on the gray channel.
		postCallback(new RefundSeqCallback(this, resultCode, params, data));
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.OTHER,
						"other_request_refundcgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);

		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.OTHER,
						"other_request_refundcgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new RefundCallback(this, params, data));
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.OTHER,
						"other_request_refundcgi",
						(this.lastResponseTime - this.lastRequestTime), null);
		// Success also goes to the gray channel with code 0.
		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.OTHER,
						"other_request_refundcgi", null, 0,
						Utils.buildLogMessage(params, data), null);
	}

	/**
	 * 发送退款请求
	 * 
	 * @param entity
	 */
	public void requestRefund(RefundEntity entity) {
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		mapParam.put("version", entity.getVersion());
		// A uin that was never stored yields a null map value here, and the text "null" in the
		// signature string below.
		String uin = prefs.getString("SP_CACHE_UIN", null);
		mapParam.put("uin", uin);
		String skey = BaseCache
				.getInstance(context)
				.getString("cache_cft_skey", 1);
		mapParam.put("skey", skey);
		int skeyType = BaseCache
				.getInstance(context)
				.getInt("cache_cft_skey_type", 0, 0);
		mapParam.put("skey_type", skeyType + "");
		mapParam.put("source", entity.getSource() + "");
		mapParam.put("transaction_id", entity.getTransactionId());
		mapParam.put("failflag", entity.getFailFlag() + "");

		// The signed text fixes the field order version, uin, skey, skey_type, source,
		// transaction_id, failflag, for example
		// version=2&uin=10001&skey=abc&skey_type=0&source=1&transaction_id=T1&failflag=0.
		// Reordering or adding a field changes the signature. Because the values are read again
		// from preferences and cache rather than reused from mapParam, they match the sent values
		// only if nothing changes between the two reads.
		StringBuffer mSgin = new StringBuffer("");
		mSgin.append("version=" + entity.getVersion())
				.append("&uin="
						+ prefs.getString("SP_CACHE_UIN", null))
				.append("&skey="
						+ BaseCache
								.getInstance(context)
								.getString("cache_cft_skey", 1))
				.append("&skey_type="
						+ BaseCache
								.getInstance(context)
								.getInt("cache_cft_skey_type", 0, 0))
				.append("&source=" + entity.getSource())
				.append("&transaction_id=" + entity.getTransactionId())
				.append("&failflag=" + entity.getFailFlag());
		BaseCache
				.getInstance(context)
				.getInt("cache_clencrpt_seq", 0, 0);
		String skey2 = BaseCache
				.getInstance(context)
				.getString("cache_qnfc_first_key", 1);

		// The signature travels as an ordinary parameter and the key itself is not sent.
		mapParam.put("sign", SignUtil.sign(mSgin.toString(), skey2));
		postRequest(0, AppConfig.refundUrl, mapParam);
	}
}
