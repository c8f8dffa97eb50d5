/*
 * Builds signed page URLs for several page types from values cached in SharedPreferences. getH5Url
 * first confirms that the stored URL head still matches the signature stored with it, recomputing
 * that signature with a type-specific key index through SignUtil. It then appends the session key
 * type, the session key encrypted under a time-derived key index, a millisecond timestamp and an
 * MD5 signature over exactly those appended parameters. The overloads append one extra parameter
 * after that signature.
 */
package com.gardatec.android.qqplugin.util;

import android.content.SharedPreferences;

import tencent.com.cftutils.Md5EncUtil;

public class UrlUtil {

    /**
     * Each type reads its own stored entry and decodes it with its own index; an unknown type
     * yields "", which makes getH5Url return null.
     */
    private static String getOrignSign(SharedPreferences sp, String urlType) {
        String orignSign = "";
        if (urlType.equals("SP_RECHARGE_RECORD")) {
            orignSign = Utils.decStr(3, sp.getString("SP_RECHARGE_RECORD_SIGN", ""));

        } else if (urlType.equals("SP_REFUND")) {
            orignSign = Utils.decStr(4, sp.getString("SP_REFUND_CONFIG", ""));

        } else if (urlType.equals("SP_ORDER_STATE")) {
            orignSign = Utils.decStr(5, sp.getString("SP_ORDER_STATE_CONFIG", ""));

        } else if (urlType.equals("SP_PAY_WHITE_LIST")) {
            orignSign = Utils.decStr(6, sp.getString("SP_PAY_WHITE_LIST_CONFIG", ""));

        } else if (urlType.equals("SP_GO_DISBUND_LIST")) {
            orignSign = Utils.decStr(7, sp.getString("SP_GO_DISBUND_LIST_CONFIG", ""));

            // 教育缴费
        } else if (urlType.equals("SP_CACHE_EDU_URL")) {
            orignSign = Utils.decStr(8, sp.getString("SP_GO_DISBUND_LIST_CONFIG", ""));
        }

        return orignSign;
    }

    /**
     * An unknown type falls back to index 0; the result must equal getOrignSign's value exactly
     * for the URL to be built.
     */
    private static String getCurrentSign(String urlHead, SharedPreferences sp, String urlType) {
        int index = 0;
        if (urlType.equals("SP_RECHARGE_RECORD")) {
            index = 2;

        } else if (urlType.equals("SP_REFUND")) {
            index = 3;

        } else if (urlType.equals("SP_ORDER_STATE")) {
            index = 4;

        } else if (urlType.equals("SP_PAY_WHITE_LIST")) {
            index = 5;

        } else if (urlType.equals("SP_GO_DISBUND_LIST")) {
            index = 6;

            // 教育缴费
        } else if (urlType.equals("SP_CACHE_EDU_URL")) {
            index = 7;

        }
        return SignUtil.getSignByIntKey(index, urlHead);
    }

    /**
     * 构造充值记录H5页面、 退款、 订单状态查询等页面跳转的URL
     * <p/>
     * 校验url签名，加密密钥，添加时间戳，加签名
     *
     * @return 拼接后的URL，校验失败时返回null
     */
    public static String getH5Url(SharedPreferences sp, String urlType) {
        LogUtil.d("MyTag", "getH5Url  urlType=" + urlType);

        long time = System.currentTimeMillis();

        final int skey_type = sp.getInt("SP_CACHE_CFT_SKEY_TYPE", 0);
        final String skey = sp.getString("SP_CACHE_CFT_SKEY", "");

        final String url_header = sp.getString(urlType, "");

        LogUtil.d("MyTag", "skey_type=" + skey_type);
        LogUtil.d("MyTag", "url_header=" + url_header);

        // Without a session key or a cached URL head no URL is produced.
        if (skey.length() == 0 || url_header.length() == 0) {
            return null;
        }

        //用保存在本地的签名校验url是否被篡改
        String orignSign = getOrignSign(sp, urlType);
        LogUtil.d("CFT", "orignSign=" + orignSign);
        if (Utils.isEmpty(orignSign)) {
            return null;
        }

        //用当前url头计算的签名验证该url是否合法
        String currentSign = getCurrentSign(url_header, sp, urlType);
        LogUtil.d("CFT", "currentSign=" + currentSign);
        if (Utils.isEmpty(currentSign)) {
            return null;
        }

        // Plain equals is used here, so this match is case-sensitive, unlike SignUtil's checks.
        if (!orignSign.equals(currentSign)) {
            return null;
        }

        // 追加参数: &skey_type=...&skey=...&ts=...&sign=...

        int key = (int) time % 16;
        // The remainder can be negative for some timestamps; adding 16 brings, for example, -5 to
        // 11 so the key index is not negative.
        if (key < 0) {
            key = (key + 16) % 16;
        }
        LogUtil.d("MyTag", "key=" + key);

        StringBuffer sb = new StringBuffer();
        sb.append("&skey_type=");
        sb.append(skey_type);

        sb.append("&skey=");
        // The same time-derived index encrypts the session key and, below, keys the MD5, tying
        // both to the ts value sent.
        sb.append(Utils.encStr(key, skey));

        sb.append("&ts=");
        sb.append(time);

        Md5EncUtil md5Enc = new Md5EncUtil();
        if (md5Enc != null) {
            // The signature is computed before "&sign=" is appended, so it covers only skey_type,
            // skey and ts, not the URL head.
            md5Enc.encryptMd5(key, sb.toString());
            sb.append("&sign=");
            sb.append(md5Enc.getMd5Sign());
        }

        StringBuffer sb2 = new StringBuffer(url_header);
        sb2.append(sb.toString());
        return sb2.toString();
    }

    /**
     * 添加订单查询页面使用
     *
     * @param transId 交易单号
     */
    public static String getH5Url(SharedPreferences sp, String urlType, String transId) {
        LogUtil.d("MyTag", "getH5Url transId=" + transId);

        String url = getH5Url(sp, urlType);
        if (url == null) {
            return null;
        }
        // transaction_id is appended after the signature and is not covered by it; a null transId
        // is appended as the text "null".
        StringBuffer sb = new StringBuffer(url);
        sb.append("&transaction_id=");
        sb.append(transId);
        return sb.toString();
    }

    public static String getDisBundListPageUrl(SharedPreferences sp, String urlType, int cityCode) {
        LogUtil.d("MyTag", "getDisBundListPageUrl cityCode=" + cityCode);

        String url = getH5Url(sp, urlType);
        if (url == null) {
            return null;
        }
        // city_code, like transaction_id, follows the signature and is not part of the signed
        // text.
        StringBuffer sb = new StringBuffer(url);
        sb.append("&city_code=");
        sb.append(cityCode);
        return sb.toString();
    }

    public static String getUrlByType(String urlType) {
        return UrlConfigUtil.getUrlByKey(urlType);
    }
}
