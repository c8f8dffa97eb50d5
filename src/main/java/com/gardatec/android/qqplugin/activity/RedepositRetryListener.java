/*
 * Dialog primary-action handler for RedepositActivity that calls loadData(true), the same call the
 * refresh listener makes, without changing the activity's state.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.dialog.PrimaryActionListener;

class RedepositRetryListener
  implements PrimaryActionListener
{
  final RedepositActivity activity;

  RedepositRetryListener(RedepositActivity paramRedepositActivity)
  {
    this.activity = paramRedepositActivity;
  }

  @Override
  public void onPrimaryAction()
  {
    this.activity.mPresenter.loadData(true);
  }
}
