/*
 * Requests a transaction refund. reqRefund fills a parameter map from the entity and cached login
 * values, builds a matching key=value string in a fixed field order, signs it with BLUtil.getSign
 * using the decoded stored key, adds the result as sign and posts the map with sendPost. Replies
 * reach ReqRefundCallback through the overridden hooks.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.ReqRefundCallback;
import com.gardatec.android.qqplugin.entity.ReqRefundEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class ReqRefundEngine extends BaseEngine<ReqRefundCallback> {

	public ReqRefundEngine(Context context) {
		super(context);
	}
	
	/**
	 * 交易退款
	 * 
	 * @param reqEntity
	 */
	public void reqRefund(ReqRefundEntity reqEntity) {
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		
		param.put("version", reqEntity.getVersion());
		param.put("uin", mSp.getString("SP_CACHE_UIN", null));
		// skey and skey_type come from the cache; skey_type defaults to 0 and is stored as text.
		param.put("skey", mSp.getString("SP_CACHE_CFT_SKEY", null));
		param.put("skey_type", mSp.getInt("SP_CACHE_CFT_SKEY_TYPE", 0) + "");
		param.put("source", reqEntity.getSource() + "");
		param.put("transaction_id", reqEntity.getTransactionId());
		param.put("failflag", reqEntity.getFailflag() + "");
		
		// string to sign, built from the same fields as the request
		StringBuffer sb = new StringBuffer("");
		// Fields are joined with & in this fixed order, so changing the order or any value changes
		// the signature. A missing cached uin or skey is appended as the text null while the map
		// holds a null value.
		sb.append("version=" + reqEntity.getVersion());
		sb.append("&uin=" + mSp.getString("SP_CACHE_UIN", null));
		sb.append("&skey=" + mSp.getString("SP_CACHE_CFT_SKEY", null));
		sb.append("&skey_type=" + mSp.getInt("SP_CACHE_CFT_SKEY_TYPE", 0));
		sb.append("&source=" + reqEntity.getSource());
		sb.append("&transaction_id=" + reqEntity.getTransactionId());
		sb.append("&failflag=" + reqEntity.getFailflag());
		
		// Here the sequence is used only to decode the key; it is not passed on, because the
		// request goes out through sendPost with the sign already in the map.
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key);
		
		String md5 = BLUtil.getSign(sb.toString(), key);
		
		param.put("sign", md5);
		super.sendPost(0, Constant.URI_BUS_CARD_REFUND_CGI, param);
	}

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqRefundCallback>() {
			@Override
			public void call(ReqRefundCallback cb) {
				cb.onReqRefundSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqRefundCallback>() {
			@Override
			public void call(ReqRefundCallback cb) {
				cb.onReqRefundFailed(retCode, param, response);
			}
		});
	}

}
