/*
 * Checks and produces MD5-based signatures for request parameters. JSON payloads (org.json or
 * Gson) are flattened to a map without their "sign" field, joined as sorted key=value pairs, then
 * hashed either with one of sixteen indexed keys through Md5EncUtil or with a string key appended
 * as "&key=". The result is compared case-insensitively with the signature that was sent. URL
 * strings are split on '&' into maps for signing, and the sortConstructVars overloads here build
 * the sorted pair string themselves, skipping empty entries.
 */
package com.gardatec.android.qqplugin.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import tencent.com.cftutils.Md5EncUtil;
import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * 验签工具类.<br>
 */
public class SignUtil {
    /**
     * json转为Map，忽略sign字段
     *
     * @param data json数据
     * @return HashMap
     */
    private static HashMap<String, String> json2Map(JSONObject data) {
        // The "sign" entry is dropped so that the signature being checked is never part of its own
        // input; optString turns each value, whatever its JSON type, into text.
        HashMap<String, String> result = new HashMap<String, String>();

        Iterator<String> iter = data.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String val = data.optString(key);
            if (!"sign".equals(key)) {
                result.put(key, val);
            }
        }

        return result;
    }

    /**
     * 检查本地验签，校验服务端过来的请求 .<br>
     * Note:<br>
     * 签名加密使用的Key是16个密钥中的一个</br>
     *
     * @param keyIndex 密钥索引，负数会被转换到0-15之间
     * @param data    json数据
     * @param srcSign String 来自服务端签名结果
     * @return boolean, true:验签通过, false:验签不通过
     */
    public static boolean checkSign(int keyIndex, JSONObject data, String srcSign) throws JSONException {
        // Only negative indices are shifted, for example -3 becomes 13; non-negative indices pass
        // through unchanged.
        if (keyIndex < 0) {
            keyIndex = (keyIndex + 16) % 16;
        }

        LogUtil.d("CFT", "keyIndex:" + keyIndex);
        boolean isRight = false;
        HashMap<String, String> result = json2Map(data);

        Md5EncUtil md5Enc = new Md5EncUtil();
        if (md5Enc != null) {
            String src = md5Enc.sortConstructVars(result);
            md5Enc.encryptMd5(keyIndex, src);
            String sign_ret = md5Enc.getMd5Sign();
            LogUtil.d("CFT", "sign_ret:" + sign_ret);
            LogUtil.d("CFT", "srcSign:" + srcSign);
            // The comparison ignores case, so an upper-case hex signature from the server still
            // matches a lower-case local one.
            if (sign_ret.equalsIgnoreCase(srcSign)) {
                isRight = true;
            }
        }

        return isRight;
    }

    /**
     * 检查本地验签，校验服务端过来的请求 .<br>
     * Note:<br>
     * 参数排序拼接后追加 "&key=" 和字符串密钥，再做MD5
     *
     * @param key     字符串密钥
     * @param data    json数据
     * @param srcSign String 来自服务端签名结果
     * @return boolean, true:验签通过, false:验签不通过
     */
    public static boolean checkSignByString(String key, JSONObject data, String srcSign) {
        boolean isRight = false;
        HashMap<String, String> result = json2Map(data);

        Md5EncUtil md5Enc = new Md5EncUtil();
        if (md5Enc != null) {
            String src = md5Enc.sortConstructVars(result);
            // Same sorted pair string as checkSign, but hashed with the string key appended, e.g.
            // "a=1&b=2&key=K".
            String sign_ret = MD5.hexdigest(src + "&key=" + key);
            LogUtil.d("CFT", "sign_ret: " + sign_ret);
            LogUtil.d("CFT", "srcSign: " + srcSign);
            if (sign_ret.equalsIgnoreCase(srcSign)) {
                isRight = true;
            }
        }

        return isRight;
    }


    /**
     * get sign by int key, the result is encrypted with key index 0
     */
    public static String getSignByIntKey(int key, String encryptedString) {
        // The sign stays empty only if no Md5EncUtil result is produced; either way it is passed
        // through Utils.encStr with index 0, which is the form UrlUtil compares against.
        String sign_ret = "";

        Md5EncUtil md5Enc = new Md5EncUtil();
        if (md5Enc != null) {
            md5Enc.encryptMd5(key, encryptedString);
            sign_ret = md5Enc.getMd5Sign();
        }

        return Utils.encStr(0, sign_ret);
    }


    /**
     * 按url参数计算md5签名，参数不做解码
     */

    public static String getSign(String url, String key) {
        // Values keep their URL encoding because the map comes from the non-decoding parser.
        HashMap<String, String> map = getMd5MapWitoutDecode(url);

        String sign_ret = "";

        Md5EncUtil md5Enc = new Md5EncUtil();
        if (md5Enc != null) {
            LogUtil.d("CFT", "getSign params: " + url);

            String src = md5Enc.sortConstructVars(map) + "&key=" + key;
            sign_ret = MD5.hexdigest(src);
            LogUtil.d("CFT", "签名: " + sign_ret);
        }

        return sign_ret;
    }

    private static HashMap<String, String> getMd5Map(String params) {
        HashMap<String, String> map = null;

        // A null input yields a null map rather than an empty one; callers must handle that.
        if (params != null) {
            map = new HashMap<String, String>();
            String[] s_map = params.split("&");
            if (s_map != null) {
                for (int i = 0; i < s_map.length; i++) {
                    int index = s_map[i].indexOf("=");
                    // A pair is kept only if it has a non-empty name and value, so in
                    // "a=1&b=&=c&d" only a=1 survives; a repeated name keeps its last value.
                    if (index > 0 && index < s_map[i].length() - 1) {
                        // Unlike getMd5MapWitoutDecode, values here are URL-decoded before
                        // storing.
                        map.put(s_map[i].substring(0, index), Uri.decode(s_map[i].substring(index + 1)));
                    }
                }
            }
        }

        return map;
    }

    public static HashMap<String, String> getMd5MapWitoutDecode(String params) {
        HashMap<String, String> map = null;

        if (params != null) {
            map = new HashMap<String, String>();
            // The whole string is split on '&' as is, with no separate handling of a path or '?',
            // so anything before the first '=' of the first piece becomes that piece's name.
            String[] s_map = params.split("&");
            if (s_map != null) {
                for (int i = 0; i < s_map.length; i++) {
                    int index = s_map[i].indexOf("=");
                    if (index > 0 && index < s_map[i].length() - 1) {
                        map.put(s_map[i].substring(0, index), s_map[i].substring(index + 1));
                    }
                }
            }
        }

        return map;
    }

    public static boolean checkSign(int keyIndex, JsonObject data, String srcSign) {
        try {
            // The Gson object is serialized and reparsed as org.json; a parse failure counts as a
            // failed check instead of throwing.
            return checkSign(keyIndex, new JSONObject(data.toString()), srcSign);
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean verifySign(String key, JsonObject data, String srcSign) {
        try {
            // A JSONException during reparsing returns false, matching the int-key overload.
            return checkSignByString(key, new JSONObject(data.toString()), srcSign);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * MD5 with the key at keyIndex.
     */
    public static String md5Sign(int keyIndex, String src) {
        // Delegates to the shared CryptoServiceImpl instance, which owns the indexed keys.
        return CryptoServiceImpl.getInstance().MD5(keyIndex, src);
    }

    public static String md5SignMap(int keyIndex, Map<String, String> params) {
        return md5Sign(keyIndex, sortConstructVars(params, false));
    }

    public static String sign(String url, String key) {
        return getSign(url, key);
    }

    public static String signQuery(String url, String key) {
        return getSign(url, key);
    }

    /**
     * The non-empty parameters as k=v joined by '&', sorted by key; isDecode url-decodes the
     * values first.
     */
    public static String sortConstructVars(Map<String, String> params, boolean isDecode) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Copying into a TreeMap sorts by natural String order, which is case-sensitive, so "B"
        // sorts before "a".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // Empty names or values are skipped, e.g. {b=2, a=1, c=""} gives "a=1&b=2"; decoding
            // happens only after this check.
            if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(isDecode ? Uri.decode(entry.getValue()) : entry.getValue());
        }
        return sb.toString();
    }

    public static String buildSortedQuery(Map<String, String> params, boolean isDecode) {
        return sortConstructVars(params, isDecode);
    }

    public static String getSortedParams(Map<String, String> params, boolean isDecode) {
        return sortConstructVars(params, isDecode);
    }
}
