/*
 * Presenter contract for topping up a card: it takes order data from an Intent and reads and
 * writes the card over NFC. It tracks steps and retry counts for reruns, offers refunds, and
 * exposes the order, phone number and balance.
 */
package com.gardatec.android.qqplugin.presenter;

import android.content.Intent;

import com.gardatec.android.qqplugin.entity.ReqOrderInfoEntity;
import com.gardatec.android.qqplugin.nfc.NfcManager;

public interface IReloadPresenter extends IBasePresenter{
	public void initNfc(NfcManager nfcManager, Intent intent);
	public void setOrderInfo(Intent intent);
	public void closeNfcTag();
	public boolean isShowRefundUI();
	public void writeCard();
	public void startNewReloadThread();
	public void setReadCard(boolean readSuccess);
	public void reqRefund(int btnType);
	public void resetStep();
	public void reset(boolean newCard);
	public void plusRetryCnt();
	public void resetRetryCnt();
	public ReqOrderInfoEntity getOrderInfoEntity();
	public String getTel();
	public String getCurrBalance();
}
