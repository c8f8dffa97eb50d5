/*
 * Sends a supplementary registration request with the same fields and key choice as the reload
 * request, but to the doubt URI. reqDoubt mixes entity fields with the cached uin and a
 * device-info JSON from BLUtil, picks the signing key by step and calls the inherited send.
 * Replies go to ReqDoubtCallback through the overridden hooks.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.ReqDoubtCallback;
import com.gardatec.android.qqplugin.entity.ReqReloadEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class ReqDoubtEngine extends BaseEngine<ReqDoubtCallback> {

	public ReqDoubtEngine(Context context) {
		super(context);
	}
	
	/**
	 * 请求补登
	 * 
	 * @param reqEntity
	 */
	public void reqDoubt(ReqReloadEntity reqEntity) {
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		param.put("ver", reqEntity.getVer());
		param.put("transaction_id", reqEntity.getTransactionId());
		// uin comes from the cache, not the entity; if no uin is cached the map holds null for it.
		param.put("uin", mSp.getString("SP_CACHE_UIN", null));
		param.put("load_cur", reqEntity.getLoadCur());
		// client_env is built from the engine's inherited context at the moment the request is
		// assembled.
		param.put("client_env", BLUtil.getDeviceInfoJson(mContext));
		
		param.put("city_code",reqEntity.getCityCode() + "" );
		param.put("card_type",reqEntity.getCardType() );
		param.put("card_no",reqEntity.getCardNo() );
		param.put("load_fee",reqEntity.getLoadFee() );
		param.put("step",reqEntity.getStep() + "" );
		param.put("rapdu",reqEntity.getRapdu() );
		
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key); 
		
		// later steps sign with the key returned by the previous step
		if(reqEntity.getStep() > 0){
			// Reached only for a step above 0, such as 1 or 2; step 0 or a negative step keeps the
			// stored first key. The next key is decoded with the same sequence, so the earlier
			// decode result is discarded.
			key = Utils.decStr(encryptKey, reqEntity.getNextkey());
		}
		
		super.send(0, Constant.URI_BUS_CARD_RECHARGE_DOUBT_CGI, param,
				encryptKey, key);
	}

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqDoubtCallback>() {
			
			@Override
			public void call(ReqDoubtCallback cb) {
				cb.onReqDoubtSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqDoubtCallback>() {
			
			@Override
			public void call(ReqDoubtCallback cb) {
				cb.onReqDoubtFailed(retCode, param, response);
			}
		});
	}

}
