/*
 * Click handler that opens the clicked view's tag as a URL in the NetBaseActivity's QQ web view,
 * after building a parameter map with channel and NFC entries.
 */
package com.gardatec.android.qqplugin.activity;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.gardatec.android.qqplugin.util.UrlUtil;

class WebViewClickListener
  implements View.OnClickListener
{
  final NetBaseActivity activity;

  WebViewClickListener(NetBaseActivity paramNetBaseActivity)
  {
    this.activity = paramNetBaseActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // With null as the base, the map returned here is the one that later receives the NFC action
    // and is handed to the web view.
    ArrayMap<String, String> localArrayMap = UrlUtil.addChannelParams(null, 1001);
    UrlUtil.addNfcAction(localArrayMap, 0);
    // The tag must be a String or the cast throws ClassCastException; false is passed through as
    // the third argument.
    this.activity.gotoQQWebView((String)paramView.getTag(), localArrayMap, false);
  }
}
