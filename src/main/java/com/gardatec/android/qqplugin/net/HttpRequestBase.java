/*
 * Sends HTTP requests through ProtocolManager and turns the raw replies into JSON results for
 * subclasses. Each send takes a fresh message id from HttpUtils, stores a PendingRequest under it,
 * stamps lastRequestTime and passes this object as the listener. onProtocoRequestFinish later
 * removes the entry by that id, checks the transport and body, optionally decrypts, parses JSON,
 * and calls onResultParsed for retcode 0 or onResponseParsed otherwise. postSignedRequest adds
 * time, skey and a signature, then DES-encrypts the parameters into a single req_text field;
 * subclasses get their requestId and the original params back in the hooks.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.Sha1Util;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tencent.com.cftutils.DesEncUtil;
import tencent.com.cftutils.Md5EncUtil;

/**
 * HTTP请求实现基类
 */
public abstract class HttpRequestBase implements IProtocolListener {

    private static String TAG = HttpRequestBase.class.getSimpleName();
    /**
     * Maps the message id given to ProtocolManager to its request. Entries are removed on reply,
     * so a reply with an unknown id is dropped. As a ConcurrentHashMap it needs no extra locking
     * between the send methods and the reply callback.
     */
    private Map<Integer, PendingRequest> pendingRequests;
    /**
     * Set to the current time on every send; not read in this class.
     */
    protected long lastRequestTime;
    /**
     * Set to the current time on every reply, including replies with unknown ids.
     */
    protected long lastResponseTime;
    protected Context context;
    protected SharedPreferences prefs;

    public HttpRequestBase(Context context) {
        this.pendingRequests = new ConcurrentHashMap<Integer, PendingRequest>(2);

        this.lastRequestTime = 0L;

        this.lastResponseTime = 0L;

        this.context = context;

        // Uses the application context, so the preferences are not tied to the lifetime of the
        // Context passed in; mode 0 is Context.MODE_PRIVATE.
        this.prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref", 0);
    }

    /**
     * Sums the UTF-16 char values of str and returns 0 when Utils.isEmpty reports it empty. For
     * example, "ab" gives 97+98=195; the hash methods below then take this sum modulo 16.
     */
    private int checksum(String str) {
        int checksum = 0;
        if (!Utils.isEmpty(str)) {
            for (int i = 0; i < str.length(); i++) {
                checksum += str.charAt(i);
            }
        }
        return checksum;
    }

    /**
     * 将HashMap里的参数转化为请求字符串
     */
    private synchronized String encryptRequest(ArrayMap<String, String> params, int desIndex,
                                               String key, boolean sign) {
        // A null map yields null instead of an encrypted string.
        if (params == null) {
            return null;
        }

        // Joins key=value pairs with & in the map's iteration order; entries with an empty key add
        // no pair, and null values become empty. Values are URL-decoded first, so {a:"1",
        // b:"x%20y"} gives a=1&b=x y inside the encrypted text.
        StringBuilder postString = new StringBuilder("");
        Iterator iter = params.entrySet().iterator();
        while (iter != null && iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (postString.length() != 0) {
                postString.append("&");
            }
            if (!Utils.isEmpty((String) entry.getKey())) {
                postString.append((String) entry.getKey());
                postString.append("=");
                postString.append((entry.getValue() != null) ? Uri.decode((String) entry.getValue())
                        : "");
            }
        }

        LogUtil.debug("CFT", "签名索引:" + key);
        LogUtil.debug("CFT", "encryptRequest: " + postString);

        if (sign) {
            // The signature is the MD5 of SignUtil's sorted form of the params followed by &key=
            // and the key argument (the appcode in postSignedRequest). It is appended as sign=,
            // and the sorted form may differ from the iteration order used above.
            String staSign = SignUtil.getSortedParams(params, true) + "&key=" + key;
            LogUtil.debug("CFT", "签名md5原串: " + staSign);
            String sign256 = Md5Util.md5(staSign);
            LogUtil.debug("CFT", "签名: " + sign256);

            postString.append("&sign=");
            postString.append(sign256);
        }
        // The whole string, signature included, is DES-encrypted with the key chosen by desIndex;
        // the result becomes req_text.
        DesEncUtil desEnc = new DesEncUtil();
        desEnc.encryptDes(desIndex, postString.toString());
        return desEnc.getDesEncResult();

    }

