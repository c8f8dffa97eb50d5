/*
 * Base screen for the card plugin's activities, holding the shared window setup, dialogs and
 * navigation. onCreate locks portrait, applies the immersive status bar and skin processor, and
 * registers one receiver that finishes the screen on the kicked or exit action. It also opens the
 * IPC connection and takes the main handler. onDestroy undoes the registrations and skin processor
 * and hands the activity to DialogUtils.dimiss. The reading progress dialog is rebuilt on every
 * show, while the text loading dialog is created once and reused. Navigation helpers build intents
 * for phone registration, the host browser and the recharge screen, and further helpers fill link
 * labels and tips from cached card config and the intent's options JSON.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mobileqq.buscard.R;
import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.tencent.theme.SkinnableActivityProcesser;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.control.CardLoadingProgressDialog;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.control.TextLoadingDialog;
import com.gardatec.android.qqplugin.dialog.DialogInfo;
import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.ipc.BuscardIpcSender;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.ImageUtil;
import com.gardatec.android.qqplugin.util.LocalBroadcastManager;
import com.gardatec.android.qqplugin.util.QQCustomDialog;
import com.gardatec.android.qqplugin.util.UrlParamUtils;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.ui.BaseView;
import com.gardatec.android.qqplugin.view.IBaseView;

import java.util.Iterator;
import java.util.List;

/**
 * Several interface callbacks are left empty here, and hideRightBtn and setRightBtnTxt do nothing,
 * so subclasses can override them as needed.
 */
