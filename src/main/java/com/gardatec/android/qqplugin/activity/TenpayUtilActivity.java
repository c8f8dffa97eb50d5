/*
 * A portrait, title-less base activity whose lifetime is tied to several exit signals. One
 * receiver listens for the account-kicked system broadcast and for a local exit broadcast, and
 * finishes the activity while mExitEnable is true. A home-key listener is registered in onResume
 * and unregistered in onPause. onDestroy undoes the registrations made in onCreate. Helpers add a
 * source_page parameter to a URL and open it in the host browser activity, or start phone
 * registration with card details as extras.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.ExitBroadcastReceiver;
import com.tencent.mobileqq.buscard.R;
import com.tencent.mobileqq.pluginsdk.BasePluginActivity;
import com.gardatec.android.qqplugin.net.callback.HomeKeyReceiver;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LocalBroadcastManager;
import com.gardatec.android.qqplugin.util.LogUtil;

public class TenpayUtilActivity extends BasePluginActivity {

    protected String mCacheVer;
    protected byte[] mGuid;
    protected Context mContext;

    protected BroadcastReceiver myBroadcastReceiver;
    protected LocalBroadcastManager mLocalBroadcastManager;

    private HomeKeyReceiver mHomeListener;

    /**
     * Subclasses can set this to false to stay open when an exit or account-kicked broadcast
     * arrives.
     */
    protected boolean mExitEnable = true;
    private Toast mQQToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this comes right
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setProgressBarIndeterminateVisibility(false);

        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The immersive status bar is tinted with the color_bai resource.
        ImmersiveConfig immersiveConfig = new ImmersiveConfig(this);
        immersiveConfig.isNeedColor = true;
        immersiveConfig.isTranslate = true;
        immersiveConfig.mStatusColor = getResources().getColor(R.color.color_bai);
        setImmersiveConfig(immersiveConfig);

        mContext = this;

        Intent intent = getIntent();

        // This registration happens only when the activity was started with an intent, while
        // onDestroy unregisters in every case.
        if (intent != null) {
            ExitBroadcastReceiver.registerReceiver(getApplicationContext());
        }
        // 接收退出广播
        myBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent arg1) {
                // The isFinishing check keeps a second broadcast from calling finish again on an
                // activity that is already closing.
                if (TenpayUtilActivity.this != null && !TenpayUtilActivity.this.isFinishing() && mExitEnable) {
                    finish();
                }
            }
        };

        // The same receiver object is registered with both the system and the local broadcast
        // manager, so onDestroy has to remove it from both.
        registerReceiver(myBroadcastReceiver, new IntentFilter("mqq.intent.action.ACCOUNT_KICKED"));
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.registerReceiver(myBroadcastReceiver,
                    new IntentFilter("com.gardatec.android.qqplugin.EXIT"));
        }

        mHomeListener = new HomeKeyReceiver(getApplicationContext());
        mHomeListener.setListener(new TenpayFinishCallback(this));

    }

    /**
     * Guards the resume broadcast so that it is sent once per instance, on the first window focus,
     * and not on every later focus gain.
     */
    private boolean mHasSend = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mHasSend) {
            mHasSend = true;
            Intent intent = new Intent("bridge.plugin.onresume.broadcast");
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHomeListener != null) {
            // Pairing this with unregister in onPause keeps the home-key listener active only
            // while the activity is in the foreground.
            mHomeListener.register();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHomeListener != null) {
            mHomeListener.unregister();
        }
    }

    protected int getProcessType() {
        // The default of -1 is returned unless a subclass overrides it.
        return -1;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        // After both registrations are removed, the fields are cleared so that the receiver is not
        // unregistered twice.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
            unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
            mLocalBroadcastManager = null;
        }
        ExitBroadcastReceiver.unregisterReceiver(getApplicationContext());
        DialogUtils.dimiss(this);
        super.onDestroy();
    }

    /**
     * Returns the title_bar_height dimension minus 5 dp in pixels. For example, 144 px at density
     * 3 gives 144 - 15 = 129. The result is 0 if the lookup throws.
     */
    public int getTitleBarHeight(Context ctx) {
        int statusHeight = 0;
        try {
            Resources resources = ctx.getResources();
            int barHeight = resources.getDimensionPixelSize(R.dimen.title_bar_height);
            float density = resources.getDisplayMetrics().density;
            // The cast truncates, so at density 2.75 the subtraction is 13 px, not 13.75.
            statusHeight = barHeight - (int) (5 * density);
        } catch (Exception e) {

        }
        return statusHeight;
    }

    /**
     * The parameter is joined with "&" when the URL already has a query and with "?" otherwise, so
     * "a?b=1" with "home" becomes "a?b=1&source_page=home". A null URL does nothing and does not
     * finish the activity. Otherwise the browser is started with the launch time, and then this
     * activity closes.
     */
    protected void gotoQQWebview(String url, String sourcePage) {
        LogUtil.d("CFT", "gotoQQWebview url=" + url);
        if (url != null) {
            if (url.contains("?")) {
                url += "&source_page=" + sourcePage;
            } else {
                url += "?source_page=" + sourcePage;
            }
            Context activity = getActivity();
            Intent intent = new Intent();
            intent.setClassName(activity, "com.tencent.mobileqq.activity.QQBrowserActivity");
            intent.putExtra("url", url);
            intent.putExtra("startOpenPageTime", System.currentTimeMillis());
            activity.startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the same URL as gotoQQWebview, but logs it after the parameter is appended and leaves
     * this activity open.
     */
    protected void gotoQQWebviewWithoutFinish(String url, String sourcePage) {
        if (url != null) {
            if (url.contains("?")) {
                url += "&source_page=" + sourcePage;
            } else {
                url += "?source_page=" + sourcePage;
            }
            LogUtil.d("CFT", "gotoQQWebview url=" + url);
            Context activity = getActivity();
            Intent intent = new Intent();
            intent.setClassName(activity, "com.tencent.mobileqq.activity.QQBrowserActivity");
            intent.putExtra("url", url);
            intent.putExtra("startOpenPageTime", System.currentTimeMillis());
            activity.startActivity(intent);
        }
    }

    public void goToPhoneRegister(String cardName, int cityCode, String registphoneTitle,
            String registphoneAgree, String registphoneAgreeUrl) {
        // Null strings are shown as empty text only in the log. The extras below carry the values
        // unchanged, including nulls.
        LogUtil.d("CFT", "====goToPhoneRegister===" + " cardName="
                + (cardName != null ? cardName : "")
                + ";cityCode=" + cityCode + ";registphoneTitle=" + (registphoneTitle != null ? registphoneTitle : "")
                + ";" + "registphoneAgree=" + (registphoneAgree != null ? registphoneAgree : "")
                + "; registphoneAgreeUrl=" + (registphoneAgreeUrl != null ? registphoneAgreeUrl : ""));
        // mContext is set in onCreate, so this method relies on being called after onCreate.
        final Intent intent = new Intent(mContext, PhoneRegisterActivity.class);
        intent.putExtra("cardname", cardName);
        intent.putExtra("citycode", cityCode);
        intent.putExtra("registphone_title", registphoneTitle);
        intent.putExtra("registphone_agree", registphoneAgree);
        intent.putExtra("registphone_agree_url", registphoneAgreeUrl);
        mContext.startActivity(intent);
    }

    /**
     * Both browser helpers start their intent through this method, so a subclass can override it
     * to change which activity launches the browser.
     */
    protected Activity getActivity() {
        return getOutActivity();
    }

}
