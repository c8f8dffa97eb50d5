/*
 * Maps BaseRequest's parse hooks onto NoticeListener callbacks for the notice query.
 * onResultParsed posts NoticeCallback and reports the elapsed time. onResponseParsed posts
 * NoticeSecondCallback and reports an error carrying the seq and a log message built from the
 * parameters and the reply.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.NoticeListener;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询公告引擎
 */
public class NoticeEngine extends com.gardatec.android.qqplugin.net.BaseRequest<NoticeListener> {
    private static String TAG = NoticeEngine.class.getSimpleName();

    /**
     * @param context 请求上下文
     */
    public NoticeEngine(Context context) {
        super(context);
    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new NoticeSecondCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,
                "other_request_querynoticecgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }

    /**
     * The first parameter sits where the other engines' eventId sits but is named seq here. It is
     * handed on to NoticeCallback, so onNoticeSuccess receives that value.
     */
    @Override
    protected void onResultParsed(int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new NoticeCallback(this, seq, bizMap, gson));
        // The elapsed time is lastResponseTime minus lastRequestTime; for example, 200 and 260
        // give 60.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER,
                "other_request_querynoticecgi",
                lastResponseTime - lastRequestTime, null);
    }
}
