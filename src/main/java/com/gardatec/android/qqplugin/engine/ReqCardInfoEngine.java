/*
 * Fetches card information. reqCardInfo puts version, city code, card type and card data into a
 * parameter map, decodes the stored key with the cached client sequence, and sends both through
 * the inherited send. Unlike the order and reload requests it adds no uin. Replies are forwarded
 * to ReqCardInfoCallback by the overridden hooks.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.ReqCardInfoCallback;
import com.gardatec.android.qqplugin.entity.ReqCardInfoEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class ReqCardInfoEngine extends BaseEngine<ReqCardInfoCallback>{

	public ReqCardInfoEngine(Context context) {
		super(context);
	}
	
	/**
	 * 获取卡信息
	 * 
	 * @param cardInfoEntity
	 */
	public void reqCardInfo(ReqCardInfoEntity cardInfoEntity ){
		
		ArrayMap<String, String> param = new ArrayMap<String, String>();		
		param.put("ver", cardInfoEntity.getVer());
		// city_code and data are converted to text by appending an empty string, so whatever the
		// getters return is sent in its string form.
		param.put("city_code", cardInfoEntity.getCity_code() + "");
		param.put("card_type", cardInfoEntity.getCardType());
		param.put("data", cardInfoEntity.getData() + "");		
		
		// The cached sequence defaults to 0 when absent, and the same value is later given to send
		// together with the decoded key.
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key);

		super.send(0, Constant.URI_BUS_CARD_INFO_CGI, param,
				encryptKey, key);
	}

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqCardInfoCallback>() {
			@Override
			public void call(ReqCardInfoCallback cb) {
				cb.onReqCardInfoSuccessed(param, response);
				
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqCardInfoCallback>() {
			@Override
			public void call(ReqCardInfoCallback cb) {
				cb.onReqCardInfoFailed(retCode, param, response);
			}
		});
	}
}
