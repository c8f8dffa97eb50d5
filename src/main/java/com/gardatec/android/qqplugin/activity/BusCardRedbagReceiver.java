/*
 * Receiver that handles the redbagevent broadcast on the bus card screen. It needs both the event
 * and data extras, builds an object from data, and acts only when its has_redbag value is the
 * string true. If the card page is visible it reloads through the presenter; otherwise it shows
 * the bg_tips text, when there is one, in the doc label.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.p;
import com.google.gson.s;
import com.google.gson.t;

class BusCardRedbagReceiver extends BroadcastReceiver {
    final BusCardActivity activity;
    BusCardRedbagReceiver(BusCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        if(arg1.hasExtra("event") && arg1.hasExtra("data")) {
            String event = arg1.getStringExtra("event");
            String data = arg1.getStringExtra("data");
            // Each missing or empty piece from here on ends the handling quietly; nothing is
            // logged or thrown.
            if (TextUtils.isEmpty(event) == false && event.equals("redbagevent") && TextUtils.isEmpty(data) == false) {
                p result = new s().a(data);
                if (result != null) {
                    if(result.l() != null) {
                        t hasRedbag = result.l().c("has_redbag");
                        if(hasRedbag != null) {
                            String flag = hasRedbag.c();
                            if(TextUtils.isEmpty(flag) == false && flag.equals("true")) {
                                if(activity.mCardPage != null && activity.mCardPage.getVisibility() == View.VISIBLE) {
                                    // While the card is on screen the presenter's loadData is
                                    // called with 0 so the new state is shown; when the card is
                                    // hidden only the tip text changes.
                                    activity.mPresenter.loadData(0);
                                } else {
                                    t bgTips = result.l().c("bg_tips");
                                    if(bgTips != null && TextUtils.isEmpty(bgTips.c()) == false) {
                                        activity.mDocLabel.setText(bgTips.c());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
