/*
 * Routes a URL string to a plugin screen or a web page. forward parses the URL, drops it unless it
 * has a scheme, marks the extras bundle with KEY_FROM_ACTION, and hands only the "tmast" scheme to
 * onMast, which picks a target by host. Activity hosts go through onPageActivity, which copies the
 * query parameters into the Intent. The "webview" host goes through onGotoQQWebview, which
 * resolves a page address, possibly through UrlUtil and SharedPreferences, and opens the host
 * app's browser activity. Failures are logged through LogUtil.uploadExceptionToRDM and never
 * rethrown.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.activity.PhoneRegisterActivity;
import com.gardatec.android.qqplugin.activity.RedepositActivity;

import java.util.Iterator;
import java.util.Set;

public class IntentUtils
{
  private static String TAG = IntentUtils.class.getSimpleName();
  /**
   * Any other scheme makes forward return without starting anything.
   */
  public static final String SCHEME_MAST = "tmast";
  public static final String PAGE_BusCardActivity = "goBusCardActivity";
  public static final String PAGE_PhoneRegisterActivity = "goPhoneRegisterActivity";
  public static final String PAGE_RedepositActivity = "goRedepositActivity";
  public static String KEY_FROM_ACTION = "from_action";
  public static final String PAGE_WebView = "webview";

  public static final void forward(Context context, String url, Bundle extra, Bundle tmp)
  {
      Object bundleObj;
      if (TextUtils.isEmpty(url))
        return;
      Uri uri = Uri.parse(url);
      String scheme = null;
      try
      {
        scheme = uri.getScheme();
      }
      catch (Throwable ex)
      {
        String tag = TAG;
        String msg = "ex.getMsg=" + (ex.getMessage() != null ? ex.getMessage().toString() : "");
        LogUtil.uploadExceptionToRDM(tag, ex, msg, true, false, false, true);
      }

      // A relative string such as "goBusCardActivity" has no scheme, so nothing is started.
      if (scheme == null)
          return;

      Object extrasObj = extra;
      if (extrasObj == null)
      {
        bundleObj = new Bundle();
        extrasObj = bundleObj;
      }
      // When extra was supplied, from_action is written into the caller's own bundle, so the
      // caller sees that key afterwards.
      bundleObj = extrasObj;
      ((Bundle)bundleObj).putBoolean(KEY_FROM_ACTION, true);
      if (scheme.equals(SCHEME_MAST)) {
          onMast(context, uri, (Bundle)bundleObj, tmp);
      }
  }

  /**
   * Returns true only when the host matched and starting the target did not throw. It returns
   * false for an unknown host or for any Exception, which is logged here.
   */
  protected static boolean onMast(Context context, Uri uri, Bundle extras, Bundle tmp)
  {
      boolean ret = true;
      try
      {
        String host = uri.getHost();
        if (host.equals(PAGE_BusCardActivity))
          onPageActivity(context, BusCardActivity.class, uri, extras, tmp);
        else if (host.equals(PAGE_RedepositActivity))
          onPageActivity(context, RedepositActivity.class, uri, extras, tmp);
        else if (host.equals(PAGE_PhoneRegisterActivity))
          onPageActivity(context, PhoneRegisterActivity.class, uri, extras, tmp);
        else if (host.equals(PAGE_WebView)) {
            onGotoQQWebview(context, uri, extras, tmp);
        } else {
            ret = false;
        }
      }
      catch (Exception e)
      {
        String tag = TAG;
        String msg = "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : "");
        LogUtil.uploadExceptionToRDM(tag, e, msg, true, false, false, true);
        ret = false;
      }
      return ret;
  }

  /**
   * The bundle is copied first and the query parameters after it, so a query key with the same
   * name as a bundle key replaces that entry. Every query value is a String, and for a repeated
   * key getQueryParameter yields only its first value.
   */
  private static void onPageActivity(Context context, Class<?> classes, Uri uri, Bundle extras, Bundle tmp)
  {
      Intent intent = new Intent(context, classes);
      if (extras != null)
        intent.putExtras(extras);
      Set<String> keySet = uri.getQueryParameterNames();
      if (keySet != null)
      {
          Iterator<String> keyIterator = keySet.iterator();
          while (keyIterator.hasNext())
          {
              String key = keyIterator.next();
              String value = uri.getQueryParameter(key);
              if (!Utils.isEmpty(key))
                  intent.putExtra(key, value);
          }
      }
      // FLAG_ACTIVITY_NEW_TASK when not started from an activity
      if (!(context instanceof Activity))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
  }

  /**
   * Does nothing unless context and uri are non-null and the "url" query parameter is non-empty.
   * tmp supplies dialog_orderId and dialog_citycode for some page tokens.
   */
  private static void onGotoQQWebview(Context context, Uri uri, Bundle extras, Bundle tmp)
  {
      Object nullText = "null";
      String url;
      String key;
      LogUtil.d("CFT", "onGotoQQWebview uri=" + (uri != null ? uri : nullText));
      if (context != null && uri != null)
      {
          url = null;
          try {
              url = uri.getQueryParameter("url");
          } catch (Exception e) {
              String tag = TAG;
              StringBuilder builder = new StringBuilder("url=");
              // url is still null when getQueryParameter throws, so the log text is just "url=".
              if (url == null) {
                  url = "";
              }
              LogUtil.uploadExceptionToRDM(tag, e, builder.append(url).toString(), true, false, false, true);
              return;
          }
          if (!Utils.isEmpty(url))
          {
              Intent intent = new Intent();
              // Unlike onPageActivity, this replaces a null extras, so the query parameters still
              // have somewhere to go.
              if (extras == null) {
                  extras = new Bundle();
              }
              Set<String> keySet = uri.getQueryParameterNames();
              if (keySet != null)
              {
                  Iterator<String> keyIterator = keySet.iterator();
                  while (keyIterator.hasNext())
                  {
                      key = (String) keyIterator.next();
                      String value = uri.getQueryParameter(key);
                      // "url" is left out because it is used as the page address below.
                      if ((!Utils.isEmpty(key)) && (!key.equals("url")))
                          extras.putString(key, value);
                  }
              }
              Context mContext;
              // A plugin activity is launched through getOutActivity. That outer activity then
              // supplies the package for setClassName and the application context for the
              // preferences.
              if ((context instanceof BasePluginActivity))
                  mContext = ((BasePluginActivity) context).getOutActivity();
              else
                  mContext = context;
              // Mode 0 is Context.MODE_PRIVATE.
              SharedPreferences mSp = mContext.getApplicationContext().getSharedPreferences("buscard_pref", 0);
              String mUrl;
              // url may be a token instead of an address. The SP_* tokens are turned into pages by
              // UrlUtil from buscard_pref, and any other value is opened as given.
              if (url.equals("SP_ORDER_STATE"))
              {
                  String orderId = "";

                  // orderId stays "" only when tmp is null. A tmp without dialog_orderId gives
                  // null.
                  if (tmp != null) {
                      orderId = tmp.getString("dialog_orderId");
                  }
                  mUrl = UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", orderId);
              } else if ((url.equals("SP_RECHARGE_RECORD")) || (url.equals("SP_REFUND")) || (url.equals("SP_PAY_WHITE_LIST"))) {

                  mUrl = UrlUtil.getH5Url(mSp, url);
              } else if (url.equals("SP_GO_DISBUND_LIST")) {

                  int citycode = 0;

                  // citycode is 0 when tmp is null or has no dialog_citycode.
                  if (tmp != null) {
                      citycode = tmp.getInt("dialog_citycode");
                  }
                  mUrl = UrlUtil.getDisBundListPageUrl(mSp, url, citycode);
              } else {
                  mUrl = url;
              }
              LogUtil.d("cft", "onGotoQQWebview; url=" + mUrl);
              intent.setClassName(mContext, "com.tencent.mobileqq.activity.QQBrowserActivity");
              intent.putExtra("url", mUrl);
              intent.putExtra("startOpenPageTime", System.currentTimeMillis());
              // Added last, so any extras entry named "url" or "startOpenPageTime" overrides the
              // values set just above.
              intent.putExtras(extras);
              mContext.startActivity(intent);
          }
      }
  }
}
