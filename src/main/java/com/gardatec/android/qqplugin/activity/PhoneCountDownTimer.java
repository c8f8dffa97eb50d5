/*
 * Drives the resend-code text on PhoneRegisterActivity. Each tick shows the label with the seconds
 * left and keeps it disabled. The finish restores the plain label, switches it to the yellow color
 * and enables it again.
 */
package com.gardatec.android.qqplugin.activity;

import android.os.CountDownTimer;

import com.gardatec.android.qqplugin.R;

/**
 * 倒计时
 */
class PhoneCountDownTimer extends CountDownTimer {
  final PhoneRegisterActivity activity;

  PhoneCountDownTimer(PhoneRegisterActivity activity, long countDownInterval, long tickInterval) {
    // CountDownTimer takes the total duration first and the tick spacing second, both in
    // milliseconds.
    super(countDownInterval, tickInterval);
    this.activity = activity;
  }

  @Override
  public void onFinish() {
    activity.mPhoneRegetText.setText(activity.getResources().getString(R.string.handle_ensure_phone_resend_text));
    activity.mPhoneRegetText.setTextColor(activity.getResources().getColor(R.color.payqq_yellow_font));
    // Only onFinish re-enables the text, so the user can tap it again only once the countdown
    // ends.
    activity.mPhoneRegetText.setEnabled(true);
  }

  @Override
  public void onTick(long remainingTime) {
    // Remaining milliseconds are shown as whole seconds, truncated: 59999 shows "(59)". The button
    // stays disabled until onFinish re-enables it.
    activity.mPhoneRegetText.setText(activity.getResources().getString(R.string.handle_ensure_phone_resend_text) + "(" + String.format(remainingTime / 1000 + "") + ")");
    activity.mPhoneRegetText.setEnabled(false);
  }
}
