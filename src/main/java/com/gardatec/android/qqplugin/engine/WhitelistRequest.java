package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.entity.WhitelistEntity;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.listener.PageCallback;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ApiUrls;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WhitelistRequest extends BaseRequest<PageCallback> {
	private static String TAG7 = WhitelistRequest.class.getSimpleName();

	public WhitelistRequest(Context context) {
		super(context);
	}

	@Override
	protected void onResponseParsed(int reqCgi, int resultCode,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new WhitelistSeqCallback(this, resultCode, params, data));
		ReportManager
				.getInstance()
				.reportResult(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, resultCode,
						StringUtil2.buildReportInfo(params, data), null);
		ReportManager
				.getInstance()
				.reportDetail(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, resultCode,
						StringUtil2.buildReportInfo(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new WhitelistCallback(this, params, data));
		ReportManager
				.getInstance()
				.reportCost(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi",
						(this.lastResponseTime - this.lastRequestTime), null);
		ReportManager
				.getInstance()
				.reportDetail(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, 0,
						StringUtil2.buildReportInfo(params, data), null);
	}

	/**
	 * 发送白名单请求
	 */
	public void requestWhitelist(WhitelistEntity entity) {
		String skey = entity.getSkey();
		String uin = entity.getUin();
		if (StringUtil2.isEmpty(skey) || StringUtil2.isEmpty(uin)) {
			return;
		}
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		StringBuffer mSgin = new StringBuffer("");
		try {
			mSgin.append("uin=" + uin)
					.append("&skey=" + skey)
					.append("&skey_type=" + entity.getSkeyType())
					.append("&province_name="
							+ (TextUtils.isEmpty(entity.getProvinceName()) ? "" : URLEncoder
									.encode(entity.getProvinceName(), "utf-8")))
					.append("&mobile_type=" + entity.getMobileType())
					.append("&city_name="
							+ (TextUtils.isEmpty(entity.getCityName()) ? "" : URLEncoder
									.encode(entity.getCityName(), "utf-8")))
					.append("&status=" + entity.getStatus())
					.append("&city_code=" + entity.getCityCode())
					.append("&qq_ver=" + ApiUrls.QQ_VERSION)
					.append("&client_env="
							+ DeviceEnv
									.getClientEnvParam(context));

			mapParam.put("uin", uin);
			mapParam.put("skey", skey);
			mapParam.put("skey_type", entity.getSkeyType());
			mapParam.put("city_name",
					(TextUtils.isEmpty(entity.getCityName()) ? "" : URLEncoder.encode(
							entity.getCityName(), "utf-8")));
			mapParam.put("province_name",
					(TextUtils.isEmpty(entity.getProvinceName()) ? "" : URLEncoder.encode(
							entity.getProvinceName(), "utf-8")));
			mapParam.put("mobile_type", entity.getMobileType());
			mapParam.put("status", entity.getStatus() + "");
			mapParam.put("city_code", entity.getCityCode() + "");
			mapParam.put("qq_ver", ApiUrls.QQ_VERSION);
			mapParam.put("client_env",
					DeviceEnv.getClientEnvParam(context));
			String mKey = "YOUR_SIGN_KEY";// 签名密钥
			mapParam.put("sign",
					Md5Util.md5(mSgin.toString() + "&key=" + mKey));
			postRequest(0, ApiUrls.WHITELIST_URL, mapParam);
		} catch (UnsupportedEncodingException e) {
			ReportManager.getInstance().reportException(e, "UnsupportedEncodingException", null);
		}
	}

}
