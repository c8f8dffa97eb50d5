/*
 * Drives an NFC transit-card top-up for one order. It reads the order from the launching intent
 * and reads the card through the NFC model, then runs a loop with the server: each reply carries a
 * card command (capdu) that is run on the card, and its responses (rapdu) go back with the next
 * step number. DataCallback passes successful replies as messages to PbocTagHandler, which talks
 * to the card on its own HandlerThread; view calls from that thread go through a proxy that posts
 * them to the main thread. When the server sends no further command, the balance is read again,
 * and either success is shown or a doubt flow, built the same way with reqDoubt, settles an
 * uncertain write. setOrderInfo must run before initNfc, and startNewReloadThread before any
 * server reply or doOnDestory.
 */
package com.gardatec.android.qqplugin.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.activity.RedepositActivity;
import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.callback.ReqDoubtCallback;
import com.gardatec.android.qqplugin.callback.ReqRefundCallback;
import com.gardatec.android.qqplugin.callback.ReqReloadCallback;
import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.engine.ReqDoubtEngine;
import com.gardatec.android.qqplugin.engine.ReqRefundEngine;
import com.gardatec.android.qqplugin.engine.ReqReloadEngine;
import com.gardatec.android.qqplugin.entity.ReqInitEntity;
import com.gardatec.android.qqplugin.entity.ReqOrderInfoEntity;
import com.gardatec.android.qqplugin.entity.ReqRefundEntity;
import com.gardatec.android.qqplugin.entity.ReqReloadEntity;
import com.gardatec.android.qqplugin.model.ApduResp;
import com.gardatec.android.qqplugin.model.INFCModel;
import com.gardatec.android.qqplugin.model.NFCModelImpl;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IcCard;
import com.gardatec.android.qqplugin.nfc.Iso7816;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.ReaderListener;
import com.gardatec.android.qqplugin.nfc.SPEC;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IInitView;
import com.gardatec.android.qqplugin.view.IReloadView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as presenter for the recharge screen and as the ReaderListener that the NFC model
 * reports card-reading events to; one DataCallback instance receives the replies of all four
 * engines.
 */
public class ReloadPresenterImpl extends BasePresenter implements IReloadPresenter, ReaderListener {

    /**
     * Tag for debug logs and for every exception report sent through LogUtil.uploadExceptionToRDM.
     */
    private static String TAG = ReloadPresenterImpl.class.getSimpleName();
    private INFCModel mNfcModel;
    private IInitView mInitView;
    /**
     * Holds the main-thread proxy built by onMainThread, not the view passed in, so it may be
     * called from the card thread.
     */
    private IReloadView mReloadView;
    private Activity mContext;
    /**
     * Gate for initNfc: while false, new tag intents are ignored. prepareRecharge clears it just
     * before the first recharge request, and the failure and reset paths set it back to true.
     */
    private boolean mCanReadCard = true;
    /**
     * Card from the last FINISHED event; its tag is the channel every later capdu is sent over,
     * and closeNfcTag closes it.
     */
    private IcCard mIcCard;
    /**
     * First application of mIcCard, set by prepareRecharge; processFail, getTel, isShowRefundUI
     * and both request builders read it directly, so they depend on prepareRecharge having run.
     */
    private CardApp mApp;
    /**
     * When true, the next writeCard call resumes the doubt flow at doubtStep instead of starting a
     * new recharge; processDoubt sets it when the retry dialog is shown.
     */
    private boolean mIsDoubt;
    /**
     * Step number of the doubt flow, taken from each doubt reply and set back to 0 when that flow
     * ends or fails.
     */
    private int doubtStep;

    /**
     * Worker thread whose looper runs PbocTagHandler, so card I/O stays off the main thread;
     * created in startNewReloadThread and quit in doOnDestory.
     */
    private HandlerThread mThread;
    /**
     * Message codes that tell PbocTagHandler whether a server reply belongs to the recharge flow
     * or the doubt flow.
     */
    private static final int MSG_WHAT_RECHARGE = 1;
    private static final int MSG_WHAT_DOUBT = 2;
    private PbocTagHandler mPbocTagHandler;
    /**
     * Recharge step sent with each reqReCharge; the handler copies it from every server reply, and
     * resetStep returns it to 0, which starts a new recharge.
     */
    private int step;
    /**
     * Number of retries the user has taken, compared with the application's redicard count by
     * processFail and processException; raised by plusRetryCnt and cleared by resetRetryCnt.
     */
    private int retryCnt;
    /**
     * The critical value from the last recharge reply; while it is 0, processException can still
     * offer a retry, otherwise it goes straight to the doubt flow.
     */
    private int mHasWriteCard;
    private String nextKey;
    /**
     * Order built by setOrderInfo; supplies the order id, fee, card number and city code that are
     * checked against the card and sent in every request.
     */
    private ReqOrderInfoEntity mOrder;

    private ReqReloadEngine mReqReloadEngine;
    private ReqDoubtEngine mReqDoubtEngine;
    private ReqRefundEngine mReqRefundEngine;
    private InitEngine mInitEngine = null;
    private DataCallback mCallback;
    /**
     * Start time in milliseconds for the timing logs; each phase overwrites it, so a logged
     * duration covers only the latest phase.
     */
    long start = 0;

    /**
     * Builds the engines with the application context and registers the same DataCallback on all
     * four, which doOnDestory must unregister; the view is wrapped at once, so no raw reference to
     * it is kept.
     */
    public ReloadPresenterImpl(Activity context, IInitView initView, IReloadView reloadView) {
        super(context);
        mInitView = initView;
        mReloadView = onMainThread(reloadView);
        mNfcModel = new NFCModelImpl(context);
        mContext = context;
        mInitEngine = new InitEngine(context);
        mReqReloadEngine = new ReqReloadEngine(context.getApplicationContext());
        mReqDoubtEngine = new ReqDoubtEngine(context.getApplicationContext());
        mReqRefundEngine = new ReqRefundEngine(context.getApplicationContext());

        mCallback = new DataCallback();
        mInitEngine.register(mCallback);
        mReqReloadEngine.register(mCallback);
        mReqDoubtEngine.register(mCallback);
        mReqRefundEngine.register(mCallback);

    }

