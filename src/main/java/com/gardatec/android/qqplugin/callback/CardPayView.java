/*
 * Declares what a card-payment screen must offer so other code can drive it without touching
 * Android views. It has setters for balance, card, tip, coupon and recommendation text, show/hide
 * pairs for the notice, pay button, agreement container and cloud balance, calls that open other
 * pages, and getters such as the pay amount and login info. Because it extends CommonView, an
 * implementer must also supply the shared dialog, web-view and NFC pause/resume hooks.
 */
package com.gardatec.android.qqplugin.callback;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.entity.EventPackageEntity;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.entity.WhitelistEntity;
import com.gardatec.android.qqplugin.nfc.CardApp;

import java.util.ArrayList;

/**
 * 交通付View页
 */
public interface CardPayView extends CommonView {

	public void showEvents(EventPackageEntity cardEvent);

	public void setBalanceTxt(String balanceTxt);

	public void setCardInfoTxt(String cardInfoTxt);

	public void setCardName(String cardNo);

	/**
	 * All tip parts are passed as text except payTicketVisible, which is an int.
	 */
	public void setPayTip(String payTicketTxt, String isFirstUnionTxt, String cardType,
			int payTicketVisible);

	public void setRecommedBtnText(String practiceBtnText);

	public void showCardInfoPage();

	public void showNotice(NoticeEntity notice);

	public void hideNotice();

	public void hidePayTipLayout();

	public String getPaymount();

	/**
	 * The amount arrives as a String, the same type getPaymount returns, together with the CardApp
	 * to pay against.
	 */
	public void pay(String strMount, CardApp cardApp);

	public void showSessionExceptionDialog(Activity activity);

	public void startHongbaoSelectActivity(ArrayList<HongBaoEntity> saveHong);

	public void setDetaultPay(String mount);

	public void setHongbaoInfo(String couponId, String desc, boolean isShowHongbao,
			boolean isRecharging);

	public void setRecommentLayout(JsonObject retData);

	public void hidePayBtn();

	public void setRefundFlg(int retData);

	public void jumpRedepositActivity(String activity, String extra);

	public LoginInfo getLoginInfo();

	public void goCardTransLogPage(String[] cardStrInfo);

	public void goReloadPage(JsonObject retData);

	public void setPageDocFromCfg();

	public void disablePayBtn();

	public void hidePayAgreeMentContainer();

	public void showCloudBalance(String payAmountTxt, String discountAmountTxt);

	public void hideCloudBalance();

	public void showPayBtn();

	public void showPayAgreeMentContainer();

	/**
	 * Receives a CardPayView as an argument, which may be the implementing view itself.
	 */
	public void showPayAgreeMent(String merchantName, CardPayView view);

	public void setDefaultView();

	public void setRecommendBtnOnclickJumpUrl(String jumpUrl);

	public void onReadCardFailed();

	public void showReadCardDialog();

	public void showRecommendContainer();

	public void setRecommendText(String recommendText);

	/**
	 * Returns a LoginInfo just as getLoginInfo does.
	 */
	public LoginInfo setLoginIfo();

	public WhitelistEntity getWhiteListInfoEntity();
}
