/*
 * Receives the login details once a session is established.
 */
package com.gardatec.android.qqplugin.handler;

import com.gardatec.android.qqplugin.entity.LoginInfo;

public abstract interface SessionListener {
    public abstract void onLogin(LoginInfo loginInfo);
}
