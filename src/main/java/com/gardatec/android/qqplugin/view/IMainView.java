/*
 * Declares what the main screen offers its presenter. It supplies request entities (login, order
 * query, white list) and reports the payment amount, reason and supported pay. It also has show,
 * hide and set operations for the balance, card info, pay button, pay tip, agreement, banner,
 * hongbao and recommendation areas.
 */
package com.gardatec.android.qqplugin.view;

import android.app.Activity;

import com.gardatec.android.qqplugin.entity.ReqLoginEntity;
import com.gardatec.android.qqplugin.entity.ReqQueryOrdersEntity;
import com.gardatec.android.qqplugin.entity.ReqWhiteListInfoEntity;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.presenter.IGoWebView;

import org.json.JSONObject;

public abstract interface IMainView extends IBaseView
{
  public abstract void doOnNewIntent();

  public abstract ReqLoginEntity getLoginInfo();

  public abstract String getPaymount();

  public abstract int getReason();

  public abstract ReqQueryOrdersEntity getReqQueryOrdersEntity();

  public abstract int getSupportPay();

  public abstract ReqWhiteListInfoEntity getWhiteListInfoEntity();

  public abstract void goCardTransLogPage(String[] title);

  public abstract void goReloadPage(JSONObject json);

  public abstract void hidePayAgreeMentContainer();

  public abstract void hidePayBtn();

  public abstract void hidePayTipLayout();

  public abstract void hideRecommendContainer();

  public abstract void loadDefaultPage();

  /**
   * Gets the payment data as a JSON string together with the CardApp it applies to.
   */
  public abstract void pay(String strJson, CardApp app);

  public abstract void setBalanceTxt(String balance);

  public abstract void setBanner(JSONObject json);

  public abstract void setCardInfoTxt(String cardInfo);

  public abstract void setCardName(String name);

  public abstract void setDetaultPay(String dpay);

  /**
   * The discount value and its maximum come as floats, and enableHb and haveHb are separate flags.
   */
  public abstract void setHongbaoInfo(String discountDesc, float discountValue, float discountValueMax, boolean enableHb, boolean haveHb);

  public abstract void setIntent();

  public abstract ReqLoginEntity setLoginIfo();

  public abstract void setPageDocFromCfg();

  public abstract void setPayTip(String title, String content, String btnTxt, int flg);

  public abstract void setRecommedBtnText(String text);

  public abstract void setRecommendBtnOnclickJumpUrl(String url);

  public abstract void setRecommendText(String text);

  public abstract void setRecommentLayout(JSONObject json);

  public abstract void setRefundFlg(int refundflg);

  public abstract void showCardInfoPage();

  /**
   * Takes an IGoWebView along with the agreement text, so the implementation has a way to open a
   * web page.
   */
  public abstract void showPayAgreeMent(String agreement, IGoWebView webView);

  public abstract void showPayAgreeMentContainer();

  public abstract void showPayBtn();

  public abstract void showReadCardDialog();

  public abstract void showRecommendContainer();

  public abstract void showSessionExceptionDialog(Activity activity);
}
