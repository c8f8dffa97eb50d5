/*
 * Sends a card recharge request. reqReload combines entity fields with the cached uin and a
 * device-info JSON from BLUtil, chooses the signing key from the request step, and calls the
 * inherited send with the cached client sequence. Its parameters and key choice match the doubt
 * request; only the URI differs. Replies go to ReqReloadCallback.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.ReqReloadCallback;
import com.gardatec.android.qqplugin.entity.ReqReloadEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class ReqReloadEngine extends BaseEngine<ReqReloadCallback> {

	public ReqReloadEngine(Context context) {
		super(context);
	}

	/**
	 * 卡充值
	 * 
	 * @param reqEntity
	 */
	public void reqReload(ReqReloadEntity reqEntity) {
		ArrayMap<String, String> param = new ArrayMap<String, String>();		
		param.put("ver", reqEntity.getVer());
		param.put("transaction_id", reqEntity.getTransactionId());
		// uin is read from the cache; if none is stored the map holds null.
		param.put("uin", mSp.getString("SP_CACHE_UIN", null));
		param.put("load_cur", reqEntity.getLoadCur());
		param.put("client_env", BLUtil.getDeviceInfoJson(mContext));
		
		param.put("city_code",reqEntity.getCityCode() + "" );
		param.put("card_type",reqEntity.getCardType() );
		param.put("card_no",reqEntity.getCardNo() );
		param.put("load_fee",reqEntity.getLoadFee() );
		// step is sent as text, so 2 becomes "2", and the same value chooses the signing key
		// below.
		param.put("step",reqEntity.getStep() + "" );
		param.put("rapdu",reqEntity.getRapdu() );
		
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key); 
		
		
		// later steps sign with the key returned by the previous step
		if(reqEntity.getStep() > 0){
			// Only steps above 0 reach here, so step 0 signs with the stored first key while step
			// 1 uses the entity's next key, decoded with the same sequence; the first decode
			// result is then unused.
			key = Utils.decStr(encryptKey, reqEntity.getNextkey());
		}  
		
		super.send(0, Constant.URI_BUS_CARD_RECHARGE_CGI, param,
				encryptKey, key);
	}

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqReloadCallback>() {
			@Override
			public void call(ReqReloadCallback cb) {
				cb.onReqReloadSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqReloadCallback>() {
			@Override
			public void call(ReqReloadCallback cb) {
				cb.onReqReloadFailed(retCode, param, response);
			}
		});
	}

}
