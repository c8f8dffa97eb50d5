/*
 * Countdown for the re-request text on a PhoneRegisterActivity. While it runs, the text stays
 * disabled and shows the remaining whole seconds. When it finishes, the plain string returns, a
 * resource color is applied and the text is enabled again.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.CountDownTimer;

class PhoneRegisterCountDownTimer extends CountDownTimer
{
  final PhoneRegisterActivity activity;

  PhoneRegisterCountDownTimer(PhoneRegisterActivity activity, long millisInFuture, long countDownInterval)
  {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onFinish()
  {
    this.activity.mPhoneRegetText.setText(this.activity.getResources().getString(2131427416));
    this.activity.mPhoneRegetText.setTextColor(this.activity.getResources().getColor(2131230740));
    this.activity.mPhoneRegetText.setEnabled(true);
  }

  @Override
  public void onTick(long millisUntilFinished)
  {
    String regetText = this.activity.getResources().getString(2131427416);
    // Integer division truncates, so 4999 ms left shows as 4 and the last tick can read 0.
    long seconds = millisUntilFinished / 1000L;
    String text = regetText + "(" + seconds + ")";
    this.activity.mPhoneRegetText.setText(text);
    // Each tick disables the text, so it can't be tapped again until onFinish re-enables it.
    this.activity.mPhoneRegetText.setEnabled(false);
  }
}
