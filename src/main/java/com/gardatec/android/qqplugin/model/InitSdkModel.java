/*
 * Sends the init request and caches what the server returns for later encrypted requests. init()
 * gathers device info, the cached skey, the account uin, the current time and the global_ver of
 * any cached CardJs, then sends them with this object as the callback. On success it stores the
 * seed, the DES-processed first key, the skey and the skey type. It then unpacks the card config
 * into BuscardCache and sets up logging from the upload flag. The success callback is posted to
 * the main thread even when the data is null or parsing throws. Failures are forwarded with their
 * return code.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.GzipUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import tencent.com.nfcsec.CryptoServiceImpl;

public class InitSdkModel implements HttpResponseCallback {

    private Context mContext;
    private InitCallback mCallback;

    public InitSdkModel(InitCallback callback) {
        mCallback = callback;
        // The context comes from the application, so callers supply only the callback.
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();

    }

    /**
     * @return 发送结果
     */

    public int init() {
        //全局版本号global_ver
        int gVer = 0;
        // With no CardJs cached yet, global_ver is sent as "0".
        if (BuscardCache.getInstance().getCardJs() != null) {
            gVer = BuscardCache.getInstance().getCardJs().global_ver;
        }

        ArrayMap<String, String> params = new ArrayMap<>();

        params.put("client_env", Utils.getDeviceInfoJsonStr(mContext));
        params.put("ver", "1.0");
        params.put("skey", BuscardCache.getInstance().getString("SP_CACHE_SKEY", 0));
        params.put("skey_type", String.valueOf(2));
        params.put("uin", String.valueOf(BuscardAppInterface.getInstance().getLongAccountUin()));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("global_ver", String.valueOf(gVer));
        params.put("alg_ver", Constant.REQ_INIT_ALG_VER);
        params.put("qq_ver", Constant.QQ_VERSION);
        // The return value is whatever sendInitEncrypt reports for the send.
        return NetUtils.getInstance().sendInitEncrypt(
                0, Constant.URI_BUS_CARD_INIT_CGI,
                params, true, this,
                3, ReportConstant.ModuleEventName.INIT_CGI, "init_request_initcgi");

    }

    @Override
    public void onRequestSuccessed(int seq, ArrayMap<String, String> param, JsonObject data) {
        // A null body skips all caching, but success is still posted below.
        if (data != null) {
            try {
                BaseCache baseCache = BaseCache.getInstance(mContext);

                // The seed is cached first and is also the input that turns the received first key
                // into the cached value.
                int clencrptSeq = Utils.getKeyAsInt(data, "clencrpt_seq", 0);
                baseCache.putInt("cache_clencrpt_seq", clencrptSeq, 0);

                String firstKey = Utils.getKeyAsString(data, "qnfc_first_key", "");

                // Readers of cache_qnfc_first_key, such as the session in CloudBalanceModel, get
                // this processed value, not the raw response field.
                String signKey = CryptoServiceImpl.getInstance().DES(clencrptSeq, firstKey, 1);//使用加密种子提前解码
                baseCache.putString("cache_qnfc_first_key", signKey, 1);

                String skey = Utils.getKeyAsString(data, "skey", "");
                baseCache.putString("cache_cft_skey", skey, 1);

                int sType = Utils.getKeyAsInt(data, "skey_type", 0);
                baseCache.putInt("cache_cft_skey_type", sType, 0);

                //解压卡的根节点
                String cardJsStr = Utils.getKeyAsString(data, "data", "");
                // An empty data field leaves the previously cached CardJs in place.
                if (!TextUtils.isEmpty(cardJsStr)) {
                    // The field is Base64-decoded, gunzipped and stored, then read back as a
                    // parsed CardJs to reach its ext block.
                    BuscardCache.getInstance().putCardJs(GzipUtils.unZip(Base64.decode(cardJsStr, Base64.DEFAULT)));

                    CardJs cardJs = BuscardCache.getInstance().getCardJs();
                    if (cardJs != null && cardJs.ext != null) {
                        String cardUrl = cardJs.ext.card_info_url;
                        if (!TextUtils.isEmpty(cardUrl)) {
                            baseCache.putString("cache_card_info_url", cardUrl, 1);
                        }
                        // upload_crash_rdm equal to 1 stores "true" and any other value stores
                        // "false". This is written only when CardJs and ext exist.
                        baseCache.putString("cache_is_upload_log_tordm",
                                String.valueOf(cardJs.ext.upload_crash_rdm == 1),
                                0);
                    }
                }
                //日志的开关生效
                String isupld = baseCache.getString("cache_is_upload_log_tordm", 0);
                boolean isUploadLog = false;

                // parseBoolean gives true only for "true", ignoring case, so an empty or unknown
                // value leaves logging upload off.
                if (!TextUtils.isEmpty(isupld))
                    isUploadLog = Boolean.parseBoolean(isupld);

                LogUtil.init(mContext, isUploadLog);

            } catch (Exception e) {
                // An exception stops the remaining steps but keeps the values already cached. It
                // is reported, and success is still posted afterwards.
                BuscardReport.getInstance()
                        .reportErrorLog(e, "processInitCL exception", null);
            }
        }

        //通知页面响应
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onInitSdkSuccessed();
                }
            }
        });

    }

    @Override
    public void onRequestFailed(int seq, final int retCode, ArrayMap<String, String> param, JsonObject data) {
        //通知页面响应
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onInitSdkFailed(retCode);
                }
            }
        });

    }
}
