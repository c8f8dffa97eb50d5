package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ApiUrls;
import com.gardatec.android.qqplugin.util.StringUtil2;

public class PutOrderRequest extends BaseRequest<AgreementCallback> {
	private static String TAG4 = PutOrderRequest.class.getSimpleName();

	public PutOrderRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new PutOrderSeqCallback(this, resultCode, params, data));
		ReportManager
				.getInstance()
				.reportResult(ReportConstant.ModuleEventName.PUTORDER,
						"putorder_request_putordercgi", null, resultCode,
						StringUtil2.buildReportInfo(params, data), null);

	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new PutOrderCallback(this, params, data));
		ReportManager
				.getInstance()
				.reportCost(ReportConstant.ModuleEventName.PUTORDER,
						"putorder_request_putordercgi",
						(this.lastResponseTime - this.lastRequestTime), null);
	}

	public void putOrder(ArrayMap<String, String> params) {
		if (params != null) {
			int keySeq = CacheStore
					.getInstance(context)
					.getInt("cache_clencrpt_seq", 0, 0);
			String key = CacheStore
					.getInstance(context)
					.getString("cache_qnfc_first_key", 1);

			postSignedRequest(0, ApiUrls.PUT_ORDER_URL, params, keySeq,
					key);
		}
	}
}
