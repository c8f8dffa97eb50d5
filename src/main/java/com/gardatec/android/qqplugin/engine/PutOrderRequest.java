/*
 * Posts an order built by the caller, signed with the cached key sequence and key, and routes the
 * outcome to AgreementCallback observers. The error path queues PutOrderSeqCallback and reports an
 * error; the result path queues PutOrderCallback and reports the round-trip time. Both paths
 * report under the PUTORDER module.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

public class PutOrderRequest extends BaseRequest<AgreementCallback> {
	private static String TAG4 = PutOrderRequest.class.getSimpleName();

	public PutOrderRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		// Error path: the result code travels inside the callback as its request id, and the same
		// code is reported with a log message built from the parameters and data.
		postCallback(new PutOrderSeqCallback(this, resultCode, params, data));
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.PUTORDER,
						"putorder_request_putordercgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);

	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		// Success path; the reported duration is lastResponseTime minus lastRequestTime.
		postCallback(new PutOrderCallback(this, params, data));
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.PUTORDER,
						"putorder_request_putordercgi",
						(this.lastResponseTime - this.lastRequestTime), null);
	}

	public void putOrder(ArrayMap<String, String> params) {
		// A null map is skipped without notice: nothing is posted, no callback is queued and
		// nothing is reported.
		if (params != null) {
			// Reads the signing inputs on each call, so a key sequence or key cached after an
			// earlier order is picked up by the next one.
			int keySeq = BaseCache
					.getInstance(context)
					.getInt("cache_clencrpt_seq", 0, 0);
			String key = BaseCache
					.getInstance(context)
					.getString("cache_qnfc_first_key", 1);

			postSignedRequest(0, AppConfig.putOrderUrl, params, keySeq,
					key);
		}
	}
}
