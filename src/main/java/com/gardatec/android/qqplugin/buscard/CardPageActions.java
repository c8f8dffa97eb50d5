/*
 * Contract for one card page: lifecycle callbacks plus show, load, confirm, close and retry steps,
 * enable and loading toggles, a mode switch, and getters for its order info and tip.
 */
package com.gardatec.android.qqplugin.buscard;

import android.content.Intent;

import com.gardatec.android.qqplugin.entity.ReqOrderInfoEntity;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface CardPageActions extends CardLifecycle {

	void show();
	void onLoad();
	void confirm();
	void close();
	void retry();
	void handleNfcCard(NfcManager manager, Intent intent);
	void setEnabled(boolean enable);
	void setLoading(boolean loading);
	void handleIntent(Intent intent);
	void setMode(int newMode);
	ReqOrderInfoEntity getAction();
	String getTip();
}
