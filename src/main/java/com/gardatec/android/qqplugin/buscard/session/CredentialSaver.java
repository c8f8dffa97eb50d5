/*
 * Stores the skey and uin from each login in the private "buscard_pref" preferences, where the
 * request builders read them.
 */
package com.gardatec.android.qqplugin.buscard.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.util.LogUtil;

public class CredentialSaver implements CredentialListener {
    private Context context;
    protected SharedPreferences prefs;

    public CredentialSaver(Context context) {
        this.context = context;

        prefs = this.context.getApplicationContext().getSharedPreferences("buscard_pref",
                Context.MODE_PRIVATE);
    }


    @Override
    public void onCredentials(LoginInfo info) {
        final String skey = info.getSkey();
        final String uin = info.getUin();

        // Each value is written with its own synchronous commit; a null info throws before
        // anything is stored.
        prefs.edit().putString("SP_CACHE_SKEY", skey).commit();
        prefs.edit().putString("SP_CACHE_UIN", uin).commit();

        LogUtil.debug("CFT", "uin=" + uin);
    }
}
