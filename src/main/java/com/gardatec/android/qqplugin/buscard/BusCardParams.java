/*
 * Builds the common request parameters for card calls from login values in a private preferences
 * file and a version number from an encrypted cache. Each buildParams call reads these values
 * again, so a new login shows up in the next map.
 */
package com.gardatec.android.qqplugin.buscard;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.util.AppConfig;

public class BusCardParams {
	private Context context;

	protected SharedPreferences prefs;
	
	public BusCardParams(Context context) {
		this.context = context;
		this.prefs = context.getApplicationContext().getSharedPreferences(
				"buscard_pref", Context.MODE_PRIVATE);
	}

	// Common request parameters built from the cached login state
	protected ArrayMap<String, String> buildParams() {
		// Callers get null instead of a map when no preferences were opened.
		if(prefs == null) {
			return null;
		}
		
		int version = EncryptLruCache
				.getInstance(context).getInt(
						"cache_cardjs_version", 0, 0);
		
		ArrayMap<String, String> nvps = new ArrayMap<String, String>();

		nvps.put("client_env", DeviceInfo.buildClientEnv(context));
		nvps.put("ver", "1.0");
		// A missing skey or uin is sent as an empty string, not left out of the map.
		nvps.put("skey", prefs.getString("SP_CACHE_SKEY", ""));
		nvps.put("skey_type", String.valueOf(2));
		nvps.put("uin", prefs.getString("SP_CACHE_UIN", ""));
		nvps.put("time", String.valueOf(System.currentTimeMillis()));
		nvps.put("global_ver", String.valueOf(version));
		nvps.put("alg_ver", AppConfig.clientType);
		return nvps;
	}
}
