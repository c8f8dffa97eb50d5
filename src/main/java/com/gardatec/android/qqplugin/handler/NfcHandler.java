/*
 * Implements NfcCallback by forwarding each intent to the given NfcManager along with the Context
 * captured at construction, and uses the count-taking variant when a count is given.
 */
package com.gardatec.android.qqplugin.handler;

import android.content.Context;
import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.CardEventListener;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public class NfcHandler implements NfcCallback
{
    /**
     * Passed to every NfcManager call and never replaced after construction.
     */
    private Context context;

    public NfcHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean handleIntent(NfcManager nfcManager, Intent intent, CardEventListener listener)
    {
        return nfcManager.handleIntent(intent, listener, this.context);
    }

    @Override
    public boolean handleIntent(NfcManager nfcManager, Intent intent, CardEventListener listener, int count)
    {
        return nfcManager.handleIntentWithCount(intent, listener, this.context, count);
    }
}
