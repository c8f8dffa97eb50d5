/*
 * Builds the common request parameters from three sources: the private "buscard_pref" preferences,
 * the cached card script version and device data. The skey and uin it reads are the values
 * CredentialSaver writes to that same preferences file.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.util.AppConfig;

public class CommonParamsBuilder {
    private Context context;
    protected SharedPreferences prefs;

    public CommonParamsBuilder(Context context) {
        this.context = context;
        prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns null only when no preferences were obtained in the constructor. Otherwise it builds
     * a fresh map on each call, with time set to the current milliseconds.
     */
    protected ArrayMap<String, String> buildParams() {
        if (null == prefs) {
            return null;
        }
        final int version = (BaseCache.getInstance(context)
                .getInt("cache_cardjs_version", 0, 0));
        ArrayMap<String, String> paramMap = new ArrayMap<String, String>();

        paramMap.put("client_env", DeviceInfo.buildClientEnv(context));
        paramMap.put("ver", "1.0");
        // Missing credentials are sent as empty strings rather than left out of the map.
        paramMap.put("skey", prefs.getString("SP_CACHE_SKEY", ""));
        paramMap.put("skey_type", String.valueOf(2));
        paramMap.put("uin", prefs.getString("SP_CACHE_UIN", ""));
        long time = System.currentTimeMillis();
        paramMap.put("time", String.valueOf(time));

        paramMap.put("global_ver", String.valueOf(version));
        paramMap.put("alg_ver", AppConfig.protocolVersion);
        return paramMap;
    }
}
