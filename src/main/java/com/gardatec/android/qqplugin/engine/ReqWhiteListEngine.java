/*
 * Sends a signed whitelist request built from a ReqWhiteListInfoEntity and passes the server's
 * answer to ReqWhiteListCallback listeners on the main thread. reqWhiteList joins the fields into
 * a query-style string, hashes it with a fixed key into a sign parameter, and posts the fields
 * plus the sign through the inherited sendPost. BaseEngine later calls onRequestSuccessed or
 * onRequestFailed, which only forward the sent parameters and the JSON response.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.ReqWhiteListCallback;
import com.gardatec.android.qqplugin.entity.ReqWhiteListInfoEntity;
import com.gardatec.android.qqplugin.net.BaseEngine;
import com.gardatec.android.qqplugin.net.callback.CallbackHelper;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.MD5;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReqWhiteListEngine extends BaseEngine<ReqWhiteListCallback> {

    /**
     * Log tag sent along with any encoding exception reported through LogUtil.
     */
    private static String TAG = ReqWhiteListEngine.class.getSimpleName();

    public ReqWhiteListEngine(Context context) {
        super(context);
    }

    public void reqWhiteList(final ReqWhiteListInfoEntity whiteList) {
        String skey = whiteList.getQqSkey();
        String uin = whiteList.getUin();
        // If the skey or the uin is missing, nothing is sent and no callback ever fires, so a
        // caller waiting on the listener gets no failure notice.
        if (Utils.isEmpty(skey) || Utils.isEmpty(uin)) {
            return;
        }

        final ArrayMap<String, String> param = new ArrayMap<String, String>();
        try {

            // The sign covers this exact string: fields in this order, joined by "&", with
            // province and city names URL-encoded as UTF-8 and empty names written as an empty
            // value. For example, a blank city yields "&city_name=&status=...". Changing the
            // order, the encoding or any value here changes the sign.
            StringBuffer md5Str = new StringBuffer();
            md5Str.append("uin=" + uin);
            md5Str.append("&skey=" + skey);
            md5Str.append("&skey_type=" + whiteList.getQqSkeyType());
            md5Str.append("&province_name=" + (TextUtils.isEmpty(whiteList.getProvinceName()) ? "" : URLEncoder.encode(whiteList.getProvinceName(), "utf-8")));
            md5Str.append("&mobile_type=" + whiteList.getMobileType());
            md5Str.append("&city_name=" + (TextUtils.isEmpty(whiteList.getCityName()) ? "" : URLEncoder.encode(whiteList.getCityName(), "utf-8")));
            md5Str.append("&status=" + whiteList.getStatus());
            md5Str.append("&city_code=" + whiteList.getCityCode());
            md5Str.append("&qq_ver=6.2.1");
            md5Str.append("&client_env=" + BLUtil.getWhiteListDeviceInfoJson(mContext));

            String result = md5Str.toString();

            param.put("uin", uin);
            param.put("skey", skey);
            param.put("skey_type", whiteList.getQqSkeyType());
            // These values mirror the ones in the signed string, including the UTF-8 encoding of
            // the names, so what is sent matches what was hashed.
            param.put("city_name", TextUtils.isEmpty(whiteList.getCityName()) ? "" : URLEncoder.encode(whiteList.getCityName(), "utf-8"));
            param.put("province_name", TextUtils.isEmpty(whiteList.getProvinceName()) ? "" : URLEncoder.encode(whiteList.getProvinceName(), "utf-8"));
            param.put("mobile_type", whiteList.getMobileType());
            param.put("status", whiteList.getStatus() + "");
            param.put("city_code", whiteList.getCityCode() + "");
            param.put("qq_ver", "6.2.1");
            param.put("client_env", BLUtil.getWhiteListDeviceInfoJson(mContext));
            // The sign is the MD5 hex digest of the signed string with "&key=" and a fixed key
            // appended; the key itself is never put in the map.
            param.put("sign", MD5.hexdigest(result + "&key=" + "SIGN_KEY_PLACEHOLDER"));
            // Sequence number 0 is the only one this engine uses, and the callbacks below ignore
            // seq.
            sendPost(0, Constant.URI_BUS_CARD_WHITELIST_CGI, param);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; if it does, the exception is reported and no request is sent.
            LogUtil.uploadExceptionToRDM(TAG, e, "UnsupportedEncodingException", true, false, false, true);
        }
    }


    @Override
    protected void onRequestSuccessed(final int seq,
            final ArrayMap<String, String> param, final JSONObject response) {
        // The success callback runs on the main thread and gets the same parameter map that was
        // sent, so listeners can tell which uin the response belongs to.
        notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqWhiteListCallback>() {

            @Override
            public void call(ReqWhiteListCallback cb) {
                cb.onWhiteListSuccessed(param, response);
            }
        });
    }

    @Override
    protected void onRequestFailed(final int seq, final int retCode,
            final ArrayMap<String, String> param, final JSONObject response) {
        // retCode is passed through untouched; the failure callback gets it together with the sent
        // parameters and whatever response JSON BaseEngine supplied.
        notifyDataChangedInMainThread(new CallbackHelper.Caller<ReqWhiteListCallback>() {

            @Override
            public void call(ReqWhiteListCallback cb) {
                cb.onWhiteListFailed(retCode, param, response);
            }
        });

    }

}
