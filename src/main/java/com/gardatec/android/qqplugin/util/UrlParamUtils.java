/*
 * Adds request parameters to an ArrayMap in place: statistics from BaseCache, a timestamp with an
 * MD5 sign, a sign made with a caller's key, or an action code. Each method creates the map when
 * given null and returns it, so calls can be chained. Signing must come last, because the sign
 * covers only entries already present.
 */
package com.gardatec.android.qqplugin.util;

import android.support.v4.util.ArrayMap;

import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BaseCache;

import tencent.com.nfcsec.CryptoServiceImpl;

public class UrlParamUtils
{
    //添加默认参数
    public static ArrayMap<String, String> addStatisticParams(ArrayMap<String, String> params, int pageID){
    	if(params==null){
    		params = new ArrayMap<String, String>();
    	}
        BaseCache baseCache = BaseCache.getInstance(BuscardAppInterface.getInstance().getApplication().getApplicationContext());
        String channelDT = baseCache.getString("cache_from_channelid_dengta", 0);
        String channelBI = baseCache.getString("cache_from_channelid_bi", 0);
        String actID = baseCache.getString("cache_from_actid", 0);
        // Missing cached values become empty strings, so all four keys are always present.
        params.put("channel_id_dt", channelDT==null?"":channelDT);
        params.put("channel_id_bi", channelBI==null?"":channelBI);
        params.put("act_id", actID==null?"":actID);
        params.put("pageid", String.valueOf(pageID));
        return params;
    }
    
    public static ArrayMap<String, String> addSecurityAndSignParams(ArrayMap<String, String> params){
    	if(params == null){
    		params = new ArrayMap<String, String>();
    	}
        // ts is added before signing so the timestamp is part of the signed content. index is time
        // modulo 16 (time 1000 gives 8) and is passed to MD5 with the string
        // SignUtil.sortConstructVars builds from params.
        long time = System.currentTimeMillis();
        params.put("ts", String.valueOf(time));
        int index = (int)(time%16);
        String signContent = SignUtil.sortConstructVars(params,false);
        String sign = CryptoServiceImpl.getInstance().MD5(index, signContent);
        // sign is put only after hashing, so it is not part of its own input.
        params.put("sign", sign);
        return params;
    }
    
    /**
     * 使用预定义的签名串做签名
     * @param signKey
     * @return
     */
    public static ArrayMap<String, String> addSelfDefinedSignParams(ArrayMap<String, String> params, String signKey){
        if(params == null){
            params = new ArrayMap<String, String>();
        }
        // Works like addSecurityAndSignParams, but adds no ts and passes signKey to MD5 instead of
        // a time-based index.
        String signContent = SignUtil.sortConstructVars(params,false);
        String sign = CryptoServiceImpl.getInstance().MD5(signKey, signContent);
        params.put("sign", sign);
        return params;
    }
    
    public static ArrayMap<String, String> addActionParams(ArrayMap<String, String> params, int action){
    	if(params==null){
    		params = new ArrayMap<String, String>();
    	}
        params.put("nfc_h5_action", String.valueOf(action));
        return params;
    }
}
