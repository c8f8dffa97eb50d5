/*
 * Stores the skey and uin from each login in the buscard_pref preferences, where request code
 * reads them back under the same keys.
 */
package com.gardatec.android.qqplugin.handler;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.util.LogUtil;

public class SessionStore implements SessionListener {
    protected SharedPreferences prefs;
    private Context context;

    public SessionStore(Context context)
    {
        this.context = context;
        this.prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref", 0);
    }

    @Override
    public void onLogin(LoginInfo loginInfo)
    {
        String skey = loginInfo.getSkey();
        String uin = loginInfo.getUin();
        // Each value goes through its own edit and synchronous commit, so the skey is written
        // before the uin.
        this.prefs.edit().putString("SP_CACHE_SKEY", skey).commit();
        this.prefs.edit().putString("SP_CACHE_UIN", uin).commit();
        LogUtil.logDebug("CFT", "uin=" + uin);
    }
}
