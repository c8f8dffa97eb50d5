package com.gardatec.android.qqplugin.buscard.page;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.entity.NoticeEntity;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.listener.AgreementCallback;
import com.gardatec.android.qqplugin.listener.BalanceCallback;
import com.gardatec.android.qqplugin.listener.EventListener;
import com.gardatec.android.qqplugin.listener.InitCallback;
import com.gardatec.android.qqplugin.listener.NoticeListener;
import com.gardatec.android.qqplugin.listener.OrderListener;
import com.gardatec.android.qqplugin.listener.PageCallback;
import com.gardatec.android.qqplugin.listener.RecommendListener;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.EventPackageLoader;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

/**
 * Receives every network callback for the card pay page and routes each result to the presenter's
 * view, card data and feedback flag.
 */
class CardPageCallback implements InitCallback, BalanceCallback, EventListener, NoticeListener, OrderListener,
        RecommendListener, AgreementCallback, PageCallback {
    final CardPayPresenter page;

    CardPageCallback(CardPayPresenter self) {
        this.page = self;
    }

    @Override
    public void onInitError(int i, ArrayMap<String, String> params, JsonObject response) {
        // Runs even if the response is null; the error helper and DeviceEnv receive it unchanged.
        page.initHelper.processInitError(page.self, response);
        page.view.setPageDocFromCfg();

        DeviceEnv.handleResponse(page.activity, response, page.feedFlag);
    }

    @Override
    public void onInitSuccess(ArrayMap<String, String> params, JsonObject response) {
        // All four must be present, because processInitCL and the page text refresh below use
        // them.
        if (page.initHelper == null || page.view == null || page.signVerifier == null || response == null) {
            return;
        }
        // A failure while processing the init response is only reported, so the page text is still
        // refreshed from config.
        try {
            page.initHelper.processInitCL(response);
        } catch (Exception ex) {
            ReportManager.getInstance().report(ex, "查余页面初始化验签异常", null);
        }

        page.view.setPageDocFromCfg();
    }

    @Override
    public void onBalanceSuccess(int i, ArrayMap<String, String> params, JsonObject response) {
        if (page.view == null || page.signVerifier == null || page.cardApp == null || response == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance success, but response is null or other exp.");
            return;
        }

        // The last four digits of the card number act as the request sequence. For example, a card
        // ending in "0123" gives 123, which must equal i, or the reply belongs to an earlier card
        // and is dropped.
        int cardno = Integer.parseInt(page.cardApp.getCardNo().substring(page.cardApp.getCardNo().length() - 4));
        if (cardno != i) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance card num != seq");
            return;
        }

        int retCode = response.getAsJsonPrimitive("retcode") != null ? response.getAsJsonPrimitive("retcode").getAsInt() : -1;
        if (retCode != 0) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance success, but retCode != 0");
            return;
        }
        String sign = response.getAsJsonPrimitive("sign") != null ? response.getAsJsonPrimitive("sign").getAsString() : "";
        // The signature is checked before any field of the response is trusted or stored.
        if (!page.signVerifier.verify(response, sign)) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance check sign failed. params = " + params + "response = " + response);
            return;
        }

        String balance = response.getAsJsonPrimitive("card_balance") != null ? response.getAsJsonPrimitive("card_balance").getAsString() : "";
        if (StringUtil2.isEmpty(balance)) {
            LogUtil.w(CardPayPresenter.TAG, "Query cloud balance card balance is null. params = " + params + "response = " + response);
            return;
        }

        // The balance is stored even when it is zero or negative. Only a positive balance goes on
        // to build a tip and show the cloud balance.
        page.cardApp.setBalance(balance);

        if (Float.parseFloat(balance) <= 0) {
            return;
        }

        // 设置查询到的余额
        String balanceTip = response.getAsJsonPrimitive("balance_title") != null ? response.getAsJsonPrimitive("balance_title").getAsString() : "";
        // The balance string is read as an amount with two implied decimals: "1500" becomes "15"
        // and "1250" becomes "12.50". A server-supplied balance_title takes priority over this
        // text.
        if (StringUtil2.isEmpty(balanceTip) && Float.parseFloat(balance) > 0) {
            String fContent;
            if (balance.endsWith("00")) {
                fContent = balance.substring(0, balance.length() - 2);
            } else {
                fContent = balance.substring(0, balance.length() - 2) + "." + balance.substring(balance.length() - 2);
            }

            balanceTip = String.format("您有%s元待充入卡中，去滴卡 >", fContent);
        }

        page.cardApp.setBalanceTip(balanceTip);

        if (Float.parseFloat(balance) > 0) {
            page.view.showCloudBalance(page.cardApp.getCardId(), balance);
        }
    }

    @Override
    public void onEventSuccess(ArrayMap<String, String> params, JsonObject response) {
        if (params == null || StringUtil2.isEmpty(params.get("time"))) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but params is error : " + params);
            return;
        }
        if (response == null) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but response is null");
            return;
        }

        try {
            // The "time" request parameter picks one of 16 verification keys. For example, time
            // 1700000005 gives keyIndex 5.
            long time = Long.parseLong(params.get("time"));
            int keyIndex = (int) (time % 16);
            // A missing "sign" or "has_event" field throws. The catch below treats that like a
            // failed check.
            boolean valid = SignUtil.verify(keyIndex, response, response.get("sign").getAsString());
            if (!valid) {
                LogUtil.w(CardPayPresenter.TAG, "Query event success, but check sign error. param = " + params + "response = " + response);
                return;
            }

            boolean hasEvent = Boolean.parseBoolean(response.get("has_event").getAsString());
            if (!hasEvent) {
                return;
            }
        } catch (Exception ex) {
            LogUtil.w(CardPayPresenter.TAG, "Query event success, but parse response error. param = " + params + "response = " + response);
            return;
        }

        // Events load asynchronously, and the result comes back through EventPackageCallback.
        EventPackageLoader.getInstance(page.activity).load(response, new EventPackageCallback(this));
    }

    @Override
    public void onEventError(int what, ArrayMap<String,String> params, JsonObject response) {
    }

    @Override
    public void onOrderSuccess(ArrayMap<String, String> params, JsonObject response) {
        if (null != page.view) {
            page.view.goReloadPage(response);
        }
    }

    @Override
    public void onRecommendError(int what, ArrayMap<String, String> params, JsonObject response) {
    }

    @Override
    public void onRecommendSuccess(ArrayMap<String, String> params, JsonObject response) {
        if (null != page.view) {
            page.view.setRecommentLayout(response);
        }
    }

    @Override
    public void onNoticeSuccess(int i, ArrayMap<String, String> params, JsonObject response) {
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

        // Missing fields throw inside this block and are logged. No notice is shown in that case.
        try {
            int retCode = response.getAsJsonPrimitive("retcode").getAsInt();
            if (retCode != 0) {
                LogUtil.w(CardPayPresenter.TAG, "Query notice success, but retCode = " + retCode);
                return;
            }

            long time = Long.parseLong(params.get("time"));
            int keyIndex = (int) (time % 16);
            boolean valid = SignUtil.verify(keyIndex, response, response.get("sign").getAsString());
            if (!valid) {
                LogUtil.w(CardPayPresenter.TAG, "Query notice check sign error, params = " + params + " response = " + response);
                return;
            }

            boolean hasNotice = Boolean.parseBoolean(response.get("has_notice").getAsString());
            if (!hasNotice) {
                return;
            }

            NoticeEntity notice = new NoticeEntity(response);
            page.view.showNotice(notice);
        } catch (Exception ex) {
            LogUtil.e(CardPayPresenter.TAG, ex, "Query notice parse response error, params = " + params + " response = " + response);
        }
    }

    @Override
    public void onPutOrderResult(ArrayMap<String, String> params,JsonObject response) {
        if (page.signVerifier == null || page.view == null) {
            return;
        }

        if (response == null) {
            return;
        }

        // The dialog is closed before parsing, so it also closes when retcode is non-zero. In that
        // case nothing else is shown.
        page.view.closeDialog();
        try {
            int retCode = response.getAsJsonPrimitive("retcode") != null ? response.getAsJsonPrimitive("retcode").getAsInt() : -1;
            if (retCode == 0) {
                JsonPrimitive objElement = response.getAsJsonPrimitive("sign");
                // The token and pay method are used only after the signature passes. A missing
                // sign gets the same error dialog as a bad one.
                if (objElement != null && page.signVerifier.verify(response, objElement.getAsString())) {
                    String tokenId = response.getAsJsonPrimitive("token_id") != null ? response.getAsJsonPrimitive("token_id").getAsString() : "";
                    String payMethod = response.getAsJsonPrimitive("pay_method") != null ? response.getAsJsonPrimitive("pay_method").getAsString() : "";

                    // The "reservoir" pay method goes to the redeposit page with the attach data.
                    // Every other method pays with the token.
                    if (!TextUtils.isEmpty(payMethod) && "reservoir".equals(payMethod)) {//蓄水池
                        String attach = response.getAsJsonPrimitive("attach") != null ? response.getAsJsonPrimitive("attach").getAsString() : "";
                        page.view.jumpRedepositActivity(attach, payMethod);
                    } else {
                        page.view.pay(tokenId, page.cardApp);
                    }
                } else {
                    DialogUtil2.show(page.activity, page.activity.getString(R.string.tenpay_sdk_sign_error), 1);
                }
            }
        } catch (Exception ex) {
            ReportManager.getInstance().report(ex, "response=" + (response != null ? response.toString() : ""), null);
            DialogUtil2.show(page.activity, response.get("retmsg").getAsString(), 1);
        }
    }

    @Override
    public void onNoticeError(int what, ArrayMap<String, String> params, JsonObject response) {
    }

    @Override
    public void onWhitelistResult(ArrayMap<String, String> params, JsonObject response) {
        if (page.view == null) {
            return;
        }
        if (response == null) {
            return;
        }
        // The pay button is shown first. The unsupported-card branch below may hide it again.
        page.view.showPayBtn();

        int showFlag = 0;
        if (response.getAsJsonPrimitive("showflag") != null) {
            showFlag = response.getAsJsonPrimitive("showflag").getAsInt();
        }
        // Only showflag 0 and 1 change the agreement container. Any other value leaves it as it
        // is.
        if (showFlag == 0) {
            page.view.hidePayAgreeMentContainer();
        } else if (showFlag == 1) {
            page.view.showPayAgreeMentContainer();
            String protocols = "";
            if (response.getAsJsonPrimitive("protocols") != null) {
                protocols = response.getAsJsonPrimitive("protocols").getAsString();
            }
            JsonObject protocolObject = null;
            if (!StringUtil2.isEmpty(protocols)) {
                try {
                    // "protocols" is a JSON string nested inside the response. It is parsed
                    // separately, and a parse failure is only reported.
                    protocolObject = new JsonParser().parse(protocols).getAsJsonObject();
                    if (protocolObject != null) {
                        if (protocolObject.getAsJsonPrimitive("content") != null) {
                            page.view.showPayAgreeMent(protocolObject.getAsJsonPrimitive("content").getAsString(), page.view);
                        }
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "protocols=" + protocols, null);
                }
            }
            if (protocolObject != null) {
                // The protocol id is kept even when the protocol has no "content" to display.
                page.protocols = (protocolObject.getAsJsonPrimitive("id") != null ? protocolObject.getAsJsonPrimitive("id").getAsString() : "");
            }
        }

        page.dataObject = response;

        page.searchHongbao();

        // 显示支持程度提示
        if (page.cardApp.getSupportState() == 0) {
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
    public void onOrderError(int i, ArrayMap<String, String> params, JsonObject response) {
        page.view.setPageDocFromCfg();
    }

    @Override
    public void onBalanceError(int i, ArrayMap<String, String> params, JsonObject response) {
        page.view.setPageDocFromCfg();
    }

    @Override
    public void onPutOrderError(int i, ArrayMap<String, String> params, JsonObject response) {
        // This runs before the null check on the view below.
        page.view.setPageDocFromCfg();
        DeviceEnv.handleResponse(page.activity, response, page.feedFlag);

        if (null != page.view) {
            page.view.closeDialog();
        }

        String resultStr = "";
        if (response.getAsJsonPrimitive("retresult") != null) {
            resultStr = response.getAsJsonPrimitive("retresult").getAsString();
        }

        // Code 125420086 leads to phone registration with the card's identifiers, or to a
        // parameter error dialog when there is no card. All other codes show a dialog.
        if (i == 125420086) {
            if (page.cardApp != null) {
                page.view.goToPhoneRegister(page.cardApp.getAid(), page.cardApp.getStandardCode(), page.cardApp.getCardCode(), page.cardApp.getRegisterCode(), page.cardApp.getUin());
            } else {
                DialogUtil2.show(page.activity, page.activity.getString(R.string.tenpay_sdk_card_query_params_error), 1);
            }
        } else {
            if (!StringUtil2.isEmpty(resultStr)) {
                try {
                    JsonParser gson = new JsonParser();
                    // "retresult" holds a JSON dialog description. An empty value falls back to
                    // the plain retmsg text.
                    JsonObject resultObj = gson.parse(resultStr).getAsJsonObject();

                    if (resultObj != null) {
                        Bundle bundle = null;
                        // Two codes add extras for the dialog: 125420085 adds the card's standard
                        // code, and 125420087 adds card_bind_uin.
                        if (i == 125420085) {
                            bundle = new Bundle();
                            bundle.putInt("dialog_citycode", page.cardApp.getStandardCode());
                        } else if (i == 125420087) {
                            bundle = new Bundle();
                            bundle.putString("firendqq", response.get("card_bind_uin").getAsString());
                        }
                        DialogParams dialogParams = new DialogParams(resultObj, bundle);
                        DialogUtil2.show(page.activity, dialogParams);
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "result=" + (resultStr != null ? resultStr.toString() : ""), null);
                    DialogUtil2.show(page.activity, response.get("retmsg").getAsString(), 1);
                }
            } else {
                DialogUtil2.show(page.activity, response.get("retmsg").getAsString(), 1);
            }
        }
    }

    @Override
    public void onWhitelistError(int i, ArrayMap<String, String> params, JsonObject response) {
        page.view.setPageDocFromCfg();

        // 9001 is the default feedback flag, reported when no branch below replaces it.
        page.feedFlag = 9001;

        JsonPrimitive showFlagObj = response.getAsJsonPrimitive("showflag");
        page.view.hidePayBtn();

        String actId = CacheStore.getInstance(page.activity.getApplicationContext()).getString("cache_from_actid", 0);

        // showflag 2 shows the recommendation area instead of a pay tip. Its text, button and link
        // come from the nested "nfcfriends" JSON string.
        if (showFlagObj != null && showFlagObj.getAsInt() == 2) {
            page.view.hidePayTipLayout();
            page.view.showRecommendContainer();

            JsonPrimitive nfcfriendsObj = response.getAsJsonPrimitive("nfcfriends");
            if (nfcfriendsObj != null && !StringUtil2.isEmpty(nfcfriendsObj.getAsString())) {
                try {
                    JsonParser gson = new JsonParser();
                    JsonObject nfcfriendsEntity = gson.parse(nfcfriendsObj.getAsString()).getAsJsonObject();
                    if (nfcfriendsEntity != null) {
                        JsonPrimitive textObj = nfcfriendsEntity.getAsJsonPrimitive("text");
                        JsonPrimitive btnTextObj = nfcfriendsEntity.getAsJsonPrimitive("btn_text");
                        JsonPrimitive jumpurlObj = nfcfriendsEntity.getAsJsonPrimitive("jump_url");

                        if (textObj != null && !StringUtil2.isEmpty(textObj.getAsString())) {
                            page.view.setRecommendText(textObj.getAsString());
                        }
                        if (btnTextObj != null && !StringUtil2.isEmpty(btnTextObj.getAsString())) {
                            page.view.setRecommedBtnText(btnTextObj.getAsString());
                        }
                        if (jumpurlObj != null && !StringUtil2.isEmpty(jumpurlObj.getAsString())) {
                            page.view.setRecommendBtnOnclickJumpUrl(jumpurlObj.getAsString());
                        }
                    }
                } catch (Exception ex) {
                    ReportManager.getInstance().report(ex, "nfcfriends=" + (nfcfriendsObj == null ? "" : nfcfriendsObj), null);
                    // On a parse failure this returns early, so the SHOW report at the end is not
                    // sent.
                    return;
                }
            }

            page.feedFlag = 9000;
        } else {
            // Each known error code sets its own tip and feedback flag. Codes 66229400, 66229401
            // and -100 keep 9001, and so does the default case.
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
                default:
                    DialogUtil2.show(page.activity, response.get("retmsg").getAsString(), 1);
                    page.view.hidePayTipLayout();
                    break;
            }
        }

        // Reports which feedback flag ended up shown, together with the cached activity id.
        ReportManager.getInstance().report(ReportConstant.ModuleEventName.SHOW, actId, "1001", page.feedFlag, 0);
    }
}
