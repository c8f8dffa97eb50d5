package com.gardatec.android.qqplugin.activity;

import android.os.CountDownTimer;

class PhoneRegisterCountDownTimer extends CountDownTimer
{
  final PhoneRegisterActivity activity;

  PhoneRegisterCountDownTimer(PhoneRegisterActivity paramPhoneRegisterActivity, long paramLong1, long paramLong2)
  {
    super(paramLong1, paramLong2);
    this.activity = paramPhoneRegisterActivity;
  }

  @Override
  public void onFinish()
  {
    this.activity.mPhoneRegetText.setText(this.activity.getResources().getString(2131427416));
    this.activity.mPhoneRegetText.setTextColor(this.activity.getResources().getColor(2131230740));
    this.activity.mPhoneRegetText.setEnabled(true);
  }

  /**
   * Shows the whole seconds left, truncated, so 59999 ms displays as 59. The button stays disabled
   * until onFinish restores its text, colour and enabled state.
   */
  @Override
  public void onTick(long paramLong)
  {
    String str1 = this.activity.getResources().getString(2131427416);
    long l = paramLong / 1000L;
    String str2 = str1 + "(" + l + ")";
    this.activity.mPhoneRegetText.setText(str2);
    this.activity.mPhoneRegetText.setEnabled(false);
  }
}
