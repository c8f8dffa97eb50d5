/*
 * Resolves the user's location through the host's IPC channel, reports that the screen was shown,
 * and then either queries location-based events or, on devices without NFC, opens a guide page.
 * The public queryEvent stores the engine and activity name, then sends a location command
 * asynchronously with this object as the result callback. onCallback receives the province and
 * city, caches them, and branches on NFC support. The private queryEvent needs the skey and uin
 * that SessionStore writes to the same buscard_pref preferences, so it does nothing until a login
 * has been stored.
 */
package com.gardatec.android.qqplugin.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.view.PayView;
import com.gardatec.android.qqplugin.ipc.BuscardIpcSender;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.request.QueryEventEngine;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.CardParams;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class LocationCallback extends RemoteResultCallback implements QueryEventCallback {
    private static String TAG = LocationCallback.class.getSimpleName();

    private Context context;
    private QueryEventEngine queryEngine;
    protected SharedPreferences prefs;
    private String activityName;
    private PayView gotoCallback;

    public LocationCallback(Context context, PayView payView) {
        this.context = context;
        // Opened on the application context under the same name SessionStore writes to, so the
        // cached login values are shared.
        prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref", 0);
        gotoCallback = payView;
    }

    /**
     * Runs only after the public queryEvent has set queryEngine; otherwise it logs an error and
     * returns.
     */
    private void queryEvent(String province, String city) {
        if (queryEngine == null) {
            LogUtil.reportError(TAG, "Query Event mQueryEventEngine is null");
            return;
        }
        String skey = prefs.getString("SP_CACHE_SKEY", null);
        String uin = prefs.getString("SP_CACHE_UIN", null);
        if (Utils.isEmpty(skey) || Utils.isEmpty(uin)) {
            LogUtil.reportError(TAG, "Query Event skey or uin is null");
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        try {
            long time = System.currentTimeMillis();
            params.put("uin", uin);
            params.put("qq_ver", AppConfig.version);
            params.put("skey", skey);
            params.put("skey_type", "2");
            params.put("client_env", DeviceInfo.buildClientEnv(context));
            // A null province or city is sent as an empty encoded string rather than left out.
            if (province == null)
                province = "";
            params.put("province_name", URLEncoder.encode(province, "utf-8"));
            if (city == null)
                city = "";
            params.put("city_name", URLEncoder.encode(city, "utf-8"));
            params.put("time", String.valueOf(time));
            // The arguments are evaluated before put, so the sign covers every other parameter but
            // not itself; the key index is the time modulo 16, e.g. time 1000 gives 1000 % 16 = 8.
            params.put("sign", SignUtil.md5SignMap((int) (time % 16L), params));
        } catch (Exception e) {
            LogUtil.reportException(TAG, e, "Generate query event params failed");
            return;
        }
        // Any failure above returns before this post, so a partly built request is never sent.
        queryEngine.postRequest(0, AppConfig.actPushUrl, params);
    }

    @Override
    public void queryEvent(String activityName, QueryEventEngine queryEngine)
    {
        this.queryEngine = queryEngine;
        this.activityName = activityName;
        Bundle bundle = new Bundle();
        bundle.putString("cmd", "location");
        // The reply arrives later in onCallback, which reads activityName, so both fields are set
        // before this send.
        BuscardIpcSender.getInstance(context.getApplicationContext()).transferAsync(bundle, this);
    }

    @Override
    public boolean checkKey(JsonObject response, String sign) {
        // Verifies the response signature against the first key, read from the encrypted cache
        // with argument 1.
        String firstKey = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key", 1);
        return SignUtil.verifySign(firstKey, response, sign);
    }

    @Override
    public void onCallback(Bundle bundle) {
        if (bundle == null)
            return;

        final String province = bundle.getString("province");
        final String city = bundle.getString("city");
        // Only non-empty values overwrite the cache, so an empty reply keeps the previously cached
        // province or city.
        if (!Utils.isEmpty(province))
            EncryptLruCache.getInstance(context.getApplicationContext()).putString("cache_province_name", province, 0);
        if (!Utils.isEmpty(city))
            EncryptLruCache.getInstance(context.getApplicationContext()).putString("cache_city_name", city, 0);

        String aid = EncryptLruCache.getInstance(context.getApplicationContext()).getString("cache_from_actid", 0);
        String onDevice = EncryptLruCache.getInstance(context.getApplicationContext()).getString("cache_from_h5url", 0);
        if (TextUtils.isEmpty(onDevice))
            onDevice = "1000";

        // FriendsActivity reports with id 1500 and every other activity with 1001; the same id is
        // reused for the later ENTERNFC or ENTERNONFC report.
        int reportId = 1500;
        if ("FriendsActivity".equals(activityName)) {
            ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.SHOW, aid, onDevice, 1500, 0);
        } else {
            reportId = 1001;
            ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.SHOW, aid, onDevice, 1001, 0);
        }
        if (NfcManager.isSupportNfc) {
            // Only BusCardActivity triggers the event query, delayed 500 ms on the main thread and
            // using this reply's province and city; ENTERNFC is reported for every activity on NFC
            // devices.
            if ("BusCardActivity".equals(activityName))
                HandlerUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LocationCallback.this.queryEvent(province, city);
                    }
                }, 500L);
            ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.ENTERNFC, aid, onDevice, reportId, 0);
            return;
        }
        String noNfcGuideUrl = AppConfig.noNfcGuideUrl;
        try {
            // Without a PayView nothing is opened and the ENTERNONFC report is skipped.
            if(gotoCallback==null)
                return;

            // An empty city still appends an empty loc parameter, so the guide URL always carries
            // loc, qq_ver and usenfc=1.
            if (Utils.isEmpty(city))
                noNfcGuideUrl += "&loc=";
            else {
                noNfcGuideUrl += "&loc=" + URLEncoder.encode(city, "utf-8");
            }
            noNfcGuideUrl += "&qq_ver=" + AppConfig.version + "&usenfc=" + "1";
            HashMap<String, String> pageData = new HashMap<String, String>();
            CardParams.addPageParams(pageData, 1001);
            gotoCallback.gotoQQWebView(noNfcGuideUrl, pageData, null, true);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the exception is reported with the URL built so far, and
            // ENTERNONFC is not sent.
            ReportFacade.getInstance().reportException(e, "url=" + (noNfcGuideUrl != null ? noNfcGuideUrl.toString() : ""), null);
            return;
        }
        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.ENTERNONFC, aid, onDevice, reportId, 0);
    }
}
