/*
 * Fetches a notice for a card's city from a web endpoint and validates the answer before passing
 * it on. query() builds a parameter map from cached account values, device info and the card's
 * standard code. It signs the map with an MD5 keyed by the request time modulo 16 and sends it
 * through NetUtils with this object as callback. The response handler rederives the same key from
 * the echoed "time" parameter and checks the response sign. It posts a NoticeEntity to the
 * listener on the main thread only when the response says a notice exists.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import tencent.com.nfcsec.CryptoServiceImpl;

public class NoticeModel implements HttpResponseCallback {
    private final String TAG = NoticeModel.class.getSimpleName();
    /**
     * Shared by the request and by the error reports, so both are tagged with the same module and
     * action.
     */
    private final ReportConstant.ModuleEventName MODULE = ReportConstant.ModuleEventName.QUERY_NOTICE_CGI;
    private final String ACTION = "other_common";

    public interface NoticeModelListener {
        void onQueryNoticeSuccessed(final NoticeEntity entity);

        void onQueryNoticeFailed(int failedCode);
    }

    private final BuscardReport report = BuscardReport.getInstance();

    private Context mContext;
    private CardApp mCardApp;
    private NoticeModelListener mListener;

    public NoticeModel(Context context, CardApp cardApp, NoticeModelListener listener) {
        this.mContext = context;
        this.mCardApp = cardApp;
        this.mListener = listener;
    }

    public void query() {
        // Without a context or card app no request is sent and the listener is not told.
        if (mContext == null || mCardApp == null) {
            return;
        }

        final BuscardCache BC = BuscardCache.getInstance();
        // The same timestamp goes into the "time" field and chooses the signing key, so the key
        // can be rederived later; e.g. time 1000021 gives 1000021 % 16 = 5.
        long time = System.currentTimeMillis();
        ArrayMap<String, String> contentMap = new ArrayMap<>();
        contentMap.put("uin", BC.getString("SP_CACHE_UIN", 0));
        contentMap.put("qq_ver", Constant.QQ_VERSION);
        contentMap.put("skey", BC.getString("SP_CACHE_SKEY", 0));
        contentMap.put("skey_type", String.valueOf(2));
        contentMap.put("client_env", Utils.getDeviceInfoJsonStr(mContext.getApplicationContext()));
        contentMap.put("city_code", String.valueOf(mCardApp.getStandardCode()));
        contentMap.put("time", String.valueOf(time));
        // The signature is computed over all fields before "sign" is added, so "sign" itself is
        // not part of the signed string.
        String sign = CryptoServiceImpl.getInstance().MD5((int) (time % 16), SignUtil.sortConstructVars(contentMap, false));
        contentMap.put("sign", sign);

        NetUtils.getInstance().sendRawRequest(0, AppConfig.noticeUrl, contentMap, this, 0, MODULE, ACTION);
    }

    @Override
    public void onRequestSuccessed(int sequence, ArrayMap<String, String> param, JsonObject data) {

        try {

            // Recomputes the key from the request's own time value rather than the current clock,
            // so a slow response still verifies with the key used to sign.
            int key = (int) (Long.parseLong(param.get("time")) % 16L);

            // A missing "sign" field makes data.get return null and throws, which lands in the
            // catch below and is reported, like a bad signature; neither case notifies the
            // listener.
            if (!SignUtil.checkSign(key, data, data.get("sign").getAsString())) {
                // 验证sign  sign验证失败
                report.reportErrorLog(MODULE,
                        ACTION,
                        null,
                        0,
                        Utils.getReportMsg(TAG,
                                "onRequestSuccessed",
                                "sign error",
                                param,
                                data));
            } else {

                // Boolean.parseBoolean is true only for "true" ignoring case; any other value,
                // including "1", counts as no notice and nothing is delivered.
                boolean hasNotice = Boolean.parseBoolean(data.get("has_notice").getAsString());

                if (hasNotice) {
                    final NoticeEntity entity = new NoticeEntity(data);
                    if (mListener != null) {
                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onQueryNoticeSuccessed(entity);
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            report.reportErrorLog(e,
                    Utils.getReportMsg(TAG,
                            "onRequestSuccessed",
                            null,
                            param,
                            data),
                    null);
        }
    }

    @Override
    public void onRequestFailed(int sequence, final int retcode, ArrayMap<String, String> param, JsonObject data) {
        // Failures are forwarded with the network layer's return code on the main thread; a null
        // listener drops them.
        if (mListener != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onQueryNoticeFailed(retcode);
                }
            });
        }
    }
}
