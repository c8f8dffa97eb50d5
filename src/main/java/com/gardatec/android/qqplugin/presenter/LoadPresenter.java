/*
 * Runs the NFC top-up of a bus card for one screen. It takes the order from the launching intent
 * and reads the tapped card. It then checks the card against that order and hands the card to the
 * load model. The presenter listens for both the card read and the load, so the card from
 * onReadFinished stays in mCardApp for the later failure paths. setOrderInfo has to run before a
 * read finishes, because onReadFinished refuses to recharge while no order is held. onLoadSuccess
 * and onLoadFailed post their view updates to the main handler.
 */
package com.gardatec.android.qqplugin.presenter;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.dialog.DialogInfo;
import com.gardatec.android.qqplugin.dialog.ToastShower;
import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.model.ILoadModel;
import com.gardatec.android.qqplugin.model.LoadModel;
import com.gardatec.android.qqplugin.model.ReadCardModel;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.TimerUtils;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.ILoadView;

import java.util.HashMap;

/**
 * Acts as the listener for both the card read and the load, so the results of both models arrive
 * back in this one object.
 */
public class LoadPresenter implements ReadCardModel.ReadCardListener, LoadModel.LoadFinishListener {
    public static final String BUSCARD_PAGE_TAG = "BusCardActivity";
    public static final String FRIEND_PAGE_TAG = "FriendsActivity";

    private ILoadView mLoadView;
    private ILoadModel mLoadModel;
    private OrderInfoEntity mOrder;
    /**
     * Holds the friend order only when a mine_order extra was also present; otherwise the friend
     * order is used as mOrder itself.
     */
    private OrderInfoEntity mFOrder;
    private CardApp mCardApp;
    private Activity mContext;
    /**
     * Passed on to the success screen; setFrom can change it after construction.
     */
    private String mFrom;

    public LoadPresenter(Activity context, ILoadView loadView, String from, String from_load_order) {
        this.mContext = context;
        this.mLoadView = loadView;
        // from_load_order goes only to the model; the presenter keeps no copy of it.
        this.mLoadModel = new LoadModel(context, from, from_load_order);
        this.mFrom = from;
    }

