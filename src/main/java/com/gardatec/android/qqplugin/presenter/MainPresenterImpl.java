/*
 * Drives the bus-card recharge screen: NFC read events store the read card, showCardQueryResult
 * checks its first application and shows the balance page, either directly or after a card-info
 * request, and then sends a whitelist request whose reply sets the agreement, coupon data and
 * pay-button state. The amount the user picks is capped by tiers computed in showPageInfo, matched
 * to coupon rules in searchHongbao, and sent with the card data by order. All network replies
 * reach the inner DataCallback, which the constructor registers with every engine and doOnDestory
 * unregisters. Card, application, amount and coupon fields are shared between these steps, so each
 * step reads what an earlier step left.
 */
package com.gardatec.android.qqplugin.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.callback.InitCallback;
import com.gardatec.android.qqplugin.callback.QueryOrderCallback;
import com.gardatec.android.qqplugin.callback.RecommandCallback;
import com.gardatec.android.qqplugin.callback.ReqCardInfoCallback;
import com.gardatec.android.qqplugin.callback.ReqOrderCallback;
import com.gardatec.android.qqplugin.callback.ReqWhiteListCallback;
import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.engine.QueryOrderEngine;
import com.gardatec.android.qqplugin.engine.RecommandEngine;
import com.gardatec.android.qqplugin.engine.ReqCardInfoEngine;
import com.gardatec.android.qqplugin.engine.ReqOrderEngine;
import com.gardatec.android.qqplugin.engine.ReqWhiteListEngine;
import com.gardatec.android.qqplugin.entity.ReqCardInfoEntity;
import com.gardatec.android.qqplugin.entity.ReqInitEntity;
import com.gardatec.android.qqplugin.entity.ReqLoginEntity;
import com.gardatec.android.qqplugin.entity.ReqOrderEntity;
import com.gardatec.android.qqplugin.entity.ReqWhiteListInfoEntity;
import com.gardatec.android.qqplugin.model.ILoginModel;
import com.gardatec.android.qqplugin.model.IMainModel;
import com.gardatec.android.qqplugin.model.INFCModel;
import com.gardatec.android.qqplugin.model.LoginModelImpl;
import com.gardatec.android.qqplugin.model.MainModelImpl;
import com.gardatec.android.qqplugin.model.NFCModelImpl;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IcCard;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.ReaderListener;
import com.gardatec.android.qqplugin.nfc.SPEC;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IInitView;
import com.gardatec.android.qqplugin.view.IMainView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MainPresenter的实现类
 */
public class MainPresenterImpl extends BasePresenter implements IMainPresenter, ReaderListener {
    
    private static String TAG = MainPresenterImpl.class.getSimpleName();

    private ILoginModel mLoginModel;

    private IMainView mMainView;
    private IInitView mInitView;

    private IMainModel mMainModel;

    private INFCModel mNfcModel;

    private Activity mContext;

    /**
     * First application of the last read card, set by showCardQueryResult or goToH5AfterDicard.
     * The page, the order and the whitelist request read most card fields from it, so it must be
     * set before those methods run.
     */
    private CardApp mApp;

    /**
     * Parsed coupon_rule object from the whitelist reply, keyed by amount in hundredths;
     * searchHongbao fills it and useHongbao reads the recommended entry from it.
     */
    private JSONObject ruleObject;
    /**
     * Last successful whitelist reply; searchHongbao reads has_coupon and coupon_rule from it and
     * does nothing while it is null.
     */
    private JSONObject dataObject;

    /**
     * Card handed over by the FINISHED read event, or null when that event carried no card.
     */
    private IcCard mIcCard;

    // 网络请求引擎
    private InitEngine mInitEngine = null;
    private RecommandEngine mRecommandEngine = null;
    private ReqWhiteListEngine mReqWhiteListEngine = null;
    private ReqOrderEngine mReqOrderEngine = null;
    private QueryOrderEngine mQueryOrderEngine = null;
    private ReqCardInfoEngine mReqCardInfoEngine = null;
    
    /**
     * One listener shared by all six engines, so every reply arrives through it whichever request
     * produced it.
     */
    private DataCallback mCallback = null;

    /**
     * Name of the calling screen from setFrom; after init succeeds, the order query runs only when
     * it equals "BusCardActivity".
     */
    private String mFrom;

    /**
     * Top-up tiers split from the application's pipe-separated pay amount string in showPageInfo.
     */
    private String[] showPays;

    /**
     * Amount to pay as a decimal string in whole units, e.g. "50"; searchHongbao multiplies it by
     * 100 to form the rule key.
     */
    private String mPayAmount;

    /**
     * Highest tier that still fits under the balance limit, set in showPageInfo; until then "0"
     * makes clickConfirmBtn reject any positive amount.
     */
    private String maxPayAmount = "0";

    /**
     * Agreement id from the whitelist reply, sent with the order; it stays unset when no agreement
     * was parsed.
     */
    private String protocolId;
    /**
     * Coupon chosen for the order. searchHongbao and useHongbao set it, doOnDestory clears it, and
     * an empty value means no coupon.
     */
    private String couponId;
    private String couponAmount;
    /**
     * Rule key, in hundredths, of a larger amount suggested by searchHongbao; useHongbao applies
     * it, and it stays empty when no suggestion is shown.
     */
    private String recommendAmount;

