/*
 * Passes NFC intents to NfcManager together with the Context given at construction, so callers of
 * NfcHandler don't need to hold one themselves.
 */
package com.gardatec.android.qqplugin.buscard.session;

import android.content.Context;
import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.EventListener;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public class ContextNfcHandler implements NfcHandler {
    private Context context;

    public ContextNfcHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean dispatchNfc(NfcManager nfcManager, Intent intent,
            EventListener listener) {
        return nfcManager.handleIntent(intent, listener, context);
    }

    /**
     * The session overload calls handleIntentWithIndex with the session id; both overloads return
     * NfcManager's result unchanged.
     */
    @Override
    public boolean dispatchNfc(NfcManager nfcManager, Intent intent,
            EventListener listener, int sessionId) {
        return nfcManager.handleIntentWithIndex(intent, listener, context,
                sessionId);
    }
}
