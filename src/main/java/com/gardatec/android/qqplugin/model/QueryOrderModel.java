/*
 * Builds an order-query request, sends it through NetUtils with this object as the response
 * handler, and reduces the reply to at most one own order and one friend order. queryOrder starts
 * the exchange. onRequestSuccessed or onRequestFailed then posts the outcome to the main thread
 * through the callback given at construction. The order map is a field shared by the parsing step
 * and the posted task.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.callback.QueryOrderCallback;
import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.Utils;

public class QueryOrderModel implements HttpResponseCallback {

	private static String TAG = QueryOrderModel.class.getSimpleName();
	/**
	 * Values matched against each parsed record's order_type; records with any other type are
	 * skipped.
	 */
	private static final String ORDER_TYPE_MINE = "0";
	private static final String ORDER_TYPE_FRIENDS = "10";
	/**
	 * Replaced for each response that has records; within one response the loop only fills keys
	 * that are still absent.
	 */
	private ArrayMap<String , OrderInfoEntity> mOrders = new ArrayMap<String , OrderInfoEntity>();
	private Context mContext;
	private QueryOrderCallback mCallback;

	public QueryOrderModel(QueryOrderCallback callback) {
		mContext =  BuscardAppInterface.getInstance().getApplication().getApplicationContext();
		mCallback = callback;
	}

	/**
	 * Returns whatever sendInitEncrypt returns; the parsed result arrives later through the
	 * HttpResponseCallback methods.
	 */
	public int queryOrder() {
		ArrayMap<String, String> param = new ArrayMap<String, String>();
		param.put("query_type", "1");
		param.put("ver", "2.0");
		param.put("offset", "0");
		param.put("limit", "10");
		param.put("data_type", "2");
		param.put("uin", BuscardCache.getInstance().getString("SP_CACHE_UIN", 0));
		param.put("source", "SDK");
		param.put("qq_ver", Constant.QQ_VERSION);
		param.put("skey", BuscardCache.getInstance().getString("SP_CACHE_SKEY", 0));
		param.put("skey_type", String.valueOf(2));
		// Current time in milliseconds, so each call sends a different value.
		param.put("time", String.valueOf(System.currentTimeMillis()));
		param.put("alg_ver", Constant.REQ_QUERYORDER_ALG_VER);
		param.put("qq_ver", Constant.QQ_VERSION);

		return (NetUtils.getInstance().sendInitEncrypt(0, Constant.URI_BUS_QUERY_ORDERS_CGI, param, true, this, 0, ReportConstant.ModuleEventName.QUERY_ORDER_CGI, "other_request_queryordercgi"));
	}

	@Override
	public void onRequestSuccessed(int requestCode, ArrayMap<String, String> reqPkg, JsonObject rspPkg) {
		// A null body is reported and handling ends without any callback, so the caller hears
		// nothing for this request.
		if (rspPkg == null) {
			BuscardReport.getInstance().upToRDM(TAG, "Parse order json error, response data is null.");
			return;
		}

		boolean mineOrderSet = false;
		boolean friendOrderSet = false;
		OrderInfoEntity order;
		JsonArray jrecords = rspPkg.getAsJsonArray("records");
		// Missing or empty records also return without a callback, and the previous mOrders is
		// left in place.
		if (jrecords == null || jrecords.size() == 0) {
			return;
		}
		// Keep only the first friend order and the first own order
		mOrders = new ArrayMap<String , OrderInfoEntity>();
		for(JsonElement orderElement : jrecords) {
			JsonObject joOrder = orderElement.getAsJsonObject();
			if (joOrder == null) {
				continue;
			}
			order = new OrderInfoEntity(joOrder);
			// The friend check runs first. For example, records typed 0, 0, 10 give mine_order
			// from the first record, skip the second because that key is already present, then
			// take the third as friend_order.
			if(!mOrders.containsKey("friend_order") && ORDER_TYPE_FRIENDS.equals(order.order_type)) {
				order.show_level = Utils.getKeyAsString(joOrder, "show_level", "");  //for report ,获取show_level字段
				mOrders.put("friend_order", order);
				friendOrderSet = true;
			} else if (!mOrders.containsKey("mine_order") && ORDER_TYPE_MINE.equals(order.order_type)) {
				mOrders.put("mine_order", order);
				mineOrderSet = true;
			}
			// Stops scanning once both keys are filled; otherwise the whole array is walked.
			if (mineOrderSet && friendOrderSet) {
				break;
			}
		}

		// The task reads the mOrders field when it runs, not when it is posted, so if a later
		// response replaces the map first, that later map is the one delivered.
		HandlerUtils.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if(mCallback != null) {
					mCallback.onQueryOrderSuccessed(mOrders);
				}
			}
		});
	}

	@Override
	public void onRequestFailed(int requestCode, final int retCode, ArrayMap<String, String> reqPkg, JsonObject rspPkg) {
		Log.i("QueryOrder", "cgi返回失败----" + retCode);

		// retCode is final so the posted task can capture it; failure is delivered on the main
		// thread just like success.
		HandlerUtils.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if(mCallback != null) {
					mCallback.onQueryOrderFailed(retCode);
				}
			}
		});
	}
}
