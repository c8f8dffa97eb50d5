/*
 * Queries order records. queryOrder builds a parameter map from a ReqQueryOrdersEntity plus fixed
 * version values, reads the cached client sequence and stored key from mSp, and passes them to the
 * inherited send. Results reach QueryOrderCallback through the two overridden hooks, with the
 * return code added on failure.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.callback.QueryOrderCallback;
import com.gardatec.android.qqplugin.entity.ReqQueryOrdersEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONObject;

public class QueryOrderEngine extends BaseEngine<QueryOrderCallback> {
	
	public QueryOrderEngine(Context context) {
		super(context);
	}
	
	/**
	 * 查询订单流水
	 * 
	 * @param queryOrdersEntity
	 */
	public void queryOrder(ReqQueryOrdersEntity queryOrdersEntity){
		
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		
		param.put("query_type", queryOrdersEntity.getQueryType());
		// ver and the qq_ver below are fixed literals rather than entity fields, so changing them
		// here changes every order query.
		param.put("ver", "2.0");
		// Offset and limit are numbers turned into text by concatenation; for example offset 20
		// with limit 10 is sent as "20" and "10".
		param.put("offset", queryOrdersEntity.getOffset() + "");
		param.put("limit", queryOrdersEntity.getLimit() + "");
		param.put("data_type", queryOrdersEntity.getDataType());
		param.put("uin", queryOrdersEntity.getUin());
		param.put("source", queryOrdersEntity.getSource());
		param.put("qq_ver", "6.2.1");
		
		// The sequence is read first because the stored key is passed through Utils.decStr with
		// it; both then go to send.
		final int encryptKey = mSp.getInt("SP_CACHE_CLIENT_SEQ", 0);
		String key = mSp.getString("SP_CACHE_QNFC_FIRST_KEY", "");
		key = Utils.decStr(encryptKey, key);

		super.send(0, Constant.URI_BUS_QUERY_ORDERS_CGI, param,
				encryptKey, key);
	}
	

	@Override
	protected void onRequestSuccessed(int seq, final ArrayMap<String, String> param,
			final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<QueryOrderCallback>() {
			@Override
			public void call(QueryOrderCallback cb) {
				cb.onQueryOrderSuccessed(param, response);
			}
		});
	}

	@Override
	protected void onRequestFailed(int seq, final int retCode,
			final ArrayMap<String, String> param, final JSONObject response) {
		notifyDataChangedInMainThread(new CallbackHelper.Caller<QueryOrderCallback>() {
			@Override
			public void call(QueryOrderCallback cb) {
				cb.onQueryOrderFailed(retCode, param, response);
			}
		});
	}

}
