/*
 * Receives the results of the bus-card page's requests and turns each one into state and view
 * updates on the CardPayPresenter held in page. Every handler reads or writes that presenter's
 * fields (view, cardApp, signVerifier, activity, feedFlag, protocols, dataObject). Null guards
 * drop most callbacks that arrive after the view or card is gone. The balance, event, notice and
 * pay-result handlers check a sign before using the data, either through page.signVerifier or
 * through SignUtil with a key index taken from the request time. Failures are logged, reported
 * through ReportManager, or shown to the user through DialogUtil2.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.r;
import com.google.gson.s;
import com.google.gson.t;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.listener.BalanceCallback;
import com.gardatec.android.qqplugin.listener.EventCallback;
import com.gardatec.android.qqplugin.listener.InitCallback;
import com.gardatec.android.qqplugin.listener.NoticeCallback;
import com.gardatec.android.qqplugin.listener.OrderListener;
import com.gardatec.android.qqplugin.listener.PageCallback;
import com.gardatec.android.qqplugin.listener.RecommendCallback;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.EventPackageLoader;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

/**
 * One object implements eight listener interfaces, and each handler reaches the page only through
 * page.
 */
class CardPageCallback implements InitCallback, BalanceCallback, EventCallback, NoticeCallback, OrderListener,
        RecommendCallback, AgreementCallback, PageCallback {
    /**
     * The presenter whose fields the handlers read and mutate; it is set once in the constructor.
     */
    final CardPayPresenter page;

    CardPageCallback(CardPayPresenter self) {
        this.page = self;
    }

    @Override
    public void onInitFailed(int i, ArrayMap<String, String> params, r response) {
        // The failure path still refreshes the page text from config. It then passes the response
        // and the current feedFlag to DeviceEnv.
        page.initHelper.processInitError(page.self, response);
        page.view.setPageDocFromCfg();

        DeviceEnv.handleResponse(page.activity, response, page.feedFlag);
    }

    @Override
    public void onInitSuccess(ArrayMap<String, String> params, r response) {
        // A missing collaborator or a null response ends the call before anything is processed.
        if (page.initHelper == null || page.view == null || page.signVerifier == null || response == null) {
            return;
        }
        // An exception from processInitCL is reported, but it does not stop the page text refresh
        // below.
        try {
            page.initHelper.processInitCL(response);
        } catch (Exception ex) {
            ReportManager.getInstance().report(ex, "查余页面初始化验签异常", null);
        }

        page.view.setPageDocFromCfg();
    }

    @Override
    public void onBalanceQueried(int i, ArrayMap<String, String> params, r response) {
        if (page.view == null || page.signVerifier == null || page.cardApp == null || response == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance success, but response is null or other exp.");
            return;
        }

        // The last four characters of the card number, parsed as an int, must equal the sequence
        // i. For example, a card number ending in "0123" gives 123, so a reply for any other
        // sequence is dropped.
        int cardno = Integer.parseInt(page.cardApp.getCardNo().substring(page.cardApp.getCardNo().length() - 4));
        if (cardno != i) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance card num != seq");
            return;
        }

        // An absent retcode becomes -1, so it fails the zero check.
        int retCode = response.c("retcode") != null ? response.c("retcode").f() : -1;
        if (retCode != 0) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance success, but retCode != 0");
            return;
        }
        // An absent sign becomes an empty string and is passed to the verifier as it is.
        String sign = response.c("sign") != null ? response.c("sign").c() : "";
        if (!page.signVerifier.verify(response, sign)) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance check sign failed. params = " + params + "response = " + response);
            return;
        }

        String balance = response.c("card_balance") != null ? response.c("card_balance").c() : "";
        if (StringUtil2.isEmpty(balance)) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance card balance is null. params = " + params + "response = " + response);
            return;
        }

        // The balance is stored even when it is zero or negative. Only the tip and the
        // cloud-balance display below need a positive amount.
        page.cardApp.setBalance(balance);

        if (Float.parseFloat(balance) <= 0) {
            return;
        }

        // 设置查询到的余额
        String balanceTip = response.c("balance_title") != null ? response.c("balance_title").c() : "";
        if (StringUtil2.isEmpty(balanceTip) && Float.parseFloat(balance) > 0) {
            // The balance is written as hundredths: it is left-padded to three digits and split
            // before the last two. For example, "5" becomes "005" and then "0.05", and "1234"
            // becomes "12.34". A trailing "00" is dropped instead of printed, so "1200" becomes
            // "12".
            String fContent;
            String digits = balance;
            while (digits.length() < 3) {
                digits = "0" + digits;
            }
            if (digits.endsWith("00")) {
                fContent = digits.substring(0, digits.length() - 2);
            } else {
                fContent = digits.substring(0, digits.length() - 2) + "." + digits.substring(digits.length() - 2);
            }

            balanceTip = String.format("您有%s元待充入卡中，去滴卡 >", fContent);
        }

        page.cardApp.setBalanceTip(balanceTip);

        if (Float.parseFloat(balance) > 0) {
            page.view.showCloudBalance(page.cardApp.getCardId(), balance);
        }
    }

    @Override
    public void onEventQueried(ArrayMap<String, String> params, r response) {
        // The time parameter is required because the sign key index is derived from it.
        if (params == null || StringUtil2.isEmpty(params.get("time"))) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but params is error : " + params);
            return;
        }
        if (response == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but response is null");
            return;
        }

        // Any failure inside this block, such as a bad time, a missing sign or a missing
        // has_event, is logged and ends the call.
        try {
            long time = Long.parseLong(params.get("time"));
            // The key index is the time modulo 16, which is 0 to 15 for non-negative times. For
            // example, time 1234567 gives index 7.
            int keyIndex = (int) (time % 16);
            boolean valid = SignUtil.verify(keyIndex, response, response.b("sign").c());
            if (!valid) {
                LogUtil.w(CardPayPresenter.TAG, "Query event success, but check sign error. param = " + params + "response = " + response);
                return;
            }

            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as no
            // event.
            boolean hasEvent = Boolean.parseBoolean(response.b("has_event").c());
            if (!hasEvent) {
                return;
            }
        } catch (Exception ex) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but parse response error. param = " + params + "response = " + response);
            return;
        }

        // The loader's result is delivered to an EventPackageCallback, which holds this object so
        // that it can reach page.view.
        EventPackageLoader.getInstance(page.activity).load(response, new EventPackageCallback(this));
    }

    @Override
    public void onCallbackIgnored(int what, ArrayMap<String,String> params, r response) {
    }

    @Override
    public void onReloadPage(ArrayMap<String, String> params, r response) {
        if (null != page.view) {
            page.view.goReloadPage(response);
        }
    }

    @Override
    public void onRecommendIgnored(int what, ArrayMap<String, String> params, r response) {
    }

    @Override
    public void onRecommend(ArrayMap<String, String> params, r response) {
        if (null != page.view) {
            page.view.setRecommentLayout(response);
        }
    }

    @Override
    public void onNoticeQueried(int i, ArrayMap<String, String> params, r response) {
        // The guards run in order: a missing view or card, then a null response, then a standard
        // code that differs from the sequence i.
        if (page.view == null || page.cardApp == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query notice success, but mMainView or mCardApp is null");
            return;
        } else if (response == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query notice success, but response is null");
            return;
        } else if (page.cardApp.getStandardCode() != i) {
            LogUtil.w(CardPayPresenter.TAG, "Query notice success, mCardApp.getStandardCode() != seq");
            return;
        }

        // Unlike the balance handler, a missing retcode or sign here throws. The catch then logs
        // the error and leaves the page unchanged.
        try {
            int retCode = response.c("retcode").f();
            if (retCode != 0) {
                LogUtil.w(CardPayPresenter.TAG, "Query notice success, but retCode = " + retCode);
                return;
            }

            // The key index is derived the same way as in onEventQueried: the request time modulo
            // 16.
            long time = Long.parseLong(params.get("time"));
            int keyIndex = (int) (time % 16);
            boolean valid = SignUtil.verify(keyIndex, response, response.b("sign").c());
            if (!valid) {
                LogUtil.w(CardPayPresenter.TAG, "Query notice check sign error, params = " + params + " response = " + response);
                return;
            }

            boolean hasNotice = Boolean.parseBoolean(response.b("has_notice").c());
            if (!hasNotice) {
                return;
            }

            // The notice is built directly from the verified response and shown.
            NoticeEntity notice = new NoticeEntity(response);
            page.view.showNotice(notice);
        } catch (Exception ex) {
            LogUtil.e(CardPayPresenter.TAG, ex, "Query notice parse response error, params = " + params + " response = " + response);
        }
    }

    @Override
    public void onPayResult(ArrayMap<String, String> params,r response) {
        // Without a verifier or view nothing happens, not even closing the dialog.
        if (page.signVerifier == null || page.view == null) {
            return;
        }

        if (response == null) {
            return;
        }

        // The dialog is closed before any checks, so it also closes when the result is rejected.
        page.view.closeDialog();
        try {
            int retCode = response.c("retcode") != null ? response.c("retcode").f() : -1;
            // A non-zero retcode ends the call with no message. Only retcode 0 with a verified
            // sign goes on to payment.
            if (retCode == 0) {
                t objElement = response.c("sign");
                if (objElement != null && page.signVerifier.verify(response, objElement.c())) {
                    String tokenId = response.c("token_id") != null ? response.c("token_id").c() : "";
                    String payMethod = response.c("pay_method") != null ? response.c("pay_method").c() : "";

                    // A pay_method of "reservoir" routes to the redeposit activity with the attach
                    // string. Any other value, including an empty one, goes to the normal pay flow
                    // with token_id.
                    if (!TextUtils.isEmpty(payMethod) && "reservoir".equals(payMethod)) {//蓄水池
                        String attach = response.c("attach") != null ? response.c("attach").c() : "";
                        page.view.jumpRedepositActivity(attach, payMethod);
                    } else {
                        page.view.pay(tokenId, page.cardApp);
                    }
                } else {
                    DialogUtil2.show(page.activity, page.activity.getString(R.string.tenpay_sdk_sign_error), 1);
                }
            }
        } catch (Exception ex) {
            // The catch reports the whole response and then shows retmsg. That lookup runs outside
            // the try.
            ReportManager.getInstance().report(ex, "response=" + (response != null ? response.toString() : ""), null);
            DialogUtil2.show(page.activity, response.b("retmsg").c(), 1);
        }
    }

    @Override
    public void onPayAgreementIgnored(int what, ArrayMap<String, String> params, r response) {
    }

    @Override
    public void onPayAgreement(ArrayMap<String, String> params, r response) {
        // The steps run in order: show the pay button, set up the agreement by showflag, store the
        // response, call searchHongbao, then apply the support tip.
        if (page.view == null) {
            return;
        }
        if (response == null) {
            return;
        }
        page.view.showPayBtn();

        // A showflag of 0, which is also the default, hides the agreement, and 1 shows it. Any
        // other value leaves the container untouched.
        int showFlag = 0;
        if (response.c("showflag") != null) {
            showFlag = response.c("showflag").f();
        }
        if (showFlag == 0) {
            page.view.hidePayAgreeMentContainer();
        } else if (showFlag == 1) {
            page.view.showPayAgreeMentContainer();
            String protocols = "";
            if (response.c("protocols") != null) {
                protocols = response.c("protocols").c();
            }
            r protocolObject = null;
            if (!StringUtil2.isEmpty(protocols)) {
                try {
                    // The protocols string is converted through s into an object. Its content is
                    // shown, and its id is kept below.
                    protocolObject = new s().a(protocols).l();
                    if (protocolObject != null) {
                        if (protocolObject.c("content") != null) {
                            page.view.showPayAgreeMent(protocolObject.c("content").c(), page.view);
                        }
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "protocols=" + protocols, null);
                }
            }
            // page.protocols changes only when an object was obtained. An empty or unconvertible
            // protocols string leaves the previous id in place.
            if (protocolObject != null) {
                page.protocols = (protocolObject.c("id") != null ? protocolObject.c("id").c() : "");
            }
        }

        // The whole response is stored on the presenter before searchHongbao runs.
        page.dataObject = response;

        page.searchHongbao();

        // 显示支持程度提示
        if (page.cardApp != null && page.cardApp.getSupportState() == 0) {
            page.view.hidePayBtn();
            page.view.setPayTip(page.activity.getString(R.string.tenpay_buscard_pay_card_unsupport),
                    "qb_tenpay_bus_pay_card_unsupport",
                    "qb_tenpay_bus_pay_card_unsupport_link",
                    3);
        } else if (page.cardApp != null && page.cardApp.getCardId() != null && page.cardApp.getBalance() != null) {
            if (Float.parseFloat(page.cardApp.getBalance()) > 0) {
                page.view.showCloudBalance(page.cardApp.getCardId(), page.cardApp.getBalance());
            }
        }
    }

    @Override
    public void onCardPageRefresh(int i, ArrayMap<String, String> params, r response) {
        page.view.setPageDocFromCfg();
    }

    @Override
    public void onPageRefresh(int i, ArrayMap<String, String> params, r response) {
        page.view.setPageDocFromCfg();
    }

    @Override
    public void onRedeposit(int i, ArrayMap<String, String> params, r response) {
        // The page text is refreshed only while the view is still attached.
        if (null != page.view) {
            page.view.setPageDocFromCfg();
        }
        // DeviceEnv receives the response even when the view is gone.
        DeviceEnv.handleResponse(page.activity, response, page.feedFlag);

        if (null != page.view) {
            page.view.closeDialog();
        }

        // When retresult is present, it is converted through s into the object given to
        // DialogParams. When it is empty, the plain retmsg is shown instead.
        String resultStr = "";
        if (response.c("retresult") != null) {
            resultStr = response.c("retresult").c();
        }

        // Code 125420086 opens phone registration with the card's identifiers, or shows a
        // parameter-error dialog if there is no card. All other codes end in a dialog.
        if (i == 125420086) {
            if (page.cardApp != null) {
                page.view.goToPhoneRegister(page.cardApp.getAid(), page.cardApp.getStandardCode(), page.cardApp.getCardCode(), page.cardApp.getRegisterCode(), page.cardApp.getUin());
            } else {
                DialogUtil2.show(page.activity, page.activity.getString(R.string.tenpay_sdk_card_query_params_error), 1);
            }
        } else {
            if (!StringUtil2.isEmpty(resultStr)) {
                try {
                    s gson = new s();
                    r resultObj = gson.a(resultStr).l();

                    if (resultObj != null) {
                        // Only codes 125420085 and 125420087 add extra arguments: dialog_citycode
                        // holding the standard code, or firendqq holding card_bind_uin. Other
                        // codes pass a null bundle.
                        Bundle bundle = null;
                        if (i == 125420085) {
                            bundle = new Bundle();
                            bundle.putInt("dialog_citycode", page.cardApp.getStandardCode());
                        } else if (i == 125420087) {
                            bundle = new Bundle();
                            bundle.putString("firendqq", response.b("card_bind_uin").c());
                        }
                        DialogParams dialogParams = new DialogParams(resultObj, bundle);
                        DialogUtil2.show(page.activity, dialogParams);
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "result=" + (resultStr != null ? resultStr.toString() : ""), null);
                    DialogUtil2.show(page.activity, response.b("retmsg").c(), 1);
                }
            } else {
                DialogUtil2.show(page.activity, response.b("retmsg").c(), 1);
            }
        }
    }

    @Override
    public void onPayError(int i, ArrayMap<String, String> params, r response) {
        page.view.setPageDocFromCfg();

        // feedFlag starts at 9001, and the branches below may overwrite it. Its final value goes
        // into the report at the end.
        page.feedFlag = 9001;

        t showFlagObj = response.c("showflag");
        page.view.hidePayBtn();

        // The cached actid is read up front for the SHOW report.
        String actId = CacheStore.getInstance(page.activity.getApplicationContext()).getString("cache_from_actid", 0);

        // A showflag of 2 swaps the pay tip for the recommend container, and the error code i is
        // not consulted.
        if (showFlagObj != null && showFlagObj.f() == 2) {
            page.view.hidePayTipLayout();
            page.view.showRecommendContainer();

            t nfcfriendsObj = response.c("nfcfriends");
            if (nfcfriendsObj != null && !StringUtil2.isEmpty(nfcfriendsObj.c())) {
                try {
                    s gson = new s();
                    r nfcfriendsEntity = gson.a(nfcfriendsObj.c()).l();
                    if (nfcfriendsEntity != null) {
                        t textObj = nfcfriendsEntity.c("text");
                        t btnTextObj = nfcfriendsEntity.c("btn_text");
                        t jumpurlObj = nfcfriendsEntity.c("jump_url");

                        if (textObj != null && !StringUtil2.isEmpty(textObj.c())) {
                            page.view.setRecommendText(textObj.c());
                        }
                        if (btnTextObj != null && !StringUtil2.isEmpty(btnTextObj.c())) {
                            page.view.setRecommedBtnText(btnTextObj.c());
                        }
                        if (jumpurlObj != null && !StringUtil2.isEmpty(jumpurlObj.c())) {
                            page.view.setRecommendBtnOnclickJumpUrl(jumpurlObj.c());
                        }
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "nfcfriends=" + (nfcfriendsObj == null ? "" : nfcfriendsObj), null);
                    // A failure while reading nfcfriends is reported and returns at once. This
                    // skips both the 9000 flag and the SHOW report.
                    return;
                }
            }

            page.feedFlag = 9000;
        } else {
            // The error code selects a tip and a feedFlag. For example, 66229404 shows the
            // qq_ver_low tip with flag 5000, while 66229400 and 66229401 only hide the tip and
            // keep 9001.
            switch (i) {
                case 161520101: {
                    page.view.disablePayBtn();
                    page.feedFlag = 8000;
                    break;
                }
                case 66229403: {// 不支持的卡
                    page.view.setPayTip(page.activity.getString(R.string.tenpay_buscard_pay_card_unsupport),
                            "qb_tenpay_bus_pay_card_unsupport",
                            "qb_tenpay_bus_pay_card_unsupport_link",
                            3);
                    page.feedFlag = 7000;
                    break;
                }
                case 66229405: {
                    page.view.setPayTip(page.activity.getString(2131427380),
                            "qb_tenpay_bus_pay_mobile_unsupport",
                            "qb_tenpay_bus_pay_mobile_unsupport_link",
                            0);
                    page.feedFlag = 6000;
                    break;
                }
                case 66229401:
                case 66229400:
                    page.view.hidePayTipLayout();
                    break;
                case 66229404: {// 手机QQ版本低
                    page.view.setPayTip(page.activity.getString(R.string.tenpay_buscard_pay_qq_ver_low_unsupport),
                            "qb_tenpay_bus_pay_qq_ver_low_unsupport",
                            "qb_tenpay_bus_pay_qq_ver_low_unsupport_link",
                            1);
                    page.feedFlag = 5000;
                    break;
                }
                case 66229406:
                case 66229407: {// 手机OS版本低
                    page.view.setPayTip(page.activity.getString(R.string.tenpay_buscard_pay_os_ver_low_unsupport),
                            "qb_tenpay_bus_pay_os_ver_low_unsupport",
                            "qb_tenpay_bus_pay_os_ver_low_unsupport_link",
                            2);
                    page.feedFlag = 4000;
                    break;
                }
                case -100: {
                    page.view.hidePayTipLayout();
                    DialogUtil2.show(page.activity, page.activity.getString(R.string.tenpay_sdk_param_error), 1);
                    break;
                }
                // Unknown codes show retmsg in a dialog and keep feedFlag 9001, as code -100 does.
                default:
                    DialogUtil2.show(page.activity, response.b("retmsg").c(), 1);
                    page.view.hidePayTipLayout();
                    break;
            }
        }

        // The SHOW event is reported with the final feedFlag, for example 7000 after code
        // 66229403.
        ReportManager.getInstance().report(ReportConstant.ModuleEventName.SHOW, actId, "1001", page.feedFlag, 0);
    }
}
