/*
 * Requests the white-list check for a card and, from the same successful reply, also reads the
 * coupon offer. reqWhiteList builds a signed form from cached account, location and device data
 * plus the card's state. It sends the form as a raw request and returns the request id, or -1 if
 * URL encoding fails. The network layer then calls onRequestSuccessed or onRequestFailed. Each of
 * these parses the JSON into a WhiteListResult (on success also a HongBaoResult) and posts
 * delivery to ReqWhiteListCallback on the main handler.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.callback.ReqWhiteListCallback;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * 请求白名单
 */
public class ReqWhiteListModel implements HttpResponseCallback {

    private ReqWhiteListCallback mCallback;
    private Context              mContext;

    /**
     * Keeps the callback and the application context used when building device info.
     */
    public ReqWhiteListModel(ReqWhiteListCallback callback) {
        mCallback = callback;
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
    }

    /**
     * 请求白名单
     * 
     * @param app 卡信息
     * @return requestId
     */
    public int reqWhiteList(CardApp app) {
        try {
            ArrayMap<String, String> param = buildParams(app);
            return NetUtils.getInstance().sendRawRequest(0, Constant.URI_BUS_CARD_WHITELIST_CGI, param, this, 0,
                ReportConstant.ModuleEventName.WHITELIST_CGI, "init_request_whitelistcgi");
        } catch (UnsupportedEncodingException e) {
            // Encoding failure is logged and reported to the caller as request id -1, with no
            // request sent.
            BuscardReport.getInstance().reportErrorLog(e, "UnsupportedEncodingException", null);
            return -1;
        }
    }

