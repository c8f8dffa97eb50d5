/*
 * Gets the user's city and province from the Tencent location service and caches them in
 * buscard_pref. With NFC present it then asks RecommandEngine for recommendations; without NFC it
 * opens a web page that says NFC is not supported. location() must run first, because it stores
 * the caller tag and engine that onLocationChanged reads and registers this object as the
 * listener. Response signatures are checked with a key rebuilt from cached values.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.gardatec.android.qqplugin.engine.RecommandEngine;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.presenter.IGoWebView;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.MD5;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MainModelImpl implements IMainModel, TencentLocationListener
{
	private static String TAG = MainModelImpl.class.getSimpleName();
	private Context mContext;
	protected SharedPreferences mSp;
	private IGoWebView mGoWebView;
	
	public MainModelImpl(Context context, IGoWebView goWebView)
	{
		mContext = context;
		mSp = mContext.getApplicationContext().getSharedPreferences("buscard_pref", Context.MODE_PRIVATE);
		mGoWebView = goWebView;
	}
	
	@Override
	 public void onLocationChanged(TencentLocation location, int error, String reason) 
	{
		if(error == TencentLocation.ERROR_OK)
		{
			String city = location.getCity();
			if(!Utils.isEmpty(city))
			{
				// apply updates the in-memory preferences at once, so the getString calls below
				// already see the new city.
				mSp.edit().putString("SP_CACHE_CITY", city).apply();
			}
			String pronvince = location.getProvince();
			if(!Utils.isEmpty(pronvince))
			{
				mSp.edit().putString("SP_CACHE_PROVINCE", pronvince).apply();
			}
		}

	
		if(NfcManager.isSupportNfc)
		{
			// Only the BusCardActivity caller triggers a recommendation request; any other caller
			// only refreshes the cache.
			if("BusCardActivity".equals(from))
			{
				String city_fromsp = mSp.getString("SP_CACHE_CITY", "");
				reqRecommend(city_fromsp);
			}
		}
		else
		{
			String url = Constant.NOT_SUPPORT_CGI;
			try 
			{
				if(mGoWebView == null)
					return;
				String city_fromsp = mSp.getString("SP_CACHE_CITY", "");
				
				// With no cached city, loc is sent empty; otherwise the encoded name is appended,
				// e.g. "Xi an" becomes loc=Xi+an.
				if(Utils.isEmpty(city_fromsp))
					url += "&loc=";
				else
					url += ("&loc=" + URLEncoder.encode(city_fromsp, "utf-8"));
				
				url += "&qq_ver=6.2.1";
				
				mGoWebView.gotoWebView(url, true, "Tickcard");
			} 
			catch (UnsupportedEncodingException e) 
			{
				LogUtil.uploadExceptionToRDM(TAG, e, "url="+(url!=null ? url.toString() : ""), true, false, false, true);
				return;
			}
		}
		
		// stop location updates once a result has been handled
		TencentLocationManager tencentLocMgr = TencentLocationManager
		.getInstance(mContext);
		// Unregistering after a handled callback turns the 1000 ms periodic request into a
		// one-time lookup.
		tencentLocMgr.removeUpdates(this);
	}

	@Override
	public void onStatusUpdate(String arg0, int arg1, String arg2) 
	{
		// Status changes are only logged and do not affect the lookup.
		LogUtil.d("CFT", "arg0: " + arg0);
		LogUtil.d("CFT", "arg1: " + arg1);
		LogUtil.d("CFT", "arg2: " + arg2);
	}
	
	/**
	 * Set by location() and read later in the listener callback; null until location() has run.
	 */
	private RecommandEngine mRecommandEngine = null;
	private String from;
	
	@Override
	public void location(String from, RecommandEngine recommandEngine) 
	{
		this.from = from;
		this.mRecommandEngine = recommandEngine;
		// Admin-area level asks for city and province names, and cached fixes are allowed.
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
		request.setInterval(1000);
		request.setAllowCache(true);
		// 通过get方法拿到定位管理器的对象
		TencentLocationManager tencentLocMgr = TencentLocationManager
				.getInstance(mContext);
		// 请求定位
		tencentLocMgr.requestLocationUpdates(request, this);
	}
	
	private void reqRecommend(String cityName)
	{
		// Does nothing without an engine, or without both the skey and the uin that LoginModelImpl
		// saved.
		if(mRecommandEngine == null)
			return;
		
		String skey = mSp.getString("SP_CACHE_SKEY", null);
		String uin = mSp.getString("SP_CACHE_UIN", null);
		
		if(Utils.isEmpty(skey) || Utils.isEmpty(uin))
				return;
		
		ArrayMap<String,String> param = new ArrayMap<String,String>();
		try 
		{
			// The signed string lists the same fields in the same order as the POST params, with
			// the city URL-encoded, e.g. uin=10001&skey=abc&skey_type=2&city_name=Xi+an; &key=...
			// is appended before the MD5 digest.
			StringBuffer sb = new StringBuffer();
			sb.append("uin=" + uin);
			sb.append("&skey=" + skey);
			sb.append("&skey_type=2");
			sb.append("&city_name=" + URLEncoder.encode(cityName, "utf-8"));
			String str = sb.toString();
			
			param.put("uin", uin);
			param.put("skey", skey);
			param.put("skey_type", "2");
			param.put("city_name", URLEncoder.encode(cityName, "utf-8"));
			param.put("sign", MD5.hexdigest(str + "&key=" + "YOUR_RECOMMEND_SIGN_KEY"));
			
			mRecommandEngine.sendPost(0, Constant.URI_BUS_CARD_GET_RECOMMEND_CGI, param);
		} 
		catch (UnsupportedEncodingException e) 
		{
			LogUtil.uploadExceptionToRDM(TAG, e, "cityName="+(cityName!=null ? cityName.toString() : ""), true, false, false, true);
		}
	}

	@Override
	public boolean checkSignWithReturnData(JSONObject resData, String sign)
	{
		// Utils.decStr rebuilds the signing key from the cached client sequence and stored key,
		// which default to 0 and an empty string when absent; SignUtil then checks sign against
		// resData with that key.
		int client_seq = mSp.getInt(
				"SP_CACHE_CLIENT_SEQ", 0);
		String userKey = mSp.getString(
				"SP_CACHE_QNFC_FIRST_KEY", "");
		String key = Utils.decStr(client_seq, userKey); // 解密

		 boolean result = SignUtil.checkSignByString(key, resData, sign);
		 return result;
	}

}
