/*
 * Base for HTTP calls. Each request is stored as a PendingRequest under a fresh internal id from
 * HttpUtils.getUniqueId, sent through ProtocolManager with this object as listener, and matched
 * back when onProtocoRequestFinish arrives. The handler checks the raw bytes, decrypts them when
 * the request was sent encrypted, parses JSON and reads retcode. It then calls the subclass's
 * onRequestSucceeded or onRequestFailed with the caller's own id and params. postSignedRequest
 * builds a signed, DES-encrypted req_text body, and sendRequest records the key index so the
 * response is decrypted the same way.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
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

public abstract class NetRequestBase implements IProtocolListener {
    private static String TAG = NetRequestBase.class.getSimpleName();
    /**
     * Keyed by the internal id given to ProtocolManager, not the caller's id. An entry lives from
     * send until its response is handled, and the concurrent map lets the send methods add while
     * the response handler removes without extra locking.
     */
    private Map<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap(2);
    /**
     * Wall-clock millis of the most recent send; lastResponseTime is stamped the same way on every
     * response.
     */
    protected long lastRequestTime = 0;
    protected long lastResponseTime = 0;
    protected Context context;
    protected SharedPreferences prefs;

    public NetRequestBase(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref", 0);
    }

    /**
     * Sums the char codes, so the result is never negative, and a string Utils.isEmpty reports as
     * empty gives 0; e.g. "ab" gives 97 + 98 = 195.
     */
    private int hashString(String orig) {
        int sum = 0;
        if (!Utils.isEmpty(orig)) {
            for (int i = 0; i < orig.length(); i = i + 1) {
                sum += orig.charAt(i);
            }
        }
        return sum;
    }

    /**
     * Joins entries in map order as key=value with &, passing each value through Uri.decode and
     * writing an empty value for null. When needSign is set, it appends sign=, the MD5 hex of
     * SignUtil.buildSortedQuery followed by &key=key. The whole string is then DES-encrypted with
     * key slot index. Returns null for a null map, and is synchronized on this instance like
     * encryptParams.
     */
    private synchronized String buildSignedParams(ArrayMap<String, String> paramsMap, int index, String key, boolean needSign) {
        String enc;
        if (paramsMap == null) {
            enc = null;
        } else {
            StringBuilder encryptReq = new StringBuilder("");
            Iterator iterator = paramsMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (encryptReq.length() != 0) {
                    encryptReq.append("&");
                }
                // Entries with an empty key contribute no key=value pair.
                if (!Utils.isEmpty((String) entry.getKey())) {
                    encryptReq.append((String) entry.getKey());
                    encryptReq.append("=");
                    encryptReq.append(entry.getValue() != null ? Uri.decode((String) entry.getValue()) : "");
                }
            }
            LogUtil.logDebug("CFT", "encryptRequest: " + encryptReq);
            if (needSign) {
                // The key string only enters the hashed text; the plain text carries just the
                // resulting sign value.
                String reqsign = new StringBuilder(SignUtil.buildSortedQuery(paramsMap, true) + "&key=" + key).toString();
                reqsign = Md5Util.md5Hex(reqsign);
                LogUtil.logDebug("CFT", "签名: " + reqsign);
                encryptReq.append("&sign=");
                encryptReq.append(reqsign);
            }
            // The ciphertext is read back from the same DesEncUtil instance after encryptDes has
            // run.
            DesEncUtil desencr = new DesEncUtil();
            desencr.encryptDes(index, encryptReq.toString());
            enc = desencr.getDesEncResult();
        }
        return enc;
    }

    /**
     * Same layout as buildSignedParams, but every key is written even when empty. The signature
     * comes from Md5EncUtil.encryptMd5 over the sorted query with key slot keyIndex instead of a
     * supplied key string, while index still picks the DES key.
     */
    protected synchronized String encryptParams(ArrayMap<String, String> paramsMap, int index, int keyIndex, boolean needSign) {
        String enc;
        if (paramsMap == null) {
            enc = null;
        } else {
            StringBuilder encryptReq = new StringBuilder("");
            Iterator iterator = paramsMap.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (encryptReq.length() != 0) {
                    encryptReq.append("&");
                }
                encryptReq.append((String) entry.getKey());
                encryptReq.append("=");
                encryptReq.append(entry.getValue() != null ? Uri.decode((String) entry.getValue()) : "");
            }
            LogUtil.logDebug("CFT", "签名索引:" + keyIndex);
            LogUtil.logDebug("CFT", "encryptRequest: " + encryptReq);
            if (needSign) {
                Md5EncUtil md5Utils = new Md5EncUtil();
                String strForEnc = SignUtil.buildSortedQuery(paramsMap, true);
                LogUtil.logDebug("CFT", "签名md5原串: " + strForEnc);
                md5Utils.encryptMd5(keyIndex, strForEnc);
                String reqsign = md5Utils.getMd5Sign();
                LogUtil.logDebug("CFT", "签名: " + reqsign);
                encryptReq.append("&sign=");
                encryptReq.append(reqsign);
            }
            DesEncUtil desencr = new DesEncUtil();
            desencr.encryptDes(index, encryptReq.toString());
            enc = desencr.getDesEncResult();
        }
        return enc;
    }

    /**
     * retCode is either a local check code (-100, -102, -103), the -99 set when parsing fails, or
     * the server's non-zero retcode; result is null when nothing was parsed.
     */
    protected abstract void onRequestFailed(int id, int retCode, ArrayMap<String, String> params, JsonObject result);

    @Override
    public void onProtocoRequestFinish(int requestId, int rspStatus, ArrayMap<String, String> headers, byte[] response) {
        // Stamped before the lookup, so even a response with no pending entry updates it.
        this.lastResponseTime = System.currentTimeMillis();
        // remove makes each internal id handled at most once; an unknown id does nothing further.
        PendingRequest request = this.pendingRequests.remove(Integer.valueOf(requestId));
        if (request != null) {
            boolean enEncrypt = request.useEncryption;
            int encryptkeyIndex = request.encryptKeyIndex;
            // A status of -2 ends here without calling either subclass method.
            if (rspStatus != -2) {
                int checkCode = 0;
                // Any other non-zero status fails with -100 without looking at the body.
                if (rspStatus != 0) {
                    checkCode = -100;
                } else if (response != null && response.length != 0) {
                    try {
                        String str = new String(response, "UTF-8");
                        if (!Utils.isEmpty(str)) {
                            // an HTML page instead of CGI data counts as a network error
                            if (str.length() > 5) {
                                // A length above 5 keeps substring(0, 6) in range. Lowercasing
                                // lets "<HTML>" become "<html>" and match.
                                String char5 = str.substring(0, 6).toLowerCase(Locale.ENGLISH);
                                if (char5.indexOf("<html") >= 0 || char5.indexOf("<!doc") >= 0) {
                                    checkCode = -100;
                                }
                            }
                        } else {
                            // Text that Utils.isEmpty reports as empty fails with -102, as does an
                            // empty or null body below.
                            checkCode = -102;
                        }
                    } catch (Throwable e) {
                        // A decoding failure is only reported; checkCode stays 0 and processing
                        // continues.
                        ReportFacade.getInstance().reportException(e, "ConcurrentModificationException", null);
                    }
                } else {
                    checkCode = -102;
                }
                if (checkCode == 0) {
                    JsonObject parseRet;
                    int retCode;
                    if (response != null && response.length > 0) {
                        String dataStr;
                        if (enEncrypt) {
                            // Decrypts with the key index stored at send time. If that yields
                            // non-empty text not starting with {, decryption is retried with index
                            // 0.
                            dataStr = DeviceInfo.decryptBytes(encryptkeyIndex, response);
                            if (!TextUtils.isEmpty(dataStr) && !dataStr.startsWith("{")) {
                                dataStr = DeviceInfo.decryptBytes(0, response);
                            }
                            LogUtil.logFormat("CFT", "decyptData=", dataStr);
                        } else {
                            try {
                                dataStr = new String(response, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                ReportFacade.getInstance().reportException(e, "UnsupportedEncodingException,utf8", null);
                                dataStr = "";
                            }
                        }
                        if (!TextUtils.isEmpty(dataStr)) {
                            // a bare 10 or 20 character value is wrapped as a successful "tm" result
                            if ((dataStr.length() == 20 || dataStr.length() == 10) && dataStr.indexOf("{") < 0) {
                                dataStr = "{tm:\"" + dataStr + "\",retcode:\"0\"}";
                            }
                            try {
                                parseRet = new JsonParser().parse(dataStr).getAsJsonObject();
                            } catch (Throwable e2) {
                                ReportFacade.getInstance().reportException(e2, "parse_data=" + (dataStr != null ? dataStr.toString() : ""), null);
                                parseRet = new JsonObject();
                                parseRet.addProperty("retcode", "-99");
                                parseRet.addProperty("retmsg", "系统异常，请稍后再试。");
                            }
                            // A missing retcode counts as 0, meaning success.
                            retCode = parseRet.get("retcode") != null ? parseRet.get("retcode").getAsInt() : 0;
                        } else {
                            parseRet = null;
                            // Decryption produced empty text, so the request fails with -103 and a
                            // null result.
                            retCode = -103;
                        }
                        // For any request with a URL, the raw hex, decrypted text and parsed JSON
                        // are reported on every response, success or failure alike.
                        if (!TextUtils.isEmpty(request.url)) {
                            StringBuilder reportSB = new StringBuilder("");
                            reportSB.append("CGI_responce_hexstr=,;");
                            String hexStr = Utils.bytesToHex(response);
                            reportSB.append(hexStr == null ? "null " : hexStr);
                            reportSB.append("======================decryptData = BLUtil.decryptReceiveData(response)=encryptkeyIndex=" + encryptkeyIndex + ",; ");
                            reportSB.append(dataStr == null ? "null " : dataStr);
                            reportSB.append("======================parseRet=JsonParser.parse(decryptData),;=");
                            reportSB.append(parseRet != null ? parseRet.toString() : "null ");
                            try {
                                HashMap<String, String> cgi_map = new HashMap<>();
                                String cgi = reportSB.toString();
                                int cunt = 1;
                                // split the report into chunks of at most 5000 characters
                                while (cgi.length() > 5000) {
                                    String tmpStr = cgi.substring(0, 5000);
                                    cgi = cgi.substring(5000);
                                    cgi_map.put("cgi_" + cunt, tmpStr + ";");
                                    cunt++;
                                }
                                if (cgi.length() > 0) {
                                    cgi_map.put("cgi_" + cunt, cgi + ";");
                                }
                                ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, rspStatus, "CGI_responce_hexstr", cgi_map);
                            } catch (Throwable th) {
                                // If building the chunked map throws, the whole report is sent as
                                // one string instead.
                                ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, rspStatus, reportSB.toString(), null);
                            }
                        }
                    } else {
                        retCode = -102;
                        parseRet = null;
                    }
                    // Only retCode 0 counts as success. Callbacks receive request.requestId, the
                    // caller's id, not the internal map key.
                    if (retCode == 0) {
                        onRequestSucceeded(request.requestId, request.params, parseRet);
                    } else {
                        onRequestFailed(request.requestId, retCode, request.params, parseRet);
                    }
                } else {
                    onRequestFailed(request.requestId, checkCode, request.params, (JsonObject) null);
                }
            }
        }
    }

    protected abstract void onRequestSucceeded(int id, ArrayMap<String, String> params, JsonObject result);

    /**
     * Sends params as a plain POST with no encryption. The internal id keys the pending entry,
     * while the caller's id is returned and later passed to the callbacks.
     */
    public int postRequest(int id, String url, ArrayMap<String, String> params) {
        int requestId = HttpUtils.getUniqueId();
        PendingRequest request = new PendingRequest(this);
        request.requestId = id;
        request.url = url;
        request.params = params;
        request.signedParams = params;
        this.pendingRequests.put(Integer.valueOf(requestId), request);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(requestId, HttpUtils.HttpMethod.POST, url, null, params, this, this.context);
        return id;
    }

    /**
     * Returns 0 without sending when url is empty. It writes time, sign_hash, skey and skey_type
     * into the caller's params map itself, so the map handed to the callbacks includes them.
     */
    public int postSignedRequest(int id, String url, ArrayMap<String, String> params, int index, String key) {
        if (Utils.isEmpty(url)) {
            return 0;
        }
        String encryptReq = null;
        // skey and its type come from EncryptLruCache; skey_type defaults to 0.
        String skey = EncryptLruCache.getInstance(this.context).getString("cache_cft_skey", 1);
        int skeyType = EncryptLruCache.getInstance(this.context).getInt("cache_cft_skey_type", 0, 0);
        if (params != null) {
            params.put("time", "" + System.currentTimeMillis());
            // sign_hash is the last four characters of the lowercased MD5 hex of key; e.g. a hex
            // ending in 9f3a gives 9f3a.
            String signHash = Md5Util.md5Hex(key).toLowerCase(Locale.getDefault());
            if (!(Utils.isEmpty(signHash) || signHash.length() < 4)) {
                params.put("sign_hash", signHash.substring(signHash.length() - 4));
            }
            params.put("skey", skey);
            params.put("skey_type", "" + skeyType);
            encryptReq = buildSignedParams(params, index, key, true);
        }
        // The POST body carries only req_text, skey and skey_type. req_text is left out when
        // params was null or encryption gave an empty result.
        ArrayMap<String, String> postParams = new ArrayMap();
        if (!Utils.isEmpty(encryptReq)) {
            postParams.put("req_text", encryptReq);
        }
        postParams.put("skey", skey);
        postParams.put("skey_type", "" + skeyType);
        // needEncrypt is true and index becomes the response key index, so the reply is decrypted
        // with the slot that encrypted the request.
        return sendRequest(id, url, params, postParams, true, index);
    }

    /**
     * Stores both the caller's params, which are given back to callbacks, and the body actually
     * sent. It also records whether to decrypt the response and with which key index, before
     * handing postParams to ProtocolManager.
     */
    protected int sendRequest(int id, String url, ArrayMap<String, String> params, ArrayMap<String, String> postParams, boolean needEncrypt, int encryptkeyIndex) {
        int requestId = HttpUtils.getUniqueId();
        PendingRequest request = new PendingRequest(this);
        request.requestId = id;
        request.url = url;
        request.params = params;
        request.signedParams = postParams;
        request.useEncryption = needEncrypt;
        request.encryptKeyIndex = encryptkeyIndex;
        this.pendingRequests.put(Integer.valueOf(requestId), request);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(requestId, HttpUtils.HttpMethod.POST, url, null, postParams, this, this.context);
        return id;
    }

    /**
     * GET counterpart of postRequest; getParams serves both as the callback params and as what is
     * sent.
     */
    public int getRequest(int id, String url, ArrayMap<String, String> getParams) {
        int requestId = HttpUtils.getUniqueId();
        PendingRequest request = new PendingRequest(this);
        request.requestId = id;
        request.url = url;
        request.params = getParams;
        request.signedParams = getParams;
        this.pendingRequests.put(Integer.valueOf(requestId), request);
        this.lastRequestTime = System.currentTimeMillis();
        ProtocolManager.getInstance().sendRequest(requestId, HttpUtils.HttpMethod.GET, url, null, getParams, this, this.context);
        return id;
    }

    /**
     * Takes the MD5 hex of skey followed by time, sums it through hashString and keeps the
     * remainder mod 16, giving 0..15. It returns -1 for a null map. For example, a sum of 3000
     * gives 3000 % 16 = 8.
     */
    protected int computeSkeyHash(ArrayMap<String, String> params) {
        if (params == null) {
            return -1;
        }
        return hashString(Md5Util.md5Hex(((String) params.get("skey")) + ((String) params.get("time")))) % 16;
    }

    /**
     * Same scheme using the SHA-1 hex of uin, skey and time joined in that order, giving 0..15, or
     * -1 for a null map.
     */
    protected int computeUinHash(ArrayMap<String, String> params) {
        if (params == null) {
            return -1;
        }
        return hashString(Sha1Util.sha1Hex((((String) params.get("uin")) + ((String) params.get("skey"))) + ((String) params.get("time")))) % 16;
    }
}
