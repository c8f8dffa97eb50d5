/*
 * Opens the URL stored in the clicked view's tag in the activity's QQ web view, with statistic and
 * action parameters attached.
 */
package com.gardatec.android.qqplugin.activity;

import android.support.v4.util.ArrayMap;
import android.view.View;

import com.gardatec.android.qqplugin.util.UrlParamUtils;

/**
 * 点击后打开 View tag 中的链接
 */
class TagUrlClickListener implements View.OnClickListener {
  final NfcBaseAty activity;

  TagUrlClickListener(NfcBaseAty activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ArrayMap<String, String> params = UrlParamUtils.addStatisticParams(null, 1001);
    UrlParamUtils.addActionParams(params, 0);
    // The tag must be a String, or this cast throws a ClassCastException.
    String url = (String) v.getTag();
    activity.gotoQQWebView(url, params, false);
  }
}
