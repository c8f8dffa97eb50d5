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

    private static HashMap<String, String> addChannelParams(Context paramContext, HashMap<String, String> paramHashMap)
    {
        if (paramHashMap == null)
            paramHashMap = new HashMap<String, String>();
        String str1 = EncryptLruCache.getInstance(paramContext).getString("cache_from_channelid_dengta", 0);
        String str2 = EncryptLruCache.getInstance(paramContext).getString("cache_from_channelid_bi", 0);
        String str3 = EncryptLruCache.getInstance(paramContext).getString("cache_from_actid", 0);
        paramHashMap.put("channel_id_dt", str1 == null ? "" : str1);
        paramHashMap.put("channel_id_bi", str2 == null ? "" : str2);
        paramHashMap.put("act_id", str3 == null ? "" : str3);
        return paramHashMap;
    }

    private static void startActivityFromUri(Context paramContext, Class<?> paramClass, Uri paramUri, Bundle paramBundle1, Bundle paramBundle2)
    {
        Intent localIntent = new Intent(paramContext, paramClass);
        if (paramBundle1 != null)
            localIntent.putExtras(paramBundle1);
        Set<String> localSet = paramUri.getQueryParameterNames();
        if (localSet != null)
        {
            for (String str : localSet)
            {
                String localObject = paramUri.getQueryParameter(str);
                if (!Utils.isEmpty(str))
                    localIntent.putExtra(str, localObject);
            }
        }
        localIntent.putExtra("dlg_jump", true);
        if (!(paramContext instanceof Activity))
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        paramContext.startActivity(localIntent);
    }

    public static final void openUrl(Context paramContext, String paramString, Bundle paramBundle1, Bundle paramBundle2, int paramInt)
    {
        if (!TextUtils.isEmpty(paramString))
        {
            Uri localUri = Uri.parse(paramString);
            String str1;
            try
            {
                str1 = localUri.getScheme();
            }
            catch (Throwable localThrowable)
            {
                ReportFacade.getInstance().reportException(localThrowable, "ex.getMsg=" + (localThrowable.getMessage() != null ? localThrowable.getMessage() : ""), null);
                str1 = null;
            }
            if (str1 != null)
            {
                if (paramBundle1 == null)
                    paramBundle1 = new Bundle();
                paramBundle1.putBoolean(FROM_ACTION, true);
                if (str1.equals("tmast"))
                    dispatchUri(paramContext, localUri, paramBundle1, paramBundle2, paramInt);
            }
        }
    }

    protected static boolean dispatchUri(Context paramContext, Uri paramUri, Bundle paramBundle1, Bundle paramBundle2, int paramInt)
    {
        boolean bool = true;
        try
        {
            String str = paramUri.getHost();
            if (str.equals("goBusCardActivity"))
                startActivityFromUri(paramContext, BusCardActivity.class, paramUri, paramBundle1, paramBundle2);
            else if (str.equals("goRedepositActivity"))
                startActivityFromUri(paramContext, RedepositActivity.class, paramUri, paramBundle1, paramBundle2);
            else if (str.equals("goPhoneRegisterActivity"))
                startActivityFromUri(paramContext, PhoneRegisterActivity.class, paramUri, paramBundle1, paramBundle2);
            else if (str.equals("webview"))
                openWebview(paramContext, paramUri, paramBundle1, paramBundle2, paramInt);
            else
                bool = false;
        }
        catch (Exception localException)
        {
            ReportFacade.getInstance().reportException(localException, "e.getMsg=" + (localException.getMessage() != null ? localException.getMessage() : ""), null);
            bool = false;
        }
        return bool;
    }

    private static void openWebview(Context paramContext, Uri paramUri, Bundle paramBundle1, Bundle paramBundle2, int paramInt)
    {
        LogUtil.logDebug("CFT", "onGotoQQWebview uri=" + (paramUri != null ? paramUri : "null"));
        if ((paramContext == null) || (paramUri == null))
            return;
        String str;
        try
        {
            str = paramUri.getQueryParameter("url");
        }
        catch (Exception localException)
        {
            ReportFacade.getInstance().reportException(localException, "url=", null);
            return;
        }
        if (Utils.isEmpty(str))
            return;
        Intent localIntent = new Intent();
        if (paramBundle1 == null)
            paramBundle1 = new Bundle();
        HashMap<String, String> localHashMap1 = CardParams.addSkeyParams(null);
        Set<String> localSet = paramUri.getQueryParameterNames();
        if (localSet != null)
        {
            for (String str1 : localSet)
            {
                String str2 = paramUri.getQueryParameter(str1);
                if (!Utils.isEmpty(str1) && !str1.equals("url"))
                {
                    paramBundle1.putString(str1, str2);
                    localHashMap1.put(str1, str2);
                }
            }
        }
        Context localContext;
        if (paramContext instanceof BasePluginActivity)
            localContext = ((BasePluginActivity)paramContext).getOutActivity();
        else
            localContext = paramContext;
        CardParams.addPageParams(localHashMap1, paramInt);
        addChannelParams(paramContext, localHashMap1);
        if (str.equals("SP_ORDER_STATE"))
        {
            str = CardParams.getSpUrl(str);
            CardParams.addTransactionParams(localHashMap1, paramBundle2 == null ? "" : paramBundle2.getString("dialog_orderId"));
        }
        else if ((!str.equals("SP_RECHARGE_RECORD")) && (!str.equals("SP_REFUND")) && (!str.equals("SP_PAY_WHITE_LIST")))
        {
            if (str.equals("SP_GO_DISBUND_LIST"))
            {
                str = CardParams.getSpUrl(str);
                localHashMap1.put("city_code", String.valueOf(paramBundle2 == null ? 0 : paramBundle2.getInt("dialog_citycode")));
            }
        }
        else
        {
            str = CardParams.getSpUrl(str);
        }
        String str5 = localHashMap1.get("ts");
        if (str5 != null)
            localHashMap1.put("sign", SignUtil.md5Sign((int)(Long.parseLong(str5) % 16L), localHashMap1.toString()));
        StringBuilder localStringBuilder = new StringBuilder().append(str);
        for (String str6 : localHashMap1.keySet())
        {
            String str7 = localHashMap1.get(str6);
            localStringBuilder.append(localStringBuilder.indexOf("?") >= 0 ? "&" : "?");
            localStringBuilder.append(str6).append("=").append(Uri.encode(str7));
        }
        LogUtil.logDebug("cft", "onGotoQQWebview; url=" + str);
        localIntent.setClassName(localContext, "com.tencent.mobileqq.activity.QQBrowserActivity");
        localIntent.putExtra("url", localStringBuilder.toString());
        localIntent.putExtra("startOpenPageTime", System.currentTimeMillis());
        localIntent.putExtras(paramBundle1);
        localContext.startActivity(localIntent);
        if ((paramContext instanceof BasePluginActivity) && !((BasePluginActivity)paramContext).isFinishing())
            ((BasePluginActivity)paramContext).finish();
    }
}
