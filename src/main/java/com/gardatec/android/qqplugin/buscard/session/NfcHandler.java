/*
 * Dispatches an NFC intent to an NfcManager with an event listener, optionally tagged with a
 * session id, and returns a boolean result.
 */
package com.gardatec.android.qqplugin.buscard.session;

import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.EventListener;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface NfcHandler {
    boolean dispatchNfc(NfcManager nfcManager, Intent intent,
            EventListener listener);

    boolean dispatchNfc(NfcManager nfcManager, Intent intent,
            EventListener listener, int sessionId);
}
