/*
 * Contract for a card screen: on top of the lifecycle callbacks it shows text, reports login
 * state, uin and card number, takes in NFC intents and cards, and receives balance, state and
 * transaction updates.
 */
package com.gardatec.android.qqplugin.buscard;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.CardApp;

public interface CardOperations extends CardLifecycle {

	void reset();

	void showTip(String text);

	void showMessage(String msg);

	void showDialog(String msg);

	void refresh();

	boolean isLoggedIn();

	CardApp getNfcReader();

	String getUin();

	String getCardNo();

	boolean handleIntent(Intent intent);

	void handleNfcCard(NfcManager manager, Intent intent);

	void updateBalance(String balance);

	void updateState(int state);
	
	void recordTransaction(String uin, long time, String cardNo, long balance);
	
	int getCardType();
	
	JsonArray getExtraJson();
}
