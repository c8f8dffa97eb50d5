/*
 * Contract for a card detail page: on top of the CardPageLifecycle callbacks, it exposes the
 * card's ReqOrderInfoEntity and number, handles plain and NFC intents, and toggles state,
 * visibility, enabling and loading display.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.content.Intent;

import com.gardatec.android.qqplugin.entity.ReqOrderInfoEntity;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface CardDetailView extends CardPageLifecycle {
    ReqOrderInfoEntity getCardInfo();

    void setEnabled(boolean b);

    void updateView();

    String getCardNo();

    void handleNfcIntent(NfcManager nfcManager, Intent intent);

    void showLoading();

    void hideLoading();

    void refresh();

    void clearCache();

    void handleIntent(Intent intent);

    void resetState();

    void setVisible(boolean visible);

    void setState(int state);
}
