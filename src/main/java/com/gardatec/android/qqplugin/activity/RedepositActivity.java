/*
 * Runs the bus-card recharge (redeposit) screen: it shows the card name, the order amount and an
 * animated card prompt, then shows the dialog for each outcome of writing the recharge to the
 * card. onCreate builds a ReloadPresenterImpl with the activity as its view, hands it the launch
 * intent and starts its reload thread, builds the UI from the presenter's order entity, then
 * passes the launch intent to the presenter's NFC setup. After that the presenter drives the
 * screen through the IReloadView callbacks, and the dialog buttons call back into the presenter to
 * reset steps, retry or re-read the card. Cached values in mSp supply the logo config, button
 * text, H5 page keys, refund flag and login extras. Success, failure and exception outcomes each
 * also send a feedback report string.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.control.CardBgLayout;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.entity.ReqOrderInfoEntity;
import com.gardatec.android.qqplugin.presenter.IReloadPresenter;
import com.gardatec.android.qqplugin.presenter.ReloadPresenterImpl;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.NetImageUtil;
import com.gardatec.android.qqplugin.util.UrlUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IReloadView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RedepositActivity extends NetBaseActivity implements View.OnClickListener, IReloadView {
    
    /**
     * Action of the intent built in setIntent(int); the setIntent(Intent) override treats any
     * intent with this action as the signal to write the card.
     */
    private static final String ACTION_RECHARGE_CARD = "ACTION_RECHARGE_CARD";
    
    //QQ反馈上报需要
    private static final String PAGE_NAME = "Tickagain";
    
    /**
     * Order taken from the presenter in initView; it stays null if the presenter has none, and
     * then the card text, animation and rebate note are skipped.
     */
    protected ReqOrderInfoEntity order;
    protected MarqueeTextView mPageLabel;
    protected LinearLayout mBottomNoteContainer;
    protected TextView mRebateDiCardNote;
    protected MarqueeTextView mDicardNote1, mDicardNote2;
    protected IReloadPresenter mPresenter;
    
    private TextView mTitleBackBtn, mPayText;
    private TextView mRightBtn;
    private ImageView mDiTipsCard;
    
    /**
     * Card background view whose wave images become mLeft and mRight; its wave animation is
     * started in onResume and stopped in onPause.
     */
    protected CardBgLayout mCardBgLayout;
    
    private ImageView mCardImg;
    
    private RelativeLayout mRechargeRoot;
    
    private ImageView mLogo;
    
    /**
     * Left and right wave images, fetched once from mCardBgLayout in initView after its resources
     * are set.
     */
    protected ImageView mLeft;
    protected ImageView mRight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initData and initView run, because both call into it.
        // The activity is passed in more than one role, including as the IReloadView.
        mPresenter = new ReloadPresenterImpl(this, this, this);
        // initData must come before initView: initView reads the order entity that setOrderInfo
        // builds from the launch intent.
        initData();
        initView();
        
        // Sends the launch intent through the same NFC path as later intents, so a card tag that
        // started the activity is handled too.
        onNewIntent(getIntent());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.doOnResume();
        // Lifecycle callbacks already run on the UI thread, so runOnUiThread runs this at once.
        // The null check covers a call made before initView has found the view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCardBgLayout != null) {
                    mCardBgLayout.startAnimationForWave();
                }
            }
        });
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.doOnpause();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCardBgLayout != null) {
                    mCardBgLayout.stopAnimationForWave();
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.doOnDestory();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only forwards the intent to the presenter's NFC setup; it does not store it, so
        // getIntent() is unchanged here.
        mPresenter.initNfc(mNfcManager, intent);
    }
    
    protected void initView() {
        // The theme is set before the content view is inflated and set, so the layout is built
        // with it.
        setTheme(R.style.SampleThemeLight);
        View contentView = LayoutInflater.from(this).inflate(R.layout.qb_tenpay_bus_redeposit, null);
        setContentView(contentView);
        mPageLabel = (MarqueeTextView)findViewById(R.id.load_label1);
        mDiTipsCard = (ImageView)findViewById(R.id.img_ditips_card);
        mBottomNoteContainer = (LinearLayout)findViewById(R.id.bottom_note_container);
        
        mRightBtn = (TextView)findViewById(R.id.ivTitleBtnRightButton);
        // The label comes from the cached text, which may be empty. The button is hidden and loses
        // its listener when no recharge-record page key is cached, so a click can't open an empty
        // page.
        mRightBtn.setText(mSp.getString("SP_CACHE_RIGHT_BTN_TEXT", ""));
        mRightBtn.setOnClickListener(this);
        //是否要隐藏右上角按钮
        if (Utils.isEmpty(mSp.getString("SP_RECHARGE_RECORD", ""))) {
            hideRightBtn();
        }
        
        TextView titleTxt = (TextView)findViewById(R.id.ivTitleName);
        // Page text from getPageDocString takes priority; the bundled string resource is used only
        // when it is empty. The same fallback pattern is used in the dialog methods below.
        String titleDoc = getPageDocString("qb_tenpay_bus_title");
        if (Utils.isEmpty(titleDoc)) {
            titleDoc = getString(R.string.qb_tenpay_bus_title);
        }
        titleTxt.setText(titleDoc);
        mTitleBackBtn = (TextView)findViewById(R.id.ivTitleBtnLeft);
        mTitleBackBtn.setOnClickListener(this);
        mRebateDiCardNote = (TextView)findViewById(R.id.rebate_note);
        mDicardNote1 = (MarqueeTextView)findViewById(R.id.dicard_note1);
        mDicardNote2 = (MarqueeTextView)findViewById(R.id.dicard_note2);
        
        mRebateDiCardNote.setOnClickListener(this);
        
        mRechargeRoot = (RelativeLayout)findViewById(R.id.recharge_root);
        
        // API level 19 is KitKat; from there the root view fits the system windows, so content is
        // padded away from the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            mRechargeRoot.setFitsSystemWindows(true);
        }
        
        mCardBgLayout = (CardBgLayout)findViewById(R.id.card_bg_scroll);
        
        // The resource ids must be set before getmWaveLeft/getmWaveRight are read on the next
        // lines.
        mCardBgLayout.setResId(R.drawable.tenpay_bus_ditips_again_bg, R.drawable.card_left_wave_animation, R.drawable.card_right_wave_animation);
        
        mLeft = mCardBgLayout.getmWaveLeft();
        mRight = mCardBgLayout.getmWaveRight();
        
        mLogo = (ImageView)findViewById(R.id.partner_logo_img);
        
        LogUtil.d("CFT", "===image logo===" + mSp.getString("SP_CACHE_LOGO", ""));
        // The logo URL is chosen by city number from a cached JSON config. When the download
        // finishes, the redraw is posted through mHandler so it runs on the handler's thread
        // rather than the download callback's.
        NetImageUtil.getInstance(mContext).setImage(getLogoUrl(), mLogo, new NetImageUtil.Callback() {
            @Override
            public void onDownloaded() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogo.invalidate();
                    }
                });
            }
            
        });
        
        order = mPresenter.getOrderInfoEntity();
        if (order != null) {
            showRepositPage(order.getmCardName(), order.getmCardNo(), formatTotalFee(String.valueOf(Utils.toDouble(
                    order.getmTotalFee(), 0) / 100)));
            addAnimation();
            // The rebate link note is shown only when the cached refund flag is exactly 1; any
            // other value, including a missing one (default 0), leaves it as the layout set it.
            if (mSp.getInt("SP_CACHE_REFUNDFLG", 0) == 1) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRebateDiCardNote.setVisibility(View.VISIBLE);
                    }
                    
                });
            }
            
            //如果有黄条提示
            if (order.getOrderObj() != null) {
                showYellowTips(order.getOrderObj());
            }
        }
        
    }
    
    @Override
    public void hideRightBtn() {
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setOnClickListener(null);
    }
    
    private void addAnimation() {
        // Translates from 40% to 15% of its own width horizontally and from -45% to -10% of its
        // own height vertically. Each pass takes 1500 ms, repeats 100 times and reverses direction
        // each time, so the card swings back and forth.
        Animation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float)0.40, Animation.RELATIVE_TO_SELF, (float)0.15, Animation.RELATIVE_TO_SELF, (float)-0.45, Animation.RELATIVE_TO_SELF, (float)-0.1);
        
        transAnim.setDuration(1500);
        transAnim.setRepeatCount(100);
        transAnim.setRepeatMode(Animation.REVERSE);
        
        // On every repeat, each wave image flips between VISIBLE and GONE, so the waves blink in
        // step with the card's swing; both are left visible once the loop ends.
        transAnim.setAnimationListener(new RedepositCardBlinkAnimationListener(this));
        
        // Grows from 80% to full size around the image centre, in step with the translation: same
        // duration, repeat count and reverse mode.
        Animation scale = new ScaleAnimation((float)0.8, (float)1, (float)0.8, (float)1, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
        scale.setDuration(1500);
        scale.setRepeatCount(100);
        scale.setRepeatMode(Animation.REVERSE);
        
        // Turns from 30 degrees to 0 around a point at 70% of the width and height. Matching the
        // 1500 ms timing keeps all three motions together.
        Animation rotateAnim = new RotateAnimation(30f, 0f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(100);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        
        // true makes the three animations share the set's interpolator. The 1000 ms start offset
        // below delays the whole set.
        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(transAnim);
        animSet.addAnimation(scale);
        animSet.addAnimation(rotateAnim);
        animSet.setStartOffset(1000);
        // Attached with setAnimation, which does not start the animation directly; it runs once
        // the view is drawn.
        mDiTipsCard.setAnimation(animSet);
    }
    
    private void showRepositPage(String cardType, String cardNo, String orderStr) {
        String rebateText = getString(R.string.qb_tenpay_bus_rebate);
        // The rebate word is put into the failure text, then that word is coloured as a link. Its
        // start comes from indexOf, so the first occurrence in the formatted text gets the colour.
        String failText = String.format(getString(R.string.qb_tenpay_bus_dicard_fail), rebateText);
        int index0 = failText.indexOf(rebateText);
        SpannableStringBuilder style0 = new SpannableStringBuilder(failText);
        // SPAN_EXCLUSIVE_INCLUSIVE lets text added at the end of the coloured range take the
        // colour too.
        style0.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qb_tenpay_link_color)), index0, index0
                + rebateText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mRebateDiCardNote.setText(style0);
        
        String docFormat = getString(R.string.qb_tenpay_bus_redeposit_cardname_str);
        String note1 = String.format(docFormat, cardType);
        mDicardNote1.setText(note1);
        String note2 = String.format(getString(R.string.qb_tenpay_bus_order), orderStr);
        // The amount plus its yuan unit is located in the formatted order note and drawn in black.
        // For "20", the span covers "20元".
        String s = orderStr + "元";
        int index = note2.indexOf(s);
        SpannableStringBuilder style = new SpannableStringBuilder(note2);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qb_tenpay_black_color)), index, index
                + s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mDicardNote2.setText(style);
    }
    
    /**
     * 格式化总价格，整数除以100后会有后缀(.0),所以需要处理
     */
    protected String formatTotalFee(String feeStr) {
        // Drops a fractional part only when it parses to zero. "20.0" becomes "20" and "20.00"
        // becomes "20", while "20.5" and "20.05" stay as they are. A string without a dot is
        // returned unchanged.
        String result = feeStr;
        if (feeStr.contains(".")) {
            String[] feeStrArr = feeStr.split("\\.");
            if (feeStrArr.length > 1) {
                if (Integer.valueOf(feeStrArr[1]) == 0) {
                    result = feeStr.split("\\.")[0];
                }
            }
        }
        return result;
    }
    
    private String getLogoUrl() {
        String logo = "";
        // The cached config is a JSON object keyed by city number. The value for the key equal to
        // the order's city number is the logo URL.
        String logoCfgJsonStr = mSp.getString("SP_CACHE_LOGO", "");
        if (!Utils.isEmpty(logoCfgJsonStr)) {
            try {
                JSONObject logoObj = new JSONObject(logoCfgJsonStr);
                Iterator<String> iter = logoObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    LogUtil.d("CFT", "key: " + key);
                    // JSON object keys are unique, so at most one key matches. Iteration continues
                    // anyway, and the loop body only logs the other keys.
                    if (key.equals(String.valueOf(mPresenter.getOrderInfoEntity().getmCityNo()))) {
                        logo = logoObj.optString(key);
                    }
                }
            } catch (JSONException e) {
            }
            LogUtil.d("CFT", "logo: " + logo);
        }
        // The result is an empty string when nothing is cached, the JSON fails to parse (the
        // exception is swallowed) or no key matches.
        return logo;
    }
    
    private void initData() {
        // The presenter reads the order from the launch intent before its reload thread starts, so
        // the thread has the order.
        mPresenter.setOrderInfo(getIntent());
        mPresenter.startNewReloadThread();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivTitleBtnLeft) {
            finish();
        } else if (id == R.id.ivTitleBtnRightButton) {
            // Both H5 targets are built by UrlUtil from cached keys; the order-state page also
            // needs the current order id.
            gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_RECHARGE_RECORD"), PAGE_NAME);
        } else if (id == R.id.rebate_note) {
            gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", mPresenter.getOrderInfoEntity().getmOrderId()),
                    PAGE_NAME);
        }
    }
    
    @Override
    public void showWriteCardDialog() {
        String dialogDoc = getPageDocString("qb_tebpay_bus_progress_dialog_text");
        if (Utils.isEmpty(dialogDoc)) {
            dialogDoc = getString(R.string.qb_tebpay_bus_progress_dialog_text);
        }
        showProgressDialog(dialogDoc, true);
    }
    
    @Override
    public void setIntent(Intent newIntent) {
        // Writing happens before super.setIntent, so during writeCard getIntent() still returns
        // the previous intent. An intent with any other action, or null, is only stored.
        if (newIntent != null && ACTION_RECHARGE_CARD.equals(newIntent.getAction())) {
            mPresenter.writeCard();
        }
        super.setIntent(newIntent);
    }
    
    /**
     * Setting this synthetic ACTION_RECHARGE_CARD intent is how the presenter starts a card write
     * through the view. It also replaces getIntent(), so getReportData() loses any "source_page"
     * extra afterwards. The card's recharge count sizes the progress steps.
     */
    @Override
    public void setIntent(int rechargeCount) {
        // The recharge count is handed to the progress dialog before the write starts, since
        // setIntent below starts it.
        setRechargeCountToProgressDialog(rechargeCount);
        Intent intent = new Intent(ACTION_RECHARGE_CARD);
        setIntent(intent);
    }
    
    @Override
    public void showNotAllowRechargeDialog() {
        if (isFinishing()) {
            return;
        }
        ReqOrderInfoEntity order = mPresenter.getOrderInfoEntity();
        String msg = String.format(getString(R.string.qb_tenpay_bus_rechare_unallow_dialog_msg), order.getmCardNo(),
                order.getmCardName());
        // The string "onLeftBtnClick" matches the name of the method overridden in this anonymous
        // DialogInfo. The same pairing appears in every dialog below.
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2,
                getString(R.string.qb_tenpay_bus_rechare_unallow_dialog_title), null, msg,
                0, Gravity.CENTER, null, 0,
                0,
                getString(R.string.qb_tenpay_bus_rechare_unallow_dialog_btn_text), "onLeftBtnClick",
                null, null, null) {
            @Override
            public void onLeftBtnClick() {
                // Acknowledging the refusal sets the presenter's read-card state to true. The
                // exception dialog sets it to false instead.
                mPresenter.setReadCard(true);
            }
        };
        DialogUtils.showDialog(this, dialogInfo);
        closeDialog();
    }
    
    @Override
    public void showRetryDialog() {
        if (isFinishing()) {
            return;
        }
        String msg = getString(R.string.qb_tenpay_bus_rechare_retry_dialog_msg);
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2,
                getString(R.string.qb_tenpay_bus_rechare_retry_dialog_title), null, msg,
                0, Gravity.CENTER, null, 0,
                0,
                getString(R.string.qb_tenpay_bus_rechare_retry_dialog_btn_text), "onLeftBtnClick", null,
                null, null) {
            @Override
            public void onLeftBtnClick() {
                // Retry resets the presenter with false, the same call the doubt dialog makes when
                // isAdd is false.
                mPresenter.reset(false);
            }
        };
        DialogUtils.showDialog(this, dialogInfo);
        closeDialog();
    }
    
    @Override
    public void showSuccessDialog(final String url, final String content, final String btnText) {
        if (!isFinishing()) {
            closeDialog();
            // Message priority runs from a non-empty content argument, to the page doc format, to
            // the string resource. The formatted message takes the card name, the amount (for
            // example "20" for a total fee of 2000) and the current balance.
            String msgFormat = getPageDocString("qb_tenpay_bus_deposit_success_msg_new");
            if (Utils.isEmpty(msgFormat)) {
                msgFormat = getString(R.string.qb_tenpay_bus_deposit_success_msg_new);
            }
            String msg = String.format(msgFormat, mPresenter.getOrderInfoEntity().getmCardName(), formatTotalFee(String.valueOf(Utils.toDouble(
                    mPresenter.getOrderInfoEntity().getmTotalFee(), 0) / 100)), mPresenter.getCurrBalance());
            if (!Utils.isEmpty(content)) {
                msg = content;
            }
            String confirmText = btnText;
            if (Utils.isEmpty(confirmText)) {
                confirmText = getString(R.string.qb_tenpay_btn_konwn);
            }
            String title = getPageDocString("qb_tenpay_bus_deposit_success_title");
            if (Utils.isEmpty(title)) {
                title = getString(R.string.qb_tenpay_bus_deposit_success_title);
            }
            DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2, title,
                    "tenpay_bus_ditips_right", msg, 0, Gravity.CENTER, null,
                    0, 0, confirmText,
                    "onLeftBtnClick", null, null, null) {
                @Override
                public void onLeftBtnClick() {
                    // With no URL, the user returns to BusCardActivity with the cached skey and
                    // uin, and this screen finishes. Otherwise the given page opens in the QQ
                    // webview.
                    if (Utils.isEmpty(url)) {
                        Intent intent = new Intent(mContext, BusCardActivity.class);
                        intent.putExtra("skey", mSp.getString("SP_CACHE_SKEY", ""));
                        intent.putExtra("uin", mSp.getString("SP_CACHE_UIN", ""));
                        startActivity(intent);
                        finish();
                    } else {
                        gotoQQWebview(url, PAGE_NAME);
                    }
                }
            };
            DialogUtils.showDialog(this, dialogInfo);
            
            // The NFC tag is closed only when the dialog is actually shown. The success report
            // below is sent even while the activity is finishing.
            mPresenter.closeNfcTag();
        }
        
        String reportData = createReportData(PAGE_NAME, "RechargeSuccess");
        report(reportData);
        
    }
    
    @Override
    public void showDoubtDialog(final boolean isAdd) {
        if (isFinishing()) {
            return;
        }
        String msg = String.format(getString(R.string.qb_tenpay_bus_rechare_un_discriminate_dialog_msg), mPresenter.getOrderInfoEntity().getmCardName());
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(3,
                getString(R.string.qb_tenpay_bus_rechare_doubt_dialog_title), null, msg, 0,
                Gravity.CENTER, null, 0, 0,
                getString(R.string.qb_tenpay_bus_rechare_doubt_dialog_btn_text_left), "onLeftBtnClick",
                getString(R.string.qb_tenpay_bus_rechare_doubt_dialog_btn_text_right), "onRightBtnClick",
                null) {
            @Override
            public void onLeftBtnClick() {
                // Both buttons make the same reset call; isAdd is captured from the caller, so the
                // button text is the only difference.
                mPresenter.reset(isAdd);
            }
            
            @Override
            public void onRightBtnClick() {
                mPresenter.reset(isAdd);
            }
        };
        DialogUtils.showDialog(this, dialogInfo);
        closeDialog();
    }
    
    @Override
    public void showFailDialog(final int flg) {
        if (!isFinishing()) {
            String msg = getString(R.string.qb_tenpay_bus_rechare_fail_dialog_msg);
            DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2,
                    getString(R.string.qb_tenpay_bus_rechare_fail_dialog_title), null, msg,
                    0, Gravity.CENTER, null, 0,
                    0,
                    getString(R.string.qb_tenpay_bus_rechare_fail_dialog_btn_text), "onLeftBtnClick", null,
                    null, null) {
                @Override
                public void onLeftBtnClick() {
                    // Before opening the order-state page, the step is reset and the retry count
                    // increased, so a later attempt is counted.
                    mPresenter.resetStep();
                    mPresenter.plusRetryCnt();
                    gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", mPresenter.getOrderInfoEntity().getmOrderId()), PAGE_NAME);
                }
            };
            DialogUtils.showDialog(this, dialogInfo);
            // The refund request goes out as soon as the dialog is shown, not when the button is
            // pressed. flg is passed through unchanged.
            mPresenter.reqRefund(flg);
            closeDialog();
        }
        
        String reportData = createReportData(PAGE_NAME, "Rechargefailed");
        report(reportData);
    }
    
    @Override
    public void showOrderExceptionDialog(String title, String msg) {
        if (isFinishing()) {
            return;
        }
        // Title and message come from the caller. Unlike the other result dialogs, this one does
        // not call closeDialog.
        DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2, title, null,
                msg, 0, Gravity.CENTER, null, 0,
                0, getString(R.string.qb_tenpay_bus_rechare_exception_dialog_btn_text_left),
                "onLeftBtnClick", null, null, null) {
            @Override
            public void onLeftBtnClick() {
                gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", mPresenter.getOrderInfoEntity().getmOrderId()), PAGE_NAME);
            }
        };
        DialogUtils.showDialog(this, dialogInfo);
    }
    
    @Override
    public void showExceptionDialog() {
        if (!isFinishing()) {
            String msg = String.format(getString(R.string.qb_tenpay_bus_rechare_exception_dialog_msg), mPresenter.getTel());
            DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(3, 
                    getString(R.string.qb_tenpay_bus_rechare_exception_dialog_title), null,
                    msg, 0, Gravity.CENTER, null, 0,
                    0, getString(R.string.qb_tenpay_bus_rechare_exception_dialog_btn_text_left),
                    "onLeftBtnClick", getString(R.string.qb_tenpay_bus_rechare_exception_dialog_btn_text_right),
                    "onRightBtnClick", null) {
                @Override
                public void onLeftBtnClick() {
                    String url = UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", mPresenter.getOrderInfoEntity().getmOrderId());
                    LogUtil.d("CFT", "查看详情: " + url);
                    gotoQQWebview(url, PAGE_NAME);
                }
                
                @Override
                public void onRightBtnClick() {
                    String telNum = mPresenter.getTel();
                    LogUtil.d("CFT", "telNum----:" + telNum);
                    if (!Utils.isEmpty(telNum)) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it places
                        // no call. An empty number leaves the button with no effect.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNum));
                        startActivity(intent);
                    }
                }
            };
            DialogUtils.showDialog(this, dialogInfo);
            closeDialog();
            // Unlike the failure path, this clears the step and retry count and sets the read-card
            // state to false.
            mPresenter.resetStep();
            mPresenter.resetRetryCnt();
            mPresenter.setReadCard(false);
        }
        
        String reportData = createReportData(PAGE_NAME, "Rechargeodd");
        report(reportData);
    }
    
    @Override
    public void showYellowTips(JSONObject orderObj) {
        showYelloTips(this, orderObj, PAGE_NAME);
    }
    
    //QQ反馈上报对应方法
    @Override
    public String getReportData() {
        Intent intent = this.getIntent();
        String reportData = "";
        // A report is built only when the intent carries "source_page". Once setIntent(int) has
        // replaced the intent, the result is an empty string.
        if (intent != null && intent.hasExtra("source_page")) {
            String sourcePage = intent.getStringExtra("source_page");
            reportData = createReportData(sourcePage, PAGE_NAME);
        }
        return reportData;
    }
    
    private String createReportData(String sourcePage, String currentPage) {
        StringBuffer sb = new StringBuffer();
        // The format is pairs joined by commas with '#' between key and value. For example,
        // createReportData("Tickagain", "RechargeSuccess") gives
        // "source_page#Tickagain,current_page#RechargeSuccess".
        sb.append("source_page#").append(sourcePage).append(",");
        sb.append("current_page#").append(currentPage);
        return sb.toString();
    }
    
}
