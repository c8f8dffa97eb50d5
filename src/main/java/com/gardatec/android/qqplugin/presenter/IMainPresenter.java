/*
 * Presenter contract for the card main screen: it reads a card over NFC through initNfc, then
 * gives the view the card, its logs, ordering, payment options, city lookup and page display.
 */
package com.gardatec.android.qqplugin.presenter;

import android.content.Intent;

import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface IMainPresenter extends IBasePresenter{
	void initNfc(NfcManager cardManager, Intent intent);
	CardApp getCardApp();
	void getCardLogAndGoToLogsPage();
	void order();
	void clickConfirmBtn();
	void useHongbao();
	void getCity(String cityCode);
	void showCardQueryResult();
	boolean saveLoginInfo();
	String getCardname();
	void setFrom(String from);
	String[] getShowPays();
	void goToH5AfterDicard(String searchCardURL);
	void showPageInfo(String from);
	void reqCardInfo();
}
