/*
 * Declares two ways to pass an NFC intent to an NfcManager together with a card event listener;
 * one of them also takes a count.
 */
package com.gardatec.android.qqplugin.handler;

import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.CardEventListener;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public abstract interface NfcCallback {
    public abstract boolean handleIntent(NfcManager nfcManager, Intent intent, CardEventListener listener);

    public abstract boolean handleIntent(NfcManager nfcManager, Intent intent, CardEventListener listener, int count);
}
