/*
 * Extends the shared view contract with the payment screen's callbacks. Through these, a caller
 * fills in the card, balance, amount and notice displays, shows or hides controls, and opens
 * follow-on pages. It holds no state, and setLoginIfo and getLoginInfo both hand back a
 * BaseParams.
 */
package com.gardatec.android.qqplugin.ui;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.entity.BaseParams;
import com.gardatec.android.qqplugin.entity.EventPkgEntity;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.payment.CardApp;

import java.util.ArrayList;
import java.util.HashMap;

public interface PayView extends BaseView{

    void setDefaultView();

    /**
     * Despite its name, this returns a value of the same BaseParams type that getLoginInfo yields.
     */
    BaseParams setLoginIfo();

    void closeProgressDlg();

    void pay(String amount,CardApp tempApp);

    void showSessionExceptionDialog(Activity aty);


    void setInfoTips(String temp);

    void setCardInfoTxt(String temp);

    void hidePayTipLayout();

    void jumpRedepositActivity(String module, String feeNum, String feeType);

    void goReloadPage(ArrayMap<String,OrderInfoEntity> infoPkg);

    void setCardName(String card);

    void setBalanceTxt(String balance);

    void disablePayBtn();

    void hidePayBtn();

    /**
     * The amounts arrive as a list of string-keyed string maps rather than typed entities, so
     * callers and implementations must agree on the keys.
     */
    void freshPayAmountList(ArrayList<HashMap<String,String>> payList, String amountTxt, boolean hasSelect);

    void setRefundFlg(int temp);

    void goCardTransLogPage(ArrayList<String> tempList);

    void showCloudBalance(String balance, String cloudName);

    void hideCloudBalance();

    void setPageDocFromCfg();

    void setRecommendText(String string);

    void showPayBtn();

    void startHongbaoSelectActivity(ArrayList<HongBaoEntity> hbList);

    void setRecommedBtnText(String string);

    void setRecommendBtnOnclickJumpUrl(String string);

    void showCardInfoPage();

    void showReadCardProgressDialog();

    void showEvents(EventPkgEntity pkg);

    void hidePayAgreeMentContainer();

    BaseParams getLoginInfo();

    void showPayAgreeMentContainer();

    void showRecommendContainer();

    void showNotice(NoticeEntity vo);

    void hideNotice();

    /**
     * The type argument is a plain int, so its allowed values are settled between callers and the
     * implementation.
     */
    void setPayTip(String tips, String title, String url, int type);
    
}
