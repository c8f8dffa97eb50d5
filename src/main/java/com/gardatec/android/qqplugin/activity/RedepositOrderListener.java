/*
 * Dialog primary-action handler that forces a reload through the RedepositActivity's presenter and
 * then switches the activity to its order state.
 */
package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.dialog.PrimaryActionListener;

class RedepositOrderListener
  implements PrimaryActionListener
{
  final RedepositActivity activity;

  RedepositOrderListener(RedepositActivity paramRedepositActivity)
  {
    this.activity = paramRedepositActivity;
  }

  @Override
  public void onPrimaryAction()
  {
    this.activity.mPresenter.loadData(true);
    this.activity.gotoOrderState();
  }
}
