/*
 * Sends a refund request for a transaction and reports the result to RefundListener listeners.
 * refund fills a parameter map from the entity, the cached uin, and the cached skey and skey_type.
 * It then builds a matching query string, signs it with the cached first key, adds the signature
 * as sign, and sends everything through postRequest rather than postSignedRequest. The handlers
 * post the action and log a normal and a gray entry under the OTHER module.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.entity.RefundEntity;
import com.gardatec.android.qqplugin.callback.RefundListener;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 发起退款申请，用于申请退款
 *
 */
public class RefundEngine extends CallbackNetBase<RefundListener> {
	private static String TAG4 = RefundEngine.class.getSimpleName();

	public RefundEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType,
			ArrayMap<String, String> request, JsonObject response) {
		postCallback(new RefundFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,"other_request_refundcgi",null, retType, Utils.buildLogMessage(request, response),null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_request_refundcgi", null, retType, Utils.buildLogMessage(request, response), null);
	}
	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		postCallback(new RefundSucceededCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER, "other_request_refundcgi", lastResponseTime-lastRequestTime, null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_request_refundcgi", null, 0, Utils.buildLogMessage(request, response), null);
	}
	
	/**
	 * 退款接口
	 * @param refundParam
	 */
	public void refund(RefundEntity refundParam) {
		ArrayMap<String, String> data = new ArrayMap<String, String>();
		data.put("version", refundParam.getVersion());
		data.put("uin", prefs.getString("SP_CACHE_UIN", null));
		data.put("skey", EncryptLruCache.getInstance(context).getString("cache_cft_skey",1));
		data.put("skey_type",String.valueOf(EncryptLruCache.getInstance(context).getInt("cache_cft_skey_type",0,0)));
		data.put("source", refundParam.getSource() + "");
		data.put("transaction_id",refundParam.getTransactionId());
		data.put("failflag", refundParam.getFailFlag()+"");

		// The signed string repeats the map fields in this fixed order, joined by &. A field added
		// or renamed in the map needs the same change here, or the signature will not cover it.
		// For example, source 1 and failflag 0 give ...&source=1&transaction_id=...&failflag=0.
		StringBuffer sb = new StringBuffer("");
		sb.append("" + "version=" + refundParam.getVersion());
		sb.append("&" + "uin=" + prefs.getString("SP_CACHE_UIN", null));
		sb.append("&" + "skey=" + EncryptLruCache.getInstance(context).getString("cache_cft_skey",1));
		sb.append("&" + "skey_type=" + EncryptLruCache.getInstance(context).getInt("cache_cft_skey_type",0,0));
		sb.append("&" + "source=" + refundParam.getSource());
		sb.append("&" + "transaction_id=" + refundParam.getTransactionId());
		sb.append("&" + "failflag=" + refundParam.getFailFlag());

		EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
		String key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);

		// The signature is computed before sign is put into the map, so it is not part of its own
		// input.
		String refundSig = SignUtil.signQuery(sb.toString(),key);
		data.put("sign", refundSig);
		// Sent as a plain request of type 0; the sign field is the only signing this method
		// applies.
		postRequest(0, AppConfig.refundUrl, data);

	}
	

}
