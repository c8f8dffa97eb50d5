/*
 * Queries the cloud balance with a signed POST and turns the two parse outcomes into
 * BalanceCallback notifications plus reports. queryCloudBalance reads a sequence number and a key
 * from BaseCache and passes them, with the caller's parameters, to postSignedRequest.
 * onResultParsed posts CloudBalanceSeqCallback and reports the elapsed time. onResponseParsed
 * posts CloudBalanceRetryCallback and reports an error carrying the seq.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.listener.BalanceCallback;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询云余额引擎
 */
public class CloudBalanceEngine extends com.gardatec.android.qqplugin.net.BaseRequest<BalanceCallback> {
    private static String TAG = CloudBalanceEngine.class.getSimpleName();

    /**
     * @param context 请求上下文
     */
    public CloudBalanceEngine(Context context) {
        super(context);
    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        // The callback is posted before the report, so it is already queued even if reporting
        // throws.
        postCallback(new CloudBalanceRetryCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,
                "other_request_querycloudbalancecgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }
    /**
     * 查询云余额
     */
    public void queryCloudBalance(int eventId, ArrayMap<String, String> params) {
        // A null map stops here after logging, so no request is sent and no BalanceCallback method
        // is ever called for this query.
        if (null == params) {//请求参数检查
            LogUtil.error("QueryCloudBalanceEngine", "queryCloudBalance params is error, params:" + params);
            return;
        }
        int nfcSeq = BaseCache.getInstance(context).getInt(
                "cache_clencrpt_seq", 0, 0);
        String nfcKey = BaseCache.getInstance(context).getString(
                "cache_qnfc_first_key", 1);
        super.postSignedRequest(eventId, AppConfig.queryBalanceUrl, params, nfcSeq, nfcKey);
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        // The eventId parameter is stored as the callback's seq, so onBalanceSuccess receives the
        // event id in its seq argument.
        postCallback(new CloudBalanceSeqCallback(this, eventId, bizMap, gson));
        // The elapsed time is the inherited lastResponseTime minus lastRequestTime; for example,
        // 1500 and 1820 give 320.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER,
                "other_request_querycloudbalancecgi",
                lastResponseTime - lastRequestTime, null);
    }
}
