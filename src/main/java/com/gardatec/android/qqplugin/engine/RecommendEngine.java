/*
 * Maps BaseRequest's parse hooks onto RecommendListener callbacks for the recommendation query.
 * onResultParsed posts RecommendCallback and reports the elapsed time. onResponseParsed posts
 * RecommendWithSeqCallback and reports an error with its seq and a log message built from the
 * parameters and the reply, under the report name used in both hooks.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.RecommendListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询推荐引擎
 */
public class RecommendEngine extends BaseRequest<RecommendListener> {
    private static String TAG = RecommendEngine.class.getSimpleName();

    /**
     * @param context 请求上下文
     */
    public RecommendEngine(Context context) {
        super(context);
    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new RecommendWithSeqCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryrecoomandcgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new RecommendCallback(this, bizMap, gson));
        // The elapsed time is lastResponseTime minus lastRequestTime; for example, 300 and 420
        // give 120.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryrecoomandcgi",
                lastResponseTime - lastRequestTime, null);
    }
}
