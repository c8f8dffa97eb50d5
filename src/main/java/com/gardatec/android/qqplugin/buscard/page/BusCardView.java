/*
 * Contract for the bus card page: on top of the CardPageLifecycle callbacks, an implementation
 * takes NFC intents handed over with an NfcManager, reports the card numbers and type it read, and
 * drives loading, messages, dialogs and logging.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface BusCardView extends CardPageLifecycle {
    void setState(int state);

    void handleNfcIntent(NfcManager nfcManager, Intent intent);

    boolean isReady();

    boolean isNfcIntent(Intent intent);

    int getCardCount();

    String[] getCardNumbers();

    String getCardType();

    void logEvent(String label, String str);

    void showMessage(String msg);

    void hideMessage(String str);

    void showDialog(String title, String msg);

    void refresh();

    void hideLoading();

    void clearCache();

    void showLoading();

    String getCardNumber();
}
