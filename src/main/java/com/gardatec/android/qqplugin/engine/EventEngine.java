/*
 * Maps the two parse hooks of BaseRequest onto EventListener callbacks for the activity query,
 * adding a report to each. onResultParsed posts EventCallback and reports the elapsed request
 * time. onResponseParsed posts EventWithSeqCallback and reports an error with its seq and a log
 * message built from the parameters and the reply.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.EventListener;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询活动引擎
 */
public class EventEngine extends com.gardatec.android.qqplugin.net.BaseRequest<EventListener> {
    private static String TAG = EventEngine.class.getSimpleName();

    /**
     * @param context 请求上下文
     */
    public EventEngine(Context context) {
        super(context);
    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new EventWithSeqCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryeventcgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new EventCallback(this, bizMap, gson));
        // The elapsed time is lastResponseTime minus lastRequestTime; for example, 1000 and 1250
        // give 250.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryeventcgi",
                lastResponseTime - lastRequestTime, null);
    }
}