    @Override
    public void onRequestSuccessed(int seq, ArrayMap<String, String> param, final JsonObject respObject) {
        // With a null body nothing is posted, so the callback is not called for this request.
        if (respObject != null) {
            final WhiteListResult result = new WhiteListResult();
            result.showFlag = Utils.getKeyAsInt(respObject, "showflag", 0);
            String protocols = Utils.getKeyAsString(respObject, "protocols", "");
            JsonObject protocolJson = null;
            if (!TextUtils.isEmpty(protocols)) {
                try {
                    JsonParser parser = new JsonParser();
                    protocolJson = parser.parse(protocols).getAsJsonObject();
                    // protocols is itself a JSON string inside the reply, and its content array
                    // becomes the agreement content. A parse error is logged and leaves
                    // agreeContent unset.
                    if (protocolJson != null && protocolJson.getAsJsonArray("content") != null) {
                        result.agreeContent = protocolJson.getAsJsonArray("content");
                    }
                } catch (Exception e) {
                    BuscardReport.getInstance().reportErrorLog(e, "protocols=" + protocols, null);
                }
            }
            if (protocolJson != null) {
                // protocolId is the id object serialized back to JSON text, or empty when absent.
                // It stays null when protocols was empty or failed to parse.
                result.protocolId = protocolJson.getAsJsonObject("id") != null ? protocolJson.getAsJsonObject("id").toString() : "";
            }
            // Coupon data is read from the same reply. hbResult is non-null here because
            // respObject is non-null.
            final HongBaoResult hbResult = parseHongbao(respObject);

            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onWhiteListSuccessed(result, hbResult);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestFailed(int seq, final int retCode, ArrayMap<String, String> param, JsonObject respObject) {
        if (respObject == null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onWhiteListFailed(retCode, null);
                    }
                }
            });
        } else {
            final WhiteListResult result = new WhiteListResult();
            result.showFlag = Utils.getKeyAsInt(respObject, "showflag", 0);
            // Only showFlag 2 leads to reading the nfcfriends JSON string, from which text, button
            // text and jump URL are copied.
            if (result.showFlag == 2) {
                String nfcfriends = Utils.getKeyAsString(respObject, "nfcfriends", "");
                if (!TextUtils.isEmpty(nfcfriends)) {
                    JsonParser parser = new JsonParser();
                    JsonObject object = parser.parse(nfcfriends).getAsJsonObject();
                    if (object != null) {
                        result.text = Utils.getKeyAsString(object, "text", "");
                        result.btnText = Utils.getKeyAsString(object, "btn_text", "");
                        result.jumpUrl = Utils.getKeyAsString(object, "jump_url", "");
                    }
                }
            }
            // retresult and retmsg are copied on every failure with a body, defaulting to empty
            // strings.
            result.retResult = Utils.getKeyAsString(respObject, "retresult", "");
            result.retMsg = Utils.getKeyAsString(respObject, "retmsg", "");
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onWhiteListFailed(retCode, result);
                    }
                }
            });
        }
    }

    private ArrayMap<String, String> buildParams(CardApp app) throws UnsupportedEncodingException {
        BuscardCache spde = BuscardCache.getInstance();
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        // uin and skey come from the cache, and skey_type is fixed at 2.
        param.put("uin", spde.getString("SP_CACHE_UIN", 0));
        param.put("skey", spde.getString("SP_CACHE_SKEY", 0));
        param.put("skey_type", String.valueOf(2));
        String cityName = spde.getString("cache_city_name", 0);
        // City and province names are URL-encoded as UTF-8, which is why this method declares
        // UnsupportedEncodingException. A missing name is sent as an empty string.
        param.put("city_name",
            TextUtils.isEmpty(cityName) ? "" : URLEncoder.encode(cityName, "utf-8"));
        String provinceName = spde.getString("cache_province_name", 0);
        param.put("province_name",
            TextUtils.isEmpty(provinceName) ? "" : URLEncoder.encode(provinceName, "utf-8"));
        param.put("mobile_type", Build.MODEL);
        param.put("qq_ver", Constant.QQ_VERSION);
        String client_env = Utils.getDeviceInfoJsonStr(mContext);
        param.put("client_env", client_env);
        // status is 1 with no card. Otherwise errType 3 or 2 passes through and any other value,
        // such as 1, becomes 0.
        if (app == null) {
            param.put("status", String.valueOf(1));
        } else {
            param.put("status", String.valueOf(app.errType == 3 ? 3 : app.errType == 2 ? 2 : 0));
            param.put("city_code", String.valueOf(app.standardCode));
            // queryRapdu is URL-encoded as well, with null or empty sent as an empty string.
            param.put("rapdu", URLEncoder
                .encode(TextUtils.isEmpty(app.queryRapdu) ? "" : app.queryRapdu, "utf-8"));
        }
        // The sign must be added last. It is an MD5 computed by the crypto service from a constant
        // and the string built from all parameters gathered so far, so a parameter put after this
        // line would not be covered by it.
        param.put("sign", CryptoServiceImpl.getInstance().MD5("SIGN_SALT_PLACEHOLDER", SignUtil.sortConstructVars(param, false)));
        return param;
    }

    private HongBaoResult parseHongbao(JsonObject respObject) {
        HongBaoResult result = null;
        if (respObject != null) {
            result = new HongBaoResult();
            // has_coupon must be exactly 1. A missing key defaults to -1 and counts as no coupon,
            // in which case only pay_hint is kept.
            result.hasHongbao = (Utils.getKeyAsInt(respObject, "has_coupon", -1) == 1);

            if (!result.hasHongbao) {
                result.detail = Utils.getKeyAsString(respObject, "pay_hint", "");
            } else {
                // 有有效红包，可以选择
                JsonParser parser = new JsonParser();
                String hblistInfo = Utils.getKeyAsString(respObject, "coupon_detail_list", "");
                if (!TextUtils.isEmpty(hblistInfo)) {
                    // coupon_detail_list is a JSON array string, and each element becomes a
                    // HongBaoEntity in order.
                    JsonArray hongbaoArr = parser.parse(hblistInfo).getAsJsonArray();
                    if (hongbaoArr != null) {
                        for (int i = 0; i < hongbaoArr.size(); i++) {
                            result.entities.add(new HongBaoEntity(hongbaoArr.get(i).getAsJsonObject()));
                        }
                        // recommend_coupon is read only when the list parsed. Its id selects the
                        // matching entity, the last match winning if ids repeat, and no match
                        // leaves selectedEntity null.
                        String recommend = Utils.getKeyAsString(respObject, "recommend_coupon", "");
                        if (!TextUtils.isEmpty(recommend)) {
                            JsonObject recommendObj = parser.parse(recommend).getAsJsonObject();
                            if (recommendObj != null) {
                                String recommendId = Utils.getKeyAsString(recommendObj, "id", "");
                                if (!TextUtils.isEmpty(recommendId)) {
                                    for (HongBaoEntity bean : result.entities) {
                                        if (bean.id != null && bean.id.equals(recommendId)) {
                                            result.selectedEntity = bean;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * entities starts as an empty list, so it is non-null even when no coupons were parsed.
     */
    public static class HongBaoResult {
        public boolean                        hasHongbao;
        public String                         detail;
        public HongBaoEntity                  selectedEntity;
        public ArrayList<HongBaoEntity> entities = new ArrayList<HongBaoEntity>();
    }

    /**
     * Success fills showFlag, agreeContent and protocolId. Failure fills showFlag, retResult and
     * retMsg, plus text, btnText and jumpUrl only when showFlag is 2.
     */
    public static class WhiteListResult {
        public int        showFlag;
        public JsonArray  agreeContent;
        public String     protocolId;
        public String     text;
        public String     btnText;
        public String     jumpUrl;
        public String     retResult;
        public String     retMsg;

    }

}
