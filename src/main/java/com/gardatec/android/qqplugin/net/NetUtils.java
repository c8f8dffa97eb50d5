/*
 * Builds, encrypts and signs form requests, posts them to a server, and turns each reply into a
 * JSON success or failure callback plus a report log. The three public send methods each prepare a
 * parameter map in their own way: two encryption layers for init requests, one encryption layer
 * over a key-signed body for follow-up requests, or no processing for raw requests. Each then
 * calls the private send, which records a RequestContext in seqMap under a fresh transport id and
 * posts through ProtocolManager with this object as listener. When the transport finishes,
 * onProtocoRequestFinish finds that context by id and either retries or finishes it by decoding,
 * decrypting, parsing and optionally verifying the reply. seqMap is the only shared state; it ties
 * each transport id to its context until a final outcome or a cancel.
 */
package com.gardatec.android.qqplugin.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * Lazily created singleton that also serves as the transport listener for every request it sends.
 */
public class NetUtils implements IProtocolListener {

    /**
     * Set once by getInstance and never reset.
     */
    private static NetUtils mNetUtils = null;

    //错误码
    public static final int RET_CODE_RESPONCE_NET_ERROR = -1; //请求失败
    public static final int RET_CODE_RESPONCE_IS_NULL = -3; //请求结果为空
    public static final int RET_CODE_RESPONCE_SIGN_ERROR = -4;//验签失败
    public static final int RET_CODE_URL_ERROR = -5; //请求地址错误
    public static final int RET_CODE_EXCEPTION = -6; //解析异常

    public static final int CODE_NETWORK_UNAVAIABLE = -2;    //网络不可用

    public static final String RET_CODE = "retcode";
    public static final String RET_MSG = "retmsg";

    public static final String RET_DATA_CHARSET_NAME = "UTF-8";

    private static String TAG = NetUtils.class.getSimpleName();

    /**
     * Keyed by the transport id from HttpUtils.getUniqueId, not by the caller's seq. The
     * concurrent map lets send, cancel and response handling add and remove entries without extra
     * locking.
     */
    private Map<Integer, RequestContext> seqMap = new ConcurrentHashMap<Integer, RequestContext>();

    private NetUtils() {
    }

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NetUtils getInstance() {
        if (mNetUtils == null) {
            mNetUtils = new NetUtils();
        }
        return mNetUtils;
    }

    /**
     * 发送请求
     *
     * @param seq             Http请求序列号
     * @param url             请求地址
     * @param originParams    原始请求
     * @param signToInnerNet  参数转字符串时的解码标志
     * @param callback        回调
     * @param retryCount      重发次数
     * @param moduleEventName 上报事件(modulename,eventname)组合标识参数
     * @param action          上报事件的action
     */