public class NfcBaseAty extends BasePluginActivity implements IBaseView, BaseView {
    /**
     * Null until the end of onCreate; closeDialog and showProgressDialog pass it to stopAnimation.
     */
    protected Handler mHandler;
    private static final String ACTION_KICKED = "mqq.intent.action.ACCOUNT_KICKED";
    /**
     * One receiver is registered twice, with the system and with LocalBroadcastManager, so
     * onDestroy must remove both and then null the field.
     */
    protected BroadcastReceiver mBroadcastReceiver;
    protected CardLoadingProgressDialog mReadingProgress;
    private SkinnableActivityProcesser processer;
    protected TextLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processer = new SkinnableActivityProcesser(this, null);
        // Window features must be requested before any content view is set, which subclasses do
        // after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setProgressBarIndeterminateVisibility(false);
        // 设为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BasePluginActivity.ImmersiveConfig config = new BasePluginActivity.ImmersiveConfig(this);
        config.isNeedColor = true;
        config.isTranslate = true;
        config.mStatusColor = getResources().getColor(R.color.skin_color_title_immersive_bar);
        setImmersiveConfig(config);
        // The isFinishing check skips a screen that is already closing, for example when the same
        // action reaches both registrations.
        mBroadcastReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (NfcBaseAty.this != null && (NfcBaseAty.this.isFinishing() == false))
                {
                    NfcBaseAty.this.finish();
                }

            }
        };
        IntentFilter filter = new IntentFilter(ACTION_KICKED);
        filter.addAction("com.gardatec.android.qqplugin.EXIT");
        registerReceiver(mBroadcastReceiver, filter);
        // The local registration also catches exit broadcasts sent inside the process through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // A connect failure is reported and swallowed, so the screen still opens without IPC.
        try {
            BuscardIpcSender.getInstance(mOutActivity.getApplicationContext()).connect();
        } catch (Throwable t) {
            BuscardReport.getInstance().reportErrorLog(t, "BuscardIpcSender.connect() failed;", null);
        }
        this.mHandler = HandlerUtils.getMainHandler();
    }

    @Override
    protected void onDestroy() {
        // The null check together with nulling the field keeps a repeated onDestroy from
        // unregistering twice.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (processer != null) {
            processer.destory();
        }
        DialogUtils.dimiss(this);
        super.onDestroy();
    }

    /**
     * Returns the outer hosting activity, which is the context used to start host activities such
     * as the browser.
     */
    protected Activity getActivity() {
        return getOutActivity();
    }

    /**
     * The animation is stopped even when the dialog is hidden, but the reference is cleared only
     * if it was showing, so a hidden dialog stays reachable for addProgressCount.
     */
    @Override
    public void closeDialog() {
        if (isFinishing()) {
            return;
        }
        if (mReadingProgress != null)
        {
            mReadingProgress.stopAnimation(mHandler);
        }
        if (mReadingProgress != null && mReadingProgress.isShowing())
        {
            mReadingProgress.dismiss();
            mReadingProgress = null;
        }
    }

    @Override
    public void closeFeedDialog() {
        if (isFinishing()) {
            return;
        }
        QQCustomDialog dialog = DialogUtils.getDialogWithOneOrTwoButton();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public void hideRightBtn() {

    }

    public void setRightBtnTxt(String txt) {

    }

    /**
     * Any existing dialog is stopped and dismissed first, so only one reading dialog is on screen.
     * Then a new one is built with msg and isLoad.
     */
    public void showProgressDialog(String msg, boolean isLoad) {
        if (isFinishing()) {
            return;
        }
        if (mReadingProgress != null)
        {
            mReadingProgress.stopAnimation(mHandler);
        }
        if (mReadingProgress != null && mReadingProgress.isShowing())
        {
            mReadingProgress.dismiss();
            mReadingProgress = null;
        }
        mReadingProgress = new CardLoadingProgressDialog(this, R.style.qb_tenpay_dialog, msg, isLoad);
        try {
            mReadingProgress.show();
        } catch (Exception e) {
            // A failed show is reported with the finishing state instead of crashing the screen.
            BuscardReport.getInstance().reportErrorLog(e, "isOver=" + isFinishing() + ";mReadingProgress.isShowing()=" + mReadingProgress.isShowing(), null);
        }
    }

    /**
     * This and addProgressCount are no-ops until a progress dialog has been created.
     */
    @Override
    public void setRechargeCountToProgressDialog(int rechargecount) {
        if (mReadingProgress != null) {
            mReadingProgress.setRechargeCount(rechargecount);
        }
    }

    @Override
    public void addProgressCount() {
        if (mReadingProgress != null) {
            mReadingProgress.addProgressCount();
        }
    }

    @Override
    public void showFeedDialog() {
        // The feedback dialog reuses the not-supported dialog with page id 0.
        showNotSupport(0);
    }

    /**
     * These screens hold no NfcManager, so there is nothing to resume or pause.
     */
    @Override
    public void onNfcManaerResume() {
    }

    @Override
    public void onNfcManagerPause() {
    }

    /**
     * The title and message come from Utils.getPageDocString first and fall back to the bundled
     * strings when empty. Mode 2 gives a one-button dialog whose left button fires the
     * "onLeftBtnClick" action and carries pageID.
     */
    @Override
    public void showNotSupport(int pageID) {
        if (isFinishing()) {
            return;
        }
        String title = Utils.getPageDocString("qb_tenpay_bus_feedback_title");
        if (TextUtils.isEmpty(title))
            title = getString(R.string.qb_tenpay_bus_feedback_title);
        String msg = Utils.getPageDocString("qb_tenpay_bus_feedback_msg");
        if (TextUtils.isEmpty(msg))
            msg = getString(R.string.qb_tenpay_bus_feedback_msg);
        DialogInfo dialogInfo = new DialogInfo.Builder().withModeId(2).withTitle(title)
                .withFirstContent(msg).withFirstContentAlign(Gravity.CENTER_VERTICAL)
                .withLeftButtonText(getString(R.string.qb_tenpay_bus_ok)).withLeftButtonAction("onLeftBtnClick").withPageId(pageID).create();
        DialogUtils.showDialog(this, dialogInfo);
    }

    @Override
    public void goToPhoneRegister(String cardName, int cityCode, String registphoneTitle, String registphoneAgree,
                                  String registphoneAgreeUrl) {
        Intent it = new Intent(this, PhoneRegisterActivity.class);
        it.putExtra("cardname", cardName);
        it.putExtra("citycode", cityCode);
        it.putExtra("registphone_title", registphoneTitle);
        it.putExtra("registphone_agree", registphoneAgree);
        it.putExtra("registphone_agree_url", registphoneAgreeUrl);
        // 不清除当前界面
        startActivity(it);
    }

    /**
     * Each param is appended as key=value. The separator is '?' when the URL has no query yet and
     * '&' otherwise, and none is added when the URL already ends with either. For example, "a?x=1"
     * with {k:v} gives "a?x=1&k=v", and "a" with {k:v, m:n} gives "a?k=v&m=n". A null url does
     * nothing and does not finish.
     */
    @Override
    public void gotoQQWebView(String url, ArrayMap<String, String> params, boolean finish) {
        if (url != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            if (params != null) {
                Iterator iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = (String) params.get(key);
                    if (!sb.toString().endsWith("&") && !sb.toString().endsWith("?")) {
                        sb.append(sb.toString().contains("?") ? "&" : "?");
                    }
                    sb.append(key).append("=").append(value);
                }
            }
            Intent intent = new Intent();
            // The browser class is named as a string and launched from the outer activity.
            intent.setClassName(getActivity(), "com.tencent.mobileqq.activity.QQBrowserActivity");
            intent.putExtra("url", sb.toString());
            // The launch time in milliseconds goes along as startOpenPageTime.
            intent.putExtra("startOpenPageTime", System.currentTimeMillis());
            getActivity().startActivity(intent);
            if (finish) {
                finish();
            }
        }
    }

    // 获取状态栏高度
    protected int getStatusHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top;
        if (statusHeight == 0) {
            try {
                Class localClass = Class.forName("com.android.internal.R$dimen");
                Object localObject = localClass.newInstance();
                // The field value's string is parsed to a resource id with a default of 0 and then
                // resolved to pixels.
                int i5 = Utils.stringToInt(localClass.getField("status_bar_height").get(localObject).toString(), 0);
                statusHeight = activity.getResources().getDimensionPixelSize(i5);
            } catch (Exception e) {
                BuscardReport.getInstance().reportErrorLog(e, "statusHeight=" + statusHeight, null);
            }
        }
        return statusHeight;
    }

    /**
     * For each cached link whose page matches, one of four slots (tv_link_0 to tv_link_3) is
     * filled by its index. Indices outside 0 to 3 and views missing from the layout are skipped.
     */
    protected void showLinks(String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        CardJs cardjs = BuscardCache.getInstance().getCardJs();
        if (cardjs != null && cardjs.ext != null && cardjs.ext.links != null) {
            List<CardJs.Link> links = cardjs.ext.links;
            for (CardJs.Link link : links) {
                TextView textView = null;
                switch (link.index) {
                    case 0:
                        textView = (TextView) findViewById(R.id.tv_link_0);
                        break;
                    case 1:
                        textView = (TextView) findViewById(R.id.tv_link_1);
                        break;
                    case 2:
                        textView = (TextView) findViewById(R.id.tv_link_2);
                        break;
                    case 3:
                        textView = (TextView) findViewById(R.id.tv_link_3);
                        break;
                }
                if (textView != null && page.equals(link.page)) {
                    textView.setText(link.title);
                    // The URL is kept as the view's tag so the shared click listener can read it
                    // back from v.
                    textView.setTag(link.url);
                    textView.setVisibility(View.VISIBLE);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) v.getTag();
                            // Adds statistic code 1001 and action 0 to the link, then opens it
                            // without closing this screen.
                            ArrayMap<String, String> params = UrlParamUtils.addStatisticParams(null, 1001);
                            UrlParamUtils.addActionParams(params, 0);
                            gotoQQWebView(url, params, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * All three options keys, fri_icon, fri_tips1 and fri_tips2, must be present and non-empty. A
     * missing key makes getAsJsonPrimitive yield null, and the resulting exception is caught and
     * reported.
     */
    protected void showWhiteTips() {
        try {
            String extraStr = getIntent().getStringExtra("options");
            if (!TextUtils.isEmpty(extraStr)) {
                JsonParser parser = new JsonParser();
                JsonObject optionsObj = parser.parse(extraStr).getAsJsonObject();
                String iconUrl = optionsObj.getAsJsonPrimitive("fri_icon").getAsString();
                String tips1 = optionsObj.getAsJsonPrimitive("fri_tips1").getAsString();
                String tips2 = optionsObj.getAsJsonPrimitive("fri_tips2").getAsString();
                if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(tips1) && !TextUtils.isEmpty(tips2)) {
                    MarqueeTextView tvTips1 = (MarqueeTextView) findViewById(R.id.tv_tips1);
                    tvTips1.setText(tips1);
                    MarqueeTextView tvTips2 = (MarqueeTextView) findViewById(R.id.tv_tips2);
                    tvTips2.setText(tips2);
                    ImageView ivIcon = (ImageView) findViewById(R.id.iv_fri_icon);
                    // The tip texts are set at once, but the in_white_tips block becomes visible
                    // only after a non-null icon bitmap arrives.
                    ImageUtil.getInstance(getApplicationContext()).loadBitmaps(ivIcon, iconUrl, new ImageUtil.ImageDataCallback() {
                        @Override
                        public void onComplete(String url, Bitmap data) {
                            View whiteTips = findViewById(R.id.in_white_tips);
                            if (whiteTips != null && data != null) {
                                whiteTips.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            BuscardReport.getInstance().reportErrorLog(e, "showWhiteTips exception", null);
        }
    }

    /**
     * Does nothing when both orders are null. Otherwise it forwards the NFC tag, if this screen
     * received one, plus the pay method and orders, then closes this screen.
     */
    public void gotoLoadAty(OrderInfoEntity myOrder, OrderInfoEntity friendOrder, String payMethod, int prePageID, String load_from) {
        if (myOrder == null && friendOrder == null) {
            return;
        }
        Intent intent = new Intent(this, RedepositActivity.class);
        Tag tag = (Tag) getIntent().getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        }
        if (!TextUtils.isEmpty(payMethod)) {
            intent.putExtra("payMethod", payMethod);
        }
        if (myOrder != null) {
            intent.putExtra("mine_order", myOrder);
        }
        if (friendOrder != null) {
            intent.putExtra("friend_order", friendOrder);
        }
        // Only a friend order with no own order marks the launch as coming from FriendsActivity.
        if (friendOrder != null && myOrder == null) {
            intent.putExtra("buscard_plugin_from", "FriendsActivity");
        }
        intent.putExtra("prePageId", prePageID);
        intent.putExtra("load_from", load_from);
        // 清除当前界面
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is created lazily once and reused, and its message is replaced on each call.
     */
    public void showProgress(String message) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new TextLoadingDialog(this, R.style.qb_tenpay_dialog);
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    public void dismissProgress() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void setReportParam() {
        // The UIN comes from the "buscard_pref" preferences, defaulting to an empty string when
        // absent.
        String uin = getSharedPreferences("buscard_pref", MODE_PRIVATE).getString("SP_CACHE_UIN", "");
        BuscardReport.getInstance().init("YOUR_REPORT_APP_KEY", TextUtils.isEmpty(uin) ? "" : uin);
        Intent intent = getIntent();
        if (intent != null) {
            // An absent options or json extra is passed to setParam as an empty string.
            String optStr = "";
            String json = "";
            if (intent.hasExtra("options")) {
                optStr = intent.getStringExtra("options");
            }
            if (intent.hasExtra("json")) {
                json = intent.getStringExtra("json");
            }
            BuscardReport.getInstance().setParam(optStr, json);
        }
    }
}
