/*
 * Sends a card balance query and reports the result to CloudBalanceCallback listeners.
 * queryCloudBalance rejects a null map, reads the cached sequence number and key, and sends a
 * signed request tagged with the caller's queryType. The base class then calls a handler, which
 * posts the matching action and reports under the OTHER module.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.callback.CloudBalanceCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询卡片金额引擎
 *
 */
public class QueryCloudBalanceEngine extends CallbackNetBase<CloudBalanceCallback> {
	private static String TAG9 = QueryCloudBalanceEngine.class.getSimpleName();
	public QueryCloudBalanceEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType,
			ArrayMap<String, String> request, JsonObject response) {
		// The failed action and the error report receive retType; retCode is dropped on this path.
		postCallback(new QueryCloudBalanceFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,"other_request_querycloudbalancecgi",null, retType, Utils.buildLogMessage(request, response),null);

	}

	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		// Unlike most engines in this package, the success action also receives retCode.
		postCallback(new QueryCloudBalanceSucceededCallback(this,retCode, request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_querycloudbalancecgi", lastResponseTime-lastRequestTime, null);

	}
	
	/**
	 * 访问该接口，发起余额查询，根据卡片信息
	 * @param query
	 */
	public void queryCloudBalance(int queryType, ArrayMap<String, String> query) {
		// A null query is logged and dropped, so no request is sent and listeners get no callback
		// for it.
		if(query == null)
		{
			LogUtil.reportError("QueryCloudBalanceEngine", "queryCloudBalance params is error");
			return;
		}
		// The sequence number and key are read from the cache on each call, so a value refreshed
		// elsewhere applies to the next query.
		int cryptSeq = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
		String key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);
		// queryType goes in the first argument, the slot the other engines fill with 0.
		postSignedRequest(queryType, AppConfig.queryBalanceUrl,query,cryptSeq,key);

	}

}