    /*
     * 请求前加密
     */
    public int sendInitEncrypt(int seq, String url, ArrayMap<String, String> originParams, boolean signToInnerNet, HttpResponseCallback callback, int retryCount, ReportConstant.ModuleEventName moduleEventName, String action) {

        // An empty or null url fails before any crypto work, so nothing is registered in seqMap.
        if (TextUtils.isEmpty(url)) {
            return RET_CODE_RESPONCE_NET_ERROR;
        }
        // Both indexes are derived from values that must already be in originParams: skey and
        // time, plus uin for the sign index. Each index falls in 0..15.
        int innerEncryptIndex = getInitEncryptKeyIndex(originParams);            //无交易状态加密密钥索引
        int signKeyIndex = getInitSignKeyIndex(originParams);                    //无交易状态签名密钥索引
        String paramsStr = null;
        String originParamsStr = Utils.paramsMapToString(originParams, signToInnerNet);
        paramsStr = originParamsStr;
        LogUtil.d("CFT", "sendInitEncrypt请求url:" + url);
        LogUtil.d("CFT", "原始请求参数:" + paramsStr);
        LogUtil.d("CFT", "内层加密索引:" + innerEncryptIndex);
        LogUtil.d("CFT", "内层签名索引:" + signKeyIndex);
        //内层 签名
        String sort = SignUtil.sortConstructVars(originParams, true);
        LogUtil.d("CFT", "内层原始请求参数排序后（不计空的value）:" + sort);
        String sign = signRequest(sort, signKeyIndex);
        LogUtil.d("CFT", "内层原始请求参数排序后（不计空的value）的签名:" + sign);
        paramsStr += "&sign=" + sign;
        LogUtil.d("CFT", "内层原始请求参数（计空的value）:" + paramsStr);
        //内层 加密
        String encryptStr = encryptRequest(paramsStr, innerEncryptIndex);
        LogUtil.d("CFT", "内层加密请求参数:" + encryptStr);
        // The outer map wraps the inner ciphertext as req_data, next to plaintext copies of the
        // session fields. If inner encryption returns empty, the map stays empty.
        ArrayMap<String, String> tmpParams = new ArrayMap();
        if (!TextUtils.isEmpty(encryptStr)) {
            tmpParams.put("req_data", encryptStr);
            tmpParams.put("skey", originParams.get("skey"));
            tmpParams.put("skey_type", originParams.get("skey_type"));
            tmpParams.put("uin", originParams.get("uin"));
            tmpParams.put("time", originParams.get("time"));
            tmpParams.put("alg_ver", originParams.get("alg_ver"));
            tmpParams.put("qq_ver", originParams.get("qq_ver"));
        }
        //外层 参数转换
        paramsStr = Utils.paramsMapToString(tmpParams, signToInnerNet);
        LogUtil.d("CFT", "外层请求参数:" + paramsStr);
        //外层加密
        paramsStr = encryptRequest(paramsStr, 0);
        //把参数封装成map，进入网络层
        ArrayMap params = new ArrayMap();
        if (!TextUtils.isEmpty(paramsStr)) {
            params.put("req_text", paramsStr);
        }
        LogUtil.d("CFT", "外层加密请求:" + params.toString());
        //发送数据置入网络层发送
        return send(seq, url, originParams, params, true, 0, false, signKeyIndex, null, callback, retryCount, moduleEventName, action);
    }


    /*
     * 请求前加密
     */
    public int sendNextEncrypt(int seq, String url, ArrayMap<String, String> originParams, boolean signToInnerNet, int innerEncryptIndex, boolean outerSign, String outerSignKey, HttpResponseCallback callback, int retryCount, ReportConstant.ModuleEventName moduleEventName, String action) {

        if (TextUtils.isEmpty(url)) {
            return RET_CODE_RESPONCE_NET_ERROR;
        }
        // The session key and its type come from BuscardCache. A null key aborts the request, and
        // so does an inner index outside 0..15 or an empty outerSignKey.
        String cftSkey = BuscardCache.getInstance().getString("cache_cft_skey", 1);

        int cftSkeyType = BuscardCache.getInstance().getInt("cache_cft_skey_type", 0, 0);
        if (innerEncryptIndex < 0 || innerEncryptIndex > 15 || TextUtils.isEmpty(outerSignKey) || cftSkey == null) {
            return RET_CODE_RESPONCE_NET_ERROR;
        }
        // A non-null map is the caller's own map and is changed in place. time, sign_hash, skey
        // and skey_type are written into it, and callbacks later receive it as originParam.
        if (originParams == null) {
            originParams = new ArrayMap<String, String>();
        }
        // time is overwritten with the current millisecond clock on every call, so the signature
        // differs on each send.
        originParams.put("time", String.valueOf(System.currentTimeMillis()));
        // sign_hash is the last four characters of the lowercased MD5 of outerSignKey; for
        // example, a digest ending in "9f3a" gives "9f3a". The field is left out when the digest
        // is empty or shorter than four characters.
        String md5Str = CryptoServiceImpl.getInstance().MD5(outerSignKey).toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(md5Str) && md5Str.length() >= 4) {
            String mac = md5Str.substring(md5Str.length() - 4);
            originParams.put("sign_hash", mac);
        }
        originParams.put("skey", cftSkey);
        originParams.put("skey_type", String.valueOf(cftSkeyType));

        String paramsStr = null;
        String originParamsStr = Utils.paramsMapToString(originParams, signToInnerNet);
        paramsStr = originParamsStr;
        LogUtil.d("CFT", "sendNextEncrypt请求url:" + url);
        LogUtil.d("CFT", "原始请求参数:" + paramsStr);
        //内层 签名
        String sort = SignUtil.sortConstructVars(originParams, true);
        LogUtil.d("CFT", "原始请求参数排序后（不计空的value）:" + sort);
        // Unlike the init path, the signature is keyed by the caller's key string rather than by a
        // key index.
        String sign = signRequest(sort, outerSignKey);
        LogUtil.d("CFT", "原始请求参数排序后（不计空的value）的签名key:******");
        LogUtil.d("CFT", "原始请求参数排序后（不计空的value）的签名:" + sign);
        paramsStr += "&sign=" + sign;
        LogUtil.d("CFT", "原始请求参数（计空的value）:" + paramsStr);

