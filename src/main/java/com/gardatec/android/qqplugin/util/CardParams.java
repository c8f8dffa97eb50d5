/*
 * Builds the parameter maps that requests send, and reads per-card service URLs from the cached
 * card configuration. Each add method takes an existing map or null, creates a map when given
 * null, puts its keys in and returns the same map. This lets a caller pass one result into the
 * next call. addSkeyParams is the exception: it returns null when no credential is cached, so a
 * chain that uses it must check for null.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;

import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.CardJsCache;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.gson.CardJs;

import java.util.HashMap;

/** 创建封装参数的hashmap */
public class CardParams {

    /**
     * Returns "" when no card config is cached or the name is not one of the five known keys. The
     * name must not be null, because equals is called on it.
     */
    public static String getSpUrl(String name) {
        CardJs card = CardJsCache.getInstance().getCardJs();
        if (card == null) {
            return "";
        }
        if (name.equals("SP_RECHARGE_RECORD")) {
            return card.ext.url_recharge_record;
        } else if (name.equals("SP_REFUND")) {
            return card.ext.url_refund;
        } else if (name.equals("SP_ORDER_STATE")) {
            return card.ext.url_order_state;
        } else if (name.equals("SP_PAY_WHITE_LIST")) {
            return card.ext.pay_white_list;
        } else if (name.equals("SP_GO_DISBUND_LIST")) {
            return card.ext.go_disbund_list;
        }

        return "";
    }

    /** 添加skey有关参数，skey为空时返回null */
    public static HashMap<String, String> addSkeyParams(HashMap<String, String> params) {
        EncryptLruCache cache = EncryptLruCache.getInstance(BuscardAppInterface.getInstance().getApplication());

        // 获取sKey
        String skey = cache.getString("cache_cft_skey", 1);
        int skeyType = cache.getInt("cache_cft_skey_type", 0, 0);

        // This check runs before params is touched, so on a missing skey a caller's map is
        // returned unchanged and the method itself returns null.
        if (TextUtils.isEmpty(skey)) {
            return null;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        // One timestamp both picks the encryption index and is sent as ts. For a positive time the
        // index is 0 to 15; for example, ts = 1000000000005 gives 5.
        long ts = System.currentTimeMillis();
        params.put("skey_type", String.valueOf(skeyType));
        params.put("skey", Utils.encryptDes((int) (ts % 16), skey));
        params.put("ts", String.valueOf(ts));

        return params;
    }

    /** 将页面名称添加到param中 */
    public static HashMap<String, String> addPageParams(HashMap<String, String> params, int pageFlag) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // The same page flag is sent under two keys.
        params.put("pageid", String.valueOf(pageFlag));
        params.put("source_page", String.valueOf(pageFlag));

        return params;
    }

    public static HashMap<String, String> addTransactionParams(HashMap<String, String> params, String transaction_id) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("transaction_id", transaction_id);
        return params;
    }
}
