/*
 * Requests the whitelist status for a user and city, and routes the outcome to PageCallback
 * observers. requestWhitelist builds a fixed-order signature string and a parameter map from the
 * same values. It appends "&key=" and the signing key to the string, hashes it with MD5 into
 * "sign", and posts the map. Both response paths report under the INIT module and also write to
 * the gray error channel.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.entity.WhitelistEntity;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.listener.PageCallback;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.Utils;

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
		// Error path: the result code is reported both as a normal error and on the gray channel.
		ReportFacade
				.getInstance()
				.reportError(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, resultCode,
						Utils.buildLogMessage(params, data), null);
	}

	@Override
	protected void onResultParsed(int reqCgi,
			ArrayMap<String, String> params, JsonObject data) {
		postCallback(new WhitelistCallback(this, params, data));
		ReportFacade
				.getInstance()
				.reportEvent(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi",
						(this.lastResponseTime - this.lastRequestTime), null);
		// Success also goes to the gray channel with code 0.
		ReportFacade
				.getInstance()
				.reportGrayError(ReportConstant.ModuleEventName.INIT,
						"init_request_whitelistcgi", null, 0,
						Utils.buildLogMessage(params, data), null);
	}

	/**
	 * 发送白名单请求
	 */
	public void requestWhitelist(WhitelistEntity entity) {
		String skey = entity.getSkey();
		String uin = entity.getUin();
		// Without both skey and uin, nothing is posted and no callback is queued, so listeners
		// hear nothing for this call.
		if (Utils.isEmpty(skey) || Utils.isEmpty(uin)) {
			return;
		}
		ArrayMap<String, String> mapParam = new ArrayMap<String, String>();
		// Field order in the signed string is uin, skey, skey_type, province_name, mobile_type,
		// city_name, status, city_code, qq_ver, client_env, which differs from the map's order.
		// City and province names are UTF-8 URL-encoded in both places, and an empty or null name
		// becomes "", so the signed and sent values match.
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
					.append("&qq_ver=" + AppConfig.version)
					.append("&client_env="
							+ DeviceInfo
									.buildBasicEnv(context));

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
			mapParam.put("qq_ver", AppConfig.version);
			// buildBasicEnv is called again here, so the sent value matches the signed one only if
			// both calls return the same string.
			mapParam.put("client_env",
					DeviceInfo.buildBasicEnv(context));
			String mKey = "YOUR_SIGN_KEY";// 签名密钥
			// The signature is MD5 of the field string followed by "&key=" and mKey; mKey itself
			// is never put in the map.
			mapParam.put("sign",
					Md5Util.md5(mSgin.toString() + "&key=" + mKey));
			postRequest(0, AppConfig.whitelistUrl, mapParam);
		} catch (UnsupportedEncodingException e) {
			ReportFacade.getInstance().reportException(e, "UnsupportedEncodingException", null);
		}
	}

}
