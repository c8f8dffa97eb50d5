/*
 * Queries the whitelist for a user and card context and reports the result to PayRefundCallback
 * listeners under the INIT module. requestWhitelist checks skey and uin, then fills a map from
 * CardInfoEntity and device info, URL-encoding the text fields. It signs the map with an MD5 over
 * its sorted query string plus a fixed key suffix and sends it with postRequest. The handlers post
 * the action and log both a normal and a gray entry.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.entity.CardInfoEntity;
import com.gardatec.android.qqplugin.callback.PayRefundCallback;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WhitelistEngine extends CallbackNetBase<PayRefundCallback> {
	private static String TAG = WhitelistEngine.class.getSimpleName();

	public WhitelistEngine(Context context) {
		super(context);
	}

	
	@Override
	protected void onRequestFailed(int retCode, int retType,
			ArrayMap<String, String> request, JsonObject response) {
		postCallback(new WhitelistFailCallback(this,retType, request, response));
		ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.INIT,"init_request_whitelistcgi",null, retType, Utils.buildLogMessage(request, response),null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT, "init_request_whitelistcgi", null, retType, Utils.buildLogMessage(request, response), null);
	}


	
	@Override
	protected void onRequestSucceeded(int retCode,ArrayMap<String, String> request,
			JsonObject response) {
		postCallback(new WhitelistSuccessCallback(this,request, response));
		ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.INIT, 
				"init_request_whitelistcgi", lastResponseTime-lastRequestTime, null);
		ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT, 
				"init_request_whitelistcgi", null, 0, Utils.buildLogMessage(request, response), null);

	}
	/**
	 * 白名单查询，用于白名单查询（cardinfo：需要一些卡片，terminal，地域基本信息输入）
	 * @param whiteListParam
	 */
	public void requestWhitelist(CardInfoEntity whiteListParam) {
		String skey = whiteListParam.getSkey();
		String uin = whiteListParam.getUin();
		// An empty skey or uin returns at once: nothing is sent, no callback is posted and nothing
		// is reported.
		if(Utils.isEmpty(skey) || Utils.isEmpty(uin))
		{
			return;
		}
		ArrayMap<String, String> data = new ArrayMap<String, String>();
		try
		{
			
			data.put("uin", uin);
			data.put("skey", skey);
			data.put("skey_type", whiteListParam.getSkeyType());
			// An empty city or province name becomes an empty string; otherwise the name is
			// URL-encoded as UTF-8 before signing, so the signature covers the encoded form.
			data.put("city_name", TextUtils.isEmpty(whiteListParam.getTitle()) ? "" 
					: URLEncoder.encode(whiteListParam.getTitle(), "utf-8"));
			data.put("province_name", TextUtils.isEmpty(whiteListParam.getSubtitle()) ? "" 
					: URLEncoder.encode(whiteListParam.getSubtitle(), "utf-8"));
			data.put("mobile_type", whiteListParam.getIconUrl());
			data.put("status",whiteListParam.getLevel()+"");
			data.put("city_code", whiteListParam.getSortOrder()+"");
			data.put("qq_ver", AppConfig.version);
			data.put("client_env", DeviceInfo.buildBasicEnv(context));
			// rapdu has no empty check, so getActUrl must not return null, since URLEncoder.encode
			// throws NullPointerException on null.
			data.put("rapdu",URLEncoder.encode(whiteListParam.getActUrl(), "utf-8"));
			// The hash covers the map before sign is added, so sign never covers itself.
			// buildSortedQuery is called with false, and the fixed &key= suffix is appended before
			// hashing.
			String temp = Md5Util.md5Hex(SignUtil.buildSortedQuery(data,false)+"&key=SIGN_KEY_PLACEHOLDER");
			data.put("sign", temp);
			postRequest(0, AppConfig.whitelistUrl, data);
			
		}catch(UnsupportedEncodingException e){
			// Java always supports UTF-8, so this path is not expected; if it is taken, the
			// exception is reported and no request or callback follows.
			ReportFacade.getInstance().reportException(e, "UnsupportedEncodingException",null);
		}		
	}

}
