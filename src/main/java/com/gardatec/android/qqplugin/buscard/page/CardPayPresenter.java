/*
 * Drives a bus card top-up page: it reacts to NFC read events, fills the card view with balance
 * and recharge options, picks coupons from server JSON, and builds the parameter maps for order,
 * notice, whitelist, cloud balance and web view requests. Network work goes through eight engine
 * objects created in the constructor. They all share one CardPageCallback, which onDestroy removes
 * again. A successful read stores readResult and cardApp, and later calls such as showDialog,
 * setState and refresh dereference them, so they rely on a card having been read first.
 * searchHongbao resets the coupon state (couponId, couponAmount, recommendAmount, matchedCoupons),
 * and showLoading and logEvent refine it before an order is put.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.cache.CacheStore;
import com.gardatec.android.qqplugin.buscard.session.BusCardLocationHandler;
import com.gardatec.android.qqplugin.buscard.session.ContextNfcHandler;
import com.gardatec.android.qqplugin.buscard.session.CredentialListener;
import com.gardatec.android.qqplugin.buscard.session.CredentialSaver;
import com.gardatec.android.qqplugin.buscard.session.LocationStarter;
import com.gardatec.android.qqplugin.buscard.session.NfcHandler;
import com.gardatec.android.qqplugin.callback.CardPayView;
import com.gardatec.android.qqplugin.callback.InitView;
import com.gardatec.android.qqplugin.engine.CloudBalanceEngine;
import com.gardatec.android.qqplugin.engine.EventEngine;
import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.engine.NoticeEngine;
import com.gardatec.android.qqplugin.engine.OrderEngine;
import com.gardatec.android.qqplugin.engine.PutOrderRequest;
import com.gardatec.android.qqplugin.engine.RecommendEngine;
import com.gardatec.android.qqplugin.engine.WhitelistRequest;
import com.gardatec.android.qqplugin.entity.HongBaoEntity;
import com.gardatec.android.qqplugin.entity.LoginInfo;
import com.gardatec.android.qqplugin.entity.WhitelistEntity;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardAppResult;
import com.gardatec.android.qqplugin.nfc.EventListener;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.SPEC;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.ApiUrls;
import com.gardatec.android.qqplugin.util.CommonParamUtil;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses prefs and buildParams from CommonParamsBuilder for the cached uin and skey and for the init
 * request.
 */
public class CardPayPresenter extends CommonParamsBuilder implements BusCardView, EventListener {
    static String TAG = CardPayPresenter.class.getSimpleName();
    Activity activity;
    private String activityName;
    /**
     * Holds the JSON read by searchHongbao and showLoading; its coupon fields are strings that
     * hold JSON themselves and are parsed a second time. Nothing in this class assigns it.
     */
    JsonObject dataObject;
    /**
     * Sent unchanged as the protocols order parameter; nothing in this class assigns it.
     */
    String protocols;
    private CardAppResult readResult;
    /**
     * Current top-up amount as produced by StringUtil2.yuanToFen. Its decimal string is the key
     * into coupon_rule and pay_amt_coupons, and it is the pay_fee of non-reservoir orders.
     */
    private long payAmount;
    /**
     * Set by searchHongbao only when a recommendation is shown, after which showLoading switches
     * payAmount to it; an empty string means no pending recommendation.
     */
    private String recommendAmount;

    private String couponId;
    private String couponAmount;
    /**
     * Largest recharge option that fits under the card's top-up headroom. It starts as "0" and
     * only showPageInfo changes it; clearCache rejects any entered amount above it.
     */
    private String defaultPay = "0";
    /**
     * Recharge options split from the card's pipe-separated list and returned by getCardNumbers.
     * showPageInfo's scan expects them in ascending order, because it treats the last one as the
     * biggest.
     */
    private String[] payAmounts;
    private JsonObject couponRule;
    private JsonObject payAmtCoupons;
    /**
     * Entries of pay_amt_coupons for the current payAmount, each carrying an id and can_use;
     * hideLoading joins them with couponDetailList.
     */
    private JsonArray matchedCoupons;
    private JsonArray couponDetailList;
    private CredentialListener credentialListener;
    private NfcHandler nfcHandler;
    LocationStarter locationStarter;
    CardPayView view;
    InitView initView;
    private InitEngine initEngine = null;
    private RecommendEngine recommendEngine = null;
    private EventEngine eventEngine = null;
    private WhitelistRequest whitelistRequest = null;
    private PutOrderRequest putOrderRequest = null;
    private OrderEngine orderEngine = null;
    private CloudBalanceEngine cloudBalanceEngine = null;
    private NoticeEngine noticeEngine = null;
    CardApp cardApp;
    private CardPageCallback cardPageCallback = null;
    CardPageLifecycle self;
    /**
     * Not changed within this class, so it stays 0 here. It is passed to showFeedDialog and
     * appendCommon and returned by getCardCount.
     */
    int feedFlag = 0;