    /**
     * 发送POST请求
     */
    public int postRequest(int client_id, String url, ArrayMap<String, String> params) {
        // msgId keys the pending map and comes back with the reply. The caller's client_id is
        // stored separately and returned, so it need not be unique. useEncryption stays false, so
        // the reply body is read as plain UTF-8.
        int msgId = HttpUtils.getUniqueId();
        PendingRequest pendingRequest = new PendingRequest(this);
        pendingRequest.requestId = client_id;
        pendingRequest.url = url;
        pendingRequest.params = params;
        pendingRequest.signedParams = params;
        this.pendingRequests.put(msgId, pendingRequest);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(msgId, HttpUtils.HttpMethod.POST, url, null, params, this,
                this.context);
        return client_id;
    }

    /**
     * 发送签名的请求
     */
    public int postSignedRequest(int requestId, String url, ArrayMap<String, String> params,
                                 int encryptKeyIndex, String appcode) {
        // An empty URL sends nothing and returns 0.
        if (!Utils.isEmpty(url)) {
            String skey = BaseCache.getInstance(this.context).getString("cache_cft_skey", 1);

            int skey_type = BaseCache.getInstance(this.context).getInt("cache_cft_skey_type", 0, 0);

            String reqText = null;
            if (params != null) {
                // The caller's map is changed in place: time, sign_hash, skey and skey_type are
                // added before signing. They are therefore covered by the signature and also reach
                // the result hooks through pendingRequest.params.
                params.put("time", System.currentTimeMillis() + "");
                // sign_hash is the last four hex chars of the lowercase MD5 of appcode, so a
                // digest ending in 9f3a gives 9f3a. It is skipped when the digest is shorter than
                // four chars.
                String appcode_md5 = Md5Util.md5(appcode).toLowerCase(Locale.getDefault());
                if (!Utils.isEmpty(appcode_md5) && appcode_md5.length() >= 4) {
                    params.put("sign_hash", appcode_md5.substring(appcode_md5.length() - 4));
                }

                params.put("skey", skey);
                params.put("skey_type", skey_type + "");
                // appcode serves both as the signing key and as the source of sign_hash;
                // encryptKeyIndex selects the DES key.
                reqText = encryptRequest(params, encryptKeyIndex, appcode, true);
            }
            // Only req_text, skey and skey_type go over the wire; the other params travel inside
            // req_text. An empty encryption result leaves req_text out.
            ArrayMap<String, String> outerParams = new ArrayMap<String, String>();
            if (!Utils.isEmpty(reqText)) {
                outerParams.put("req_text", reqText);
            }
            outerParams.put("skey", skey);
            outerParams.put("skey_type", skey_type + "");

            // useEncryption=true makes the reply handler decrypt with the same key index.
            return doPost(requestId, url, params, outerParams, true, encryptKeyIndex);
        }
        return 0;
    }

    protected int doPost(int requestId, String url, ArrayMap<String, String> params,
                         ArrayMap<String, String> signedParams, boolean useEncryption, int encryptKeyIndex) {
        // Like postRequest, but what is sent (signedParams) is kept separate from what is handed
        // back to the hooks (params), and reply decryption is configured.
        int msgId = HttpUtils.getUniqueId();

        PendingRequest pendingRequest = new PendingRequest(this);
        pendingRequest.requestId = requestId;
        pendingRequest.url = url;
        pendingRequest.params = params;
        pendingRequest.signedParams = signedParams;
        pendingRequest.useEncryption = useEncryption;
        pendingRequest.encryptKeyIndex = encryptKeyIndex;
        this.pendingRequests.put(msgId, pendingRequest);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(msgId, HttpUtils.HttpMethod.POST, url, null, signedParams, this,
                this.context);
        return requestId;
    }

    /**
     * 将HashMap里的参数转化为请求字符串
     */
    synchronized protected String encryptMap(ArrayMap<String, String> params, int dkey_index,
                                             int sign_in, boolean outersign) {
        // Variant of encryptRequest for subclasses: every key is written even when empty, and the
        // signature comes from Md5EncUtil with index sign_in over the sorted params alone, with no
        // appended key.
        if (params == null) {
            return null;
        }

        StringBuilder postString = new StringBuilder("");
        Iterator iter = params.entrySet().iterator();

        while (iter != null && iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (postString.length() != 0) {
                postString.append("&");
            }
            postString.append((String) entry.getKey());
            postString.append("=");
            postString.append((entry.getValue() != null) ? Uri.decode((String) entry.getValue())
                    : "");
        }

        LogUtil.debug("CFT", "签名索引:" + sign_in);
        LogUtil.debug("CFT", "encryptRequest: " + postString);

        // With outersign false, the string is encrypted unsigned.
        if (outersign) {

            Md5EncUtil md5util = new Md5EncUtil();

            String staSign = SignUtil.getSortedParams(params, true);
            LogUtil.debug("CFT", "签名md5原串: " + staSign);

            md5util.encryptMd5(sign_in, staSign);
            String sign256 = md5util.getMd5Sign();
            LogUtil.debug("CFT", "签名: " + sign256);

            postString.append("&sign=");
            postString.append(sign256);
        }
        DesEncUtil desEnc = new DesEncUtil();
        desEnc.encryptDes(dkey_index, postString.toString());
        return desEnc.getDesEncResult();

    }

