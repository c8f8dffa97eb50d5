/*
 * Detects home key presses from system broadcasts and notifies one listener. The constructor only
 * builds the filter and the inner receiver. register() and unregister() attach and detach that
 * receiver on the stored context, and setListener may be called before or after register.
 */
package com.gardatec.android.qqplugin.net.callback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeKeyReceiver {
    // HomeKey按键检测
    private Context context = null;
    private IntentFilter filter = null;
    private HomeKeyListener listener = null;
    private HomeKeyBroadcastReceiver receiver = null;

    public HomeKeyReceiver(Context c) {
        context = c;
        receiver = new HomeKeyBroadcastReceiver(this);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.setPriority(1000);
    }

    /**
     * Only close-system-dialogs broadcasts whose "reason" extra is "homekey" reach the listener,
     * and only if one is set; screen on and off broadcasts are received but ignored.
     */
    final void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && (listener != null)) {
                if (reason.equals("homekey"))
                    listener.onHomeKey();
            }
        }
    }

    // 注册
    public void register() {
        context.registerReceiver(receiver, filter);
    }

    // 设置监听接口
    public void setListener(HomeKeyListener l) {
        listener = l;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
