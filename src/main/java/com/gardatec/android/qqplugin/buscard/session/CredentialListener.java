/*
 * Callback that receives the login information as a LoginInfo.
 */
package com.gardatec.android.qqplugin.buscard.session;

import com.gardatec.android.qqplugin.entity.LoginInfo;

public interface CredentialListener {
    void onCredentials(LoginInfo info);
}
