package com.gardatec.android.qqplugin.activity;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.util.TickCountDownTimer;

/**
 * 倒计时
 */
class PhoneCountDownTimer extends TickCountDownTimer {
  final PhoneRegisterActivity activity;

  PhoneCountDownTimer(PhoneRegisterActivity activity, long countDownInterval, long tickInterval) {
    super(countDownInterval, tickInterval);
    this.activity = activity;
  }

  @Override
  public void onDone() {
    activity.resendText.setText(activity.getResources().getString(R.string.handle_ensure_phone_resend_text));
    activity.resendText.setTextColor(activity.getResources().getColor(R.color.payqq_yellow_font));
    activity.resendText.setEnabled(true);
  }

  @Override
  public void onRemainingTick(long remainingTime) {
    // Remaining milliseconds are shown as whole seconds, truncated: 59999 shows "(59)". The button
    // stays disabled until onDone re-enables it.
    activity.resendText.setText(activity.getResources().getString(R.string.handle_ensure_phone_resend_text) + "(" + String.format(remainingTime / 1000 + "") + ")");
    activity.resendText.setEnabled(false);
  }
}
