package com.gardatec.android.qqplugin.buscard;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.t;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.callback.CloudBalanceCallback;
import com.gardatec.android.qqplugin.callback.EventQueryCallback;
import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.callback.NoticeCallback;
import com.gardatec.android.qqplugin.callback.PayOrderCallback;
import com.gardatec.android.qqplugin.callback.PayRefundCallback;
import com.gardatec.android.qqplugin.callback.ReloadCallback;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.EventPackageLoader;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.TipsInfo;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * One handler serves every query callback of a TransitPayPresenter. It keeps no state of its own
 * and reads the presenter's fields when each callback runs, which is why most methods first check
 * that view, payProcessor or currentCard are set.
 */
class QueryResponseHandler implements InitCallback, CloudBalanceCallback, EventQueryCallback,
        ReloadCallback, NoticeCallback, PayOrderCallback,
        PayRefundCallback {
    final TransitPayPresenter page;

    QueryResponseHandler(TransitPayPresenter page) {
        this.page = page;
    }

    /**
     * 初始化验签接口调用失败回调
     *
     * @param retCode response中的retCode
     * @param param   请求参数
     * @param cgiRsp  接口调用结果返回
     */
    @Override
    public void onInitFailed(int retCode, ArrayMap<String, String> param, JsonObject cgiRsp) {
        // Runs the host's init error handling first, then restores the page text from config, then
        // passes the response to DeviceInfo with the current refreshMode.
        page.pageHost.processInitError(page.presenterRef, cgiRsp);
        page.view.setPageDocFromCfg();
        DeviceInfo.checkQPayResponse(page.activity, cgiRsp, page.refreshMode);
    }

    /**
     * 初始化验签接口调用成功回调
     */
    @Override
    public void onInitSucceeded(ArrayMap<String, String> params, JsonObject rsp) {
        // Nothing happens unless the host, view, payProcessor and response are all present.
        if (page.pageHost != null && page.view != null && page.payProcessor != null && rsp != null) {
            // A failure inside processInitCL is only reported, so the page text below is still set
            // from config.
            try {
                page.pageHost.processInitCL(rsp);
            } catch (Exception e) {
                ReportFacade.getInstance().reportException(e, "查余页面初始化验签异常", null);
            }
            page.view.setPageDocFromCfg();
        }
    }

    @Override
    public void onCloudBalanceQueried(int seq, ArrayMap<String, String> params, JsonObject rsp) {
        String cardBalance;

        if (page.view != null && page.payProcessor != null && page.currentCard != null && rsp != null) {
            String cardNum = page.currentCard.getCardNum();
            // Only the response for the card now shown is used. seq must equal the number formed
            // by the last four digits of the card number, e.g. "...0123" gives 123.
            int card4Num = Integer.parseInt(cardNum.substring(cardNum.length() - 4));
            if (card4Num != seq) {
                LogUtil.reportError(TransitPayPresenter.TAG, "Query cloud balance card num != seq");
                return;
            }
            // When the lookup gives null, retcode is taken as -1 and rejected like any non-zero
            // code.
            int retcode = null == rsp.c("retcode") ? -1 : rsp.c("retcode").f();
            if (retcode != 0) {
                LogUtil.reportError(TransitPayPresenter.TAG, "Query cloud balance success, but retCode != 0");
                return;
            }
            String sign = null == rsp.c("sign") ? "" : rsp.c("sign").c();
            // The signature is checked before any balance field is read.
            if (!page.payProcessor.checkSign(rsp, sign)) {
                LogUtil.reportError(TransitPayPresenter.TAG, "Query cloud balance check sign failed. params = " + params + "response = " + rsp);
                return;
            }
            cardBalance = null == rsp.c("card_balance") ? "" : rsp.c("card_balance").c();
            if (Utils.isEmpty(cardBalance)) {
                LogUtil.reportError(TransitPayPresenter.TAG, "Query cloud balance card balance is null. params = " + params + "response = " + rsp);
                return;
            }
            // The balance is stored on the card even when it is zero or below. Only a positive
            // balance gets a tip and is shown.
            page.currentCard.setCardBalance(cardBalance);
            if (Float.parseFloat(cardBalance) <= 0f) {
                return;
            }
            String title = null == rsp.c("balance_title") ? "" : rsp.c("balance_title").c();
            // Without a server title, one is built from the balance, which is given in hundredths:
            // "1250" becomes "12.50" and "1200" becomes "12".
            if (Utils.isEmpty(title) && Float.parseFloat(cardBalance) > 0) {
                // 最后两位为小数部分
                String amount;
                String digits = cardBalance.length() < 3 ? ("00" + cardBalance).substring(cardBalance.length() - 1) : cardBalance;
                if (digits.endsWith("00")) {
                    amount = digits.substring(0, digits.length() - 2);
                } else {
                    amount = digits.substring(0, digits.length() - 2) + "." + digits.substring(digits.length() - 2);
                }
                title = String.format("您有%s元待充入卡中，去嘀卡", amount);
            }
            page.currentCard.setBalanceTip(title);

            if (Float.parseFloat(cardBalance) > 0) {
                page.view.showCloudBalance(page.currentCard.getCardNo(), cardBalance);
            }
        } else {
            LogUtil.reportError(TransitPayPresenter.TAG, "Query cloud balance success, but response is null or other exp.");
        }
    }

    @Override
    public void onEventQueried(ArrayMap<String, String> param, JsonObject rsp) {
        // The time parameter is required because the signature index is derived from it.
        if (param == null || Utils.isEmpty(param.get("time"))) { //防止NPE
            LogUtil.reportError(TransitPayPresenter.TAG, "Query event success, but params is error : " + param);
            return;
        }

        if (null == rsp) {
            LogUtil.reportError(TransitPayPresenter.TAG, "Query event success, but response is null");
        } else {
            try {
                long time = Long.parseLong(param.get("time"));
                // The signature index is time modulo 16, so 0 to 15 for a non-negative time; e.g.
                // time 1000 gives index 8.
                int index = (int) (time % 16L);
                t item = rsp.b("sign");
                String sign = item.c();
                if (SignUtil.verifySignIndexed(index, rsp, sign)) {
                    t hasEvent = rsp.b("has_event");
                    // has_event is parsed as a boolean string. Anything other than "true",
                    // ignoring case, ends the handling.
                    if (!Boolean.parseBoolean(hasEvent.c())) {
                        return;
                    }
                } else {
                    LogUtil.reportError(TransitPayPresenter.TAG, "Query event success, but check sign error. param = " + param + "response = " + rsp);
                    return;
                }
            } catch (Exception e) {
                LogUtil.reportError(TransitPayPresenter.TAG, "Query event success, but parse response error. param = " + param + "response = " + rsp);
                return;
            }

            // Events are loaded only after a valid signature and a true has_event. The result
            // arrives through EventPackageCallback.
            EventPackageLoader loader = EventPackageLoader.getInstance(page.activity.getApplicationContext());
            loader.load(rsp, new EventPackageCallback(this));
        }
    }

    /**
     * This page does nothing for ignored queries; the same holds for onPayQueryIgnored,
     * onRetryIgnored and onCloseIgnored.
     */
    @Override
    public void onQueryIgnored(int retCode, ArrayMap<String, String> params, JsonObject cgiRsp) {

    }

    @Override
    public void onReloadPage(ArrayMap<String, String> param, JsonObject rsp) {
        if (page.view != null) {
            page.view.goReloadPage(rsp);
        }
    }

    @Override
    public void onPayQueryIgnored(int retCode, ArrayMap<String, String> params, JsonObject cgiRsp) {

    }

    /**
     * 获取订单成功回调
     */
    @Override
    public void onResponse(ArrayMap<String, String> params, JsonObject rsp) {
        // Returns without closing the dialog when the processor, view or response is missing.
        if (page.payProcessor == null || page.view == null || rsp == null)
            return;

        // The dialog is closed before retcode is read, so it also closes for failed orders. A
        // non-zero retcode does nothing more.
        page.view.closeDialog();
        try {
            int retCode = null == rsp.c("retcode") ? -1 : rsp.c("retcode").f();
            if (0 == retCode) {
                t signItem = rsp.c("sign");
                if (signItem != null && page.payProcessor.checkSign(rsp, signItem.c())) {
                    String tokenId = null == rsp.c("token_id") ? "" : rsp.c("token_id").c();
                    String strPayMethod = null == rsp.c("pay_method") ? "" : rsp.c("pay_method").c();
                    // "reservoir" orders go to the redeposit screen with attach. Every other pay
                    // method, including an empty one, starts payment with token_id, which may be
                    // empty.
                    if (!TextUtils.isEmpty(strPayMethod) && "reservoir".equals(strPayMethod)) {
                        String attach = null == rsp.c("attach") ? "" : rsp.c("attach").c();
                        page.view.jumpRedepositActivity(attach, strPayMethod);
                        // Both branches report with the activity id cached under
                        // "cache_from_actid" and differ only in the event name.
                        String strID = EncryptLruCache.getInstance(page.activity.getApplicationContext()).getString("cache_from_actid", 0);
                        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.ORDERRESERVESUCCESS, strID, "1001", 2000, 0);
                    } else {
                        page.view.pay(tokenId, page.currentCard);
                        String strID = EncryptLruCache.getInstance(page.activity.getApplicationContext()).getString("cache_from_actid", 0);
                        ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.ORDERCGISUCCESS, strID, "1001", 2000, 0);
                    }
                } else {
                    // A missing sign or a failed check shows the same toast.
                    UiHelper.showToast(page.activity, page.activity.getString(R.string.tips_verify_sign_failed), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            ReportFacade.getInstance().reportException(e, "response=" + (null != rsp ? rsp.toString() : ""), null);
            UiHelper.showToast(page.activity, rsp.b("retmsg").c(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onFailure(ArrayMap<String, String> params, JsonObject rsp) {
        if (page.view == null || rsp == null) {
            return;
        }
        // The pay button is shown again before the response is read.
        page.view.showPayBtn();
        // A missing showflag counts as 0 and hides the agreement container. Values other than 0
        // and 1 leave the container unchanged.
        int showFlag = 0;
        String protocols = null;
        if (rsp.c("showflag") != null) {
            showFlag = rsp.c("showflag").f();
        }
        if (showFlag == 0) {
            page.view.hidePayAgreeMentContainer();
        } else if (showFlag == 1) {
            page.view.showPayAgreeMentContainer();
            if (rsp.c("protocols") != null) {
                protocols = rsp.c("protocols").c();
            }
            // protocols holds a JSON string inside the response. Its content object goes to
            // extraJson and its id goes to page.protocols.
            JsonObject response = null;
            if (!Utils.isEmpty(protocols)) {
                try {
                    JsonParser jsonParser = new JsonParser();
                    response = jsonParser.a(protocols).l();
                    if (response != null && response.d("content") != null) {
                        page.extraJson = response.d("content");
                    }
                } catch (Exception e1) {
                    ReportFacade.getInstance().reportException(e1, "protocols=" + protocols, null);
                }
            }
            // page.protocols changes only when protocols parsed. A parsed object without an id
            // sets it to "".
            if (response != null) {
                page.protocols = response.e("id") == null ? "" : response.e("id").toString();
            }
        }
        // Card info is updated from the response before the support flag and cloud balance below
        // are read.
        page.updateCardInfo(rsp);

        // A support flag of 0 hides the pay button, shows the unsupported tip and skips the cloud
        // balance.
        if (page.currentCard.getSupportFlag() == 0) {
            page.view.hidePayBtn();
            page.view.setPayTip(page.activity.getString(R.string.tips_card_unsupport), "qb_tenpay_bus_pay_card_unsupport", "qb_tenpay_bus_pay_card_unsupport_link", 3);
            return;
        }
        // The cloud balance is shown only when it is above zero.
        if (page.currentCard != null
                && page.currentCard.getCardNo() != null
                && page.currentCard.getCloudBalance() != null
                && Float.parseFloat(page.currentCard.getCloudBalance()) > 0) {
            page.view.showCloudBalance(page.currentCard.getCardNo(), page.currentCard.getCloudBalance());
        }

    }

    @Override
    public void onNoticeQueried(int seq, ArrayMap<String, String> params, JsonObject rsp) {
        if (page.view == null || page.currentCard == null) {
            LogUtil.reportError(TransitPayPresenter.TAG, "Query notice success, but mMainView or mCardApp is null");
            return;
        }

        if (null == rsp) {
            LogUtil.reportError(TransitPayPresenter.TAG, "Query notice success, but response is null");
        } else if (page.currentCard.getStandardCode() != seq) {
            LogUtil.reportError(TransitPayPresenter.TAG, "Query notice success, mCardApp.getStandardCode() != seq");
        } else {
            try {
                int retCode = rsp.c("retcode").f();
                if (retCode != 0) {
                    LogUtil.reportError(TransitPayPresenter.TAG, "Query notice success, but retCode = " + retCode);
                } else {
                    // Uses the same time-modulo-16 signature index as onEventQueried.
                    long time = Long.parseLong(params.get("time"));
                    int index = (int) (time % 16L);
                    t item = rsp.b("sign");
                    String sign = item.c();
                    if (!SignUtil.verifySignIndexed(index, rsp, sign)) {
                        LogUtil.reportError(TransitPayPresenter.TAG, "Query notice check sign error, params = " + params + " response = " + rsp);
                    } else {
                        // The notice is shown only when has_notice parses as true. Any exception
                        // while reading fields is only logged.
                        boolean hasNotice = Boolean.parseBoolean(rsp.b("has_notice").c());
                        if (hasNotice) {
                            NoticeEntity noticeEntity = new NoticeEntity(rsp);
                            page.view.showNotice(noticeEntity);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.reportException(TransitPayPresenter.TAG, e, "Query notice parse response error, params = " + params + " response = " + rsp);
            }
        }

    }

    @Override
    public void onRetryIgnored(int retCode, ArrayMap<String, String> params, JsonObject cgiRsp) {

    }

    @Override
    public void onCloseIgnored(int retCode, ArrayMap<String, String> params, JsonObject cgiRsp) {

    }

    @Override
    public void onResponseWithCode(int retCode, ArrayMap<String, String> params, JsonObject cgiRsp) {
        // A null response is ignored entirely.
        if (cgiRsp != null) {
            // The response check and dialog close happen for every code, before the branches
            // below.
            DeviceInfo.checkQPayResponse(page.activity, cgiRsp, page.refreshMode);
            if (page.view != null) {
                page.view.closeDialog();
            }
            String retResult = null == cgiRsp.c("retresult") ? "" : cgiRsp.c("retresult").c();
            // This code opens phone registration with the card's phone, standard code, real name,
            // ID number and extra registration data. Without a current card, a default error toast
            // is shown.
            if (retCode == 125420086) {
                if (page.currentCard != null) {
                    page.view.goToPhoneRegister(page.currentCard.getPhoneNo(), page.currentCard.getStandardCode(), page.currentCard.getRealName(), page.currentCard.getIdNo(), page.currentCard.getRegisterExtra());
                } else {
                    UiHelper.showToast(page.activity, page.activity.getString(R.string.tips_default_error), Toast.LENGTH_LONG);
                }
            } else if (!Utils.isEmpty(retResult)) {
                JsonParser jsonParser = new JsonParser();
                try {
                    JsonObject response = jsonParser.a(retResult).l();
                    if (response != null) {
                        Bundle extraInfo = null;
                        if (retCode == 125420085) {
                            extraInfo = new Bundle();
                            extraInfo.putInt("dialog_citycode", page.currentCard.getStandardCode());
                        } else if (retCode == 125420087) {
                            extraInfo = new Bundle();
                            extraInfo.putString("firendqq", cgiRsp.b("card_bind_uin").c());
                        }
                        TipsInfo tipsInfo = new TipsInfo(response, extraInfo);
                        UiHelper.postTips(page.activity, tipsInfo);
                    }
                } catch (Exception e1) {
                    // If retresult cannot be parsed, the handler falls back to a retmsg toast.
                    ReportFacade.getInstance().reportException(e1, "result=" + (null != retResult ? retResult.toString() : ""), null);
                    UiHelper.showToast(page.activity, cgiRsp.b("retmsg").c(), Toast.LENGTH_LONG);
                }
            } else {
                // Without retresult, retmsg is shown as a toast.
                UiHelper.showToast(page.activity, cgiRsp.b("retmsg").c(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * 业务调用失败回调
     */
    @Override
    public void onFailureWithCode(int retCode, ArrayMap<String, String> param, JsonObject cgiRsp) {
        if (cgiRsp != null) {
            // refreshMode starts at 9001 and each branch may overwrite it. The SHOW report at the
            // end sends the final value, so every branch must set it before that report.
            page.refreshMode = 9001;
            t nfcFriendsElement = cgiRsp.c("showflag");
            // The pay button is hidden for every failure.
            page.view.hidePayBtn();
            String strId = EncryptLruCache.getInstance(page.activity.getApplicationContext()).getString("cache_from_actid", 0);
            // showflag 2 shows the recommendation container instead of the pay tip. text, btn_text
            // and jump_url are each applied only when not empty.
            if (nfcFriendsElement != null && nfcFriendsElement.f() == 2) {
                page.view.hidePayTipLayout();
                page.view.showRecommendContainer();
                t value = cgiRsp.c("nfcfriends");
                if (value != null && !Utils.isEmpty(value.c())) {
                    try {
                        String strInfo = value.c();
                        JsonParser jsonParser = new JsonParser();
                        JsonObject response = jsonParser.a(strInfo).l();
                        if (response != null) {
                            String recommendMainInfo = null;
                            String recommendBtnText = null;
                            String recommendBtnOnclickJumpUrl = null;
                            t rootItem = response.c("text");
                            if (rootItem != null) {
                                recommendMainInfo = rootItem.c();
                            }
                            rootItem = response.c("btn_text");
                            if (rootItem != null) {
                                recommendBtnText = rootItem.c();
                            }
                            rootItem = response.c("jump_url");
                            if (rootItem != null) {
                                recommendBtnOnclickJumpUrl = rootItem.c();
                            }
                            if (!Utils.isEmpty(recommendMainInfo)) {
                                page.view.setRecommendText(recommendMainInfo);
                            }
                            if (!Utils.isEmpty(recommendBtnText)) {
                                page.view.setRecommedBtnText(recommendBtnText);
                            }
                            if (!Utils.isEmpty(recommendBtnOnclickJumpUrl)) {
                                page.view.setRecommendBtnOnclickJumpUrl(recommendBtnOnclickJumpUrl);
                            }
                        }
                    } catch (Exception e) {
                        ReportFacade.getInstance().reportException(e, "nfcfriends=" + (null != value ? value : ""), null);
                        // A parse failure returns early, so no SHOW report is sent and refreshMode
                        // stays 9001.
                        return;
                    }
                }
                // Reached when nfcfriends is absent, empty or parsed without an exception.
                page.refreshMode = 9000;
            } else {
                // Codes without a case fall through to default.
                switch (retCode) {
                    case -100:
                        page.view.hidePayTipLayout();
                        UiHelper.showToast(page.activity, page.activity.getString(R.string.tips_network_error), Toast.LENGTH_LONG);
                        break;
                    case 66229400:
                    case 66229401:
                        page.view.hidePayTipLayout();
                        break;
                    case 66229403:
                        page.view.setPayTip(page.activity.getString(R.string.tips_card_unsupport), "qb_tenpay_bus_pay_card_unsupport", "qb_tenpay_bus_pay_card_unsupport_link", 3);
                        page.refreshMode = 7000;
                        break;
                    case 66229405:
                        page.view.setPayTip(page.activity.getString(R.string.tips_mobile_unsupport), "qb_tenpay_bus_pay_mobile_unsupport", "qb_tenpay_bus_pay_mobile_unsupport_link", 0);
                        page.refreshMode = 6000;
                        break;
                    case 66229406:
                    case 66229407:
                        page.view.setPayTip(page.activity.getString(R.string.tips_os_ver_low_unsupport), "qb_tenpay_bus_pay_os_ver_low_unsupport", "qb_tenpay_bus_pay_os_ver_low_unsupport_link", 2);
                        page.refreshMode = 4000;
                        break;
                    case 66229404:
                        page.view.setPayTip(page.activity.getString(R.string.tips_qq_ver_low_unsupport), "qb_tenpay_bus_pay_qq_ver_low_unsupport", "qb_tenpay_bus_pay_qq_ver_low_unsupport_link", 1);
                        page.refreshMode = 5000;
                        break;
                    case 161520101:
                        page.view.disablePayBtn();
                        page.refreshMode = 8000;
                        break;
                    default:
                        // Under default, retresult tips take precedence and retmsg is the
                        // fallback. The tip layout is hidden in both cases.
                        if (cgiRsp.c("retresult") != null) {
                            String retResult = null == cgiRsp.c("retresult") ? "" : cgiRsp.c("retresult").c();
                            try {
                                JsonParser jsonParser = new JsonParser();
                                JsonObject response = jsonParser.a(retResult).l();
                                TipsInfo tipsInfo = new TipsInfo(response, null);
                                UiHelper.postTips(page.activity, tipsInfo);
                            } catch (Exception e1) {
                                ReportFacade.getInstance().reportException(e1, "result=" + retResult, null);
                                if (cgiRsp.c("retmsg") != null)
                                    UiHelper.showToast(page.activity, cgiRsp.b("retmsg").c(), Toast.LENGTH_LONG);
                            }
                        } else if (cgiRsp.c("retmsg") != null)
                            UiHelper.showToast(page.activity, cgiRsp.b("retmsg").c(), Toast.LENGTH_LONG);
                        page.view.hidePayTipLayout();
                        break;
                }
            }
            ReportFacade.getInstance().reportAction(ReportConstant.ModuleEventName.SHOW, strId, "1001", page.refreshMode, 0);
        }
    }
}
