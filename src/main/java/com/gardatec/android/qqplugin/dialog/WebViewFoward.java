/*
 * Opens a web page in the host's QQBrowserActivity from a plugin deep link. forward reads the
 * target from the uri's url parameter and swaps a few fixed tokens for real addresses. It then
 * appends statistic, pass-through, order and signing parameters as an encoded query and starts the
 * activity. The pass-through parameters also travel as Bundle extras. When the context is a
 * BasePluginActivity, its outer activity starts the page, and the plugin activity may then close
 * itself.
 */
package com.gardatec.android.qqplugin.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.UrlParamUtils;
import com.gardatec.android.qqplugin.util.UrlUtil;

import java.util.Iterator;
import java.util.Set;

public class WebViewFoward {

	/**
	 * Returns true only after startActivity has been called, and false when context or uri is null
	 * or the url parameter is missing, empty or unreadable.
	 */
	public static boolean forward(Context context, Uri uri, Bundle extras, Bundle response, int pageID) {
        LogUtil.d("CFT", "onGotoQQWebview uri=" + (uri != null ? uri : "null"));
		boolean flag = false;
        if (context != null && uri != null) {
            String url = null;
            // If getQueryParameter throws, url stays null, so the empty check below takes the
            // false branch.
            try {
                url = uri.getQueryParameter("url");
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "url=" + (flag ? url : "") , null);
            }
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                if (extras == null) {
                    extras = new Bundle();
                }

                // Statistic entries go in first, so a uri parameter with the same key replaces
                // them.
                ArrayMap<String, String> params = UrlParamUtils.addStatisticParams(null, pageID);
                Set<String> paramNames = uri.getQueryParameterNames();
                if (paramNames != null) {
                    Iterator<String> localIterator = paramNames.iterator();
                    while (localIterator != null && localIterator.hasNext()) {
                        String key;
                        key = localIterator.next();
                        String value = uri.getQueryParameter(key);
                        // The url parameter itself is left out. Every other non-empty key is
                        // copied to both extras and params, using the first value when a key
                        // repeats.
                        if (!TextUtils.isEmpty(key) && !key.equals("url")) {
                            extras.putString(key, value);
                            params.put(key, value);
                        }
                    }
                }
                Context mContext = context;
                if (context instanceof BasePluginActivity) {
                    mContext = ((BasePluginActivity) context).getOutActivity();
                }
                // Only these tokens are replaced through UrlUtil.getUrlByType; any other value is
                // used as the address as it stands. A null response gives an empty transaction_id
                // or a city_code of 0.
                if (url.equals("SP_ORDER_STATE")) {
                    url = UrlUtil.getUrlByType(url);
                    params.put("transaction_id", (response == null ? "" : response.getString("orderid")));
                } else if(url.equals("SP_RECHARGE_RECORD") || url.equals("SP_REFUND") || url.equals("SP_PAY_WHITE_LIST")){
                    url = UrlUtil.getUrlByType(url);
                }else if(url.equals("SP_GO_DISBUND_LIST")){
                    url = UrlUtil.getUrlByType(url);
                    params.put("city_code", String.valueOf(response == null ? 0 : response.getInt("citycode")));

                }

                // Called only after every other entry is in params, so all of them are present
                // when it runs.
                UrlParamUtils.addSecurityAndSignParams(params);
                StringBuilder sb = new StringBuilder();
                sb.append(url);
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
                    sb.append(key).append("=").append(Uri.encode(value));
                }
                LogUtil.d("cft", "onGotoQQWebview; url=" + url);
                intent.setClassName(mContext, "com.tencent.mobileqq.activity.QQBrowserActivity");
                intent.putExtra("url", sb.toString());
                intent.putExtra("startOpenPageTime", System.currentTimeMillis());
                intent.putExtras(extras);
                mContext.startActivity(intent);

                // Any nfc_h5_action value other than "0" closes the plugin activity after the page
                // starts. A missing key or "0" leaves it open.
                if (params.get("nfc_h5_action") != null) {
                    if (!"0".equals(params.get("nfc_h5_action"))) {
                        if (context instanceof BasePluginActivity) {
                            BasePluginActivity basePluginActivity = (BasePluginActivity) context;
                            if (!basePluginActivity.isFinishing()) {
                                basePluginActivity.finish();
                            }
                        }
                    }
                }
                flag = true;
            } else {
                flag = false;
            }
        }
		return flag;
	}

}
