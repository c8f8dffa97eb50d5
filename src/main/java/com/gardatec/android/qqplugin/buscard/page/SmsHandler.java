/*
 * Passes a received SMS code to the reader view. Only messages whose what is 88, the value
 * SmsObserver posts, and whose obj is non-null are accepted; obj is cast to String.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.os.Handler;
import android.os.Message;

import com.gardatec.android.qqplugin.util.LogUtil;

class SmsHandler extends Handler {
    final NfcSmsController owner;

    SmsHandler(NfcSmsController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null || msg.what != 88 || msg.obj == null) {
            return;
        }
        String code = (String) msg.obj;

        LogUtil.d("cft", ">>>>>>>>>>>>>>>>收到验证码");

        owner.nfcManager.showMessage(code);
    }
}
