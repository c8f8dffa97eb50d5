/*
 * Handles the registration screen's single next-step button in two stages. Whether modifyPhoneText
 * is GONE picks the stage. The first stage checks the phone field and asks the presenter to send a
 * code. The second stage submits the same field's text as that code. Each stage writes its value
 * onto the activity before calling the presenter.
 */
package com.gardatec.android.qqplugin.activity;

import android.text.TextUtils;
import android.view.View;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.c.ToastUtil;
import com.gardatec.android.qqplugin.util.AppUtil;

/**
 * 下一步按钮：发送验证码或提交验证码
 */
class NextStepClickListener implements View.OnClickListener {
  final PhoneRegisterActivity activity;

  NextStepClickListener(PhoneRegisterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {

    String editText = activity.phoneEdit.getText().toString();

    // While modifyPhoneText is GONE, the field text is treated as a phone number; otherwise it is
    // treated as the verification code.
    if (activity.modifyPhoneText.getVisibility() == View.GONE) {
      if (!TextUtils.isEmpty(editText) && AppUtil.isValidPhone(editText)) {
        // The agreement checkbox is required only when agreeTip is non-empty.
        if (activity.agreeCheck.isSelected() || TextUtils.isEmpty(activity.agreeTip)) {
          activity.phoneNumber = editText;
          activity.registerPresenter.sendPhoneCode();
        } else {
          ToastUtil.show(activity, activity.getString(R.string.handle_ensure_agree_tip), 1);
        }
      } else {
        //有非法字符的文案提示
        ToastUtil.show(activity, activity.getString(R.string.handle_ensure_phone_valid_tip), 1);
      }
      // This is reported on every first-stage click, whether the input passed or failed
      // validation.
      ReportManager.getInstance().reportPageData(ReportConstant.ModuleEventName.CLICK, activity.cacheActId, "2000", 1300,
          13000001);
    } else {
      //提交验证码
      if (!TextUtils.isEmpty(editText)) {
        activity.phoneCode = editText;
        activity.registerPresenter.verifyPhoneCode();
      } else {
        ToastUtil.show(activity, activity.getString(R.string.handle_ensure_phone_empty_code), 1);
      }
      // This is reported on every second-stage click, including when the code was empty.
      ReportManager.getInstance().reportPageData(ReportConstant.ModuleEventName.CLICK, activity.cacheActId, "2000", 1400,
          14000002);
    }
    // This runs after either stage, even after an error toast.
    activity.hideKeyboard();
  }
}