    /**
     * The card thread (PbocTagHandler) reaches the view through this wrapper: its calls are posted
     * to the main thread, and calls made on the main thread run at once.
     */
    private static IReloadView onMainThread(final IReloadView view) {
        // Handler bound to the main looper, created once per proxy and used for every call made
        // off the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return (IReloadView) Proxy.newProxyInstance(IReloadView.class.getClassLoader(),
                new Class<?>[] { IReloadView.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            try {
                                return method.invoke(view, args);
                            } catch (InvocationTargetException e) {
                                // Rethrows the exception the view method itself threw, so
                                // main-thread callers see the same exception as with a direct
                                // call.
                                throw e.getCause();
                            }
                        }
                        // Off the main thread the call is queued and null is returned at once, so
                        // callers there get no result; a method declared with a primitive return
                        // type would throw NullPointerException when the proxy unboxes that null.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(view, args);
                                } catch (Exception e) {
                                    // A posted call has no waiting caller to receive its
                                    // exception, so the exception is only reported with the method
                                    // name.
                                    LogUtil.uploadExceptionToRDM(TAG, e, "view call=" + method.getName(),
                                            true, false, false, true);
                                }
                            }
                        });
                        return null;
                    }
                });
    }

    @Override
    public void doOnResume() {
        mReloadView.onNfcManaerResume();
    }

    @Override
    public void doOnpause() {
        mReloadView.onNfcManagerPause();
    }

    @Override
    public void doOnDestory() {
        // Unregisters the callback from all four engines so that late replies no longer reach this
        // presenter or its card thread.
        mInitEngine.unregister(mCallback);
        mReqReloadEngine.unregister(mCallback);
        mReqDoubtEngine.unregister(mCallback);
        mReqRefundEngine.unregister(mCallback);

        // Drops queued server replies before quitting the looper, then closes the card tag;
        // mPbocTagHandler and mThread exist only after startNewReloadThread, so that call must
        // come first.
        mPbocTagHandler.removeCallbacksAndMessages(null);
        mThread.quit();
        closeNfcTag();
    }

    /**
     * Whether the intent carries the isPay flag.
     *
     * @param intent
     * @return
     */
    private boolean fromPay(Intent intent) {
        boolean flg = false;
        // A missing extra and an explicit false both give false.
        if (intent.hasExtra("isPay") && intent.getBooleanExtra("isPay", false)) {
            flg = true;
        }
        return flg;
    }

    @Override
    public void setOrderInfo(Intent intent) {

        // A null intent leaves mOrder as it was, which is still null on first use, and initNfc
        // then reads mOrder.getmCityNo().
        if (intent != null) {
            mOrder = new ReqOrderInfoEntity();

            // Two intent layouts are accepted: one JSON string under options, or separate extras
            // read one by one below.
            String extraData = intent.getStringExtra("options");

            if (extraData != null) {
                try {
                    // The opt getters fill absent keys with defaults, so a missing total_fee gives
                    // the fee "0" and a missing city_code gives 0, which prepareRecharge later
                    // compares with the card's city code.
                    JSONObject options = new JSONObject(extraData);
                    mOrder.setmTotalFee(String.valueOf(options.optInt("total_fee")));
                    mOrder.setmCardNo(options.optString("card_face_no"));
                    mOrder.setmCardName(options.optString("card_name"));
                    mOrder.setmOrderId(options.optString("transaction_id"));
                    mOrder.setmCityNo(options.optInt("city_code"));
                    mOrder.setQrString(options.optString("qrstring"));
                } catch (Exception e) {
                    // On malformed JSON the order keeps whatever setters ran before the failure;
                    // apart from this report nothing else happens.
                    LogUtil.uploadExceptionToRDM(TAG, e, "extraData=" + (extraData == null ? "" : extraData),
                            true, false, false, true);
                }
            } else {
                // Each extra is copied only when present, so fields absent from the intent keep
                // the entity's defaults.
                if (intent.hasExtra("totalFee")) {
                    mOrder.setmTotalFee(intent.getStringExtra("totalFee")); // 充值金额
                }
                if (intent.hasExtra("cardNo")) {
                    mOrder.setmCardNo(intent.getStringExtra("cardNo"));
                }

                if (intent.hasExtra("cardName")) {
                    mOrder.setmCardName(intent.getStringExtra("cardName"));
                }

                if (intent.hasExtra("orderId")) {
                    mOrder.setmOrderId(intent.getStringExtra("orderId")); // 充值订单号
                }

                if (intent.hasExtra("cityNo")) {
                    mOrder.setmCityNo(intent.getIntExtra("cityNo", 0)); // 城市码
                }

                // If friend_order cannot be parsed, orderObj stays null and null is stored on the
                // order.
                if (intent.hasExtra("friend_order")) {
                    JSONObject orderObj = null;

                    try {
                        orderObj = new JSONObject(intent.getStringExtra("friend_order"));
                        LogUtil.d("CFT", "orderObj: " + orderObj);

                    } catch (JSONException e) {

                        LogUtil.uploadExceptionToRDM(TAG, e, "orderObj=" + (orderObj != null ? orderObj.toString() : ""),
                                true, false, false, true);
                    }
                    mOrder.setOrderObj(orderObj);
                }

                // The payment toast is shown only for this extras layout, not for the options
                // layout.
                if (fromPay(intent)) {
                    DialogUtils.showToast(mContext,
                            mContext.getString(R.string.qb_tenpay_bus_pay_pay_success_text), Toast.LENGTH_LONG);
                }
            }

        }
    }

    @Override
    public void initNfc(NfcManager nfcManager, Intent intent) {
        // Starts the read-time measurement that is logged when the FINISHED event arrives.
        start = System.currentTimeMillis();
        LogUtil.d("圈存读卡start; mCanReadCard=" + mCanReadCard);
        // Reading is skipped while mCanReadCard is false, so a tap during a running recharge does
        // not replace mIcCard; the read events come back to this presenter through onReadEvent.
        if (mCanReadCard) {
            mNfcModel.nfcManagerWriteCallback(nfcManager, intent, this, mOrder.getmCityNo());
        }
    }

    @Override
    public void onReadEvent(SPEC.EVENT event, Object... objects) {
        // READING opens the write dialog, FINISHED stores the card, and ERROR closes the dialog
        // with a toast; other events are ignored.
        if (mReloadView != null) {
            if (event == SPEC.EVENT.READING) {
                mReloadView.showWriteCardDialog();

            } else if (event == SPEC.EVENT.FINISHED) {

                // The card arrives as the first extra argument; with no argument there is no card,
                // and mIcCard is cleared.
                if (objects != null && objects.length > 0) {
                    mIcCard = (IcCard) objects[0];

                } else {
                    mIcCard = null;

                }
                LogUtil.d("圈存读卡end; mCanReadCard=" + mCanReadCard + "; 圈存读卡耗时(ms):"
                        + (System.currentTimeMillis() - start) + ";" + "mIcCard="
                        + (mIcCard != null ? mIcCard.toString() : ""));

                // Recharge count of the first application, or 0 when no card or no application was
                // read; for example, a FINISHED event without objects gives setIntent(0).
                int recharge_count = 0;
                if (mIcCard != null && mIcCard.applicationCount() > 0) {
                    CardApp tmpApp = mIcCard.getApplication(0);
                    if (tmpApp != null) {
                        recharge_count = tmpApp.getRecharge_count();
                    }
                }

                mReloadView.setIntent(recharge_count);

            } else if (event == SPEC.EVENT.ERROR) {
                mReloadView.closeDialog();

                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void startNewReloadThread() {
        // DataCallback posts every successful reply to mPbocTagHandler, so this must run before
        // the first request is sent.
        mThread = new HandlerThread(RedepositActivity.class.getSimpleName());
        mThread.start();
        mPbocTagHandler = new PbocTagHandler(mThread.getLooper());
    }

    /**
     * Chooses between another try and final failure. While retryCnt is below the application's
     * redicard count, the doubt dialog offers a retry; otherwise card reading is blocked and the
     * fail dialog shows flg. With a count of 2 and reset(true) run after each retry, the first two
     * failures get the dialog and the third ends the flow.
     */
    private void processFail(int flg, boolean isAdd) {

        LogUtil.d("CFT", "retryCnt: " + retryCnt);
        LogUtil.d("CFT", "getRedicard_count: " + mApp.getRedicard_count());
        if (retryCnt < mApp.getRedicard_count()) {
            mReloadView.showDoubtDialog(isAdd);
        } else {
            setReadCard(false);
            mReloadView.showFailDialog(flg);
        }
    }

    /**
     * Balance read back from the card after loading; getCurrBalance returns this cached value and
     * checkBalance refreshes it.
     */
    private String currBalance;

    /**
     * Sends the application's balance command to the card and parses the amount between the
     * balance model's start and end; a non-OK status gives an empty string, and IO errors go to
     * the caller. The local currBalance hides the field, so callers store the result themselves.
     */
    private String getCurrentBalance(String preBalance) throws IOException {
        String currBalance = "";

        String balanceCapdu = mApp.getBalanceModel().getCapdu();
        Iso7816.Response resp = Utils.execCapdu(mIcCard.getTag(), mApp, balanceCapdu, true);

        LogUtil.d("CFT", "getCurrentBalance rapdu: " + resp);

        if (resp.isOkey()) {
            currBalance = new AlgorithmUtil().parseBalance(resp, mApp
                    .getBalanceModel().getStart(), mApp.getBalanceModel()
                    .getEnd());
        }
        return currBalance;
    }

    @Override
    public String getCurrBalance() {
        // The card is read only when nothing is cached; after an IOException the empty string is
        // returned and the cache stays empty, so the next call reads again.
        String result = "";
        try {
            if (Utils.isEmpty(currBalance)) {
                String preBalance = mApp.getBalance();
                currBalance = getCurrentBalance(preBalance);

            }
            result = currBalance;

        } catch (IOException e) {
            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result != null ? result : ""),
                    true, false, false, true);
        }

        return result;
    }

    /**
     * Confirms the load reached the card: reads the new balance, which also refreshes the cache,
     * and compares it with the balance from the first read plus the order fee divided by 100.
     */
    private boolean checkBalance() throws IOException {
        String preBalance = mApp.getBalance();
        currBalance = getCurrentBalance(preBalance);

        // Example: a fee of "1000" gives reloadPrice 10.0, and with a previous balance of 12.5 the
        // expected value is 22.5. Both sides round to 2250, so a read-back of 22.5 returns true,
        // while an empty read-back returns false.
        double reloadPrice = Utils.toDouble(mOrder.getmTotalFee(), 0) / 100;

        LogUtil.d("CFT", "currBalance: " + Utils.toDouble(currBalance, 0));
        LogUtil.d("CFT", "preBalance: " + Utils.toDouble(preBalance, 0));
        LogUtil.d("CFT", "reload price: " + reloadPrice);

        // compare in cents to avoid floating point rounding errors
        return !Utils.isEmpty(currBalance)
                && (Math.round(Utils.toDouble(currBalance, 0) * 100)
                        == Math.round((Utils.toDouble(preBalance, 0) + reloadPrice) * 100));
    }

    /**
     * When the application asks for a doubt report, the user is asked to present the card again,
     * and writeCard resumes through mIsDoubt at doubt step 0; otherwise the doubt request is sent
     * at once at the current doubtStep with no rapdu.
     */
    private void processDoubt() {
        if (mReloadView != null) {
            if (mApp.getReportDoubtFlg() == 1) {
                mReloadView.showRetryDialog();
                mIsDoubt = true;
                doubtStep = 0;
            } else {
                reqDoubt(doubtStep, null, "");
            }

        }
    }

    /**
     * Used when a write fails partway: if the last reply was not critical and retries remain, the
     * retry dialog is offered; once critical is non-zero or retries are used up, the doubt flow
     * takes over.
     */
    private void processException(int flg, boolean isAdd) {
        if (mHasWriteCard == 0) {// 没有写卡信息
            if (retryCnt < mApp.getRedicard_count()) {
                mReloadView.showDoubtDialog(isAdd);
            } else {
                processDoubt();
            }
        } else {
            processDoubt();
        }

    }

    @Override
    public ReqOrderInfoEntity getOrderInfoEntity() {
        return mOrder;
    }

    /**
     * Called once a card has been read and writing may begin: resumes a pending doubt request when
     * mIsDoubt is set, otherwise checks the card and starts a recharge.
     */
    @Override
    public void writeCard() {
        start = System.currentTimeMillis();
        LogUtil.d("圈存读卡完成，开始写卡准备start; mIsDoubt=" + mIsDoubt + ";doubtStep=" + doubtStep);
        if (mIsDoubt) {
            reqDoubt(doubtStep, null, "");
        } else {
            prepareRecharge();
        }
    }

    /**
     * check the card against the order and start the recharge request
     */
    private void prepareRecharge() {

        // Without a read card nothing happens here.
        if (mReloadView != null && mIcCard != null) {
            if (mIcCard.applicationCount() == 0) {
                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error),
                        Toast.LENGTH_LONG);
                mReloadView.closeDialog();
                return;
            }

            // 取第一个应用
            mApp = mIcCard.getApplication(0);

            // An application flagged with an exception during reading is rejected the same way as
            // a read error.
            if (mApp == null || mApp.isHasException()) {
                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error),
                        Toast.LENGTH_LONG);
                mReloadView.closeDialog();

                return;
            }

            // An unsupported card only gets the feedback dialog.
            if (!mApp.isSupport()) {
                mReloadView.closeDialog();
                mReloadView.showFeedDialog();
            } else {
                LogUtil.d("CFT", mApp.getRechargeInitFlg() + "");
                LogUtil.d("CFT", mApp.getStandardCode() + " : " + mOrder.getmCityNo());
                LogUtil.d("CFT", mApp.getCardNo() + " : " + mOrder.getmCardNo());

                // Recharge needs all three to hold: the card's recharge-init flag is 1, its city
                // code equals the order's, and its card number equals the order's card number;
                // otherwise the not-allowed dialog is shown and the mismatch is reported.
                if (mApp.getRechargeInitFlg() != 1 || mApp.getStandardCode() != mOrder.getmCityNo()
                        || !mApp.getCardNo().equals(mOrder.getmCardNo())) {
                    mReloadView.showNotAllowRechargeDialog();
                    LogUtil.uploadExceptionToRDM(TAG, null,
                            "prepareRecharge failed;step=" + step + ";mApp.getRechargeInitFlg()="
                                    + mApp.getRechargeInitFlg() + ";mApp.getStandardCode()=" + mApp.getStandardCode()
                                    + ";mOrder.getmCityNo()=" + mOrder.getmCityNo()
                                    + ";mApp.getCardNo()=" + (mApp.getCardNo() != null ? mApp.getCardNo() : "")
                                    + ";mOrder.getmCardNo()=" + (mOrder.getmCardNo() != null ? mOrder.getmCardNo() : ""),
                            true, false, false, true);
                } else {
                    // Blocking further reads before the request keeps a second tap from replacing
                    // mIcCard while the server loop runs.
                    mCanReadCard = false;
                    LogUtil.d("圈存读卡完成，开始写卡准备end; mApp=" + mApp.toString() + ";写卡准备耗时:" +
                            (System.currentTimeMillis() - start));
                    // The first request carries the card's read responses, balance, terminal and
                    // ATS from getRapduToCgi, and no key.
                    reqReCharge(step, getRapduToCgi(), "");
                }
            }
        }
    }

    /**
     * req charge info
     */
    private void reqReCharge(int step, String rapdu, String nextKey) {
        // Builds the request from the order and the first application and sends it through
        // mReqReloadEngine; the reply comes back on DataCallback, so each call is one round of the
        // recharge loop. step, rapdu and nextKey come from the previous reply, or are 0, the read
        // data and an empty key on the first round.
        start = System.currentTimeMillis();
        LogUtil.d("圈存请求start; step=" + step + ";rapdu=" + (rapdu != null ? rapdu : "")
                + ";nextKey=" + (nextKey != null ? nextKey : ""));

        if (mReqReloadEngine != null) {
            ReqReloadEntity reload = new ReqReloadEntity();
            reload.setVer("1.0");
            reload.setTransactionId(mOrder.getmOrderId());
            reload.setLoadCur(mApp.getCurrency());
            reload.setCityCode(mApp.getStandardCode());
            reload.setCardType("CPU");
            // The card number sent is the tag's physical number, not the printed number that
            // prepareRecharge compares.
            reload.setCardNo(mIcCard.getPhyNo());
            reload.setLoadFee(String.valueOf(mOrder.getmTotalFee()));
            reload.setStep(step);
            reload.setClientEnv(BLUtil.getDeviceInfoJson(mContext));

            reload.setRapdu(rapdu);
            reload.setNextkey(nextKey);
            mReqReloadEngine.reqReload(reload);
        }
    }

    /**
     * Same request layout as reqReCharge, sent through the doubt engine. When no rapdu is given
     * and the application asks for a doubt report, the stored doubt responses joined with the ATS
     * are sent instead; with that flag off, an empty rapdu is sent unchanged.
     */
    private void reqDoubt(int step, String rapdu, String nextKey) {
        if (mReqDoubtEngine != null) {
            String s = (Utils.isEmpty(rapdu)
                    && mApp.getReportDoubtFlg() == 1) ? getDoubtRapdu(mApp) : rapdu;
            ReqReloadEntity reload = new ReqReloadEntity();
            reload.setVer("1.0");
            reload.setTransactionId(mOrder.getmOrderId());
            reload.setLoadCur(mApp.getCurrency());
            reload.setCityCode(mApp.getStandardCode());
            reload.setCardType("CPU");
            reload.setCardNo(mIcCard.getPhyNo());
            reload.setLoadFee(String.valueOf(mOrder.getmTotalFee()));
            reload.setStep(step);
            reload.setClientEnv(BLUtil.getDeviceInfoJson(mContext));

            reload.setRapdu(s);
            reload.setNextkey(nextKey);
            mReqDoubtEngine.reqDoubt(reload);
        }
    }

    /**
     * Returns the doubt responses, a |, then the ATS, or null when the card recorded no doubt
     * responses.
     */
    private String getDoubtRapdu(CardApp app) {
        String doubtRapdus = mIcCard.getDoubtApdus();
        String s;
        if (Utils.isEmpty(doubtRapdus)) {
            s = null;
        } else {
            StringBuilder rapdu = new StringBuilder();

            rapdu.append(doubtRapdus).append(
                    "|").append(
                            mIcCard.getAts());

            s = rapdu.toString();

        }
        return s;
    }

    /**
     * Joins the read responses, the balance passed through Utils.changeY2F, the literal MOBILE,
     * the terminal and the ATS in that fixed order, separated by |.
     */
    private String getRapduToCgi() {
        String balance = Utils.changeY2F(mApp.getBalance());
        StringBuilder rapdu = new StringBuilder();

        rapdu.append(mIcCard.getRapdus())
                .append("|")
                .append(balance)
                .append("|")
                .append("MOBILE")
                .append("|")
                .append(mApp.getTerminal())
                .append("|")
                .append(mIcCard.getAts());

        return rapdu.toString();
    }

    @Override
    public void setReadCard(boolean canReadcard) {
        mCanReadCard = canReadcard;
    }

    @Override
    public void reset(boolean isAdd) {
        // Prepares another attempt: counts it as a retry only when isAdd is true, restarts the
        // recharge at step 0 and allows the next card read.
        if (isAdd) {
            plusRetryCnt();
        }
        resetStep();
        setReadCard(true);
    }

    @Override
    public void closeNfcTag() {
        // Closing is skipped when no card or tag was read; a close failure is only reported.
        if (mIcCard != null) {
            Iso7816.StdTag tag = mIcCard.getTag();
            if (tag != null) {
                try {
                    tag.close();
                } catch (IOException e) {
                    LogUtil.uploadExceptionToRDM(TAG, e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : ""),
                            true, false, false, true);
                }
            }
        }
    }

    @Override
    public void plusRetryCnt() {
        retryCnt++;
    }

    @Override
    public void resetStep() {
        step = 0;
    }

    @Override
    public void reqRefund(int flg) {
        // Sends a refund request for the current order with the given fail flag; a successful
        // reply needs no action, and a failed one shows the server's dialog and resets the retry
        // state.
        if (mReqRefundEngine != null) {
            ReqRefundEntity refund = new ReqRefundEntity();
            refund.setFailflag(flg);
            refund.setSource("SDK");
            refund.setTransactionId(mOrder.getmOrderId());
            refund.setVersion("1.0");
            mReqRefundEngine.reqRefund(refund);
        }

    }

    @Override
    public boolean isShowRefundUI() {
        // True unless the application's refund flag is 1; needs mApp to have been set by
        // prepareRecharge.
        return mApp.getRefundFlg() != 1;
    }

    @Override
    public void initConfig(String cacheConfig, int configVer) {
        // Offline with no cached config only shows a toast, and offline with a cache sends
        // nothing. Online, the init view's entity goes out with the given config version, and the
        // reply arrives at onInitSdkSuccessed or onInitSdkFailed.
        if (mInitEngine != null) {

            if (!isInternetConnected()) {
                if (Utils.isEmpty(cacheConfig)) {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_init_offline),
                            Toast.LENGTH_LONG);

                }
            } else {

                ReqInitEntity init = mInitView.getReqInitEntity();
                init.setGlobalVer(configVer);
                mInitEngine.initSdk(init, 0);
            }
        }

    }

    @Override
    public String getTel() {
        return mApp.getTel();
    }

    @Override
    public void resetRetryCnt() {
        retryCnt = 0;

    }

    /**
     * Receives replies from all four engines. Successful recharge and doubt replies are forwarded
     * to PbocTagHandler so card commands run off the main thread; failures are mapped here by
     * return code onto dialogs and state resets.
     */
    private class DataCallback implements InitCallback, ReqReloadCallback,
            ReqDoubtCallback, ReqRefundCallback {

        @Override
        public void onReqReloadSuccessed(ArrayMap<String, String> param, JSONObject response) {
            LogUtil.d("圈存请求成功end ;" + "圈存cgi耗时:" + (System.currentTimeMillis() - start) + "; param=" + param
                    + ";response=" + (response != null ? response.toString() : ""));
            // The reply JSON travels as the message object; the handler reads capdu, step,
            // critical and qnfc_next_key from it.
            Message msgRecharge = Message.obtain();
            msgRecharge.what = MSG_WHAT_RECHARGE;
            msgRecharge.obj = response;
            mPbocTagHandler.sendMessage(msgRecharge);
            nextKey = response.optString("qnfc_next_key");

        }

        @Override
        public void onReqReloadFailed(int retCode, ArrayMap<String, String> param,
                JSONObject response) {
            LogUtil.d("圈存请求失败end; " + ";圈存cgi耗时:" + (System.currentTimeMillis() - start)
                    + "; param=" + (param == null ? " " : param) + ";response="
                    + (response != null ? response.toString() : ""));
            // retresult holds a JSON string that describes a dialog; it is empty when there is no
            // response or the key is absent.
            String result = response == null ? "" : response
                    .optString("retresult");

            // Every failure goes first to the init view's error handling, before the code-specific
            // branch below.
            mInitView.processInitError(mInitEngine, response);

            // Every branch except 125420086 ends by setting the step to 0, allowing a new read and
            // closing the dialog, so the user can tap again.
            switch (retCode) {
                case 66222103:
                    resetStep();
                    setReadCard(true);
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_system_busy),
                            Toast.LENGTH_LONG);
                    mReloadView.closeDialog();
                    break;
                // After closing the dialog this code continues into 125420031, so it also shows
                // the not-allowed dialog and repeats the resets.
                case 128220102:
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    // falls through
                case 125420031:
                    mReloadView.showNotAllowRechargeDialog();
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    break;
                // For this group a dialog is built from retresult when present; 125420085 adds the
                // card's city code and 125420087 adds the card_bind_uin value under firendqq. A
                // retresult that is not valid JSON is only reported, and the state is reset in
                // either case.
                case 125420080:
                case 125420081:
                case 125420082:
                case 125420083:
                case 125420084:
                case 125420085:
                case 125420087:
                case 125420088:
                case 125420089:
                    if (!Utils.isEmpty(result)) {
                        try {
                            JSONObject retresult = new JSONObject(result);
                            if (retresult != null) {
                                Bundle tmpndle = null;
                                if (retCode == 125420085) {
                                    tmpndle = new Bundle();
                                    tmpndle.putInt("dialog_citycode", mApp.getStandardCode());
                                    tmpndle.putString(DialogUtils.PARAM_CARD_CITYCODE, String.valueOf(mApp.getStandardCode()));
                                } else if (retCode == 125420087) {
                                    tmpndle = new Bundle();
                                    String uin = response.optString("card_bind_uin");
                                    tmpndle.putString("firendqq", uin);
                                }

                                DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult,
                                        tmpndle);// 提示框
                                DialogUtils.showDialog(mContext, dialog);
                            }
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                                    true, false, false, true);
                        }
                    }
                    resetStep();
                    setReadCard(true);

                    mReloadView.closeDialog();
                    break;
                // Opens phone registration with texts from the card application; no reset is done
                // and the dialog stays open, and when mApp is null nothing happens.
                case 125420086:
                    if (mApp != null) {
                        mReloadView.goToPhoneRegister(mApp.getCardName(), mApp.getStandardCode(),
                                mApp.getRegistPhonePageTitle(),
                                mApp.getRegistPhonePageAgreeStr(), mApp.getRegistPhonePageAgreeUrl());
                    }

                    break;

                // Shows the server dialog with the order id attached, then resets.
                case 128220103:
                    if (!Utils.isEmpty(result)) {
                        try {
                            JSONObject retresult = new JSONObject(result);
                            if (retresult != null) {
                                Bundle tmpndle = new Bundle();
                                tmpndle.putString("dialog_orderId",
                                        getOrderInfoEntity().getmOrderId());

                                DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult,
                                        tmpndle);// 提示框
                                DialogUtils.showDialog(mContext, dialog);
                            }
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                                    true, false, false, true);
                        }

                    }

                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    break;

                // processFail first picks the retry dialog or the fail dialog; the lines after it
                // then restore step 0 and the readable state in both cases, and the retry counter
                // is left unchanged.
                case 128220401:
                    processFail(0, true);
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    LogUtil.uploadExceptionToRDM(TAG, null,
                            "onReqReloadFailed;retcode=128220401" + ";retryCnt=" + retryCnt + ";flg="
                                    + 0 + ";isAdd=" + true + ";mApp.getRedicard_count()="
                                    + mApp.getRedicard_count(),
                            true, false, false, true);

                    break;

                // Hands over to the doubt flow, then resets the recharge state.
                case 128220402:
                    processDoubt();
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    break;

                // -100 gets the network error toast and the same resets.
                case -100:
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_network_error),
                            Toast.LENGTH_LONG);
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    break;
                // Other codes show the server's dialog when retresult is present, adding the order
                // id and city code when known; with no retresult, processException chooses between
                // a retry and the doubt flow from critical and retryCnt.
                default:
                    LogUtil.d("CFT", "mHasWriteCard: " + mHasWriteCard);
                    if (!Utils.isEmpty(result)) {
                        try {
                            JSONObject retresult = new JSONObject(result);
                            if (retresult != null) {
                                Bundle tmpndle = new Bundle();
                                if (getOrderInfoEntity() != null) {
                                    tmpndle.putString("dialog_orderId", getOrderInfoEntity()
                                            .getmOrderId());
                                }
                                if (mApp != null) {
                                    tmpndle.putInt("dialog_citycode", mApp.getStandardCode());
                                    tmpndle.putString(DialogUtils.PARAM_CARD_CITYCODE, String.valueOf(mApp.getStandardCode()));
                                }
                                DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult, tmpndle);// 提示框
                                DialogUtils.showDialog(mContext, dialog);
                            }
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                                    true, false, false, true);
                        }
                    } else {
                        processException(0, false);
                    }

                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    break;
            }
            // Each recharge failure is reported with the full response, whichever branch ran.
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + (response != null ? response.toString() : ""),
                    true, false, false, true);

        }

        @Override
        public void onInitSdkSuccessed(ArrayMap<String, String> param, JSONObject response) {
            if (mInitView != null) {
                mInitView.processInitCL(response);
            }
        }

        @Override
        public void onInitSdkFailed(int retCode, ArrayMap<String, String> param, JSONObject response) {
            // An init failure clears the retry counter as well as the step.
            mInitView.processInitError(mInitEngine, response);
            resetStep();
            resetRetryCnt();
            setReadCard(true);
            mReloadView.closeDialog();

            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + (response != null ? response.toString() : ""),
                    true, false, false, true);
        }

        @Override
        public void onReqDoubtSuccessed(ArrayMap<String, String> param, JSONObject response) {
            // Doubt replies go to the same handler thread under MSG_WHAT_DOUBT.
            Message msg2Doubt = Message.obtain();
            msg2Doubt.what = MSG_WHAT_DOUBT;
            msg2Doubt.obj = response;
            mPbocTagHandler.sendMessage(msg2Doubt);
            nextKey = response.optString("qnfc_next_key");
        }

        @Override
        public void onReqDoubtFailed(int retCode, ArrayMap<String, String> param, JSONObject response) {

            String retmsg = response == null ? "" : response.optString("retmsg");
            String result = response == null ? "" : response.optString("retresult");

            mInitView.processInitError(mInitEngine, response);
            // The doubt flow is left on every failure code; the branches below differ only in what
            // else they reset and show.
            mIsDoubt = false;

            switch (retCode) {
                // Ends the doubt flow and lets processFail offer a retry or the final failure.
                case 128920001:
                    doubtStep = 0;
                    resetStep();
                    mIsDoubt = false;
                    setReadCard(true);
                    processFail(0, true);
                    LogUtil.uploadExceptionToRDM(TAG, null,
                            "onReqDoubtFailed;retcode=128920001" + ";retryCnt=" + retryCnt + ";flg="
                                    + 0 + ";isAdd=" + true + ";mApp.getRedicard_count()="
                                    + mApp.getRedicard_count(),
                            true, false, false, true);
                    break;

                // Only shows the exception dialog; doubtStep, step and read permission keep their
                // values.
                case 128920002:
                    mReloadView.showExceptionDialog();
                    break;

                // Sets both step counters to 0, then shows the server dialog with the order id.
                case 128920103:
                    doubtStep = 0;
                    resetStep();
                    mIsDoubt = false;
                    setReadCard(true);

                    if (!Utils.isEmpty(result)) {
                        try {
                            JSONObject retresult = new JSONObject(result);
                            if (retresult != null) {
                                Bundle tmpndle = new Bundle();
                                tmpndle.putString("dialog_orderId", getOrderInfoEntity()
                                        .getmOrderId());

                                DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult,
                                        tmpndle);// 提示框
                                DialogUtils.showDialog(mContext, dialog);
                            }
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                                    true, false, false, true);
                        }
                    }
                    break;

                // Any other code clears the doubt state but not step, shows the server dialog if
                // one is given, and then calls processFail with isAdd false.
                default:
                    doubtStep = 0;
                    mIsDoubt = false;
                    setReadCard(true);

                    if (!Utils.isEmpty(result)) {
                        try {
                            JSONObject retresult = new JSONObject(result);
                            if (retresult != null) {
                                Bundle tmpndle = new Bundle();

                                if (getOrderInfoEntity() != null) {
                                    tmpndle.putString("dialog_orderId", getOrderInfoEntity()
                                            .getmOrderId());
                                }
                                if (mApp != null) {
                                    tmpndle.putInt("dialog_citycode", mApp.getStandardCode());
                                    tmpndle.putString(DialogUtils.PARAM_CARD_CITYCODE, String.valueOf(mApp.getStandardCode()));
                                }

                                DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult, tmpndle);// 提示框
                                DialogUtils.showDialog(mContext, dialog);
                            }
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                                    true, false, false, true);
                        }
                    }

                    processFail(0, false);
                    LogUtil.uploadExceptionToRDM(TAG, null,
                            "onReqDoubtFailed;retcode=" + retCode + ";retryCnt=" + retryCnt + ";flg="
                                    + 0 + ";isAdd=" + false + ";mApp.getRedicard_count()="
                                    + mApp.getRedicard_count(),
                            true, false, false, true);
                    break;
            }
            // For every doubt failure code the dialog closes and the response is reported.
            mReloadView.closeDialog();
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + (response != null ? response.toString() : ""),
                    true, false, false, true);

        }

        /**
         * A successful refund needs no action here.
         */
        @Override
        public void onReqRefundSuccessed(ArrayMap<String, String> param,
                JSONObject response) {
        }

        @Override
        public void onReqRefundFailed(int retCode, ArrayMap<String, String> param,
                JSONObject response) {

            // Shows the server's dialog if retresult is present, then resets the step, the retry
            // count and read permission.
            mInitView.processInitError(mInitEngine, response);
            String result = response == null ? "" : response.optString("retresult");
            if (!Utils.isEmpty(result)) {
                try {
                    JSONObject retresult = new JSONObject(result);
                    if (retresult != null) {
                        DialogUtils.DialogInfo dialog = new DialogUtils.DialogInfo(retresult, null);// 提示框
                        DialogUtils.showDialog(mContext, dialog);
                    }
                } catch (JSONException e) {
                    LogUtil.uploadExceptionToRDM(TAG, e, "result=" + (result == null ? "" : result),
                            true, false, false, true);
                }
            }

            resetStep();
            resetRetryCnt();
            setReadCard(true);
            mReloadView.closeDialog();
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + (response != null ? response.toString() : ""),
                    true, false, false, true);

        }

    }

    /**
     * Runs on mThread and does one round of card I/O per server reply: it runs the reply's capdu
     * on the card, then sends the collected responses back with the reply's step and key, so the
     * next reply arrives as another message.
     */
    private class PbocTagHandler extends Handler {

        public PbocTagHandler(Looper looper) {
            super(looper);
        }

        /**
         * Appends each response followed by |, so responses r1 and r2 give "r1|r2|" and an empty
         * list gives ""; the caller adds the ATS after the last separator.
         */
        private String listToString(List<Iso7816.Response> list) {
            StringBuilder sb = new StringBuilder();
            for (Iterator<Iso7816.Response> iter = list.iterator(); iter.hasNext();) {
                sb.append(iter.next().toString())
                        .append("|");
            }
            return sb.toString();
        }

        /**
         * Returns true when the reply ends the loop, which is when capdu is empty: for a load the
         * balance is checked first and a mismatch starts the doubt flow, otherwise the success
         * dialog is shown. Returns false when there is still a command to run.
         */
        private boolean checkPayStatus(String capdu,
                JSONObject data,
                boolean isLoad) throws JSONException, IOException {
            boolean res = false;

            if (Utils.isEmpty(capdu)) {
                if (isLoad && !checkBalance()) {
                    processDoubt();
                    res = true;
                } else {
                    mIsDoubt = false;

                    // act_info, when present and non-empty, is a JSON string whose act_url,
                    // act_text and btn_text fill the success dialog; a missing key there throws
                    // JSONException, which the catch in handleMessage handles like any other
                    // failure.
                    if (data.has("act_info")
                            ) {
                        String dataStr = data
                                .optString("act_info");
                        if (Utils.isEmpty(dataStr)) {
                            mReloadView.showSuccessDialog("", "", "");
                        } else {
                            JSONObject actObj = new JSONObject(dataStr);
                            mReloadView
                                    .showSuccessDialog(
                                            actObj.getString("act_url"),
                                            actObj.getString("act_text"),
                                            actObj.getString("btn_text"));
                        }
                    } else {
                        mReloadView.showSuccessDialog("", "", "");
                    }
                    res = true;
                }
            }

            return res;
        }

        @Override
        public void handleMessage(Message msg) {

            String orderID = (mOrder != null) ? mOrder.getmOrderId() : "";

            // Declared outside the try so the catch block can report it.
            int isUpload = 0;

            if (msg.what == MSG_WHAT_RECHARGE) {
                JSONObject data = (JSONObject) msg.obj;
                start = System.currentTimeMillis();
                LogUtil.d("圈存写卡start; data=" + data);

                try {
                    String capdu = data.optString("capdu");
                    LogUtil.d("CFT", "step: + " + step + "capdu: " + capdu);
                    // A true result means the loop has ended and nothing is sent back.
                    boolean flg = checkPayStatus(capdu, data, true);

                    LogUtil.d("CFT", "flg: " + flg);
                    if (!flg) {
                        // The reply's step, critical value and key are stored before the command
                        // runs, so processException below sees this round's critical value.
                        step = data.optInt("step");
                        LogUtil.d("CFT", "step: " + step);
                        mHasWriteCard = data.optInt("critical");
                        LogUtil.d("CFT", "mHasWriteCard: " + mHasWriteCard);

                        String key = data.optString("qnfc_next_key");

                        // the switch control 1, open to upload the exception apdu report.
                        isUpload = mApp.getIsUploadExceptionRapdu();
                        // Runs the capdu on the tag; the rapdus list of the result is sent back,
                        // and its errorRapdus list decides the branch below.
                        ApduResp apduResp = Utils.execCapduWithReport(mIcCard.getTag(), capdu);

                        StringBuilder rapdu = new StringBuilder();

                        // The rapdu sent back is each response followed by |, then the ATS.
                        rapdu.append(listToString(apduResp.rapdus)).append(
                                mIcCard.getAts());
                        LogUtil.d("圈存写卡end;" + "写卡耗时=" + (System.currentTimeMillis() - start) + "; rapdu="
                                + (rapdu != null ? rapdu : "") + ";step="
                                + step + ";isUpload=" + isUpload + ";apduResp=" + apduResp.toString());

                        // Progress advances once per executed round, whatever the result.
                        mReloadView.addProgressCount();
                        // With error responses, a switch of 0 stops the loop through
                        // processException, 1 still sends the responses back, and any other value
                        // sends nothing; in every case the report below is queued.
                        if (apduResp.errorRapdus.size() > 0) {
                            if (isUpload == 0) {
                                processException(1, true);
                            } else if (isUpload == 1) {
                                reqReCharge(step, rapdu.toString(), key);
                                LogUtil.d("CFT", "step: + " + step + "rapdu: " + rapdu);
                            }

                            // async upload exception rapdu
                            final String rapdu1 = rapdu.toString();
                            // Values are copied into finals for the runnable, but step,
                            // mHasWriteCard and mApp are read when it runs, so they may already
                            // show a later round.
                            final String capdu1 = capdu;
                            final int myUpload = isUpload;
                            try {
                                // The report is built and uploaded on a separate named handler so
                                // that encoding and upload do not hold up the card thread; a
                                // failure to queue it is only reported.
                                Handler rdmHandler = HandlerUtils.getHandler("thread-upload-rdm");
                                rdmHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rapduEncode = "";
                                        String capduEncode = "";
                                        String reportCapdu = "";
                                        // Below this SDK level the report goes out without the
                                        // encoded commands.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                                            try {
                                                rapduEncode = TextUtils.isEmpty(rapdu1) ? rapduEncode : Base64
                                                        .encodeToString(rapdu1.getBytes("UTF-8"),
                                                                Base64.DEFAULT);
                                                capduEncode = TextUtils.isEmpty(capdu1) ? capduEncode : Base64
                                                        .encodeToString(capdu1.getBytes("UTF-8"),
                                                                Base64.DEFAULT);
                                                reportCapdu = "capdu=" + (capduEncode != null ? capduEncode : "null") + "; rapdu="
                                                        + (rapduEncode != null ? rapduEncode : "null");
                                            } catch (UnsupportedEncodingException e1) {
                                                LogUtil.uploadExceptionToRDM(TAG, null,
                                                        "ReloadPresenter execCapdu;uploadExceptionToRDM"
                                                                + " throw UnsupportedEncodingException"
                                                        , true, false, false, false);
                                            }
                                        }
                                        // The report carries the error count, the switch value and
                                        // the state fields, plus the encoded commands when
                                        // available.
                                        LogUtil.uploadExceptionToRDM(TAG, null,
                                                "recharge_execCapdu;apduResp.errorRapdus.size()="
                                                        + apduResp.errorRapdus.size()
                                                        + ";isUpload=" + myUpload
                                                        + ";step=" + step
                                                        + ";mHasWriteCard=" + mHasWriteCard
                                                        + ";mApp.getRedicard_count()=" + mApp.getRedicard_count()
                                                        + ";exeCapdu="
                                                        + (reportCapdu == null ? "null" : reportCapdu),
                                                true, false, false, false);
                                    }
                                });
                            } catch (Throwable e) {
                                LogUtil.uploadExceptionToRDM(TAG, null,
                                        "ReloadPresenter execCapdu;uploadExceptionToRDM "
                                                + "throw exception; capdu=" + capdu
                                        , true, false, false, true);
                            }
                        } else {
                            // With no error responses, the next round starts with this round's
                            // step and key.
                            reqReCharge(step, rapdu.toString(), key);
                            LogUtil.d("CFT", "step: + " + step + "rapdu: " + rapdu);
                        }

                    }

                } catch (Exception e) {
                    // Any failure during the round, including a tag IOException or malformed
                    // act_info, ends the recharge: the doubt flag is cleared and the next tap
                    // starts a new read at step 0.
                    mIsDoubt = false;
                    resetStep();
                    setReadCard(true);
                    mReloadView.closeDialog();
                    LogUtil.uploadExceptionToRDM(TAG, e, "step=" + (step) + ";" + "mHasWriteCard="
                            + mHasWriteCard + ";" + "isUpload" + isUpload,
                            true, false, false, true);
                }

            } else if (msg.what == MSG_WHAT_DOUBT) {
                JSONObject data = (JSONObject) msg.obj;
                start = System.currentTimeMillis();
                LogUtil.d("存疑写卡start; data=" + data);

                try {
                    String capdu = data.optString("capdu");

                    LogUtil.d("CFT", "capdu: " + capdu);

                    // isLoad is false here, so an empty capdu ends the doubt flow with the success
                    // dialog and no balance check.
                    boolean flg = checkPayStatus(capdu, data, false);

                    LogUtil.d("CFT", "flg: " + flg);
                    if (!flg) {
                        // doubtStep and the key come from this reply; the doubt flow leaves step
                        // unchanged, so the logs below show the last recharge step.
                        doubtStep = data.optInt("step");
                        LogUtil.d("CFT", "doubtStep: " + doubtStep);
                        String key = data.optString("qnfc_next_key");

                        // the switch control 1, open
                        isUpload = mApp.getIsUploadExceptionRapdu();
                        LogUtil.d("CFT", "isUpload: " + isUpload);
                        ApduResp apduResp = Utils.execCapduWithReport(mIcCard.getTag(), capdu);

                        StringBuilder rapdu = new StringBuilder();

                        rapdu.append(listToString(apduResp.rapdus)).append(
                                mIcCard.getAts());
                        LogUtil.d("存疑写卡end;" + "写卡耗时=" + (System.currentTimeMillis() - start) + "; rapdu="
                                + (rapdu != null ? rapdu : "") + ";step="
                                + step + ";isUpload=" + isUpload + ";apduResp=" + apduResp.toString());

                        mReloadView.addProgressCount();
                        // Same rules as the recharge branch, except that a switch of 0 goes to
                        // processDoubt, which either asks for another tap or sends the doubt
                        // request again.
                        if (apduResp.errorRapdus.size() > 0) {
                            if (isUpload == 0) {
                                processDoubt();
                            } else if (isUpload == 1) {
                                reqDoubt(doubtStep, rapdu.toString(), key);
                                LogUtil.d("CFT", "step: + " + step + "rapdu: " + rapdu);
                            }

                            // async upload exception rapdu
                            final String rapdu1 = rapdu.toString();
                            final String capdu1 = capdu;
                            final int myUpload = isUpload;
                            try {
                                Handler rdmHandler = HandlerUtils.getHandler("thread-upload-rdm");
                                rdmHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String rapduEncode = "";
                                        String capduEncode = "";
                                        String reportCapdu = "";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                                            try {
                                                rapduEncode = TextUtils.isEmpty(rapdu1) ? rapduEncode : Base64
                                                        .encodeToString(rapdu1.getBytes("UTF-8"),
                                                                Base64.DEFAULT);
                                                capduEncode = TextUtils.isEmpty(capdu1) ? capduEncode : Base64
                                                        .encodeToString(capdu1.getBytes("UTF-8"),
                                                                Base64.DEFAULT);
                                                reportCapdu = "capdu=" + (capduEncode != null ? capduEncode : "null") + "; rapdu="
                                                        + (rapduEncode != null ? rapduEncode : "null");
                                            } catch (UnsupportedEncodingException e1) {
                                                LogUtil.uploadExceptionToRDM(TAG, null,
                                                        "ReloadPresenter doubt;execCapdu"
                                                                + ";uploadExceptionToRDM throw "
                                                                + "UnsupportedEncodingException;"
                                                        , true, false, false, true);
                                            }
                                        }
                                        LogUtil.uploadExceptionToRDM(TAG, null,
                                                "redoubt_execCapdu;apduResp.errorRapdus.size()="
                                                        + apduResp.errorRapdus.size()
                                                        + ";isUpload=" + (myUpload)
                                                        + ";doubtStep=" + (doubtStep)
                                                        + ";mApp.getRedicard_count()=" + mApp.getRedicard_count()
                                                        + ";exeCapdu="
                                                        + (reportCapdu == null ? "null" : reportCapdu),
                                                true, false, false, false);
                                    }
                                });
                            } catch (Throwable e) {
                                LogUtil.uploadExceptionToRDM(TAG, null,
                                        "ReloadPresenter doubt;execCapdu;uploadExceptionToRDM throw "
                                                + "exception; capdu=" + capdu,
                                        true, false, false, true);
                            }
                        } else {
                            // With no error responses, the doubt loop continues with the new
                            // doubtStep and key.
                            reqDoubt(doubtStep, rapdu.toString(), key);
                            LogUtil.d("CFT", "step: + " + step + "rapdu: " + rapdu);
                        }

                    }

                } catch (Exception e) {
                    // A failure keeps mIsDoubt true and sets doubtStep back to 0, so the next
                    // writeCard after a new read resumes the doubt flow from its first step.
                    mIsDoubt = true;
                    setReadCard(true);
                    doubtStep = 0;
                    mReloadView.closeDialog();

                    LogUtil.uploadExceptionToRDM(TAG, e, "doubtStep=" + (doubtStep) + ";isUpload="
                            + isUpload, true, false, false, true);
                }
            }
        }
    }

}
