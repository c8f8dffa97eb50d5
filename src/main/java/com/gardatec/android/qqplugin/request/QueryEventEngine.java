/*
 * Turns the outcome of an event query into EventQueryCallback actions and reports under the OTHER
 * module. No request builder is defined here, only the two handlers that the base class calls.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.callback.EventQueryCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.Utils;

public class QueryEventEngine extends CallbackNetBase<EventQueryCallback> {
	private static String TAG10 = QueryEventEngine.class.getSimpleName();
	public QueryEventEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType, ArrayMap<String, String> request, JsonObject response) {
		// The failed action receives retType; retCode is not passed on.
		postCallback(new QueryEventFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,"other_request_queryeventcgi",null, retType, Utils.buildLogMessage(request, response),null);

	}

	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		postCallback(new QueryEventSucceededCallback(this,request, response));
		// The reported duration is lastResponseTime minus lastRequestTime from the base class.
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_queryeventcgi", lastResponseTime-lastRequestTime, null);

	}

}
