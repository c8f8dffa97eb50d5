/*
 * Queries a card's cloud balance from the server and, when the balance is positive, stores it on
 * the CardApp and tells a listener on the main thread. query() builds the request from the CardApp
 * and the cached uin. It adds the seed and session values that InitSdkModel caches after init,
 * under the same keys. It sends the request through NetUtils with this object as the callback, so
 * the reply arrives in onRequestSuccessed or onRequestFailed.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 云闪付余额查询
 */
public class CloudBalanceModel implements HttpResponseCallback {
    private Context mContext;
    private CardApp mCardApp;
    private CloudBalanceListener mListener;

    private final String TAG = CloudBalanceModel.class.getSimpleName();
    private final String ACTION = "other_common";
    private final ReportConstant.ModuleEventName MODULE = ReportConstant.ModuleEventName.OTHER;

    private final BuscardReport report = BuscardReport.getInstance();

    public CloudBalanceModel(Context mContext, CardApp mCardApp, CloudBalanceListener mListener) {
        this.mContext = mContext;
        this.mCardApp = mCardApp;
        this.mListener = mListener;
    }

    /**
     * 请求
     */
    public void query() {
        // Without a context or a card there is nothing to send, so the query does nothing and the
        // listener is never called.
        if (mContext == null) {
            return;
        }
        if (mCardApp == null) {
            return;
        }
        BuscardCache cache = BuscardCache.getInstance();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uin", BuscardCache.getInstance().getString("SP_CACHE_UIN", 0));
        params.put("city_code", String.valueOf(mCardApp.standardCode));
        params.put("card_type", mCardApp.cardType);
        params.put("card_no", mCardApp.phyNo);
        params.put("card_inner_no", mCardApp.cardNo);
        params.put("card_face_no", mCardApp.cardNo);
        params.put("balance_type", "background");
        params.put("client_env", Utils.getDeviceInfoJsonStr(mContext.getApplicationContext()));

        // The seed falls back to 0 when init has not cached one, and the session is whatever value
        // is cached under the first key.
        int seed = cache.getInt("cache_clencrpt_seq", 0, 0);
        String session = cache.getString("cache_qnfc_first_key", 1);

        // Passing this as the callback ties the response handling below to this request.
        NetUtils.getInstance().sendNextEncrypt(
                0, Constant.URI_BUS_CARD_QUERY_CLOUD_BALANCE,
                params, true, seed, true, session,
                this, 0, MODULE, ACTION);
    }

    @Override
    public void onRequestSuccessed(int seq, ArrayMap<String, String> param, JsonObject response) {
        //云闪付惠付余额
        final String cloudBalance = Utils.getKeyAsString(response, "card_balance", "");

        //余额为空或小于等于0时不处理
        if (TextUtils.isEmpty(cloudBalance)) {
            return;
        }
        // A balance of "12.50" becomes 12.5 and is kept; any value that parses to 0 or less
        // returns early without notifying the listener.
        double _cloudBalance = Utils.stringToDouble(cloudBalance, 0.0);
        if (_cloudBalance <= 0.0) {
            return;
        }
        // The balance is written to the card even when the title turns out to be empty, but the
        // listener fires only when both are present.
        mCardApp.cloudBalance = cloudBalance;

        //云闪付惠付的balance_title
        final String cloudBalanceTitle = Utils.getKeyAsString(response,
                "balance_title",
                "");

        if (!TextUtils.isEmpty(cloudBalanceTitle)) {
            mCardApp.cloudBalanceTitle = cloudBalanceTitle;
            if (mListener != null) {
                // Posting to the main handler makes the listener run on the main thread.
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onQueryCloudBalanceSuccessed(cloudBalanceTitle, cloudBalance);
                    }
                });
            }
        }

    }

    /**
     * Every failure is passed on with its retCode, whatever the response body holds.
     */
    @Override
    public void onRequestFailed(int seq, final int retCode,
                                ArrayMap<String, String> param, JsonObject response) {
        //云闪付余额查询，不需要管响应
        if (mListener != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mListener.onQueryCloudBalanceFailed(retCode);
                }
            });
        }

    }

    /**
     * Both methods are called on the main thread.
     */
    public interface CloudBalanceListener {
        void onQueryCloudBalanceSuccessed(final String title, final String balance);

        void onQueryCloudBalanceFailed(int errCode);
    }
}