        //内层 加密
        paramsStr = encryptRequest(paramsStr, innerEncryptIndex);
        LogUtil.d("CFT", "原始请求加密encryptKeyIndex:" + innerEncryptIndex);
        LogUtil.d("CFT", "原始请求加密后:" + paramsStr);

        ArrayMap<String, String> params = new ArrayMap();
        // A failed encryption is sent as an empty req_text instead of dropping the field. skey and
        // skey_type travel unencrypted beside it.
        if (paramsStr == null) {
            paramsStr = "";
        }
        params.put("req_text", paramsStr);
        params.put("skey", cftSkey);
        params.put("skey_type", String.valueOf(cftSkeyType));
        //发送数据置入网络层发送
        return send(seq, url, originParams, params, true, innerEncryptIndex, outerSign, -1, outerSignKey, callback, retryCount, moduleEventName, action);
    }


    /*
     * 发送请求
     */
    public int sendRawRequest(int seq, String url, ArrayMap<String, String> paramlist, HttpResponseCallback callback, int retryCount, ReportConstant.ModuleEventName moduleEventName, String action) {
        // 不需要加签的直接发送
        return send(seq, url, paramlist, paramlist, false, -1, false, -1, "", callback, retryCount, moduleEventName, action);
    }

    /**
     * 发送请求
     *
     * @param seq               Http请求序列号
     * @param url               请求地址
     * @param originParam       原始请求
     * @param reqCgiParam       经过处理后的真实请求
     * @param bEncrypted        本次请求是否加密
     * @param encryptKeyIndex   加密密钥索引
     * @param bisSign           本次请求是否签名
     * @param signKeyIndex      签名的索引
     * @param signKey           签名密钥
     * @param callback          回调
     * @param retryCount        重发次数
     * @param moduleEventName   上报事件标识
     * @param action            上报事件的action
     */
    private int send(int seq, String url, ArrayMap<String, String> originParam, ArrayMap<String, String> reqCgiParam, boolean bEncrypted, int encryptKeyIndex, boolean bisSign, int signKeyIndex, String signKey, HttpResponseCallback callback, int retryCount, ReportConstant.ModuleEventName moduleEventName, String action) {
        // Only null is rejected here, so an empty url from the raw path still reaches
        // ProtocolManager.
        if (url == null) {
            return RET_CODE_RESPONCE_NET_ERROR;
        }
        // The context holds everything needed later to resend, decrypt, verify, report and call
        // back.
        RequestContext rCont = new RequestContext();
        rCont.seq = seq;
        rCont.url = url;
        rCont.originParam = originParam;
        rCont.reqCgiParam = reqCgiParam;
        rCont.bEncrypted = bEncrypted;
        rCont.encryptKeyIndex = encryptKeyIndex;
        rCont.bSigned = bisSign;
        rCont.signKeyIndex = signKeyIndex;
        rCont.signKey = signKey;
        rCont.callback = callback;
        // Reported cost is measured from this moment, so after retries it includes the earlier
        // attempts.
        rCont.startTime = System.currentTimeMillis();
        rCont.retryCount = retryCount;
        rCont.moduleEventName = moduleEventName;
        rCont.action = action;
        int httpID = HttpUtils.getUniqueId();
        // The context is registered before sending so that a fast completion can find it by id.
        seqMap.put(httpID, rCont);
        // Returns ProtocolManager's result unchanged, with this object as the listener.
        return ProtocolManager.getInstance().sendRequest(httpID, HttpUtils.HttpMethod.POST, url, null, reqCgiParam, this);
    }

    /**
     * 取消Http请求
     *
     * @param seq Http请求序列号
     */
    protected boolean cancel(int seq) {
        // A linear scan is needed because the map is keyed by transport id. Only the first context
        // with a matching seq is cancelled, and the method returns true as soon as it finds one.
        for (Iterator<Map.Entry<Integer, RequestContext>> it = seqMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, RequestContext> entry = it.next();
            RequestContext rCont = entry.getValue();
            if (rCont == null) {
                continue;
            }
            if (rCont.seq == seq) {
                int httpID = entry.getKey();
                // The transport request is cancelled and the context removed, so a late completion
                // for this id returns early at the lookup in onProtocoRequestFinish.
                ProtocolManager.getInstance().cancelRequest(httpID);
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * MD5签名
     *
     * @param originstr 原始字符串
     * @param index     索引
     */
    private String signRequest(String originstr, int index) {
        // Index-keyed MD5 signing, used by the init path with the index from getInitSignKeyIndex.
        return CryptoServiceImpl.getInstance().MD5(index, originstr);
    }

    /**
     * MD5签名
     *
     * @param originstr 原始字符串
     * @param key       密钥
     */
    private String signRequest(String originstr, String key) {
        // Key-string MD5 signing, used by the follow-up path with outerSignKey.
        return CryptoServiceImpl.getInstance().MD5(key, originstr);
    }

    /**
     * DES加密
     *
     * @param originstr 原始字符串
     * @param index     密钥索引
     */
    private String encryptRequest(String originstr, int index) {
        // Encryption passes 0 as the last argument; the response path calls the same DES method
        // with 1 at its decrypt step.
        return CryptoServiceImpl.getInstance().DES(index, originstr, 0);
    }

    /*
     * 获取无交易状态的加密密钥索引
     */
    private int getInitEncryptKeyIndex(ArrayMap<String, String> tmpparam) {
        // A null map yields -1. Otherwise the MD5 of skey+time is reduced to an index, and a
        // missing value joins the string as "null" under Java concatenation rules.
        if (tmpparam == null) {
            return -1;
        } else {
            String skey = (String) tmpparam.get("skey");
            String time = (String) tmpparam.get("time");
            String encrypetInput = skey + time;
            String encrypt = CryptoServiceImpl.getInstance().MD5(encrypetInput);
            int sum = getSumFromString(encrypt);
            // The character sum is never negative, so the index is 0..15; for example, a sum of
            // 1000 gives 1000 % 16 = 8.
            return sum % 16;
        }
    }

    /*
     * 获取无交易状态的签名密钥索引
     */
    private int getInitSignKeyIndex(ArrayMap<String, String> tmpparam) {
        if (tmpparam == null) {
            return -1;
        } else {
            String uin = (String) tmpparam.get("uin");
            String skey = (String) tmpparam.get("skey");
            String time = (String) tmpparam.get("time");
            String encrypetInput = uin + skey + time;
            // Same reduction, but over the SHA1 of uin+skey+time, so the sign index is computed
            // independently of the encrypt index.
            String encrypt = CryptoServiceImpl.getInstance().SHA1(encrypetInput);
            int sum = getSumFromString(encrypt);
            return sum % 16;
        }
    }

    /*
     * 获取字符串的ASCII的累加值
     */
    private int getSumFromString(String str) {
        // Null or empty input sums to 0, which makes the derived index 0.
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            int sum = 0;
            for (int i = 0; i < str.length(); i++) {
                char tempChar = str.charAt(i);
                // Adds each UTF-16 code unit; for example, "ab" gives 97 + 98 = 195, and 195 % 16
                // = 3.
                sum += tempChar;
            }
            return sum;
        }
    }

    /**
     * 网络返回处理
     */
    @Override
    public void onProtocoRequestFinish(int httpID, int code, ArrayMap<String, String> header, byte[] data) {
        // The end time is taken before any processing, so the reported cost covers only the
        // network round trip.
        final long reqEnd = System.currentTimeMillis();
        String decryptedData = null;

        // A transport code equal to CODE_NETWORK_UNAVAIABLE skips every branch: no callback and no
        // report.
        if (code != NetUtils.CODE_NETWORK_UNAVAIABLE) {
            RequestContext reqContex = seqMap.get(httpID);
            // An unknown id (already finished or cancelled) or a context without a callback stops
            // here without side effects.
            if (null == reqContex || null == reqContex.callback) {
                return;
            }
            long costtime = (reqEnd - reqContex.startTime);
            // A performance log is sent for every completion that reaches this point, retried
            // attempts included.
            BuscardReport.getInstance().reportPerformanceLog(reqContex.moduleEventName, reqContex.action, costtime, null);

            // 网络不可达
            if (code == -9) {
                // Transport code -9 reaches the callback as CODE_NETWORK_UNAVAIABLE, with null as
                // the response object. This path returns without removing the context from seqMap.
                reqContex.callback.onRequestFailed(reqContex.seq, CODE_NETWORK_UNAVAIABLE, reqContex.originParam, null);
                HashMap<String, String> ermap = new HashMap<String, String>();
                ermap.put("originParam", reqContex.originParam != null ? reqContex.originParam.toString() : "null");
                ermap.put("url", reqContex.url);
                BuscardReport.getInstance().reportErrorLog(reqContex.moduleEventName, reqContex.action, null, CODE_NETWORK_UNAVAIABLE,
                        "request network unavaible", ermap);
                return;
            }

            // 网络异常，可重试
            if (code == -3 || code == -5 || code == -6 || code == -7) {
                // Retryable codes resend the stored reqCgiParam under the same transport id, so
                // the existing context is reused. For example, retryCount 2 allows two resends,
                // three attempts in all, before the failure callback.
                if (reqContex.retryCount > 0) {
                    ProtocolManager.getInstance().sendRequest(httpID, HttpUtils.HttpMethod.POST, reqContex.url, null, reqContex.reqCgiParam, NetUtils.this);
                    reqContex.retryCount--;
                } else {
                    // Only when retries run out is the context removed. The report is sent before
                    // the failure callback.
                    seqMap.remove(httpID);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", reqContex.originParam != null ? reqContex.originParam.toString() : "null");
                    ermap.put("url", reqContex.url);
                    BuscardReport.getInstance().reportErrorLog(reqContex.moduleEventName, reqContex.action, null, RET_CODE_RESPONCE_NET_ERROR,
                            "request network error", ermap);
                    reqContex.callback.onRequestFailed(reqContex.seq, RET_CODE_RESPONCE_NET_ERROR, reqContex.originParam, null);
                }
                return;
            }

            // Every branch below is terminal, so the context leaves seqMap here. A duplicate
            // completion for this id then returns at the lookup above.
            reqContex = seqMap.remove(httpID);
            RequestContext rCont = reqContex;

            // 非法URL
            if (code == -1 || code == -4) {
                // Transport codes -1 and -4 are reported to the caller as RET_CODE_URL_ERROR.
                rCont.callback.onRequestFailed(rCont.seq, RET_CODE_URL_ERROR, rCont.originParam, null);
                HashMap<String, String> ermap = new HashMap<String, String>();
                ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                ermap.put("url", rCont.url);
                BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_URL_ERROR,
                        "request url error", ermap);
                return;
            }
            // 返回正确
            if (code == 0) {
                // A success code with a null or empty body maps to RET_CODE_RESPONCE_IS_NULL.
                if (data == null || data.length == 0) {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_RESPONCE_IS_NULL, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("url", rCont.url);
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_RESPONCE_IS_NULL,
                            "response is null", ermap);
                    return;
                }

                // 先将网络返回的数据字符串转换成对象
                String retData;
                try {
                    // The body is decoded with the platform default charset, not
                    // RET_DATA_CHARSET_NAME.
                    retData = new String(data, Charset.defaultCharset());
                } catch (Throwable e) {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("url", rCont.url);
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                            "UnsupportedEncodingException:" + Charset.defaultCharset().name(), ermap);
                    return;
                }

                try {
                    if (TextUtils.isEmpty(retData)) {
                        rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                        HashMap<String, String> ermap = new HashMap<String, String>();
                        ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                        ermap.put("url", rCont.url);
                        ermap.put("retData", "null");
                        BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                                "response retData is null", ermap);
                        return;
                    }

                    // 检查返回的数据是否是WIFI登录页面, 检测前6个字符是否为<html或<!doc开头
                    if (retData.length() > 5) {
                        // Only the first six characters are lowercased and searched, so "<HTML>"
                        // becomes "<html>" and matches. A body of five characters or fewer skips
                        // this check.
                        String start = retData.substring(0, 6).toLowerCase(Locale.ENGLISH);
                        if (start.indexOf("<html") >= 0 || start.indexOf("<!doc") >= 0) {
                            // 检测到WIFI无线接入页面; 直接统一返回无网络
                            rCont.callback.onRequestFailed(rCont.seq, RET_CODE_RESPONCE_NET_ERROR, rCont.originParam, null);
                            HashMap<String, String> ermap = new HashMap<String, String>();
                            ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                            ermap.put("url", rCont.url);
                            ermap.put("retData", retData);
                            BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_RESPONCE_NET_ERROR,
                                    "request wifi need password", ermap);
                            return;
                        }
                    }
                } catch (Throwable e) {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("url", rCont.url);
                    ermap.put("retData", "null");
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, e, RET_CODE_EXCEPTION,
                            "retData is error", ermap);
                    return;
                }
                // 解密
                decryptedData = retData;
                // Raw requests have bEncrypted false, so their body is parsed exactly as received.
                if (rCont.bEncrypted) {
                    // The body is first decrypted with the recorded index. A non-empty result that
                    // doesn't begin with "{" is decrypted again with index 0, and that second
                    // output is used without a further check. An empty first result is not
                    // retried.
                    decryptedData = CryptoServiceImpl.getInstance().DES(rCont.encryptKeyIndex, retData, 1);
                    if (!TextUtils.isEmpty(decryptedData) && !decryptedData.startsWith("{")) {
                        decryptedData = CryptoServiceImpl.getInstance().DES(0, retData, 1);
                    }
                }

                // An empty decryption result fails as RET_CODE_EXCEPTION. The report includes the
                // key index and the raw body.
                if (TextUtils.isEmpty(decryptedData)) {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("url", rCont.url);
                    ermap.put("encryptKeyIndex", "" + rCont.encryptKeyIndex);
                    ermap.put("retData", retData);
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                            "decryptedData is null", ermap);
                    return;
                }

                JsonObject jsonObject = null;
                try {
                    JsonParser parser = new JsonParser();
                    // getAsJsonObject throws when the top-level value isn't an object; the catch
                    // below reports that case as a parse error.
                    jsonObject = parser.parse(decryptedData).getAsJsonObject();
                } catch (Throwable e) {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("decryptedData", decryptedData);
                    ermap.put("url", rCont.url);
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                            "decryptedData json parse error", ermap);
                    return;
                }

                // After a successful parse, jsonObject is always non-null, so the else branch is a
                // guard only.
                if (jsonObject != null) {
                    // 验签
                    if (rCont.bSigned && (!TextUtils.isEmpty(rCont.signKey) || rCont.signKeyIndex != -1)) {
                        // Checks run only for signed requests that have a key or an index, and
                        // signKey takes precedence over signKeyIndex. A missing "sign" field is
                        // read as "" and handed to the verifier.
                        boolean signOK = true;
                        String sign = null;
                        try {
                            sign = Utils.getKeyAsString(jsonObject, "sign", "");
                            if (!TextUtils.isEmpty(rCont.signKey)) {
                                if (!SignUtil.verifySign(rCont.signKey, jsonObject, sign)) {
                                    signOK = false;
                                }
                            } else if (rCont.signKeyIndex != -1) {
                                if (!SignUtil.checkSign(rCont.signKeyIndex, jsonObject, sign)) {
                                    signOK = false;
                                }
                            }
                        } catch (Throwable e) {
                            // An exception thrown during verification is reported together with
                            // the throwable and ends the request as a sign error.
                            signOK = false;
                            rCont.callback.onRequestFailed(rCont.seq, RET_CODE_RESPONCE_SIGN_ERROR, rCont.originParam, null);
                            HashMap<String, String> ermap = new HashMap<String, String>();
                            ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                            ermap.put("jsonObject", jsonObject.toString());
                            ermap.put("url", rCont.url);
                            BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, e, RET_CODE_RESPONCE_SIGN_ERROR,
                                    "decryptedData verify failed", ermap);
                            return;
                        }
                        if (!signOK) {
                            rCont.callback.onRequestFailed(rCont.seq, RET_CODE_RESPONCE_SIGN_ERROR, rCont.originParam, null);
                            HashMap<String, String> ermap = new HashMap<String, String>();
                            ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                            ermap.put("jsonObject", jsonObject.toString());
                            ermap.put("url", rCont.url);
                            // The report masks signKey with asterisks but records signKeyIndex in
                            // plain form.
                            ermap.put(!TextUtils.isEmpty(rCont.signKey) ? "reqContex.signKey" : "reqContex.signKeyIndex", !TextUtils.isEmpty(rCont.signKey) ? "******" : "" + rCont.signKeyIndex);
                            ermap.put("sign", sign);
                            BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_RESPONCE_SIGN_ERROR,
                                    "decryptedData verify failed", ermap);
                            return;
                        }
                    }
                    // 回调
                    int retcode = Utils.getKeyAsInt(jsonObject, RET_CODE, -1);
                    if (retcode == 0) {
                        // On success the callback gets the whole parsed object, and a gray log
                        // records the outcome.
                        rCont.callback.onRequestSuccessed(rCont.seq, rCont.originParam, jsonObject);
                        HashMap<String, String> ermap = new HashMap<String, String>();
                        ermap.put("url", rCont.url);
                        BuscardReport.getInstance().reportGrayLog(rCont.moduleEventName, rCont.action, null, 0,
                                Utils.genLogRetMsg(rCont.originParam, jsonObject), ermap);
                    } else {
                        // 登录超时且后台未给出提示信息时，补充默认提示
                        if (retcode == 66220102 && jsonObject.get("retresult") == null) {
                            // The default tips payload is added as a JSON string property, not a
                            // nested object, so whoever reads retresult must parse it again. It is
                            // added only when the server sent no retresult.
                            String defaultmessage = "{\"retcode\":66220102,\"modelid\":2,\"tipsinfo\"" +
                                    ":{\"title\":\"温馨提示\",\"titleprepic\":\"\",\"firstcontent\":\"登录超时，请重新进入应用\",\"firstcontent_textsize\":16,\"firstcontent_textalign\":8," +
                                    "\"secondcontent\":\"\",\"secondcontent_textsize\":0,\"secondcontent_align\":0,\"leftbutton\":{\"text\":\"好的\",\"action\":\"exit\"},\"rightbutton\":{\"text\":\"\",\"action\":\"\"}}}";
                            jsonObject.addProperty("retresult", defaultmessage);
                        }

                        // The server's own retcode becomes the failure code, and the parsed object
                        // is passed along. Local failures elsewhere pass null instead.
                        rCont.callback.onRequestFailed(rCont.seq, retcode, rCont.originParam, jsonObject);
                        HashMap<String, String> ermap = new HashMap<String, String>();
                        ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                        ermap.put("jsonObject", jsonObject.toString());
                        ermap.put("url", rCont.url);
                        BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, retcode,
                                "cgi response failed;" + Utils.genLogRetMsg(rCont.originParam, jsonObject), ermap);
                    }
                } else {
                    rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                    HashMap<String, String> ermap = new HashMap<String, String>();
                    ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                    ermap.put("decryptedData", decryptedData);
                    ermap.put("url", rCont.url);
                    BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                            "jsonObject is null", ermap);
                }
            } else {
                // 其它返回码
                rCont.callback.onRequestFailed(rCont.seq, RET_CODE_EXCEPTION, rCont.originParam, null);
                // Any other transport code, apart from those handled above, fails as
                // RET_CODE_EXCEPTION.
                HashMap<String, String> ermap = new HashMap<String, String>();
                ermap.put("originParam", rCont.originParam != null ? rCont.originParam.toString() : "null");
                ermap.put("url", rCont.url);
                BuscardReport.getInstance().reportErrorLog(rCont.moduleEventName, rCont.action, null, RET_CODE_EXCEPTION,
                        "request code error", ermap);
            }
        }
    }

    /**
     * One per in-flight request, owned by seqMap from send until a terminal outcome or cancel.
     */
    private class RequestContext {
        public int seq;
        public String url;
        public ArrayMap<String, String> originParam;
        /**
         * The exact map that was posted; retries resend it unchanged.
         */
        public ArrayMap<String, String> reqCgiParam;
        public boolean bEncrypted = false;
        /**
         * Key index for decrypting the reply: 0 for init requests, the caller's index for
         * follow-ups, and -1 (unused) for raw requests.
         */
        public int encryptKeyIndex;

        public boolean bSigned = false;
        /**
         * -1 means no index-based verification; signKey, when non-empty, is checked first.
         */
        public int signKeyIndex = -1;
        public String signKey;

        public long startTime;
        /**
         * Decremented in place after each resend, so it counts the resends still allowed.
         */
        public int retryCount;
        public HttpResponseCallback callback;
        public ReportConstant.ModuleEventName moduleEventName;
        public String action;
    }
}
