/*
 * Runs an NFC card-recharge flow. The order comes from the launching intent in handleIntent, and
 * the card data comes from the FINISHED event in onEvent. hideLoading then takes one of two paths:
 * prepareRecharge, which checks the first card app against the order and sends a recharge request,
 * or sendRecord, the doubt path chosen by isDoubt. Four request engines share one ReaderCallback,
 * and canReadCard decides whether later NFC intents are dispatched. Retry state is kept in
 * retryCount and step: showLoading, clearCache and resetState change them, and handleRetry and
 * onRetryRequest compare retryCount with the card app's getRedicardCount.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.app.Activity;
import android.content.Intent;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gardatec.android.qqplugin.activity.RedepositActivity;
import com.gardatec.android.qqplugin.buscard.session.ContextNfcHandler;
import com.gardatec.android.qqplugin.buscard.session.NfcHandler;
import com.gardatec.android.qqplugin.callback.InitView;
import com.gardatec.android.qqplugin.callback.RechargeResultView;
import com.gardatec.android.qqplugin.entity.DoubtInfo;
import com.gardatec.android.qqplugin.entity.OrderEntity;
import com.gardatec.android.qqplugin.entity.RefundEntity;
import com.gardatec.android.qqplugin.env.DeviceEnv;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardAppResult;
import com.gardatec.android.qqplugin.nfc.EventListener;
import com.gardatec.android.qqplugin.nfc.IsoDepCard;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.SPEC.EVENT;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.engine.DoubtEngine;
import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.engine.RechargeRequest;
import com.gardatec.android.qqplugin.engine.RefundRequest;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.io.IOException;

import org.json.JSONObject;

public class RechargeController extends CommonParamsBuilder implements CardDetailView, EventListener {
    private static String className = RechargeController.class.getSimpleName();
    Activity activity;
    CardApp cardApp;
    /**
     * Set by onEvent on FINISHED, and null when that event carried no parameters; prepareRecharge,
     * both request builders, readBalance and refresh read it.
     */
    CardAppResult icCard;
    InitView cardCallback;
    private RefundRequest sdkReporter;
    /**
     * Step number sent with recharge requests; clearCache resets it to 0.
     */
    int step;
    /**
     * Incremented by showLoading and zeroed by resetState; while it is below
     * cardApp.getRedicardCount(), the doubt dialog is offered instead of the fail or retry path.
     */
    int retryCount;
    /**
     * Step sent by sendRecord on the doubt path; handleRetryDialog resets it to 0 when it arms
     * that path.
     */
    int doubtStep;
    RechargeHandler handler;
    CardPageLifecycle host;
    String extraInfo;
    RechargeResultView dialogView;
    /**
     * Read only by onRetryRequest, where any nonzero value skips the retry-count check and goes
     * straight to handleRetryDialog.
     */
    int retryFlag;
    /**
     * When true, hideLoading resends the record through sendRecord instead of starting a fresh
     * prepareRecharge.
     */
    boolean isDoubt;
    /**
     * Stamped at NFC dispatch, at each recharge request and in hideLoading; log lines subtract it
     * from the current time to print elapsed milliseconds.
     */
    long startTime;
    private HandlerThread workerThread;
    OrderEntity orderInfo;
    private RechargeRequest recordSender;
    private DoubtEngine balanceSender;
    InitEngine readerManager;
    private NfcHandler nfcDispatcher;
    /**
     * Cached card balance, written by checkBalanceChanged and by getCardNo when the cached value
     * is not positive.
     */
    private int balance;
    /**
     * Gates handleNfcIntent; prepareRecharge clears it just before sending a request, and
     * setEnabled sets it.
     */
    private boolean canReadCard;
    private ReaderCallback readerListener;

    /**
     * One ReaderCallback is registered on all four request engines here, and onDestroy removes it
     * from the same four. canReadCard starts true so the first NFC intent is dispatched.
     */
    public RechargeController(Activity context, InitView callback, RechargeResultView resultCallback) {
        super(context);
        this.readerManager = null;
        this.canReadCard = true;
        this.startTime = 0;
        this.cardCallback = callback;
        this.dialogView = resultCallback;
        this.nfcDispatcher = new ContextNfcHandler(context);
        this.activity = context;
        // The controller serves as its own CardPageLifecycle host.
        this.host = this;
        this.readerManager = new InitEngine(context);
        this.recordSender = new RechargeRequest(context.getApplicationContext());
        this.balanceSender = new DoubtEngine(context.getApplicationContext());
        this.sdkReporter = new RefundRequest(context.getApplicationContext());
        this.readerListener = new ReaderCallback(this);
        this.readerManager.addCallback(this.readerListener);
        this.recordSender.addCallback(this.readerListener);
        this.balanceSender.addCallback(this.readerListener);
        this.sdkReporter.addCallback(this.readerListener);
    }

    /**
     * Ignores its argument and uses icCard: it joins the trade record and serial number with "|",
     * so record R1 and serial 07 give "R1|07". It returns null when StringUtil2.isEmpty reports
     * the trade record empty.
     */
    private String buildCardId(CardApp cardApp) {
        String orderId = this.icCard.getTradeRecord();
        String tradeNo = StringUtil2.isEmpty(orderId) ? null : new StringBuilder().append(orderId).append("|").append(this.icCard.getSerialNo()).toString();
        return tradeNo;
    }

    /**
     * Builds a DoubtInfo from the order, the selected card app and icCard, and hands it to
     * recordSender.requestRecharge; orderInfo, cardApp and icCard must all be set. Only the log
     * line swaps null rapdu or nextKey for an empty string; the bean receives them exactly as
     * passed.
     */
    private void sendRequest(int step, String rapdu, String nextKey) {
        this.startTime = System.currentTimeMillis();
        String empty = "";
        String rapduText = (rapdu == null) ? empty : rapdu;
        String nextKeyText = (nextKey == null) ? empty : nextKey;
        LogUtil.log(new StringBuilder()
            .append("\u5708\u5b58\u8bf7\u6c42start; step=")
            .append(step)
            .append(";rapdu=")
            .append(rapduText)
            .append(";nextKey=")
            .append(nextKeyText)
            .toString());
        if (this.recordSender != null) {
            DoubtInfo recordBean = new DoubtInfo();
            recordBean.setVersion("1.0");
            recordBean.setOrderId(orderInfo.getOrderId());
            recordBean.setAppCode(cardApp.getAppCode());
            recordBean.setStandardCode(cardApp.getStandardCode());
            recordBean.setCardType("CPU");
            recordBean.setCardData(icCard.getCardData());
            recordBean.setTotalFee(String.valueOf(orderInfo.getTotalFee()));
            recordBean.setStep(step);
            recordBean.setClientEnv(DeviceEnv.getClientEnv(this.activity));
            recordBean.setRapdu(rapdu);
            recordBean.setNextKey(nextKey);
            this.recordSender.requestRecharge(recordBean);
        }
    }

    /**
     * With a limit of 3, retryCount values 0 to 2 re-enable NFC reading and show the doubt dialog.
     * At 3 or above, reading is disabled and the fail dialog shows errorCode.
     */
    private void handleRetry(int errorCode, boolean sysErr) {
        LogUtil.log("CFT", "retryCnt: " + this.retryCount);
        LogUtil.log("CFT", "getRedicard_count: " + this.cardApp.getRedicardCount());
        if (this.retryCount < this.cardApp.getRedicardCount()) {
            setEnabled(true);
            this.dialogView.showDoubtDialog(sysErr);
            return;
        }
        setEnabled(false);
        this.dialogView.showFailDialog(errorCode);
    }

    /**
     * Same bean as sendRequest but sent through balanceSender.requestDoubt. Because of the
     * substitution below, buildCardId's null can reach the bean when the trade record is empty.
     */
    final void sendRecord(int step, String rapdu, String nextKey) {
        if (this.balanceSender != null) {
            // without a response, cards of recharge type 1 send their own trade record
            String cardNoNew = StringUtil2.isEmpty(rapdu) && this.cardApp.getRechargeType() == 1 ? buildCardId(this.cardApp) : rapdu;
            DoubtInfo recordBean = new DoubtInfo();
            recordBean.setVersion("1.0");
            recordBean.setOrderId(this.orderInfo.getOrderId());
            recordBean.setAppCode(this.cardApp.getAppCode());
            recordBean.setStandardCode(this.cardApp.getStandardCode());
            recordBean.setCardType("CPU");
            recordBean.setCardData(this.icCard.getCardData());
            recordBean.setTotalFee(String.valueOf(this.orderInfo.getTotalFee()));
            recordBean.setStep(step);
            recordBean.setClientEnv(DeviceEnv.getClientEnv(this.activity));
            recordBean.setRapdu(cardNoNew);
            recordBean.setNextKey(nextKey);
            this.balanceSender.requestDoubt(recordBean);
        }
    }

    /**
     * With retryFlag 0 and retries left, only the doubt dialog is shown; in every other case
     * handleRetryDialog chooses the next action. The step argument is not read.
     */
    final void onRetryRequest(int step, boolean sysErr) {
        if (this.retryFlag == 0) {
            if (this.retryCount < this.cardApp.getRedicardCount()) {
                this.dialogView.showDoubtDialog(sysErr);
                return;
            }
            handleRetryDialog();
        } else {
            handleRetryDialog();
        }
    }

    /**
     * True only when the isPay extra is present and set to true.
     */
    private boolean isPayIntent(Intent intent) {
        if (!intent.hasExtra("isPay") || !intent.getBooleanExtra("isPay", false)) {
            return false;
        }
        return true;
    }

    /**
     * Sends the card app's balance APDU over icCard's IsoDep. When response.hasMoreData() is true,
     * it parses the balance at the APDU's configured offset and length; otherwise it returns 0, so
     * a read with no data looks like a zero balance.
     */
    private int readBalance() {
        String apdu = this.cardApp.getBalanceApdu().getCommand();
        ApduResponse response = StringUtil2.sendApdu(this.icCard.getIsoDep(), this.cardApp, apdu, true);
        LogUtil.log("CFT", "getCurrentBalance rapdu: " + response);
        return response.hasMoreData() ? new AlgorithmUtil().parseBalance(response, Integer.valueOf(this.cardApp.getBalanceApdu().getOffset()), Integer.valueOf(this.cardApp.getBalanceApdu().getLength())) : 0;
    }

    /**
     * True when the newly read balance equals the app's stored balance plus the order fee; for
     * example, 500 plus a fee of 1000 expects 1500. The read value is also cached in balance. The
     * order's totalFee must parse as an int, or parseInt throws NumberFormatException.
     */
    final boolean checkBalanceChanged() {
        int block = this.cardApp.getBalance();
        this.balance = readBalance();
        return this.balance == block + Integer.parseInt(this.orderInfo.getTotalFee());
    }

    /**
     * Recharge type 1 shows the retry dialog and arms the doubt path, so the next hideLoading
     * calls sendRecord from step 0. Any other type sends the record at once with the current
     * doubtStep. Nothing happens when dialogView is null.
     */
    final void handleRetryDialog() {
        if (this.dialogView != null) {
            if (this.cardApp.getRechargeType() == 1) {
                this.dialogView.showRetryDialog();
                this.isDoubt = true;
                this.doubtStep = 0;
                return;
            }
            sendRecord(this.doubtStep, null, "");
        }
    }

    /**
     * Nothing happens when dialogView or icCard is null. An empty result or an invalid first app
     * closes the dialog with a toast, and an unsupported app shows feed dialog 1100. A request is
     * sent only when the app's recharge init flag is 1 and its standard code and card number match
     * the order's city code and card number. Otherwise the not-allowed dialog shows and the
     * compared values are reported.
     */
    private void prepareRecharge() {
        if (this.dialogView != null) {
            if (this.icCard != null) {
                if (this.icCard.size() == 0) {
                    DialogUtil2.showToast(this.activity, this.activity.getString(2131427366), 1);
                    this.dialogView.closeDialog();
                    return;
                }
                // Only the first card app in the read result is considered.
                this.cardApp = this.icCard.get(0);
                if (this.cardApp == null || this.cardApp.isInvalid()) {
                    DialogUtil2.showToast(this.activity, this.activity.getString(2131427366), 1);
                    this.dialogView.closeDialog();
                } else if (this.cardApp.isSupported()) {
                    LogUtil.log("CFT", new StringBuilder().append("").append(this.cardApp.getRechargeInitFlg()).toString());
                    LogUtil.log("CFT", new StringBuilder().append(this.cardApp.getStandardCode()).append(" : ").append(this.orderInfo.getCityNo()).toString());
                    LogUtil.log("CFT", new StringBuilder().append(this.cardApp.getCardNo()).append(" : ").append(this.orderInfo.getCardNo()).toString());
                    String orderCardNo;
                    if (this.cardApp.getRechargeInitFlg() == 1 && this.cardApp.getStandardCode() == this.orderInfo.getCityNo() && this.cardApp.getCardNo().equals(this.orderInfo.getCardNo())) {
                        // Stops further NFC intents from being dispatched while the recharge
                        // request is in flight; setEnabled(true) reopens reading.
                        this.canReadCard = false;
                        LogUtil.log(new StringBuilder()
                            .append("\u5708\u5b58\u8bfb\u5361\u5b8c\u6210\uff0c\u5f00\u59cb\u5199\u5361\u51c6\u5907end; mCardApp=")
                            .append(this.cardApp.toString())
                            .append(";\u5199\u5361\u51c6\u5907\u8017\u65f6:")
                            .append(System.currentTimeMillis() - this.startTime)
                            .toString());
                        sendRequest(this.step, buildRechargeParams(), "");
                        return;
                    }
                    this.dialogView.showNotAllowRechargeDialog();
                    ReportManager reportManager = ReportManager.getInstance();
                    // Null card numbers are written as empty strings so the report line stays
                    // complete.
                    StringBuilder append = new StringBuilder().append("prepareRecharge failed;step=").append(this.step).append(";mCardApp.getRechargeInitFlg()=").append(this.cardApp.getRechargeInitFlg()).append(";mCardApp.getStandardCode()=").append(this.cardApp.getStandardCode()).append(";mOrder.getmCityNo()=").append(this.orderInfo.getCityNo()).append(";mCardApp.getCardNo()=").append(this.cardApp.getCardNo() != null ? this.cardApp.getCardNo() : "");
                    if (this.orderInfo.getCardNo() != null) {
                        orderCardNo = this.orderInfo.getCardNo();
                    } else {
                        orderCardNo = "";
                    }
                    reportManager.report(null, append.append(";mOrder.getmCardNo()=").append(orderCardNo).toString(), null);
                } else {
                    this.dialogView.closeDialog();
                    this.dialogView.showFeedDialog(1100);
                }
            }
        }
    }

    /**
     * Joins the card id, the app's balance, the literal MOBILE, the app's card serial and icCard's
     * serial number with "|". For example, id C1, balance 500, serial S9 and serial number 07 give
     * "C1|500|MOBILE|S9|07".
     */
    private String buildRechargeParams() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.icCard.getCardId()).append("|").append(this.cardApp.getBalance()).append("|").append("MOBILE").append("|").append(this.cardApp.getCardSerial()).append("|").append(this.icCard.getSerialNo());
        return builder.toString();
    }

    /**
     * Reports pageState for the current order through sdkReporter.requestRefund, with source SDK
     * and version 1.0; orderInfo must already be set by handleIntent.
     */
    @Override
    public void setState(int pageState) {
        if (this.sdkReporter != null) {
            RefundEntity sdkInfo = new RefundEntity();
            sdkInfo.setPageState(pageState);
            sdkInfo.setSource("SDK");
            sdkInfo.setOrderId(this.orderInfo.getOrderId());
            sdkInfo.setVersion("1.0");
            this.sdkReporter.requestRefund(sdkInfo);
        }
    }

    /**
     * Every non-null intent replaces orderInfo with a fresh OrderEntity. A JSON options extra
     * takes priority; without it, each separate extra is copied only when present, so absent
     * extras leave fields at their defaults.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            this.orderInfo = new OrderEntity();
            String extras = intent.getStringExtra("options");
            if (extras != null) {
                try {
                    JSONObject data = new JSONObject(extras);
                    // optInt and optString return 0 or an empty string for missing keys; the fee
                    // is stored as a string, so 1000 becomes "1000".
                    int payment = data.optInt("total_fee");
                    this.orderInfo.setTotalFee(String.valueOf(payment));
                    this.orderInfo.setCardNo(data.optString("card_face_no"));
                    this.orderInfo.setCardName(data.optString("card_name"));
                    this.orderInfo.setOrderId(data.optString("transaction_id"));
                    this.orderInfo.setCityNo(data.optInt("city_code"));
                    this.orderInfo.setQrString(data.optString("qrstring"));
                } catch (Exception e) {
                    ReportManager.getInstance().report(e, new StringBuilder().append("extraData=").append(extras == null ? "" : extras).toString(), null);
                }
            } else {
                if (intent.hasExtra("totalFee")) {
                    this.orderInfo.setTotalFee(intent.getStringExtra("totalFee"));
                }
                if (intent.hasExtra("cardNo")) {
                    this.orderInfo.setCardNo(intent.getStringExtra("cardNo"));
                }
                if (intent.hasExtra("cardName")) {
                    this.orderInfo.setCardName(intent.getStringExtra("cardName"));
                }
                if (intent.hasExtra("orderId")) {
                    this.orderInfo.setOrderId(intent.getStringExtra("orderId"));
                }
                if (intent.hasExtra("cityNo")) {
                    this.orderInfo.setCityNo(intent.getIntExtra("cityNo", 0));
                }
                // Parsed with Gson; an empty string or a parse failure stores null as the friend
                // order.
                if (intent.hasExtra("friend_order")) {
                    JsonObject object = null;
                    try {
                        if (!TextUtils.isEmpty(intent.getStringExtra("friend_order"))) {
                            object = new JsonParser().parse(intent.getStringExtra("friend_order")).getAsJsonObject();
                            LogUtil.log("CFT", new StringBuilder().append("orderObj: ").append(object).toString());
                        }
                    } catch (Exception e2) {
                        ReportManager.getInstance().report(e2, new StringBuilder().append("orderObj=").append(object == null ? "" : object.toString()).toString(), null);
                    }
                    this.orderInfo.setFriendOrder(object);
                }
                // Pay intents only produce a toast: payMethod "reservoir" selects one message
                // resource, and any other or empty value selects the other.
                if (isPayIntent(intent)) {
                    String money = intent.getStringExtra("payMethod");
                    if (TextUtils.isEmpty(money) || !"reservoir".equals(money)) {
                        DialogUtil2.showToast(this.activity, this.activity.getString(2131427385), 1);
                    } else {
                        DialogUtil2.showToast(this.activity, this.activity.getString(2131427434), 1);
                    }
                }
            }
        }
    }

    /**
     * Ignored when dialogView is null. READING dismisses the current dialog and shows the
     * write-card dialog, and ERROR closes the dialog with a toast.
     */
    @Override
    public void onEvent(EVENT event, Object... params) {
        if (this.dialogView != null) {
            if (event == EVENT.READING) {
                DialogUtil2.dismiss(this.activity);
                this.dialogView.showWriteCardDialog();
            } else if (event == EVENT.FINISHED) {
                if (params == null || params.length <= 0) {
                    this.icCard = null;
                } else {
                    // The cast assumes params[0] is a CardAppResult; any other type throws
                    // ClassCastException.
                    this.icCard = (CardAppResult) params[0];
                }
                LogUtil.log(new StringBuilder()
                    .append("\u5708\u5b58\u8bfb\u5361end; mCanReadCard=")
                    .append(this.canReadCard)
                    .append("; \u5708\u5b58\u8bfb\u5361\u8017\u65f6(ms):")
                    .append(System.currentTimeMillis() - this.startTime)
                    .append(";mIcCard=")
                    .append(this.icCard != null ? this.icCard.toString() : "")
                    .toString());
                // Pay type stays 0 when the result is null, empty or its first app is null, and
                // beginRecharge receives that 0.
                int payType = 0;
                CardApp firstApp;
                if (this.icCard != null && this.icCard.size() > 0 && (firstApp = this.icCard.get(0)) != null) {
                    payType = firstApp.getPayType();
                }
                this.dialogView.beginRecharge(payType);
            } else if (event == EVENT.ERROR) {
                this.dialogView.closeDialog();
                DialogUtil2.showToast(this.activity, this.activity.getString(2131427366), 1);
            }
        }
    }

    /**
     * startTime is stamped on every call, but the intent reaches nfcDispatcher only while
     * canReadCard is true. The order's city code is passed along, so orderInfo must already be
     * set.
     */
    @Override
    public void handleNfcIntent(NfcManager nfcMgr, Intent intent) {
        this.startTime = System.currentTimeMillis();
        LogUtil.log(new StringBuilder().append("\u5708\u5b58\u8bfb\u5361start; mCanReadCard=").append(this.canReadCard).toString());
        if (this.canReadCard) {
            this.nfcDispatcher.dispatchNfc(nfcMgr, intent, this, this.orderInfo.getCityNo());
        }
    }

    @Override
    public void setEnabled(boolean ready) {
        this.canReadCard = ready;
    }

    /**
     * Sends the init request with buildParams() from CommonParamsBuilder; results come back
     * through the shared ReaderCallback.
     */
    @Override
    public void onStart() {
        if (this.dialogView != null && this.readerManager != null) {
            this.readerManager.sendInitRequest(buildParams(), 0);
        }
    }

    /**
     * Callbacks are removed first so no engine result reaches this controller during teardown.
     * Queued handler messages are then dropped, the worker looper is quit, and refresh closes the
     * card connection.
     */
    @Override
    public void onDestroy() {
        this.readerManager.removeCallback(this.readerListener);
        this.recordSender.removeCallback(this.readerListener);
        this.balanceSender.removeCallback(this.readerListener);
        this.sdkReporter.removeCallback(this.readerListener);
        this.handler.removeCallbacksAndMessages(null);
        this.workerThread.quit();
        refresh();
    }

    /**
     * Resets step to 0 and re-enables reading whether or not the page is visible; only
     * visible=true also increments retryCount through showLoading.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            showLoading();
        }
        clearCache();
        setEnabled(true);
    }

    /**
     * Unlike most methods here, onResume and onPause do not check dialogView for null.
     */
    @Override
    public void onResume() {
        this.dialogView.onNfcManaerResume();
    }

    @Override
    public void onPause() {
        this.dialogView.onNfcManagerPause();
    }

    /**
     * Creates the worker looper that RechargeHandler runs on. It must run before onDestroy, which
     * quits this thread.
     */
    @Override
    public void isReady() {
        this.workerThread = new HandlerThread(RedepositActivity.class.getSimpleName());
        this.workerThread.start();
        this.handler = new RechargeHandler(this, this.workerThread.getLooper());
    }

    @Override
    public OrderEntity getCardInfo() {
        return this.orderInfo;
    }

    /**
     * Both branches depend on earlier state. The doubt path sends no rapdu, so recharge type 1
     * substitutes buildCardId's value; prepareRecharge needs icCard from a FINISHED event.
     */
    @Override
    public void hideLoading() {
        this.startTime = System.currentTimeMillis();
        LogUtil.log(new StringBuilder().append("\u5708\u5b58\u8bfb\u5361\u5b8c\u6210\uff0c\u5f00\u59cb\u5199\u5361\u51c6\u5907start; mIsDoubt=").append(this.isDoubt).append(";doubtStep=").append(this.doubtStep).toString());
        if (this.isDoubt) {
            sendRecord(this.doubtStep, null, "");
        } else {
            prepareRecharge();
        }
    }

    /**
     * Returns the balance formatted by StringUtil2.formatAmount. The card is read only when the
     * cached balance is 0 or negative, and "0" is returned when an IOException is caught.
     */
    @Override
    public String getCardNo() {
        String s = "0";
        try {
            // keeps the IOException handler below reachable for the compiler
            if (false) {
                throw (IOException) null;
            }
            if (this.balance <= 0) {
                this.balance = readBalance();
            }
            s = StringUtil2.formatAmount(String.valueOf(this.balance));
            return s;
        } catch (IOException e) {
            ReportManager.getInstance().report(e, new StringBuilder().append("result=").append(s != null ? s : "").toString(), null);
            return s;
        }
    }

    /**
     * Closes icCard's IsoDep connection when one exists; a close failure is reported with its
     * message, or with an empty string when the message is null.
     */
    @Override
    public void refresh() {
        if (this.icCard != null) {
            IsoDepCard card = this.icCard.getIsoDep();
            if (card != null) {
                try {
                    card.close();
                } catch (IOException e) {
                    ReportManager reportManager = ReportManager.getInstance();
                    StringBuilder append = new StringBuilder().append("e.getMsg=");
                    String message = (e.getMessage() != null) ? e.getMessage().toString() : "";
                    reportManager.report(e, append.append(message).toString(), null);
                }
            }
        }
    }

    @Override
    public void showLoading() {
        // Counts one more retry attempt; handleRetry and onRetryRequest compare this count with
        // the card app's limit.
        this.retryCount++;
    }

    @Override
    public void clearCache() {
        this.step = 0;
    }

    @Override
    public void resetState() {
        this.retryCount = 0;
    }
}
