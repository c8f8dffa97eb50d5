/*
 * Sends one recharge step for a card and reports the result to ProgressCallback listeners.
 * recharge maps CardEntity getters onto request fields, reads the cached uin from prefs, picks a
 * signing key and sends the request through postSignedRequest. The handlers post the matching
 * action and log a normal event or error plus a gray entry under the RECHARGE module.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.entity.CardEntity;
import com.gardatec.android.qqplugin.callback.ProgressCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

public class RechargeEngine extends CallbackNetBase<ProgressCallback> {
	private static String TAG5 =  RechargeEngine.class.getSimpleName();

	public RechargeEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType,
			ArrayMap<String, String> request, JsonObject response) {
		postCallback(new RechargeFailedCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.RECHARGE,"recharge_request_cgi",null, retType, Utils.buildLogMessage(request, response),null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.RECHARGE, "recharge_request_cgi", null, retType, Utils.buildLogMessage(request, response), null);

	}

	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		postCallback(new RechargeSucceededCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.RECHARGE, "recharge_request_cgi", lastResponseTime-lastRequestTime, null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.RECHARGE, "recharge_request_cgi", null, 0, Utils.buildLogMessage(request, response), null);

	}
	
	/**
	 * 发起充值操作
	 * @param rechargeParam
	 */
	public void recharge(CardEntity rechargeParam) {
		// Entity getters map onto request fields with different names, for example getTitle fills
		// ver, getButtonText fills card_no and getHint fills rapdu; keep both sides of each pair
		// in step when changing either.
		ArrayMap<String, String> data = new ArrayMap<String, String>();
		data.put("ver", rechargeParam.getTitle());
		data.put("transaction_id", rechargeParam.getSubtitle());
		// uin comes from the base prefs field; if nothing is stored under SP_CACHE_UIN, the map
		// holds null.
		data.put("uin", prefs.getString("SP_CACHE_UIN", null));
		data.put("load_cur", rechargeParam.getIconUrl());
		data.put("client_env", DeviceInfo.buildClientEnv(context));
		data.put("city_code", rechargeParam.getStatus()+"");
		data.put("card_type", rechargeParam.getLinkUrl());
		data.put("card_no", rechargeParam.getButtonText());
		data.put("load_fee", rechargeParam.getTipText());
		data.put("device_id", rechargeParam.getExtraA());
		data.put("device_type", rechargeParam.getExtraB());
		data.put("cur_balance", rechargeParam.getExtraC());
		// step and the key choice below both come from getCount, so the step sent always matches
		// the key used.
		data.put("step", rechargeParam.getCount()+"");
		data.put("rapdu", rechargeParam.getHint());
		int cryptSeq = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq",0,0);
		String key = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key",1);
		// Key choice: with getCount 0 or less, the cached first key is used. With getCount 2, the
		// key becomes Utils.desEncrypt of cryptSeq and getColor.
		if(rechargeParam.getCount() > 0)
		{
			key = Utils.desEncrypt(cryptSeq, rechargeParam.getColor());
		}
		// Request type is always 0 here, and cryptSeq travels with whichever key was chosen.
		postSignedRequest(0, AppConfig.nfcLoadUrl, data,cryptSeq,key);

	}

	
}