    public void setOrderInfo(Intent intent) {
        if (intent != null) {
            // A JSON "options" extra takes precedence: when it is present, the parcelable order
            // extras and the payMethod toast are not looked at.
            String extraData = intent.getStringExtra("options");
            if (extraData != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject mExJson = parser.parse(extraData).getAsJsonObject();
                    this.mOrder = new OrderInfoEntity(mExJson);
                } catch (Exception e) {

                    // A parse failure is only reported, so mOrder keeps whatever value it had
                    // before, possibly null, and that value still reaches the model below.
                    BuscardReport.getInstance().reportErrorLog(e,
                            "extraData=" + (extraData == null ? "" : extraData), null);
                }
            } else {
                if (intent.hasExtra("mine_order")) {
                    this.mOrder = intent.getParcelableExtra("mine_order");
                }
                if (intent.hasExtra("friend_order")) {
                    // With both extras present, mine_order is the order to load and friend_order
                    // is kept aside in mFOrder.
                    if (this.mOrder == null) {
                        this.mOrder = intent.getParcelableExtra("friend_order");
                    } else {
                        this.mFOrder = intent.getParcelableExtra("friend_order");

                    }
                }
                if (intent.hasExtra("payMethod")) {
                    String payMethod = intent.getStringExtra("payMethod");
                    // Only the two known pay methods show a success toast; any other value is
                    // silent.
                    if ("reservoir".equals(payMethod)) {
                        ToastShower.showToast(mContext,
                                mContext.getString(R.string.qb_tenpay_bus_resior_pay_success_text), Toast.LENGTH_LONG);
                    } else if ("online".equals(payMethod)) {
                        ToastShower.showToast(mContext,
                                mContext.getString(R.string.qb_tenpay_bus_pay_pay_success_text), Toast.LENGTH_LONG);
                    }
                }
            }
        }
        // Runs even for a null intent, so the model always receives the current mOrder, which may
        // be null.
        this.mLoadModel.setOrderInfo(this.mOrder);
    }

    public void startLoad(Intent intent) {
        // A tap is ignored while a modal dialog is open, so a second read cannot start on top of a
        // shown dialog.
        if (DialogUtils.isModelDialog()) {
            return;
        }
        if (intent == null) {
            return;
        }
        // Without an NFC tag in the intent there is nothing to read, and the method returns.
        Tag lastTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        ReadCardModel mReadModel = null;
        if (lastTag == null) {
            return;
        }
        // 1003 reads a card under doubt, 1002 is a normal read
        if (this.mLoadModel.isIsDoubt()) {
            mReadModel = new ReadCardModel(lastTag, 1003, this);
        } else {
            mReadModel = new ReadCardModel(lastTag, 1002, this);
        }
        // Results come back asynchronously through onReading and onReadFinished on this presenter.
        mReadModel.read();
    }

    @Override
    public void onReading() {
        // Closes any dialog already shown before the write dialog appears, so the two never stack.
        DialogUtils.dimiss(mContext);
        this.mLoadView.showWriteCardDialog();
    }

    @Override
    public void onReadFinished(CardApp cardApp) {
        mCardApp = cardApp;
        // A null result or a nonzero errType means the read failed. Codes 1 and 3 show the NFC
        // error toast, 2 shows the not-supported view with code 1100, and any other code only
        // closes the dialog.
        if (cardApp == null || cardApp.errType != 0) {
            this.mLoadView.closeDialog();
            if (cardApp == null) {
                return;
            }
            if (cardApp.errType == 1 || cardApp.errType == 3) {
                ToastShower.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error), Toast.LENGTH_LONG);

            } else if (cardApp.errType == 2) {
                mLoadView.showNotSupport(1100);
            }
            return;
        } else {
            LogUtil.d("CFT", "" + mCardApp.rechargeInitFlg);
            LogUtil.d("CFT", mCardApp.standardCode + " : " + (mOrder != null ? mOrder.city_code : ""));
            LogUtil.d("CFT", mCardApp.cardNo + " : " + (mOrder != null ? mOrder.card_face_no : ""));
            // Recharge goes ahead only when rechargeInitFlg is 1, an order is held, standardCode
            // equals the order's city_code parsed as an int, and the card number equals the
            // order's face number. For example, card code 2900 with order city_code "2900" passes
            // the city check.
            if (1 != mCardApp.rechargeInitFlg || mOrder == null
                    || mCardApp.standardCode != Integer.parseInt(mOrder.city_code)
                    || !mCardApp.cardNo.equals(mOrder.card_face_no)) {
                mLoadView.showNotAllowRechargeDialog();
                BuscardReport.getInstance().reportErrorLog(
                        null,
                        "prepareRecharge failed;mCardApp.getRechargeInitFlg()=" + mCardApp.rechargeInitFlg
                                + ";mCardApp.getStandardCode()=" + mCardApp.standardCode + ";mOrder.getmCityNo()="
                                + (mOrder != null ? mOrder.city_code : "") + ";mCardApp.getCardNo()="
                                + (mCardApp.cardNo != null ? mCardApp.cardNo : "") + ";mOrder.getmCardNo()="
                                + (mOrder != null ? mOrder.card_face_no : ""), null);
                return;
            }
        }
        // The query timing is reported only when end does not return -1; end is called a second
        // time to get the value that is logged.
        if (TimerUtils.end("load_dicard_query") != -1) {
            BuscardReport.getInstance().reportPerformanceLog(ReportConstant.ModuleEventName.BUSCARD_COST,
                    "\u5600\u5361\u5708\u5b58\u5230\u67e5\u5361\u4fe1\u606f",
                    TimerUtils.end("load_dicard_query"), null);
        }
        // The total timer starts just before loading, so it covers only the load itself.
        TimerUtils.begin("load_dicard_total");
        this.mLoadView.setRechargeCountToProgressDialog(cardApp.rechargeCount);
        // Passing this as the listener routes the model's progress, success and failure back to
        // the methods below.
        this.mLoadModel.load(cardApp, this);
    }

    @Override
    public void onLoadSuccess(final HashMap<String, String> infoMap) {
        // A null map does nothing, so the progress dialog stays open.
        if (infoMap != null) {
            HandlerUtils.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    mLoadView.goToLoadSuccAty(mFrom, infoMap.get("succ_msg"),
                            infoMap.get("act_info_ext"));

                }
            });
        }
    }

    @Override
    public void onLoadFailed(final int retCode, final JsonObject response) {
        // Every failure path first posts a close of the dialog, before any toast, dialog or new
        // screen is posted.
        HandlerUtils.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                mLoadView.closeDialog();
            }
        });

        // No response body at all is shown as a system-busy toast.
        if (response == null) {
            HandlerUtils.getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    ToastShower.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_system_busy),
                            Toast.LENGTH_LONG);

                }
            });
        } else {
            // Read as a string with an empty default, so a missing key sends the default branch
            // straight to the retmsg toast.
            final String result = Utils.getKeyAsString(response, "retresult", "");
            switch (retCode) {
                // This code opens phone registration with the card's name, city and agreement
                // texts, but only if a card was read.
                case 125420086:
                    if (mCardApp != null) {
                        HandlerUtils.getMainHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                mLoadView.goToPhoneRegister(mCardApp.cardName, mCardApp.standardCode,
                                        mCardApp.registerPhoneTitle, mCardApp.registerPhoneAgreeStr,
                                        mCardApp.registerPhoneAgreeUrl);
                            }
                        });

                    }

                    break;
                case 128220402:
                    if (mCardApp != null) {
                        // When the card reports doubt, the user is asked to retry. Otherwise the
                        // load is started again at once with the same card, and a new failure
                        // comes back into this method.
                        if (1 == mCardApp.reportDoubtFlg) {
                            HandlerUtils.getMainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    mLoadView.showRetryDialog();

                                }
                            });
                        } else {
                            this.mLoadModel.load(mCardApp, this);
                        }

                    }
                    HandlerUtils.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            mLoadView.closeDialog();
                        }
                    });
                    break;
                default:
                    // A non-empty retresult is parsed into a dialog description. Both the normal
                    // path and a parse failure end the case here, so the toast below is reached
                    // only when retresult is empty.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JsonParser parser = new JsonParser();
                            final JsonObject retresult = parser.parse(result).getAsJsonObject();
                            if (retresult != null) {
                                Bundle tmpndle = new Bundle();
                                // Order and card fields are added only when present, so the dialog
                                // may get a bundle that has none of them.
                                if (mOrder != null) {
                                    tmpndle.putString("orderid", mOrder.order_id);
                                    tmpndle.putString("order_cardname", mOrder.card_name);
                                    tmpndle.putString("order_cardno", mOrder.card_face_no);
                                }
                                if (mCardApp != null) {
                                    tmpndle.putString("cardname", mCardApp.cardName);
                                    tmpndle.putInt("citycode", mCardApp.standardCode);
                                    tmpndle.putString("registphone_title", mCardApp.registerPhoneTitle);
                                    tmpndle.putString("registphone_agree", mCardApp.registerPhoneAgreeStr);
                                    tmpndle.putString("registphone_agree_url", mCardApp.registerPhoneAgreeUrl);
                                }
                                // The bound account is stored under the key "firendqq", spelled as
                                // the dialog side reads it.
                                if (response.getAsJsonPrimitive("card_bind_uin") != null) {
                                    String uin = Utils.getKeyAsString(response, "card_bind_uin", "");
                                    tmpndle.putString("firendqq", uin);
                                }
                                final DialogInfo dialog = new DialogInfo(retresult, tmpndle);
                                HandlerUtils.getMainHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        DialogUtils.showDialog(mContext, dialog);
                                    }
                                });
                            }
                            break;

                        } catch (Exception e) {

                            BuscardReport.getInstance().reportErrorLog(e, "result=" + (result == null ? "" : result),
                                    null);
                            break;
                        }
                    }
                    HandlerUtils.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // Prefers the server's retmsg text and falls back to the generic
                            // system-error string.
                            if (response.getAsJsonPrimitive("retmsg") != null) {
                                ToastShower.showToast(mContext, response.getAsJsonPrimitive("retmsg").getAsString(),
                                        Toast.LENGTH_LONG);
                            } else {
                                ToastShower.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_system_error),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onLoadProgress() {
        // Called once for each progress step that the load model reports.
        this.mLoadView.addProgressCount();
    }

    /**
     * canread is not used; only the model is reset.
     */
    public void reset(boolean canread) {
        this.mLoadModel.reset();
    }

    public void doOnDestory() {
        this.mLoadModel.doOnDestory();
    }

    public OrderInfoEntity getOrder() {
        return this.mOrder;
    }

    /**
     * Null unless the intent carried both mine_order and friend_order.
     */
    public OrderInfoEntity getFriendOrder() {
        return mFOrder;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public String getFrom() {
        return this.mFrom;
    }

}