    /**
     * Receives every failure code: -100 for a transport failure or HTML body, -102 for an empty
     * body, -103 for empty decrypted text, -99 for unparseable JSON, or the server's own nonzero
     * retcode. retData is null for the first three and holds the parsed or substitute JSON for the
     * others.
     */
    protected abstract void onResponseParsed(int requestId, int retCode, ArrayMap<String, String> params, JsonObject retData);

    @Override
    public void onProtocoRequestFinish(final int msgId, final int retCode, final ArrayMap<String, String> arrayMap,
                               final byte[] resData) {
        lastResponseTime = System.currentTimeMillis();

        // remove both finds and retires the entry, so a second reply with the same msgId is
        // ignored.
        PendingRequest pendingRequest = pendingRequests.remove(msgId);
        if (pendingRequest == null) {
            return;
        }
        boolean isEncryData = pendingRequest.useEncryption;
        int encryptkeyIndex = pendingRequest.encryptKeyIndex;
        // A retCode of -2 triggers neither hook, and since the entry is already removed, none ever
        // will for that request.
        if (retCode != -2) {

            // This first pass classifies the raw reply before any decryption.
            int errCode = 0;
            if (retCode != 0) {
                errCode = -100;
            } else if (resData == null || resData.length == 0) {
                errCode = -102;
            } else {
                try {
                    String result = new String(resData, "UTF-8");
                    if (Utils.isEmpty(result)) {
                        errCode = -102;
                    } else {
                        // A body of at least six chars whose first six, lowercased, contain <html
                        // or <!doc counts as -100. For example, an error page starting "<HTML>"
                        // gives -100.
                        if (result.length() > 5) {
                            String titleStr = result.substring(0, 6).toLowerCase(Locale.ENGLISH);
                            if ((titleStr.indexOf("<html") >= 0) || (titleStr.indexOf("<!doc") >= 0))
                                errCode = -100;
                        }
                    }
                } catch (Throwable t) {
                    // Exceptions here are only reported; errCode stays 0 and processing continues.
                    ReportFacade.getInstance().reportException(t, "ConcurrentModificationException", null);
                }
            }

            if (errCode == 0) {
                JsonObject retData = null;
                // 对返回数据进行解密
                int outCode = 0;
                String strInData = "";
                String decyptData = "";
                if ((resData != null) && (resData.length > 0)) {
                    //对数据进行解密处理
                    if (isEncryData) {
                        // Decrypts with the request's key index. Non-empty output that doesn't
                        // start with { is retried with index 0, while an empty first result is not
                        // retried and ends as -103.
                        decyptData = DeviceInfo.decryptBytes(encryptkeyIndex, resData);
                        if (!TextUtils.isEmpty(decyptData) && !decyptData.startsWith("{")) {
                            decyptData = DeviceInfo.decryptBytes(0, resData);
                        }
                        strInData = decyptData;
                        LogUtil.debug("CFT", "decyptData=", decyptData);
                    } else {
                        try {
                            strInData = new String(resData, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            strInData = "";
                            ReportFacade.getInstance().reportException(e, "UnsupportedEncodingException,utf8", null);
                        }
                    }
                    if (!TextUtils.isEmpty(strInData)) {
                        // A bare 10- or 20-char reply without { is wrapped as a success object:
                        // 0123456789 becomes {tm:"0123456789",retcode:"0"}, and Gson's JsonParser
                        // accepts the unquoted keys.
                        if ((strInData.length() == 20 || strInData.length() == 10)
                                && strInData.indexOf("{") < 0) {
                            strInData = "{tm:\"" + strInData + "\",retcode:\"0\"}";
                        }

                        try {
                            // 解密后的结果转化为jsonObject
                            JsonParser parser = new JsonParser();
                            // getAsJsonObject throws for valid JSON that is not an object, such as
                            // an array, so that case also lands in the catch.
                            retData = parser.parse(strInData).getAsJsonObject();
                        } catch (Throwable ex) {
                            ReportFacade.getInstance().reportException(ex,
                                    "parse_data=" + (strInData != null ? strInData.toString() : ""), null);
                            // On failure a substitute object with retcode -99 is used, so the
                            // caller gets onResponseParsed(-99) with this retmsg.
                            retData = new JsonObject();
                            retData.addProperty("retcode", "-99");
                            retData.addProperty("retmsg", "系统异常，请稍后再试。");
                        }
                        // A missing retcode counts as success. getAsInt also accepts a string
                        // retcode such as "0".
                        if (retData.get("retcode") != null) {
                            outCode = retData.get("retcode").getAsInt();
                        } else {
                            outCode = 0;
                        }
                    } else {
                        outCode = -103;
                    }
                    // Replies from URLs containing init_sdk.cgi are also reported, with the raw
                    // body as hex, the decoded text and the parsed JSON.
                    if (!TextUtils.isEmpty(pendingRequest.url) && pendingRequest.url.contains("init_sdk.cgi")) {
                        // 上报初始化接口的返回数据
                        StringBuilder bui = new StringBuilder("");
                        bui.append("CGI_responce_hexstr=,;");
                        String str = Utils.bytesToHex(resData);
                        String strInfo = str == null ? "null " : str;
                        bui.append(strInfo);
                        strInfo = strInData == null ? "null " : strInData;
                        bui.append("======================decryptData = BLUtil.decryptReceiveData(response)=encryptkeyIndex="
                                + encryptkeyIndex + ",; ");
                        bui.append(strInfo);

                        strInfo = retData != null ? retData.toString() : "null ";
                        bui.append("======================parseRet=JsonParser.parse(decryptData),;=");
                        bui.append(strInfo);
                        try {
                            HashMap<String, String> cgiMap = new HashMap<String, String>();
                            // The report text is cut into 5000-char pieces keyed init_cgi_1,
                            // init_cgi_2 and so on. For example, 12000 chars give two full pieces
                            // and a third of 2000, each ending in ";".
                            int separator = 5000;
                            int index = 1;
                            String srcStr = bui.toString();
                            String reportMsg;
                            while (srcStr.length() > separator) {
                                reportMsg = srcStr.substring(0, separator);
                                srcStr = srcStr.substring(separator);
                                cgiMap.put("init_cgi_" + index, reportMsg + ";");
                                index++;
                            }
                            if (srcStr.length() > 0) {
                                cgiMap.put("init_cgi_" + index, srcStr + ";");
                            }
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT,
                                    "init_request_initcgi", null, retCode, "CGI_responce_hexstr", cgiMap);
                        } catch (Throwable t) {
                            // If chunking fails, the whole text is sent as a single report
                            // instead.
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.INIT,
                                    "init_request_initcgi", null, retCode, bui.toString(), null);
                        }

                    }
                } else {
                    outCode = -102;
                }
                // Only outCode 0 reaches onResultParsed, and retData there may lack a retcode
                // entirely.
                if (outCode == 0) {
                    // 请求成功
                    onResultParsed(pendingRequest.requestId, pendingRequest.params, retData);
                } else {
                    // 返回错误码
                    onResponseParsed(pendingRequest.requestId, outCode, pendingRequest.params,
                            retData);
                }
            } else {
                // Errors from the first pass always come with null retData.
                onResponseParsed(pendingRequest.requestId, errCode, pendingRequest.params, null);
            }
        }
    }

    /**
     * The success hook; params is the caller's map as stored, including any fields
     * postSignedRequest added.
     */
    protected abstract void onResultParsed(int requestId, ArrayMap<String, String> params, JsonObject retData);

    /**
     * Same bookkeeping as postRequest but with HttpMethod.GET; the reply is not decrypted.
     */
    public int getRequest(int requestId, String requestUrl, ArrayMap<String, String> params) {
        int msgId = HttpUtils.getUniqueId();
        PendingRequest pendingRequest = new PendingRequest(this);
        pendingRequest.requestId = requestId;
        pendingRequest.url = requestUrl;
        pendingRequest.params = params;
        pendingRequest.signedParams = params;
        this.pendingRequests.put(msgId, pendingRequest);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(msgId, HttpUtils.HttpMethod.GET, requestUrl, null, params, this,
                this.context);
        return requestId;
    }

    /**
     * 返回skey的哈希
     *
     * @return skey的哈希值
     */
    protected int getSkeyHash(ArrayMap<String, String> params) {
        // Returns -1 for null params. Otherwise it takes the char sum of the MD5 of skey+time
        // modulo 16, a value in 0..15; a digest string of "ab" would give 195 % 16 = 3. Missing
        // entries are concatenated as the text null.
        if (params == null) {
            return -1;
        }
        return checksum(Md5Util.md5(
                (String) params.get("skey") + (String) params.get("time")))
                % 16;
    }

    /**
     * Works like getSkeyHash, but uses SHA-1 over uin+skey+time; null params also return -1.
     */
    protected int getUinHash(ArrayMap<String, String> params) {
        if (params == null) {
            return -1;
        }
        return checksum(Sha1Util.sha1((String) params.get("uin")
                + (String) params.get("skey") + (String) params.get("time")))
                % 16;
    }
}