    /**
     * Builds the three models and the six request engines, giving each engine the application
     * context and registering the same callback with each; doOnDestory must undo these
     * registrations.
     */
    public MainPresenterImpl (IMainView mainView, IInitView initView, Activity context) {
        super (context);
        mLoginModel = new LoginModelImpl (context);
        mNfcModel = new NFCModelImpl (context);
        mMainModel = new MainModelImpl (context, this);
        mMainView = mainView;
        mInitView = initView;
        mContext = context;
        mInitEngine = new InitEngine (mContext.getApplicationContext());
        mRecommandEngine = new RecommandEngine (mContext.getApplicationContext());
        mReqWhiteListEngine = new ReqWhiteListEngine (mContext.getApplicationContext());
        mReqOrderEngine = new ReqOrderEngine (mContext.getApplicationContext());
        mQueryOrderEngine = new QueryOrderEngine (mContext.getApplicationContext());
        mReqCardInfoEngine = new ReqCardInfoEngine (mContext.getApplicationContext());
        mCallback = new DataCallback();
        mInitEngine.register (mCallback);
        mRecommandEngine.register(mCallback);
        mReqWhiteListEngine.register(mCallback);
        mReqOrderEngine.register(mCallback);
        mQueryOrderEngine.register(mCallback);
        mReqCardInfoEngine.register(mCallback);
    }

    @Override
    public void doOnResume() {
        // Passes resume on to the view's NFC handling and closes any dialog left open, for example
        // the read dialog.
        if (mMainView != null) {
            mMainView.onNfcManaerResume();
            mMainView.closeDialog();
        }
    }

    @Override
    public void doOnpause() {
        if (null != mMainView) {
            mMainView.onNfcManagerPause();
        }
    }

    @Override
    public void doOnDestory() {
        // Detaches the callback from every engine so late replies no longer reach this presenter,
        // and clears the coupon choice.
        mRecommandEngine.unregister(mCallback);
        mInitEngine.unregister(mCallback);
        mReqWhiteListEngine.unregister(mCallback);
        mReqOrderEngine.unregister(mCallback);
        mQueryOrderEngine.unregister(mCallback);
        mReqCardInfoEngine.unregister(mCallback);
        couponId = "";
        couponAmount = "";
        recommendAmount = "";
    }

    @Override
    public void getCity(String city) {
        // Passes the city and the recommendation engine to the main model; nothing happens if the
        // model is null.
        if (null != mMainModel) {
            mMainModel.location(city, mRecommandEngine);
        }
    }

    @Override
    public void setFrom(String from) {
        mFrom = from;
    }

    /**
     * Returns the tier array itself, which stays null until showPageInfo splits a non-empty tier
     * string.
     */
    @Override
    public String[] getShowPays() {
        return showPays;
    }

    @Override
    public boolean saveLoginInfo() {
        // Returns true only when the view gives login data with a non-empty skey, which is then
        // saved. An empty skey shows the session dialog and returns false, as does a missing view.
        if (null != mMainView) {
            ReqLoginEntity entity = mMainView.setLoginIfo();
            if (Utils.isEmpty(entity.getQqSkey())) {
                mMainView.showSessionExceptionDialog(mContext);
                return false;
            } else {
                mLoginModel.saveLoginInfo(entity);
                return true;
            }
        }
        return false;
    }

