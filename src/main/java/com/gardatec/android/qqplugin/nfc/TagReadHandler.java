/*
 * Step that NfcReadTask calls to fill a CardAppResult from an IsoDep tag; an IOException may
 * propagate.
 */
package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public interface TagReadHandler {
    public void handleTag(IsoDep isoDep, CardAppResult result) throws IOException;
}
