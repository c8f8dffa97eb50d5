/*
 * Looks up a configured URL in the cached card config by a fixed string key, and returns an empty
 * string when nothing is cached or the key is unknown.
 */
package com.gardatec.android.qqplugin.util;

import android.text.TextUtils;

import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.gson.CardJs;

public class UrlConfigUtil {

    public static String getUrlByKey(String key) {
        CardJs tempGson = BuscardCache.getInstance().getCardJs();
        String url = "";
        // With no cached config, callers get an empty string rather than null.
        if (tempGson == null) {
            return url;
        }
        // key must be non-null, since equals is called on it.
        if (key.equals("SP_RECHARGE_RECORD")) {
            url = tempGson.ext.url_recharge_record;
            if (!TextUtils.isEmpty(url)) {
                //替换qq版本号
                url = url.replace("${nfc_h5_qqversion}", Constant.QQ_VERSION);
            }
        } else if (key.equals("SP_REFUND")) {
            // Values for the other keys are returned as stored, without placeholder replacement.
            url = tempGson.ext.url_refund;
        } else if (key.equals("SP_ORDER_STATE")) {
            url = tempGson.ext.url_order_state;
        } else if (key.equals("SP_PAY_WHITE_LIST")) {
            url = tempGson.ext.pay_white_list;
        } else if (key.equals("SP_GO_DISBUND_LIST")) {
            url = tempGson.ext.go_disbund_list;
        }
        // An unmatched key falls through and returns the empty string.
        return url;
    }
}