	/*
     * @see com.gardatec.android.qqplugin.nfc.ReaderListener#onReadEvent(com.gardatec.android.qqplugin.nfc.SPEC.EVENT, java.lang.Object[])
	 */
    @Override
    public void onReadEvent(SPEC.EVENT event, Object... args) {
        // Reacts to the NFC reader. READING shows the progress dialog; FINISHED stores the card
        // and either lets the view proceed or shows a system-error toast when no card came; ERROR
        // closes the dialog with an NFC-error toast. Every event is ignored once the view is gone.
        if (event == SPEC.EVENT.READING) {
            if (mMainView != null) {
                mMainView.showReadCardDialog();
            }
        } else if (event == SPEC.EVENT.FINISHED) {
            if (mMainView != null) {
                mMainView.closeDialog();
                if (args != null && args.length > 0) {
                    // The card is expected as the first event argument; a missing or empty
                    // argument list counts as no card.
                    mIcCard = (IcCard) args[0];
                } else {
                    mIcCard = null;
                }
                LogUtil.d("cft", "====mIcCard===" + mIcCard);
                if (mIcCard == null) {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_system_error), 1);
                } else {
                    mMainView.setIntent();
                }
            }
        } else if (event == SPEC.EVENT.ERROR) {
            if (mMainView != null) {
                mMainView.closeDialog();
                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error), 1);
            }
        }
    }

    @Override
    public void initNfc(NfcManager manager, Intent mIntent) {
        // Lets the NFC model read the card from the intent with this presenter as the listener, so
        // results return through onReadEvent.
        if (null != mNfcModel) {
            mNfcModel.nfcManagerReadCallback(manager, mIntent, this);
        }
    }

    @Override
    public void clickConfirmBtn() {
        // Checks the amount held by the view against maxPayAmount as floats. With maxPayAmount
        // "20" and a choice of "50", only the limit toast shows; otherwise the amount becomes
        // current and coupons are matched again.
        if (mMainView != null) {
            String msPayAmount = mMainView.getPaymount();
            // The logged compareTo is a string comparison and plays no part in the decision below.
            LogUtil.d("CFT", msPayAmount + "-----" + maxPayAmount.compareTo(msPayAmount));
            if (Float.valueOf(maxPayAmount) < Float.valueOf(msPayAmount)) {
                DialogUtils.showToast(mContext, String.format(mContext.getString(R.string.qb_tenpay_bus_pay_select_tips), maxPayAmount), 1);
            } else {
                mPayAmount = msPayAmount;
                mMainView.setDetaultPay(mPayAmount);
                // Runs after mPayAmount is set because the rules are looked up by that amount.
                searchHongbao();
            }
        }
    }

    /**
     * Rebuilds the coupon display for mPayAmount from the whitelist reply. coupon_rule is a JSON
     * string of objects keyed by amount in hundredths, each with an optional "match" coupon for
     * that amount and an optional "recommend" larger amount. A match wins and returns early;
     * otherwise a recommendation shows only if it fits under maxPayAmount and has its own rule
     * entry. Every other path, parse errors included, hides the coupon line.
     */
    private void searchHongbao() {

        // Earlier choices are cleared first so that a path finding nothing leaves no old coupon
        // for order.
        couponId = "";
        couponAmount = "";
        recommendAmount = "";

        // While dataObject is null, the coupon line is neither shown nor hidden.
        if (dataObject != null) {
            int has_coupon_int = dataObject.optInt("has_coupon");
            if (has_coupon_int == 1) {
                if (!Utils.isEmpty(mPayAmount)) {
                    String ruleStr = dataObject.optString("coupon_rule");
                    if (!Utils.isEmpty(ruleStr)) {
                        try {
                            ruleObject = new JSONObject(ruleStr);
                            // The amount becomes the rule key in hundredths, with any fraction cut
                            // off by the int cast: "50" gives "5000", "0.5" gives "50".
                            String mountkey = String.valueOf((int) (Float.parseFloat(mPayAmount) * 100));
                            JSONObject ruleContent = ruleObject.optJSONObject(mountkey);
                            if (ruleContent != null) {
                                JSONObject matchObject = ruleContent.optJSONObject("match");
                                if (matchObject != null) {
                                    if (!Utils.isEmpty(matchObject.optString("coupon_id")) && !Utils.isEmpty(matchObject.optString("coupon_amount"))) {
                                        couponId = matchObject.optString("coupon_id");
                                        couponAmount = matchObject.optString("coupon_amount");
                                        // Coupon amounts are in hundredths: a pay of "50" with
                                        // coupon_amount "300" shows 47 to pay and 3 off.
                                        mMainView.setHongbaoInfo(null, Float.parseFloat(mPayAmount) - (Float.parseFloat(couponAmount) / 100), (Float.parseFloat(couponAmount) / 100), true, false);
                                        return;
                                    }
                                }
                                JSONObject recommendObject = ruleContent.optJSONObject("recommend");
                                if (recommendObject != null) {
                                    String recommend_amount = recommendObject.optString("recommend_amount");
                                    // The text is read from the rule entry itself, not from the
                                    // recommend object.
                                    String recommend_text = ruleContent.optString("recommend_text");
                                    if (!Utils.isEmpty(recommend_amount)) {

                                        // 检测是否超过提示金额
                                        if ((Float.parseFloat(maxPayAmount) * 100) < Float.parseFloat(recommend_amount)) {
                                            // Both sides are in hundredths here: maxPayAmount
                                            // "100" becomes 10000, so a recommend_amount of
                                            // "20000" is beyond the card's limit and is not
                                            // offered.
                                            mMainView.setHongbaoInfo(null, 0, 0, false, false);
                                        } else {

                                            // A suggestion needs its own rule entry so that
                                            // useHongbao can later find the coupon for that
                                            // amount.
                                            JSONObject recomandRuleContent = ruleObject.optJSONObject(recommend_amount);
                                            if (recomandRuleContent != null && !Utils.isEmpty(recommend_text)) {
                                                mMainView.setHongbaoInfo(recommend_text, 0, 0, true, true);
                                                // Kept only when the suggestion is shown, so
                                                // useHongbao acts only on what the user saw.
                                                recommendAmount = recommend_amount;
                                            } else {
                                                mMainView.setHongbaoInfo(null, 0, 0, false, false);
                                            }
                                        }
                                    } else {
                                        mMainView.setHongbaoInfo(null, 0, 0, false, false);
                                    }
                                } else {
                                    mMainView.setHongbaoInfo(null, 0, 0, false, false);
                                }
                            } else {
                                mMainView.setHongbaoInfo(null, 0, 0, false, false);
                            }
                        } catch (JSONException e) {
                            // Malformed rule JSON is uploaded together with the raw rule string,
                            // and the coupon line is hidden.
                            LogUtil.uploadExceptionToRDM(TAG, e, "ruleStr=" + ((ruleStr != null) ? ruleStr.toString() : ""), true,
                                    false, false, true);
                            mMainView.setHongbaoInfo(null, 0, 0, false, false);
                        }
                    } else {
                        mMainView.setHongbaoInfo(null, 0, 0, false, false);
                    }
                } else {
                    mMainView.setHongbaoInfo(null, 0, 0, false, false);
                }
            } else {
                mMainView.setHongbaoInfo(null, 0, 0, false, false);
            }
        }
    }

    @Override
    public void useHongbao() {
        // Switches to the amount suggested by searchHongbao and takes its matched coupon if there
        // is one. Nothing happens without a suggestion or parsed rules, or when the suggestion has
        // no rule entry.
        if (!Utils.isEmpty(recommendAmount) && ruleObject != null) {
            JSONObject recomandRuleContent = ruleObject.optJSONObject(recommendAmount);
            if (recomandRuleContent == null) {
                return;
            }
            JSONObject recomandMatchObject = recomandRuleContent.optJSONObject("match");
            if (recomandMatchObject != null) {
                    couponId = recomandMatchObject.optString("coupon_id");
                    couponAmount = recomandMatchObject.optString("coupon_amount");
            } else {
                couponId = "";
                couponAmount = "";
            }
            // For example, recommendAmount "10000" with coupon "500" shows 95 to pay and 5 off.
            // Without a coupon amount nothing is taken off and the coupon line is hidden.
            float coupon = Utils.isEmpty(couponAmount) ? 0 : Float.parseFloat(couponAmount) / 100;
            mMainView.setHongbaoInfo(null, Float.parseFloat(recommendAmount) / 100 - coupon,
                    coupon, !Utils.isEmpty(couponAmount), false);
            // Both the view default and mPayAmount become the suggestion in whole units, e.g.
            // "10000" becomes "100.0", so order then bills that amount.
            mMainView.setDetaultPay(String.valueOf(Float.parseFloat(recommendAmount) / 100));
            mPayAmount = String.valueOf(Float.parseFloat(recommendAmount) / 100);
        }
    }

    @Override
    public void showCardQueryResult() {
        // Inspects the stored card's first application and sets the status sent with the whitelist
        // request: 1 when the application is missing or failed, 2 when it is unsupported, 0 when
        // the page was shown at once, and -1 when the page waits for the card-info reply.
        if (mMainView != null) {
            int status = -1;
            // Cleared so that a read that finds no application sends no whitelist request for the
            // previous card.
            mApp = null;
            if (mIcCard != null) {
                LogUtil.d("CFT", "---applicationCount---" + mIcCard.applicationCount());
                LogUtil.d("CFT", "---mIcCard.getIsLeave---" + mIcCard.getIsLeave());
                LogUtil.d("CFT", "---mIcCard.isReadCard()---" + mIcCard.isReadCard());
                // A card that reports no read leaves mApp null, so neither the page nor a
                // whitelist request follows.
                if (mIcCard.isReadCard()) {
                    int count = mIcCard.applicationCount();
                    if (count == 0) {
                        mMainView.loadDefaultPage();
                        mMainView.closeDialog();
                        DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_pay_card_read_fail), 1);
                    } else {
                        mApp = mIcCard.getApplication(0);
                        if (mApp == null || mApp.isHasException()) {
                            status = 1;
                            mMainView.loadDefaultPage();
                            mMainView.closeDialog();
                            DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_pay_card_read_fail), 1);
                        } else {
                            LogUtil.d("CFT", "---mApp---" + mApp);
                            if (!mApp.isSupport()) {
                                status = 2;
                                mMainView.loadDefaultPage();
                                mMainView.closeDialog();
                                mMainView.showFeedDialog();
                            } else {
                                // Cards that need server-side card info get their number through
                                // reqCardInfo, whose reply calls showPageInfo; an empty request
                                // array sends nothing and leaves the page unshown.
                                if (mIcCard.cardInfoCgiParamsSize() > 0) {
                                    JSONArray arr = mIcCard.getReqArr(0);
                                    if (arr.length() > 0) {
                                        reqCardInfo();
                                    }
                                } else {
                                    // Otherwise the number read from the card is shown directly.
                                    showPageInfo(mApp.getCardNo());
                                    status = 0;
                                }
                            }
                        }
                    }
                }
            }
            // This runs whenever this read set mApp, including the failure and unsupported
            // branches.
            if (mApp != null) {
                // The view supplies the base whitelist request; only the status and the
                // application's standard city code are added here.
                ReqWhiteListInfoEntity whiteListInfoEntity = mMainView.getWhiteListInfoEntity();
                whiteListInfoEntity.setStatus(status);
                whiteListInfoEntity.setCityCode(mApp.getStandardCode());
                mReqWhiteListEngine.reqWhiteList(whiteListInfoEntity);
                mMainView.setRefundFlg(mApp.getRefundFlg());
            }
        }
    }

    @Override
    public void showPageInfo(String cardNo) {
        // Fills the balance page from mApp and caps the amount to the tiers the balance allows.
        // With tiers "20|50|100", a balance limit of 1000 and a balance of 960, the room is 40;
        // the first tier above 40 is 50 at index 1, so maxPayAmount becomes "20" and a default of
        // 50 is lowered to 20. With a balance of 990 no tier fits, the pay button is hidden and
        // the limit toast replaces the success toast.
        if (mMainView != null) {
            LogUtil.d("CFT", "====showPageInfo=====");
            boolean isLimit = false;
            // The default pay comes from the application on each call, replacing any earlier
            // choice.
            mPayAmount = mApp.getDefaultPay() + "";
            String balance = mApp.getBalance();
            LogUtil.d("CFT", "====balance=====" + balance);
            // An empty balance counts as a read failure: only the NFC-error toast shows, and the
            // tiers, the amount cap and the page stay as they were.
            if (Utils.isEmpty(balance)) {
                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_error), 1);
            } else {
                double fbalance = Utils.toDouble(balance, 0);
                String payMount = mApp.getPayMount();
                // An empty tier string skips capping, leaving maxPayAmount and showPays from an
                // earlier read.
                if (!Utils.isEmpty(payMount)) {
                    showPays = mApp.getPayMount().split("\\|");
                    double payLimited = mApp.getBalanceLimit() - fbalance;
                    // The last tier is taken as the largest, so tiers are expected in ascending
                    // order.
                    double transPayAmount = Utils.toDouble(showPays[showPays.length - 1], 0);
                    // The smaller of the top tier and the room. When the room covers every tier,
                    // no tier is above it, nIndex stays at the count and the last tier becomes the
                    // maximum.
                    double minTransPayAmount = Math.min(transPayAmount, payLimited);
                    // 第一个超出可充值上限的档位下标,都未超出时为档位总数
                    int nIndex = showPays.length;
                    for (int i = 0; i < showPays.length; i++) {
                        double payAmount = Utils.toDouble(showPays[i], 0);
                        if (payAmount > minTransPayAmount) {
                            nIndex = i;
                            break;
                        }
                    }

                    if (nIndex - 1 < 0) {
                        mMainView.hidePayBtn();
                        isLimit = true;
                    } else {
                        isLimit = false;
                        maxPayAmount = showPays[nIndex - 1];
                        if (Float.valueOf(maxPayAmount) < Float.valueOf(mPayAmount)) {
                            mPayAmount = maxPayAmount;
                        }
                    }
                }

                // Runs even when the pay button was hidden, so the view still gets the default
                // amount.
                mMainView.setDetaultPay(mPayAmount);

                mMainView.showCardInfoPage();

                mMainView.setBalanceTxt(balance);
                String strCardid = mContext.getString(R.string.qb_tenpay_bus_cardid);
                if (!Utils.isEmpty(cardNo)) {
                    // The card number is filled into the localized card-id format string.
                    mMainView.setCardInfoTxt(String.format(strCardid, cardNo));
                }
                String cardName = mApp.getCardName();
                if (!Utils.isEmpty(cardName)) {
                    mMainView.setCardName(cardName);
                }

                if (isLimit) {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_pay_pay_out_limit), 1);
                } else {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_nfc_success), 1);
                }
            }
        }

    }

    @Override
    public void initConfig(String configJson, int svrVer) {
        if (null != mMainView) {
            /**
             * 先判断网络,可用则发起初始化; 不可用且本地没有缓存的配置时,提示用户网络不可用.
             */

            if (!isInternetConnected()) {
                if (Utils.isEmpty(configJson)) {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_init_offline), 1);
                }
                return;
            }
            // The init request carries svrVer as its global version, and its reply arrives at
            // onInitSdkSuccessed or onInitSdkFailed.
            ReqInitEntity entity = mInitView.getReqInitEntity();
            entity.setGlobalVer(svrVer);
            mInitEngine.initSdk(entity, 0);
        }
    }

    @Override
    public void goToH5AfterDicard(String fromSource) {
        // Opens the card-info web page. The login options supply the base URL, qrstring and
        // referer, and nothing happens when the options or the referer are empty. Scene 20 with
        // card fields is sent for a usable card; scene 21 without card fields is sent when the
        // card has no application, a null one or one with an exception.
        String url = null;
        try {
            ReqLoginEntity entity = mMainView.getLoginInfo();
            String memo = entity.getOptions();
            if (!Utils.isEmpty(memo)) {
                JSONObject jsonMemo = new JSONObject(memo);
                String urlHead = jsonMemo.optString("cardinfo_url");
                String qrstring = jsonMemo.optString("qrstring");
                String referer = jsonMemo.optString("referer");
                String sourcePage = fromSource;
                if (!Utils.isEmpty(referer)) {
                    StringBuilder parmas = new StringBuilder();
                    StringBuilder fullUrl = new StringBuilder();
                    boolean isFail = false;
                    int scene = 20;
                    // Reads the first application into mApp again; for cards that need server card
                    // info it also starts reqCardInfo, whose reply updates the page separately
                    // from this URL.
                    if (mIcCard != null) {
                        int count = mIcCard.applicationCount();
                        if (count == 0) {
                            isFail = true;
                        } else {
                            mApp = mIcCard.getApplication(0);
                            if (mApp == null) {
                                isFail = true;
                            } else {
                                if (mApp.isHasException()) {
                                    isFail = true;
                                } else {
                                    if (mIcCard.cardInfoCgiParamsSize() > 0) {
                                        JSONArray arr = mIcCard.getReqArr(0);
                                        if (arr.length() > 0) {
                                            reqCardInfo();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A base URL without a query gets "?", so the parameters, which start without
                    // "&", form its query.
                    if (urlHead.indexOf("?") == -1) {
                        urlHead = urlHead + "?";
                    }
                    parmas.append("uin=").append(entity.getUin());
                    parmas.append("&skey=").append(entity.getQqSkey());
                    parmas.append("&skey_type=").append(entity.getQqSkeyType());
                    // Free-text values are URL-encoded as UTF-8; an encoding failure is caught
                    // below and only uploaded, and no page opens.
                    parmas.append("&qrstring=").append(URLEncoder.encode(qrstring, "UTF-8"));
                    parmas.append("&source_page=").append(sourcePage);
                    parmas.append("&timestamp=").append(System.currentTimeMillis());
                    parmas.append("&deviceinfo=").append(URLEncoder.encode(BLUtil.getDeviceInfoJson(mContext), "UTF-8"));
                    url = urlHead;
                    fullUrl.append(url);

                    if (!isFail) {
                        parmas.append("&card_face_no=").append(mApp.getCardNo());
                        parmas.append("&card_no=").append(mIcCard.getPhyNo());
                        parmas.append("&card_type=").append(mIcCard.getCardType());
                        parmas.append("&card_name=").append(URLEncoder.encode(mApp.getCardName(), "UTF-8"));
                        parmas.append("&city_code=").append(mApp.getStandardCode());
                        parmas.append("&card_balance=").append(mApp.getBalance());
                        parmas.append("&card_inner_no=").append(mIcCard.getInnerNoRapdus());
                    } else {
                        scene = 21;
                    }
                    parmas.append("&scene=").append(scene);
                    LogUtil.d("CFT", "before sign goToH5AfterDicard: " + fullUrl);
                    // The sign covers every parameter up to scene in this exact order, so adding
                    // or moving a parameter before this line changes the signature; the sign
                    // itself is appended after.
                    String singuture = SignUtil.getSign(parmas.toString(), "YOUR_SIGN_KEY");
                    parmas.append("&sign=").append(singuture);
                    fullUrl.append(parmas.toString());
                    // 参数中含有skey和签名,日志只记录地址
                    LogUtil.d("CFT", "after sign goToH5AfterDicard: " + url);
                    // fromSource serves both as source_page and as the web-view source.
                    gotoWebView(fullUrl.toString(), true, fromSource);

                }

            }
        } catch (UnsupportedEncodingException e) {
            // Malformed options JSON or an encoding failure is uploaded with the base URL when it
            // was set, and no page opens.
            LogUtil.uploadExceptionToRDM(TAG, e, "url=" + ((url != null) ? url.toString() : ""), true, false, false, true);

        } catch (JSONException e) {
            LogUtil.uploadExceptionToRDM(TAG, e, "url=" + ((url != null) ? url.toString() : ""), true, false, false, true);
        }
    }

    @Override
    public void getCardLogAndGoToLogsPage() {
        // Shows the transaction records of the stored card's first application, so a card must
        // have been read before this is called.
        if (mMainView != null) {

            CardApp app = mIcCard.getApplication(0);
            String[] records = app.getTransLogs();
            mMainView.goCardTransLogPage(records);
        }
    }

    @Override
    public CardApp getCardApp() {
        // Application from the last read, or null before any read or after a read that found none.
        return mApp;
    }

    @Override
    public void order() {
        // Builds the order from the current amount, card and coupon state. Both money fields pass
        // through Utils.changeY2F, and the reply reaches onReqOrderSuccessed or onReqOrderFailed.
        if (null != mMainModel) {
            ReqOrderEntity entity = new ReqOrderEntity();
            entity.setVersion("1.0");
            entity.setPayFee(String.valueOf(Utils.changeY2F(mPayAmount)));
            entity.setBalance(String.valueOf(Utils.changeY2F(mApp.getBalance())));
            entity.setDeviceId(mApp.getTerminal());
            entity.setDeviceType(Build.MODEL);
            entity.setCityCode(mApp.getStandardCode());
            entity.setCardId(mIcCard.getPhyNo());
            entity.setAts(mIcCard.getAts());
            entity.setCardPhyType(mIcCard.getCardType());
            entity.setCheckCardFlg(mApp.getRechargeCheckFlg());
            entity.setRapdu(mIcCard.getRapdus());
            entity.setProtocolId(protocolId);
            entity.setCouponId(couponId);
            entity.setCouponAmount(couponAmount);
            mReqOrderEngine.reqOrder(entity);
        }
    }

    @Override
    public String getCardname() {
        return mApp.getCardName();
    }

    @Override
    public void reqCardInfo() {
        // Asks the server for the card number using the application's city number and the card's
        // first request array; the reply goes to onReqCardInfoSuccessed.
        if (null != mMainModel) {
            ReqCardInfoEntity entity = new ReqCardInfoEntity();
            entity.setCity_code(mApp.getCityNo());
            entity.setData(mIcCard.getReqArr(0));
            entity.setVer("1.0");
            entity.setCardType(mIcCard.getCardType());
            mReqCardInfoEngine.reqCardInfo(entity);
        }
    }

    /**
     * Receives every engine reply. The failure handlers share one pattern: the init view handles
     * the error data, the page text is reset from config and the raw response is uploaded.
     */
    private class DataCallback implements InitCallback, RecommandCallback, ReqWhiteListCallback, ReqOrderCallback, QueryOrderCallback, ReqCardInfoCallback {

        @Override
        public void onInitSdkSuccessed(ArrayMap<String, String> param, JSONObject data) {
            // After init the view processes the config and the page text is applied at once; the
            // pending-order query follows only for the "BusCardActivity" caller.
            if (null != mInitView && null != mMainView && null != mMainModel) {
                mInitView.processInitCL(data);
                // 成功后,立即设置页面文档
                mMainView.setPageDocFromCfg();
                if (mFrom.equals("BusCardActivity")) {
                    mQueryOrderEngine.queryOrder(mMainView.getReqQueryOrdersEntity());
                }
            }

        }

        @Override
        public void onInitSdkFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            // BLUtil.checkReceiveData also inspects the reply here, as it does in
            // onReqOrderFailed.
            BLUtil.checkReceiveData(mContext, data);
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);
        }

        @Override
        public void onRecommandSuccessed(ArrayMap<String, String> param, JSONObject data) {
            // Fills both the banner and the recommendation layout from the same reply.
            if (mMainView != null) {
                mMainView.setBanner(data);
                mMainView.setRecommentLayout(data);
            }
        }

        @Override
        public void onRecommandFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);
        }

        @Override
        public void onWhiteListSuccessed(ArrayMap<String, String> param, JSONObject data) {
            // The pay button is shown first and may be hidden again below when the application
            // does not allow recharge. showflag 0 hides the agreement; 1 shows it with the content
            // from the "protocols" JSON string, whose id becomes protocolId.
            if (mMainView != null) {
                mMainView.showPayBtn();
                int showflag = data.optInt("showflag");
                if (showflag == 0) {
                    mMainView.hidePayAgreeMentContainer();
                } else if (showflag == 1) {
                    mMainView.showPayAgreeMentContainer();
                    String protocols = data.optString("protocols");
                    JSONObject protocolsObject = null;
                    if (!Utils.isEmpty(protocols)) {
                        try {
                            protocolsObject = new JSONObject(protocols);
                            mMainView.showPayAgreeMent(protocolsObject.optString("content"), MainPresenterImpl.this);
                        } catch (JSONException e) {
                            LogUtil.uploadExceptionToRDM(TAG, e, "protocols=" + (protocols == null ? "" : protocols), true, false,
                                    false, true);
                        }
                    }
                    // A protocols string that fails to parse leaves protocolId as it was.
                    if (protocolsObject != null) {
                        protocolId = protocolsObject.optString("id");
                    }
                }

                // The reply is stored before searchHongbao runs, since that method reads
                // has_coupon and coupon_rule from it.
                dataObject = data;
                searchHongbao();

                // A rechargeFlg of 0 overrides the button shown above with the unsupported-card
                // tip.
                int rechargeFlg = mApp.getRechargeFlg();
                if (rechargeFlg == 0) {
                    mMainView.hidePayBtn();
                    mMainView.setPayTip(mContext.getString(R.string.qb_tenpay_bus_pay_card_unsupport), "qb_tenpay_bus_pay_card_unsupport", "qb_tenpay_bus_pay_card_unsupport_link", 3);
                }

            }
        }

        @Override
        public void onWhiteListFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            // The pay button is hidden on every failure. showflag 2 swaps the tip for the
            // recommendation container, filled from the "nfcfriends" JSON string; any other value
            // picks a tip by retCode.
            int showflag = data.optInt("showflag");
            mMainView.hidePayBtn();
            if (showflag == 2) {
                mMainView.hidePayTipLayout();
                mMainView.showRecommendContainer();
                String nfcfriends = data.optString("nfcfriends");
                if (!Utils.isEmpty(nfcfriends)) {
                    try {
                        JSONObject nfcfriendsJson = new JSONObject(nfcfriends);
                        if (nfcfriendsJson != null) {
                            String text = nfcfriendsJson.optString("text");
                            String btn_text = nfcfriendsJson.optString("btn_text");
                            String jump_url = nfcfriendsJson.optString("jump_url");
                            if (!Utils.isEmpty(text)) {
                                mMainView.setRecommendText(text);
                            }
                            if (!Utils.isEmpty(btn_text)) {
                                mMainView.setRecommedBtnText(btn_text);
                            }
                            if (!Utils.isEmpty(jump_url)) {
                                mMainView.setRecommendBtnOnclickJumpUrl(jump_url);
                            }

                        }
                    } catch (JSONException e) {
                        LogUtil.uploadExceptionToRDM(TAG, e, "nfcfriends=" + (nfcfriends == null ? "" : nfcfriends), true, false, false, true);
                        // A malformed nfcfriends string returns early, so this response is not
                        // uploaded below.
                        return;
                    }

                }

            } else {
                // Each known retCode maps to a tip text, its resource names and a type number
                // passed to setPayTip; unknown codes show the server retmsg.
                switch (retCode) {
                case 66229400:
                case 66229401:

                    mMainView.hidePayTipLayout();
                    break;

                case 66229403:
                    mMainView.setPayTip(mContext.getString(R.string.qb_tenpay_bus_pay_card_unsupport), "qb_tenpay_bus_pay_card_unsupport", "qb_tenpay_bus_pay_card_unsupport_link", 3);
                    break;
                case 66229404:
                    mMainView.setPayTip(mContext.getString(R.string.qb_tenpay_bus_pay_qq_ver_low_unsupport), "qb_tenpay_bus_pay_qq_ver_low_unsupport", "qb_tenpay_bus_pay_qq_ver_low_unsupport_link", 1);
                    break;
                case 66229405:
                    mMainView.setPayTip(mContext.getString(R.string.qb_tenpay_bus_pay_mobile_unsupport), "qb_tenpay_bus_pay_mobile_unsupport", "qb_tenpay_bus_pay_mobile_unsupport_link", 0);
                    break;

                case 66229406:
                case 66229407:
                    mMainView.setPayTip(mContext.getString(R.string.qb_tenpay_bus_pay_os_ver_low_unsupport), "qb_tenpay_bus_pay_os_ver_low_unsupport", "qb_tenpay_bus_pay_os_ver_low_unsupport_link", 2);
                    break;

                // 无网络
                case -100:
                    mMainView.hidePayTipLayout();
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_pay_offline_not_pay), 1);
                    break;
                default:
                    DialogUtils.showToast(mContext, data.optString("retmsg"), 1);
                    mMainView.hidePayTipLayout();
                    break;
                }
            }
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);

        }

        @Override
        public void onReqOrderSuccessed(ArrayMap<String, String> param, JSONObject data) {
            // Pays only when retcode is 0 and the model accepts the reply's sign. Other retcodes
            // do nothing, and a missing retcode shows retmsg.
            if (null != mMainModel) {
                if (null != mMainView) {
                    try {
                        int retcode = data.getInt("retcode");
                        if (retcode == 0) {
                            String token = data.optString("token_id");
                            String sign = data.optString("sign");
                            boolean flag = mMainModel.checkSignWithReturnData(data, sign);
                            if (flag) {
                                // The token and the application go to the view to start payment.
                                mMainView.pay(token, mApp);
                            } else {
                                DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tebpay_bus_sign_error), 1);
                            }
                        }
                    } catch (JSONException e) {
                        LogUtil.uploadExceptionToRDM(TAG, e, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);
                        DialogUtils.showToast(mContext, data.optString("retmsg"), 1);
                    }
                }

            }
        }

        @Override
        public void onReqOrderFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            BLUtil.checkReceiveData(mContext, data);
            // retresult holds JSON that describes a dialog; when present, the dialog is shown
            // through DialogUtils, and otherwise retmsg is toasted.
            String result = data.optString("retresult");
            // 交易前需验证手机号
            if (retCode == 125420086) {
                if (mApp != null) {
                    mMainView.goToPhoneRegister(mApp.getCardName(), mApp.getStandardCode(), mApp.getRegistPhonePageTitle(), mApp.getRegistPhonePageAgreeStr(), mApp.getRegistPhonePageAgreeUrl());

                } else {
                    DialogUtils.showToast(mContext, mContext.getString(R.string.qb_tenpay_bus_system_error), 1);
                }
            } else if (!Utils.isEmpty(result)) {
                try {
                    JSONObject jresult = new JSONObject(result);
                    Bundle bundle = null;
                    // These codes add extras to the dialog: 125420085 passes the card's city code
                    // under two keys, and 125420087 passes the card_bind_uin value under
                    // "firendqq".
                    if (retCode == 125420085) {
                        bundle = new Bundle();
                        bundle.putInt("dialog_citycode", mApp.getStandardCode());
                        bundle.putString(DialogUtils.PARAM_CARD_CITYCODE, String.valueOf(mApp.getStandardCode()));
                    } else if (retCode == 125420087) {
                        bundle = new Bundle();
                        String uin = data.optString("card_bind_uin");
                        bundle.putString("firendqq", uin);
                    }
                    DialogUtils.DialogInfo info = new DialogUtils.DialogInfo(jresult, bundle);
                    DialogUtils.showDialog(mContext, info);

                } catch (JSONException e) {
                    LogUtil.uploadExceptionToRDM(TAG, e, "result=" + ((result != null) ? result.toString() : ""), true, false, false, true);
                    DialogUtils.showToast(mContext, data.optString("retmsg"), 1);
                }
            } else {
                DialogUtils.showToast(mContext, data.optString("retmsg"), 1);
            }

            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);
        }

        @Override
        public void onQueryOrderSuccessed(ArrayMap<String, String> param, JSONObject data) {
            if (mMainView != null) {
                // Hands the pending-order data to the view to reload the page.
                mMainView.goReloadPage(data);
            }

        }

        @Override
        public void onQueryOrderFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);

        }

        @Override
        public void onReqCardInfoSuccessed(ArrayMap<String, String> param, JSONObject data) {
            // The "data" field holds a JSON array as a string, and only its first object is used.
            // showPageInfo runs once per key with that key's value as the card number, so a reply
            // with several keys redraws the page once for each key.
            try {
                JSONArray array = new JSONArray(data.getString("data"));

                JSONObject object = array.getJSONObject(0);
                Iterator<?> items = object.keys();
                while (items.hasNext()) {
                    String key = (String) items.next();
                    String value = object.getString(key);
                    // 返回的值即卡号
                    showPageInfo(value);
                }

            } catch (JSONException e) {
                // A malformed reply is only uploaded, and the page is not shown.
                LogUtil.uploadExceptionToRDM(TAG, e, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);

            }
        }

        @Override
        public void onReqCardInfoFailed(int retCode, ArrayMap<String, String> param, JSONObject data) {
            mInitView.processInitError(mInitEngine, data);
            mMainView.setPageDocFromCfg();
            LogUtil.uploadExceptionToRDM(TAG, null, "response=" + ((data != null) ? data.toString() : ""), true, false, false, true);
        }

    }

}
