/*
 * Starts an activity in the plugin's activity package, chosen by simple class name, and passes the
 * caller's bundle and the URI's non-empty query parameters as extras. It returns false if the
 * class cannot be loaded and true once the start is requested.
 */
package com.gardatec.android.qqplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.util.LogUtil;

import java.util.Iterator;
import java.util.Set;

public class ActivityForward
{
    public static boolean forward(Context context, String targetActivity, Uri tempdata, Bundle param, Bundle tmpndle)
    {

        // For example, "Foo" loads com.gardatec.android.qqplugin.activity.Foo.
        String destAty = "com.gardatec.android.qqplugin.activity." + targetActivity;

        Class destClazz = null;
        LogUtil.d("CFT", "destAty: " + destAty);
        try
        {
            destClazz = Class.forName(destAty);
        }
        catch(ClassNotFoundException e)
        {
            BuscardReport.getInstance().reportErrorLog(e, "destClazz=" + (destClazz != null ? destClazz : ""), null);
        }
        if (destClazz == null)
        {
            return false;
        }

        Intent intent = new Intent(context, destClazz);

        if (param != null)
        {
            intent.putExtras(param);
        }

        // 把uri中的查询参数带入intent
        Set<String> parames = tempdata.getQueryParameterNames();
        if (parames != null)
        {
            Iterator<String> it = parames.iterator();
            while (it.hasNext())
            {
                String key = it.next();
                // Query values are added after the bundle, so a key present in both keeps the URI
                // value; "?a=1&b=" gives a="1" and b="".
                String value = tempdata.getQueryParameter(key);
                if (TextUtils.isEmpty(key))
                {
                    continue;
                }
                intent.putExtra(key, value);
            }
        }
        // Set last, so it wins over any extra of the same name.
        intent.putExtra("dlg_jump", true);

        if (!(context instanceof Activity))
        {
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
