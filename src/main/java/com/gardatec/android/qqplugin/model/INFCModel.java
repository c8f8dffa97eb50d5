/*
 * Contract that passes NFC intents to an NfcManager to read or write a card, and forwards activity
 * resume and pause to it.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.ReaderListener;

public interface INFCModel 
{
	boolean nfcManagerReadCallback(NfcManager mgr, Intent intent, ReaderListener readerListener);
	boolean nfcManagerWriteCallback(NfcManager mgr, Intent intent, ReaderListener readerListener, int actorCityNo);
	void onNfcResume(NfcManager mgr);
	void onNfcPause(NfcManager mgr);
}