    /**
     * Builds the NFC, credential and location helpers around the activity, then creates the eight
     * engines on the application context and registers one shared CardPageCallback on each;
     * onDestroy removes it from the same eight.
     */
    public CardPayPresenter(CardPayView view, InitView initView, Activity activity) {
        super(activity);
        this.credentialListener = new CredentialSaver(activity);
        this.nfcHandler = new ContextNfcHandler(activity);
        this.locationStarter = new BusCardLocationHandler(activity, view);
        this.view = view;
        this.initView = initView;
        this.activity = activity;
        self = this;

        initEngine = new InitEngine(activity.getApplicationContext());
        recommendEngine = new RecommendEngine(activity.getApplicationContext());
        eventEngine = new EventEngine(activity.getApplicationContext());
        whitelistRequest = new WhitelistRequest(activity.getApplicationContext());
        putOrderRequest = new PutOrderRequest(activity.getApplicationContext());
        orderEngine = new OrderEngine(activity.getApplicationContext());
        cloudBalanceEngine = new CloudBalanceEngine(activity.getApplicationContext());
        noticeEngine = new NoticeEngine(activity.getApplicationContext());
        cardPageCallback = new CardPageCallback(this);
        initEngine.addCallback(cardPageCallback);
        recommendEngine.addCallback(cardPageCallback);
        eventEngine.addCallback(cardPageCallback);
        whitelistRequest.addCallback(cardPageCallback);
        putOrderRequest.addCallback(cardPageCallback);
        orderEngine.addCallback(cardPageCallback);
        cloudBalanceEngine.addCallback(cardPageCallback);
        noticeEngine.addCallback(cardPageCallback);
    }

    /**
     * Sends a whitelist request built from the view's entity, using the given flag and the current
     * card's city code. cardApp must already be set by a read, as it is when onCardReadSuccess
     * calls this with 0.
     */
    @Override
    public void setState(int flag) {
        WhitelistEntity entity = view.getWhiteListInfoEntity();
        entity.setFlag(flag);
        entity.setCityCode(cardApp.getCityCode());
        whitelistRequest.requestWhitelist(entity);
    }

    @Override
    public void onNfcEvent(SPEC.EVENT event, Object... args) {
        // Events are ignored entirely when no view is attached.
        if (view != null) {
            if (event == SPEC.EVENT.READING) {
                view.showReadCardDialog();
            } else if (event == SPEC.EVENT.FINISHED) {
                view.closeDialog();
                view.hideCloudBalance();
                // A FINISHED event carries the read result as its first argument. Without one the
                // read counts as failed and readResult is cleared, so refresh and later reads do
                // not see the previous card.
                if (args != null && args.length > 0 && args[0] != null) {
                    readResult = (CardAppResult) args[0];
                    // Which follow-up runs depends on activityName as recorded by hideMessage. The
                    // card page goes through onCardReadSuccess, the friends page opens the card
                    // info web view, and any other value only stores the result.
                    if (this.activityName == "BusCardActivity") {
                        onCardReadSuccess();
                    } else if (this.activityName == "FriendsActivity") {
                        openCardInfoWebView("Friends");
                    }
                } else {
                    readResult = null;
                    view.onReadCardFailed();
                }
            } else if (event == SPEC.EVENT.ERROR) {
                view.closeDialog();
                view.onReadCardFailed();
            }
        }
    }


    @Override
    public void handleNfcIntent(NfcManager mgr, Intent intent) {
        // Hands the intent and this presenter to the NFC handler; nothing happens when the handler
        // is null.
        if (nfcHandler != null) {
            nfcHandler.dispatchNfc(mgr, intent, this);
        }
    }


    @Override
    public void showMessage(String activityName) {
        // Starts location lookup for the given page name, handing over the recommend and event
        // engines.
        if (locationStarter != null) {
            locationStarter.startLocation(activityName, recommendEngine, eventEngine);
        }
    }

