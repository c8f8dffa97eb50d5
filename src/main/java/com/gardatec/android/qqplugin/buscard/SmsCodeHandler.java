package com.gardatec.android.qqplugin.buscard;

import android.os.Handler;
import android.os.Message;

import com.gardatec.android.qqplugin.util.LogUtil;

/**
 * Handles only messages whose what is 88 and whose obj is not null. The code is passed to the
 * view's error tip.
 */
class SmsCodeHandler extends Handler {
    final NfcCardPresenter owner;

    SmsCodeHandler(NfcCardPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            if (msg.what == 88) {
                if (msg.obj != null) {
                    // obj must be a String, otherwise the cast throws ClassCastException.
                    String strCode = (String) msg.obj;
                    LogUtil.logDebug("cft", ">>>>>>>>>>>>>>>>收到验证码");
                    owner.nfcManager.showErrorTip(strCode);
                }
            }
        }
    }
}
