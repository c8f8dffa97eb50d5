/*
 * Turns "tmast" URIs into screen launches. openUrl parses the URL, marks the bundle with
 * from_action and hands tmast URIs to dispatchUri. dispatchUri picks a plugin activity by host, or
 * sends a "webview" host to openWebview. openWebview builds a signed address with its query
 * parameters and opens it in the host's QQBrowserActivity. Failures are reported through
 * ReportFacade rather than thrown.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.activity.PhoneRegisterActivity;
import com.gardatec.android.qqplugin.activity.RedepositActivity;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportFacade;

import java.util.HashMap;
import java.util.Set;

public class UriRouter
{
    private static String tag = UriRouter.class.getSimpleName();
    public static String FROM_ACTION = "from_action";

    /**
     * Adds three channel values read from EncryptLruCache, with null replaced by "" so every key
     * is always present; a null map is replaced by a new one.
     */
    private static HashMap<String, String> addChannelParams(Context context, HashMap<String, String> params)
    {
        if (params == null)
            params = new HashMap<String, String>();
        String channelIdDt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
        String channelIdBi = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
        String actId = EncryptLruCache.getInstance(context).getString("cache_from_actid", 0);
        params.put("channel_id_dt", channelIdDt == null ? "" : channelIdDt);
        params.put("channel_id_bi", channelIdBi == null ? "" : channelIdBi);
        params.put("act_id", actId == null ? "" : actId);
        return params;
    }

    private static void startActivityFromUri(Context context, Class<?> screen, Uri uri, Bundle bundle, Bundle extras)
    {
        Intent intent = new Intent(context, screen);
        if (bundle != null)
            intent.putExtras(bundle);
        // Query parameters are put after the bundle, so a query name overrides a bundle extra of
        // the same name.
        Set<String> names = uri.getQueryParameterNames();
        if (names != null)
        {
            for (String name : names)
            {
                String value = uri.getQueryParameter(name);
                if (!Utils.isEmpty(name))
                    intent.putExtra(name, value);
            }
        }
        intent.putExtra("dlg_jump", true);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // replaces any flags already on the intent.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Does nothing for an empty URL, a URL without a scheme or any scheme other than tmast.
     * pageFlag is only used by the webview route.
     */
    public static final void openUrl(Context context, String url, Bundle bundle, Bundle extras, int pageFlag)
    {
        if (!TextUtils.isEmpty(url))
        {
            Uri uri = Uri.parse(url);
            String scheme;
            try
            {
                scheme = uri.getScheme();
            }
            catch (Throwable e)
            {
                ReportFacade.getInstance().reportException(e, "ex.getMsg=" + (e.getMessage() != null ? e.getMessage() : ""), null);
                scheme = null;
            }
            if (scheme != null)
            {
                if (bundle == null)
                    bundle = new Bundle();
                // The caller's own bundle is changed when one is passed in, not a copy.
                bundle.putBoolean(FROM_ACTION, true);
                if (scheme.equals("tmast"))
                    dispatchUri(context, uri, bundle, extras, pageFlag);
            }
        }
    }

    /**
     * Returns false for an unknown host or when any step throws. A URI with no host makes
     * host.equals throw, which is caught, reported and also gives false.
     */
    protected static boolean dispatchUri(Context context, Uri uri, Bundle bundle, Bundle extras, int pageFlag)
    {
        boolean handled = true;
        try
        {
            String host = uri.getHost();
            if (host.equals("goBusCardActivity"))
                startActivityFromUri(context, BusCardActivity.class, uri, bundle, extras);
            else if (host.equals("goRedepositActivity"))
                startActivityFromUri(context, RedepositActivity.class, uri, bundle, extras);
            else if (host.equals("goPhoneRegisterActivity"))
                startActivityFromUri(context, PhoneRegisterActivity.class, uri, bundle, extras);
            else if (host.equals("webview"))
                openWebview(context, uri, bundle, extras, pageFlag);
            else
                handled = false;
        }
        catch (Exception e)
        {
            ReportFacade.getInstance().reportException(e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage() : ""), null);
            handled = false;
        }
        return handled;
    }

    private static void openWebview(Context context, Uri uri, Bundle bundle, Bundle extras, int pageFlag)
    {
        LogUtil.logDebug("CFT", "onGotoQQWebview uri=" + (uri != null ? uri : "null"));
        if ((context == null) || (uri == null))
            return;
        String url;
        try
        {
            url = uri.getQueryParameter("url");
        }
        catch (Exception e)
        {
            ReportFacade.getInstance().reportException(e, "url=", null);
            return;
        }
        // The target address comes from the "url" query parameter; when it is empty, nothing is
        // launched.
        if (Utils.isEmpty(url))
            return;
        Intent intent = new Intent();
        if (bundle == null)
            bundle = new Bundle();
        HashMap<String, String> params = CardParams.addSkeyParams(null);
        Set<String> names = uri.getQueryParameterNames();
        if (names != null)
        {
            for (String name : names)
            {
                String value = uri.getQueryParameter(name);
                // "url" is skipped because it names the target. Every other parameter goes into
                // both the bundle and the query map.
                if (!Utils.isEmpty(name) && !name.equals("url"))
                {
                    bundle.putString(name, value);
                    params.put(name, value);
                }
            }
        }
        Context startContext;
        // A BasePluginActivity starts the browser through the Activity returned by getOutActivity;
        // any other context starts it directly.
        if (context instanceof BasePluginActivity)
            startContext = ((BasePluginActivity)context).getOutActivity();
        else
            startContext = context;
        CardParams.addPageParams(params, pageFlag);
        addChannelParams(context, params);
        // Five names are turned into addresses by CardParams.getSpUrl, and any other value is used
        // as given. SP_ORDER_STATE also adds transaction params from dialog_orderId ("" without
        // extras). SP_GO_DISBUND_LIST adds city_code from dialog_citycode (0 without extras).
        if (url.equals("SP_ORDER_STATE"))
        {
            url = CardParams.getSpUrl(url);
            CardParams.addTransactionParams(params, extras == null ? "" : extras.getString("dialog_orderId"));
        }
        else if ((!url.equals("SP_RECHARGE_RECORD")) && (!url.equals("SP_REFUND")) && (!url.equals("SP_PAY_WHITE_LIST")))
        {
            if (url.equals("SP_GO_DISBUND_LIST"))
            {
                url = CardParams.getSpUrl(url);
                params.put("city_code", String.valueOf(extras == null ? 0 : extras.getInt("dialog_citycode")));
            }
        }
        else
        {
            url = CardParams.getSpUrl(url);
        }
        // When a ts value is present, ts mod 16 picks the first md5Sign argument; for example, ts
        // 37 gives 5. The signed text is the map's toString, which follows HashMap order.
        String ts = params.get("ts");
        if (ts != null)
            params.put("sign", SignUtil.md5Sign((int)(Long.parseLong(ts) % 16L), params.toString()));
        StringBuilder sb = new StringBuilder().append(url);
        for (String key : params.keySet())
        {
            String value = params.get(key);
            // The first parameter is joined with "?" unless the address already holds one;
            // "page?a=1" gets "&k=v". Only values are passed through Uri.encode.
            sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
            sb.append(key).append("=").append(Uri.encode(value));
        }
        LogUtil.logDebug("cft", "onGotoQQWebview; url=" + url);
        intent.setClassName(startContext, "com.tencent.mobileqq.activity.QQBrowserActivity");
        intent.putExtra("url", sb.toString());
        intent.putExtra("startOpenPageTime", System.currentTimeMillis());
        // Bundle extras are added after "url" and the timestamp, so same-named bundle keys replace
        // them.
        intent.putExtras(bundle);
        startContext.startActivity(intent);
        // The plugin activity that started the browser is finished, unless it is already
        // finishing.
        if ((context instanceof BasePluginActivity) && !((BasePluginActivity)context).isFinishing())
            ((BasePluginActivity)context).finish();
    }
}