    /**
     * Puts an order: it collects amount, card, coupon and channel fields into one map and passes
     * it to putOrderRequest. It needs a prior successful read, because cardApp and readResult are
     * dereferenced without checks; uin is null when no login is cached.
     */
    @Override
    public void showDialog(String payMethod, String pay_fee) {
        if (locationStarter != null) {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("version", "1.0");
            params.put("qq_ver", ApiUrls.qqVersion);
            if (!TextUtils.isEmpty(payMethod) && payMethod.equals("reservoir")) {//储值卡
                couponId = "";//储值卡支付强制设置不使用优惠信息
                couponAmount = "";
                params.put("pay_fee", pay_fee);
            } else {
                // Other pay methods charge payAmount, which clearCache or showLoading may have
                // changed after the page was shown.
                params.put("pay_fee", String.valueOf(payAmount));
            }
            // Balance, device id, city and check flag come from cardApp, the first application of
            // the last read, while card_id, card_phy_type, ats and rapdu come from readResult
            // itself.
            params.put("balance", String.valueOf(cardApp.getBalance()));
            params.put("device_id", cardApp.getDeviceId());
            params.put("device_type", Build.MODEL);
            params.put("city_code", cardApp.getCityCode() + "");
            params.put("card_id", readResult.getCardNo());
            params.put("uin", prefs.getString("SP_CACHE_UIN", null));
            params.put("card_phy_type", readResult.getCardType());
            params.put("check_card_flg", cardApp.getCheckCardFlag() + "");
            // The coupon fields hold whatever searchHongbao, showLoading or logEvent last set, and
            // are empty when no coupon applies.
            params.put("coupon_id", couponId);
            params.put("coupon_amount", couponAmount);
            params.put("ats", readResult.getAts());
            params.put("rapdu", readResult.getRapdu());
            params.put("protocols", protocols);
            params.put("pay_method", payMethod);
            // The activity id uses the same cache key as the report event in onCardReadSuccess.
            String channel_id = CacheStore.getInstance(activity.getApplicationContext()).getString("cache_from_channelid_bi", 0);
            String activityId = CacheStore.getInstance(activity.getApplicationContext()).getString("cache_from_actid", 0);
            params.put("channel_id", channel_id);
            params.put("act_id", activityId);
            putOrderRequest.putOrder(params);
        }
    }

