/*
 * Requests an order. reqOrder gathers payment, card and device fields from a ReqOrderEntity, adds
 * a fixed qq_ver and the cached uin, decodes the stored key with the cached client sequence and
 * passes everything to the inherited send. The overridden hooks then pass the parameters and
 * response, plus the return code on failure, to ReqOrderCallback.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.ReqOrderCallback;
import com.gardatec.android.qqplugin.entity.ReqOrderEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class ReqOrderEngine extends BaseEngine<ReqOrderCallback>{

	public ReqOrderEngine(Context context) {
		super(context);
	}
	
	/**
	 * 请求订单
	 * @param reqOrderEntity
	 */
	public void reqOrder(ReqOrderEntity reqOrderEntity){
		
		ArrayMap<String, String> param = new ArrayMap<String, String>();	
		
		// This request uses the key version rather than ver, and the protocol id further down is
		// sent under the key protocols.
		param.put("version", reqOrderEntity.getVersion());
		param.put("qq_ver", "6.2.1");
		param.put("pay_fee", reqOrderEntity.getPayFee());
		param.put("balance", reqOrderEntity.getBalance());
		param.put("device_id", reqOrderEntity.getDeviceId());
		param.put("device_type", reqOrderEntity.getDeviceType());
		// Integer fields such as the city code and the check-card flag are turned into text by
		// concatenation; for example a flag of 1 becomes "1".
		param.put("city_code", reqOrderEntity.getCityCode() + "");
		param.put("card_id", reqOrderEntity.getCardId());
		// The uin is read from the cache instead of the entity; with no cached value the map gets
		// null.
		param.put("uin", mSp.getString("SP_CACHE_UIN", null));
		param.put("card_phy_type", reqOrderEntity.getCardPhyType());
		param.put("check_card_flg", reqOrderEntity.getCheckCardFlg() + "");
		param.put("coupon_id", reqOrderEntity.getCouponId());
		param.put("coupon_amount", reqOrderEntity.getCouponAmount());
		param.put("ats", reqOrderEntity.getAts());
		param.put("rapdu", reqOrderEntity.getRapdu());
		param.put("protocols", reqOrderEntity.getProtocolId());
		
		
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key);

		super.send(0, Constant.URI_BUS_CARD_ORDERS_CGI, param,
				encryptKey, key);
	}


	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqOrderCallback>() {
			@Override
			public void call(ReqOrderCallback cb) {
				cb.onReqOrderSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqOrderCallback>() {
			
			@Override
			public void call(ReqOrderCallback cb) {
				cb.onReqOrderFailed(retCode, param, response);
			}
		});
	}

}
