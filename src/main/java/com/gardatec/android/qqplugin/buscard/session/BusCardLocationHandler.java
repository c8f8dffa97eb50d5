/*
 * Asks the host for the user's location over IPC and acts on the reply. startLocation stores the
 * caller name and both engines, then sends a location command with this object as the callback.
 * onCallback later caches the province and city and reports a show event. It then either sends a
 * signed city request followed by an event query, or opens a web page that carries the city.
 * Because onCallback reads the caller and engines that only startLocation sets, startLocation must
 * run first. Credentials come from the shared "buscard_pref" preferences.
 */
package com.gardatec.android.qqplugin.buscard.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.r;
import com.tencent.mobileqq.pluginsdk.ipc.RemoteResultCallback;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.callback.CardPayView;
import com.gardatec.android.qqplugin.engine.EventEngine;
import com.gardatec.android.qqplugin.engine.RecommendEngine;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.ipc.IpcClient;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ApiUrls;
import com.gardatec.android.qqplugin.util.CommonParamUtil;
import com.gardatec.android.qqplugin.util.HandlerUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Md5Util;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class BusCardLocationHandler extends RemoteResultCallback implements
        LocationStarter {
    /**
     * Opens the web page when NFC is unavailable; if the launcher is null, that step is skipped.
     */
    private CardPayView webViewLauncher;
    /**
     * Stays null until startLocation sets it; while it is null, sendCityRequest sends nothing.
     */
    private RecommendEngine requestEngine = null;
    private EventEngine queryEventEngine;
    private Context context;
    protected SharedPreferences prefs;
    private String sourceActivity;
    private static String TAG = BusCardLocationHandler.class.getSimpleName();

    public BusCardLocationHandler(Context context, CardPayView launcher) {
        this.context = context;
        prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref",
                Context.MODE_PRIVATE);
        this.webViewLauncher = launcher;
    }

    /**
     * Only users with both skey and uin stored get a request; otherwise the method returns without
     * logging.
     */
    private void sendCityRequest(String cityName) {
        if (requestEngine != null) {
            final String skey = prefs.getString("SP_CACHE_SKEY", null);
            final String uin = prefs.getString("SP_CACHE_UIN", null);

            if (StringUtil2.isEmpty(skey) || StringUtil2.isEmpty(uin)) {
                // 跳过非登录用户
                return;
            }

            ArrayMap<String, String> paramMap = new ArrayMap<String, String>();
            try {
                // The MD5 signature covers uin, skey, skey_type and the URL-encoded city in that
                // order, with a fixed key appended last. That key goes only into the signature,
                // not into the parameter map.
                StringBuffer sign = new StringBuffer();
                sign.append("uin=" + uin).append("&skey=" + skey)
                        .append("&skey_type=2")
                        .append("&city_name=" + URLEncoder.encode(cityName == null ? ""
                                : cityName, "utf-8"));

                paramMap.put("uin", uin);
                paramMap.put("skey", skey);
                paramMap.put("skey_type", "2");
                // A null city is sent as an empty string, matching the value the signature used.
                paramMap.put("city_name", URLEncoder.encode(cityName == null ? ""
                        : cityName, "utf-8"));
                sign.append("&key=SIGN_KEY_PLACEHOLDER");

                final String signStr = Md5Util.md5(sign.toString());
                paramMap.put("sign", signStr);
                requestEngine.sendRequest(0, ApiUrls.CITY_REQUEST_URL, paramMap);

            } catch (final UnsupportedEncodingException e) {
                ReportManager.getInstance().reportException(e,
                        "cityName=" + (cityName != null ? cityName.toString() : ""),
                        null);
                return;
            }
        }
    }

    /**
     * Unlike the city request, a missing engine or missing credentials are logged as a warning
     * before returning.
     */
    private void queryEvent(String province, String city) {
        if (queryEventEngine == null) {
            LogUtil.warn(TAG, "Query Event mQueryEventEngine is null");
            return;
        }
        String skey = prefs.getString("SP_CACHE_SKEY", null);
        String uin = prefs.getString("SP_CACHE_UIN", null);

        if (StringUtil2.isEmpty(skey) || StringUtil2.isEmpty(uin)) {
            LogUtil.warn(TAG, "Query Event skey or uin is null");
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        try {
            long now = System.currentTimeMillis();
            params.put("uin", uin);
            params.put("qq_ver", ApiUrls.QQ_VERSION);
            params.put("skey", skey);
            params.put("skey_type", "2");
            params.put("client_env", DeviceEnv.getClientEnv(this.context));
            params.put("province_name",
                    URLEncoder.encode(province == null ? "" : province, "utf-8"));
            params.put("city_name",
                    URLEncoder.encode(city == null ? "" : city, "utf-8"));
            params.put("time", String.valueOf(now));
            // The sign variant comes from the timestamp modulo 16, so it ranges from 0 to 15; for
            // now = 1234567 it is 7. Because time is added first, it is part of the signed input.
            params.put("sign", SignUtil.sign((int) (now % 16), params));
        } catch (Exception e) {
            LogUtil.error(TAG, e, "Generate query event params failed");
            return;
        }
        queryEventEngine.sendRequest(0, ApiUrls.QUERY_EVENT_URL, params);
    }

    @Override
    public void startLocation(String sourceActivity,
            RecommendEngine requestEngine, EventEngine queryEventEngine) {
        this.queryEventEngine = queryEventEngine;
        this.sourceActivity = sourceActivity;
        this.requestEngine = requestEngine;

        // The reply arrives later in onCallback, because this object is passed as the IPC
        // callback.
        final Bundle params = new Bundle();
        params.putString("cmd", "location");
        IpcClient.getInstance(context.getApplicationContext()).send(params, this);
    }

    @Override
    public boolean isAllowed(r data, String sign) {
        String signType = CacheStore.getInstance(context).getString(
                "cache_qnfc_first_key", 1);
        return SignUtil.verify(signType, data, sign);
    }

    @Override
    public void onCallback(Bundle result) {
        // A null reply is ignored, so nothing is cached, reported or sent.
        if (result == null) {
            return;
        }
        final String province = result.getString("province");
        final String city = result.getString("city");
        // Empty values leave any previously cached province or city in place.
        if (!StringUtil2.isEmpty(province)) {
            CacheStore.getInstance(context.getApplicationContext()).putString("cache_province_name", province, 0);
        }
        if (!StringUtil2.isEmpty(city)) {
            CacheStore.getInstance(context.getApplicationContext()).putString("cache_city_name", city, 0);
        }

        String actId = CacheStore.getInstance(context.getApplicationContext()).getString("cache_from_actid", 0);
        String url = CacheStore.getInstance(context.getApplicationContext()).getString("cache_from_h5url", 0);
        // If no source URL is cached, "1000" is reported in its place.
        if (TextUtils.isEmpty(url)) {
            url = "1000";
        }

        // The show event's step is 1500 when the caller is FriendsActivity and 1001 for any other
        // caller.
        if ("FriendsActivity".equals(sourceActivity)) {
            ReportManager.getInstance().reportEvent(ModuleEventName.SHOW, actId, url,
                    1500,
                    0);
        } else {
            ReportManager.getInstance().reportEvent(ModuleEventName.SHOW, actId, url,
                    1001,
                    0);
        }

        // With NFC available, only BusCardActivity triggers network requests; other callers get
        // nothing further.
        if (NfcManager.available) {
            if ("BusCardActivity".equals(sourceActivity)) {
                sendCityRequest(city);

                // query events shortly after the city request
                HandlerUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryEvent(province, city);
                    }
                }, 500);
            }
        } else {
            // Without NFC, the web URL gets a loc parameter holding the encoded city (empty when
            // no city came back), plus the QQ version.
            String url2 = ApiUrls.WEB_URL;

            try {
                if (null != webViewLauncher) {
                    if (StringUtil2.isEmpty(city)) {
                        url2 += "&loc=";
                    } else {
                        String encodedCity = URLEncoder.encode(city, "utf-8");
                        url2 += "&loc=" + encodedCity;
                    }
                    url2 += "&qq_ver=" + ApiUrls.QQ_VERSION;

                    HashMap<String, String> reportMap = new HashMap<String, String>();
                    CommonParamUtil.putActId(reportMap, CacheStore.getInstance(context).getString("cache_from_actid", 0));
                    CommonParamUtil.putStepDetail(reportMap,
                            1001);
                    webViewLauncher.gotoQQWebView(url2, reportMap, null, true);
                }
            } catch (final UnsupportedEncodingException e) {
                ReportManager.getInstance().reportException(e,
                        "url=" + (url2 != null ? url2.toString() : ""), null);
            }
        }
    }
}