    /**
     * Accepts only intents with a non-empty qq_version extra. As a side effect it stores that
     * value in ApiUrls.qqVersion, which showDialog and queryPayNotice send as qq_ver.
     */
    @Override
    public boolean isNfcIntent(Intent intent) {
        if (intent != null && intent.hasExtra("qq_version")) {
            String qq_version = intent.getStringExtra("qq_version");
            if (!StringUtil2.isEmpty(qq_version)) {
                ApiUrls.qqVersion = qq_version;
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the init request with the inherited common params, and runs the order query only on
     * the card page. hideMessage must have set activityName first, since equals on a null name
     * throws.
     */
    @Override
    public void onStart() {
        if (view != null && initEngine != null) {
            initEngine.sendInitRequest(buildParams(), 0);

            if (activityName.equals("BusCardActivity"))
                orderEngine.queryOrder();
        }
    }

    /**
     * Unregisters the shared callback from all eight engines registered in the constructor and
     * clears the coupon selection and any pending recommendation.
     */
    @Override
    public void onDestroy() {
        recommendEngine.removeCallback(cardPageCallback);
        eventEngine.removeCallback(cardPageCallback);
        noticeEngine.removeCallback(cardPageCallback);
        initEngine.removeCallback(cardPageCallback);
        whitelistRequest.removeCallback(cardPageCallback);
        putOrderRequest.removeCallback(cardPageCallback);
        orderEngine.removeCallback(cardPageCallback);
        cloudBalanceEngine.removeCallback(cardPageCallback);
        couponId = "";
        couponAmount = "";
        recommendAmount = "";
    }


    /**
     * Only records which page owns this presenter; onNfcEvent, onStart and getCardType branch on
     * this value or return it.
     */
    @Override
    public void hideMessage(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Records a coupon chosen outside this class; the amount is the first argument and the id the
     * second.
     */
    @Override
    public void logEvent(String couponAmount, String couponId) {
        this.couponId = couponId;
        this.couponAmount = couponAmount;
    }

    /**
     * Resumes NFC through the view and dismisses any read dialog still open.
     */
    @Override
    public void onResume() {
        if (view != null) {
            view.onNfcManaerResume();
            view.closeDialog();
        }
    }


    /**
     * Opens the card info page. The url, qrstring and referer come from the JSON in the login
     * extra info, and the method returns silently when that info or referer is empty. A missing
     * JSON key throws, and the catch reports it with the url read so far.
     */
    public void openCardInfoWebView(String qrsStr) {
        String url = null;

        try {
            LoginInfo loginInfo = view.getLoginInfo();
            String loginInfoStr = loginInfo.getExtraInfo();
            if (StringUtil2.isEmpty(loginInfoStr)) {
                return;
            }

            JsonObject loginJsonObj = new JsonParser().parse(loginInfoStr).getAsJsonObject();
            url = loginJsonObj.get("cardinfo_url").getAsString();

            String qrstring = loginJsonObj.get("qrstring").getAsString();
            String referer = loginJsonObj.get("referer").getAsString();
            if (StringUtil2.isEmpty(referer)) {
                return;
            }

            // scene 20 sends the card details, scene 21 sends none
            boolean empty = true;
            if (readResult != null) {
                if (readResult.size() != 0) {
                    // Overwrites the presenter's cardApp with the first application of the read,
                    // the same object that onCardReadSuccess would store.
                    cardApp = readResult.get(0);
                    if (cardApp != null && !cardApp.isInvalid()) {
                        empty = false;
                    }
                }
            } else {
                empty = true;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uin", loginInfo.getUin());
            params.put("skey", loginInfo.getSkey());
            params.put("skey_type", loginInfo.getSkeyType());
            // Only qrstring, deviceinfo and card_name are URL-encoded as UTF-8; the other values
            // go in raw.
            params.put("qrstring", URLEncoder.encode(qrstring, "UTF-8"));
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            params.put("deviceinfo", URLEncoder.encode(DeviceEnv.getClientEnv(activity), "UTF-8"));

            if (!empty) {
                params.put("card_face_no", cardApp.getCardFaceNo());
                params.put("card_no", readResult.getCardNo());
                params.put("card_type", readResult.getCardType());
                params.put("card_name", URLEncoder.encode(cardApp.getCardName(), "UTF-8"));
                params.put("city_code", String.valueOf(cardApp.getCityCode()));
                // card_balance is the raw balance passed through fenToYuan, the same conversion
                // showPageInfo uses for the balance text.
                params.put("card_balance", StringUtil2.fenToYuan(String.valueOf(cardApp.getBalance())));
                params.put("card_inner_no", readResult.getCardInnerNo());
                params.put("scene", String.valueOf(20));
            } else {
                params.put("scene", String.valueOf(21));
            }
            // Common params are added after the page-specific ones and use feedFlag; the map then
            // goes to the view along with the url and a signing key.
            CommonParamUtil.appendCommon(params, feedFlag);
            view.gotoQQWebView(url, params, "YOUR_SIGN_KEY", true);
        } catch (UnsupportedEncodingException e) {
            ReportManager.getInstance().reportError(e, "url=" + (url != null ? url.toString() : ""), null);
        } catch (Exception e) {
            ReportManager.getInstance().reportError(e, "url=" + (url != null ? url.toString() : ""), null);
        }
    }

    /**
     * Builds the report map for the cloud balance query from the first card application. It
     * returns null when activity or prefs is missing or the read result is null or empty, and
     * callers must accept that null.
     */
    private ArrayMap<String, String> buildReportParams(CardAppResult readResult) {
        ArrayMap<String, String> map = null;
        if (activity != null && prefs != null && readResult != null && readResult.size() != 0) {
            CardApp cardApp = readResult.get(0);
            map = new ArrayMap<String, String>();
            map.put("uin", prefs.getString("SP_CACHE_UIN", ""));
            map.put("city_code", String.valueOf(cardApp.getCityCode()));
            map.put("card_type", readResult.getCardType());
            map.put("card_no", readResult.getCardNo());
            map.put("card_inner_no", cardApp.getCardFaceNo());
            map.put("card_face_no", cardApp.getCardFaceNo());
            map.put("balance_type", "background");
            map.put("client_env", DeviceEnv.getClientEnv(activity));
        }
        return map;
    }

    /**
     * Queries the pay notice for the card's city with a signed parameter map. A missing engine,
     * prefs or card, or a missing cached skey or uin, is only reported, and the query is not
     * retried.
     */
    private void queryPayNotice() {
        if (noticeEngine != null && prefs != null && cardApp != null) {
            String skey = prefs.getString("SP_CACHE_SKEY", null);
            String uin = prefs.getString("SP_CACHE_UIN", null);
            if (!StringUtil2.isEmpty(skey) && !StringUtil2.isEmpty(uin)) {
                long now = System.currentTimeMillis();
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("uin", uin);
                map.put("qq_ver", ApiUrls.qqVersion);
                map.put("skey", skey);
                map.put("skey_type", "2");
                map.put("client_env", DeviceEnv.getClientEnv(activity));
                map.put("city_code", String.valueOf(cardApp.getCityCode()));
                // time is put into the map before SignUtil.sign receives it, while sign is added
                // afterwards.
                map.put("time", String.valueOf(now));
                // The first argument is now % 16, which is 0 to 15 for a positive clock; for
                // example now = 1234567 gives 7.
                map.put("sign", SignUtil.sign((int) (now % 16), map));
                noticeEngine.queryNotice(cardApp.getCityCode(), ApiUrls.noticeUrl, map);
            } else {
                ReportManager.getInstance().reportError(null, "Query Notice skey or uin is null", null);
            }
        } else {
            ReportManager.getInstance().reportError(null, "Query Notice params is null", null);
        }
    }

    /**
     * Mirrors onResume by pausing NFC through the view.
     */
    @Override
    public void onPause() {
        if (view != null) {
            view.onNfcManagerPause();
        }
    }

    /**
     * Fills the card page with the default top-up, the balance text, the largest allowed recharge
     * option, the card number and the name, then shows a toast saying whether any option fits.
     * When the balance cannot be formatted, only a toast is shown.
     */
    public void showPageInfo(String supportEseBusCard) {
        if (view != null) {
            boolean success = true;
            LogUtil.debug("PayLog", "====showPageInfo=====");
            // payAmount starts at the card's default amount passed through yuanToFen; the steps
            // below can lower it but never raise it.
            payAmount = Long.parseLong(StringUtil2.yuanToFen(cardApp.getDefaultAmount() + ""));
            String amount = StringUtil2.fenToYuan(String.valueOf(cardApp.getBalance()));
            LogUtil.debug("PayLog", "====balance=====" + amount);
            if (StringUtil2.isEmpty(amount)) {
                DialogUtil2.showToast(activity, activity.getString(R.string.balance_not_supported), Toast.LENGTH_LONG);
            } else {
                if (!StringUtil2.isEmpty(cardApp.getRechargeAmounts())) {
                    payAmounts = cardApp.getRechargeAmounts().split("\\|");
                    // The cap is the smaller of the biggest option and the card's maximum balance
                    // minus the current balance. Example: options 10|20|50|100, maximum 1000 and
                    // balance 980 give min(100, 20) = 20, so the scan stops at 50 (index 2) and
                    // defaultPay becomes 20.
                    double maxBalance = StringUtil2.toDouble(payAmounts[payAmounts.length - 1], 0);
                    maxBalance = Math.min(maxBalance, cardApp.getMaxBalance() - StringUtil2.toDouble(amount, 0));
                    int i = 0;
                    for (; i < payAmounts.length; i++) {
                        if (StringUtil2.toDouble(payAmounts[i], 0) > maxBalance) {
                            break;
                        }
                    }
                    // If even the first option exceeds the cap, the pay button is hidden and
                    // success turns false, which selects the insufficient-balance toast;
                    // defaultPay and payAmount then keep their earlier values.
                    if (i - 1 < 0) {
                        view.hidePayBtn();
                        success = false;
                    } else {
                        int curIndex = i - 1;//不超过可充值上限的最后一个金额
                        defaultPay = payAmounts[curIndex];
                        // Clamping payAmount down to defaultPay keeps the preselected amount
                        // within the top-up headroom.
                        if (Long.parseLong(StringUtil2.yuanToFen(defaultPay)) < payAmount) {
                            payAmount = Long.parseLong(StringUtil2.yuanToFen(defaultPay));
                        }
                    }
                }


                // The page shows payAmount, which stays below defaultPay when the card's default
                // amount is smaller.
                view.setDetaultPay(StringUtil2.fenToYuan(payAmount + ""));
                view.showCardInfoPage();
                view.setBalanceTxt(amount);
                String template = activity.getString(R.string.card_num);
                // The card number line, built from R.string.card_num, is set only when the given
                // face number is non-empty.
                if (!StringUtil2.isEmpty(supportEseBusCard)) {
                    view.setCardInfoTxt(String.format(template, supportEseBusCard));
                }

                String cardName = cardApp.getCardName();
                if (!StringUtil2.isEmpty(cardName)) {
                    view.setCardName(cardName);
                }
                if (!success) {
                    DialogUtil2.showToast(activity, activity.getString(R.string.tpay_balance_insufficient), Toast.LENGTH_LONG);
                } else {
                    DialogUtil2.showToast(activity, activity.getString(R.string.card_success_tip), Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Gates card reading on login. An empty skey shows the session dialog and returns false;
     * otherwise the login goes to the credential listener and reading may proceed.
     */
    @Override
    public boolean isReady() {
        boolean canRead = false;
        if (view != null) {
            LoginInfo loginInfo = view.setLoginIfo();
            if (StringUtil2.isEmpty(loginInfo.getSkey())) {
                view.showSessionExceptionDialog(activity);
            } else {
                credentialListener.onCredentials(loginInfo);
                canRead = true;
            }
        }
        return canRead;
    }

    /**
     * Opens the transaction log page for the first card application. It calls get(0) without a
     * size check, so readResult must not be empty.
     */
    @Override
    public void refresh() {
        if (view != null && readResult != null) {
            String[] cardinfos = readResult.get(0).getTransLogs();
            view.goCardTransLogPage(cardinfos);
        }
    }

    /**
     * Returns the recharge options set by showPageInfo; the result is null before any card with
     * options has been shown.
     */
    @Override
    public String[] getCardNumbers() {
        return payAmounts;
    }


    /**
     * Checks the amount entered in the view against defaultPay, comparing both as floats. With
     * defaultPay 50, an entry of 100 only shows the card_cannot_pay toast, while 30 becomes the
     * new payAmount and reruns searchHongbao. A non-numeric entry makes Float.valueOf throw.
     */
    @Override
    public void clearCache() {
        if (view != null) {
            String paymount = view.getPaymount();
            LogUtil.debug("PayLog", paymount + "-----" + (defaultPay.compareTo(paymount)));
            if (Float.valueOf(defaultPay) < Float.valueOf(paymount)) {
                String message = String.format(activity.getString(R.string.card_cannot_pay), defaultPay);
                DialogUtil2.showToast(activity, message, Toast.LENGTH_LONG);
            } else {
                payAmount = Long.parseLong(StringUtil2.yuanToFen(paymount));
                view.setDetaultPay(StringUtil2.fenToYuan(payAmount + ""));
                searchHongbao();
            }
        }
    }

    /**
     * Returns the card name, or an empty string before any card has been read.
     */
    @Override
    public String getCardNumber() {
        return cardApp == null ? "" : cardApp.getCardName();
    }

    /**
     * Returns the page name recorded by hideMessage.
     */
    @Override
    public String getCardType() {
        return activityName;
    }

    /**
     * Rebuilds the coupon state for the current payAmount from dataObject. It first gathers the
     * matched coupon list and the details for the picker, then shows the exact match for this
     * amount, a recommendation of another amount, or no coupon. Each branch ends in a
     * setHongbaoInfo call, and any parse error is reported and shown as no coupon; a null
     * dataObject leaves the view untouched.
     */
    void searchHongbao() {
        //需要清空一下couponId和couponAmount
        couponId = "";
        couponAmount = "";
        recommendAmount = "";

        matchedCoupons = null;
        couponDetailList = null;
        try {
            if (dataObject != null) {
                // has_coupon must be exactly 1; a missing or different value shows no coupon.
                JsonPrimitive hasCouponObj = dataObject.getAsJsonPrimitive("has_coupon");
                if (hasCouponObj != null && hasCouponObj.getAsInt() == 1) { //有红包才显示红包信息
                    JsonParser gsonParser = new JsonParser();
                    // pay_amt_coupons is a JSON string inside the JSON, and its object is keyed by
                    // amount strings, so a payAmount of 2000 looks up the array under "2000".
                    String payAmtCouponsSrt = dataObject.getAsJsonPrimitive("pay_amt_coupons") != null ? dataObject.getAsJsonPrimitive("pay_amt_coupons").getAsString() : "";
                    if (!StringUtil2.isEmpty(payAmtCouponsSrt)) {
                        payAmtCoupons = gsonParser.parse(payAmtCouponsSrt).getAsJsonObject();
                        if (payAmtCoupons != null && payAmount > 0) {
                            matchedCoupons = payAmtCoupons.getAsJsonArray(String.valueOf(payAmount));
                        }
                    }

                    String couponDetailListStr = dataObject.getAsJsonPrimitive("coupon_detail_list") != null ? dataObject.getAsJsonPrimitive("coupon_detail_list").getAsString() : "";
                    if (!StringUtil2.isEmpty(couponDetailListStr)) {
                        couponDetailList = gsonParser.parse(couponDetailListStr).getAsJsonArray();
                    }

                    // Without a positive amount no rule can match, but the couponDetailList parsed
                    // above is kept for the picker.
                    if (payAmount <= 0) {
                        view.setHongbaoInfo(null, "0", false, false);
                    } else {
                        String couponRuleStr = dataObject.getAsJsonPrimitive("coupon_rule") != null ? dataObject.getAsJsonPrimitive("coupon_rule").getAsString() : "";
                        if (StringUtil2.isEmpty(couponRuleStr)) {
                            view.setHongbaoInfo(null, "0", false, false);
                        } else {
                            couponRule = gsonParser.parse(couponRuleStr).getAsJsonObject();
                            if (couponRule == null) {
                                view.setHongbaoInfo(null, "0", false, false);
                            } else {
                                // coupon_rule is keyed the same way as pay_amt_coupons, and each
                                // entry may hold match, recommend and recommend_text.
                                JsonObject payAmountRules = couponRule.getAsJsonObject(String.valueOf(payAmount));
                                if (payAmountRules == null) {
                                    view.setHongbaoInfo(null, "0", false, false);
                                } else {
                                    JsonObject matchObj = payAmountRules.getAsJsonObject("match");
                                    if (matchObj != null && matchObj.getAsJsonPrimitive("coupon_id") != null && matchObj.getAsJsonPrimitive("coupon_amount") != null &&
                                            !TextUtils.isEmpty(matchObj.getAsJsonPrimitive("coupon_id").getAsString()) &&
                                            !TextUtils.isEmpty(matchObj.getAsJsonPrimitive("coupon_amount").getAsString())){ //当前金额有匹配的红包
                                        couponId = matchObj.getAsJsonPrimitive("coupon_id").getAsString();
                                        couponAmount = matchObj.getAsJsonPrimitive("coupon_amount").getAsString();
                                        view.setHongbaoInfo(null, StringUtil2.fenToYuan(couponAmount), true, false);
                                    } else {//没有匹配时使用推荐
                                        JsonObject recommendObj = payAmountRules.getAsJsonObject("recommend");
                                        if (recommendObj == null) {
                                            view.setHongbaoInfo(null, "0", false, false);
                                        } else {
                                            String recommendAmountStr = recommendObj.getAsJsonPrimitive("recommend_amount") != null ? recommendObj.getAsJsonPrimitive("recommend_amount").getAsString() : "";
                                            String recommendTextStr = payAmountRules.getAsJsonPrimitive("recommend_text") != null ? payAmountRules.getAsJsonPrimitive("recommend_text").getAsString() : "";
                                            // recommend_amount is compared raw with
                                            // yuanToFen(defaultPay). If that conversion gives
                                            // 5000, a recommendation of "3000" passes this check
                                            // and "6000" is dropped.
                                            if (StringUtil2.isEmpty(recommendAmountStr)) {
                                                view.setHongbaoInfo(null, "0", false, false);
                                            } else if (Long.parseLong(StringUtil2.yuanToFen(defaultPay)) < Long.parseLong(recommendAmountStr)) {//如果推荐金额大于默认金额，不提示用户
                                                view.setHongbaoInfo(null, "0", false, false);
                                            } else {
                                                // The recommended amount needs its own rule entry,
                                                // because showLoading later reads its match coupon
                                                // from there. recommendAmount is stored only when
                                                // the text is shown as well.
                                                JsonObject recommendCouponObj = couponRule.getAsJsonObject(recommendAmountStr);
                                                if (recommendCouponObj == null || StringUtil2.isEmpty(recommendTextStr)) {
                                                    view.setHongbaoInfo(null, "0", false, false);
                                                } else {
                                                    view.setHongbaoInfo(recommendTextStr, "0", true, true);
                                                    recommendAmount = recommendAmountStr;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    view.setHongbaoInfo(null, "0", false, false);
                }
            }
        } catch (Exception e) {
            ReportManager.getInstance().reportError(e, "searchHongbao;dataObject=" + (dataObject != null ? dataObject.toString() : ""), null);
            view.setHongbaoInfo(null, "0", false, false);
        }
    }

    /**
     * Accepts a pending recommendation: payAmount switches to recommendAmount, and the coupon
     * comes from that amount's match entry or is cleared when there is none. It then recomputes
     * matchedCoupons and couponDetailList for the amount now in effect.
     */
    @Override
    public void showLoading() {
        if (this.dataObject != null) {
            if (!StringUtil2.isEmpty(recommendAmount) && couponRule != null) {
                JsonObject recommendCouponObj = couponRule.getAsJsonObject(recommendAmount);
                if (recommendCouponObj != null) {
                    JsonObject matchObj = recommendCouponObj.getAsJsonObject("match");
                    if (matchObj != null) {
                        couponId = matchObj.getAsJsonPrimitive("coupon_id") != null ? matchObj.getAsJsonPrimitive("coupon_id").getAsString() : "";
                        couponAmount = matchObj.getAsJsonPrimitive("coupon_amount") != null ? matchObj.getAsJsonPrimitive("coupon_amount").getAsString() : "";
                    } else {
                        couponId = "";
                        couponAmount = "";
                    }
                    view.setHongbaoInfo(null, StringUtil2.fenToYuan(couponAmount), true, false);
                    view.setDetaultPay(StringUtil2.fenToYuan(recommendAmount));
                    // recommendAmount is already in the payAmount unit, so it is parsed directly,
                    // while the display value goes through fenToYuan.
                    payAmount = Long.parseLong(recommendAmount);
                }
            }

            JsonParser gsonParser = new JsonParser();
            // When pay_amt_coupons is empty, matchedCoupons keeps the list from searchHongbao.
            String payAmtCouponsSrt = dataObject.get("pay_amt_coupons") != null ? dataObject.get("pay_amt_coupons").getAsString() : "";
            if (!StringUtil2.isEmpty(payAmtCouponsSrt)) {
                payAmtCoupons = gsonParser.parse(payAmtCouponsSrt).getAsJsonObject();
                if (payAmtCoupons != null && payAmount > 0) {
                    matchedCoupons = payAmtCoupons.getAsJsonArray(String.valueOf(payAmount));
                }
            }

            String couponDetailListStr = dataObject.get("coupon_detail_list") != null ? dataObject.get("coupon_detail_list").getAsString() : "";
            if (!StringUtil2.isEmpty(couponDetailListStr)) {
                couponDetailList = gsonParser.parse(couponDetailListStr).getAsJsonArray();
            }
        }
    }

    /**
     * Builds the picker list by joining each matched coupon with the first detail entry that has
     * the same id. can_use comes from the matched entry, while name, amount, expiry and minimum
     * come from the detail. Coupons without a detail entry are left out, and the picker opens
     * whenever both JSON lists exist, even if the joined list is empty.
     */
    @Override
    public void hideLoading() {
        ArrayList<HongBaoEntity> hongbaoEntities = new ArrayList<HongBaoEntity>();
        if (matchedCoupons != null && couponDetailList != null) {
            for (int i = 0; i < matchedCoupons.size(); i++) {
                JsonObject couponObj = matchedCoupons.get(i) != null ? matchedCoupons.get(i).getAsJsonObject() : null;
                if (couponObj != null) {
                    // This local couponId shadows the field; the field, read as this.couponId,
                    // decides which entry is marked selected.
                    String couponId = couponObj.get("id") != null ? couponObj.get("id").getAsString() : "";
                    for (int j = 0; j < couponDetailList.size(); j++) {
                        JsonObject couponDetailObj = couponDetailList.get(j) != null ? couponDetailList.get(j).getAsJsonObject() : null;
                        if (couponDetailObj != null && !TextUtils.isEmpty(couponId)
                                && couponId.equals((couponDetailObj.get("id") != null ? couponDetailObj.get("id").getAsString() : ""))) {
                            String couponAmount = couponDetailObj.get("amount") != null ? couponDetailObj.get("amount").getAsString() : "";
                            HongBaoEntity entity = new HongBaoEntity();
                            entity.setId(couponId);
                            entity.setAmount(TextUtils.isEmpty(couponAmount) ? "" : couponAmount);
                            if (!TextUtils.isEmpty(this.couponId) && this.couponId.equals(couponId)) {
                                entity.setSelected(1);
                            } else {
                                entity.setSelected(0);
                            }
                            entity.setName(couponDetailObj.get("name") != null ? couponDetailObj.get("name").getAsString() : "");
                            entity.setInvalidTime(couponDetailObj.get("invalid_time") != null ? couponDetailObj.get("invalid_time").getAsString() : "");
                            entity.setMinPayAmt(couponDetailObj.get("min_pay_amt") != null ? couponDetailObj.get("min_pay_amt").getAsString() : "");
                            entity.setCanUse(couponObj.get("can_use") != null ? couponObj.get("can_use").getAsInt() : 0);
                            hongbaoEntities.add(entity);
                            break;
                        }
                    }
                }
            }

            view.startHongbaoSelectActivity(hongbaoEntities);
        }
    }

    /**
     * Returns feedFlag.
     */
    @Override
    public int getCardCount() {
        return feedFlag;
    }


    /**
     * Handles a finished read on the card page. An unsupported card gets the default view, the
     * feed dialog and a report event; a supported one gets the page, whitelist, notice, refund
     * flag and cloud balance. A result that fails isValid leaves the view unchanged, while an
     * empty result or an invalid first application shows the read failure.
     */
    public void onCardReadSuccess() {
        if (view != null) {
            if (readResult != null && readResult.size() != 0) {
                if (readResult.isValid()) {
                    boolean sameCity = false;//判断是否为同城卡
                    // The city check compares the previous cardApp with the new read before
                    // cardApp is replaced; running it after the assignment would always find the
                    // same card.
                    if (cardApp != null && cardApp.getCityCode() == readResult.get(0).getCityCode()) {
                        sameCity = true;
                    }
                    cardApp = readResult.get(0);
                    if (cardApp != null && !cardApp.isInvalid()) {
                        LogUtil.debug("PayLog", "---mCardApp---" + cardApp);
                        if (!cardApp.isSupported()) {
                            //不支持公交卡展示
                            view.setDefaultView();
                            view.closeDialog();
                            view.showFeedDialog(feedFlag);
                            String actId =
                                    CacheStore.getInstance(activity.getApplicationContext()).getString("cache_from_actid",
                                            0);
                            String h5_url =
                                    CacheStore.getInstance(activity.getApplicationContext()).getString("cache_from_h5url",
                                            0);
                            ReportManager.getInstance().reportEvent(ReportConstant.ModuleEventName.SHOW, actId, h5_url,
                                    1700, 0);
                        } else {
                            showPageInfo(cardApp.getCardFaceNo());
                            setState(0);

                            if (!sameCity) {//同城卡,广告不再刷新
                                view.hideNotice();
                                queryPayNotice();
                            }

                            view.setRefundFlg(cardApp.getRefundFlag());//显示退款信息

                            if (cardApp.hasCloudBalance()) {
                                // The cloud balance query takes the last four characters of the
                                // face number parsed as an int, so a face number shorter than four
                                // characters or with non-digits there throws.
                                int cardBalance = Integer.parseInt(cardApp.getCardFaceNo().substring(cardApp.getCardFaceNo().length() - 4));
                                cloudBalanceEngine.queryCloudBalance(cardBalance,
                                        buildReportParams(readResult));
                            }
                        }
                    } else {
                        view.setDefaultView();
                        view.closeDialog();
                        view.onReadCardFailed();
                    }
                }
            } else {
                view.setDefaultView();
                view.closeDialog();
                view.onReadCardFailed();
            }
        }
    }
}
