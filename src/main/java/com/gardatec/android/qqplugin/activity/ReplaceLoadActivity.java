/*
 * Reload screen built on RedepositActivity: it configures the presenter from cached preferences,
 * fills the page text with the card name and amount, and hides the parent's rebate notes. After
 * the parent shows a success, failure or exception dialog, the matching status is sent as a signed
 * parameter set to a notify URL read from preferences. The send goes through a NotifyEngine whose
 * callback is registered only while the activity is resumed. Back presses and the left title
 * button open a confirm dialog instead of finishing at once. Report data names the source page
 * passed in the intent.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.callback.INotifyCallback;
import com.gardatec.android.qqplugin.engine.NotifyEngine;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.UrlUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReplaceLoadActivity extends RedepositActivity {
    private static String TAG = ReplaceLoadActivity.class.getSimpleName();
    private static final String PAGE_NAME = "Replaceload";

    /**
     * Values sent as order_status by sendNotifyReq: 2 after the success dialog, 4 after the fail
     * dialog, and 6 after the exception dialog.
     */
    private static final int ORDER_STATUS_SUCCESS = 2;
    private static final int ORDER_STATUS_FAIL = 4;
    private static final int ORDER_STATUS_DOUBT = 6;

    /**
     * Created at the end of initView and used by onResume, onPause and sendNotifyReq, so initView
     * must have run before the first onResume.
     */
    private NotifyEngine mEngine;

    @Override
    protected void initView() {
        // Sets up the presenter config before the parent's initView runs.
        initConfig();
        super.initView();

        //隐藏返利信息
        mBottomNoteContainer.setVisibility(View.GONE);
        // Posted after the parent's own post that shows the note when the refund flag is 1.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRebateDiCardNote.setVisibility(View.GONE);
            }
        });
        setPageDoc();

        mEngine = new NotifyEngine(getApplicationContext());
    }

    /**
     * Each of the three labels takes the page text from getPageDocString and falls back to the
     * bundled string resource when that text is empty. doc2 and doc3 are format templates that
     * receive the card name and the amount.
     */
    private void setPageDoc() {
        String doc1 = getPageDocString("qb_tenpay_bus_friends_load_page_doc1");
        if (Utils.isEmpty(doc1)) {
            mPageLabel.setText(getString(R.string.qb_tenpay_bus_friends_load_page_doc1));
        } else {
            mPageLabel.setText(doc1);
        }
        String doc2 = getPageDocString("qb_tenpay_bus_friends_load_page_doc2");
        if (Utils.isEmpty(doc2)) {
            doc2 = String.format(getString(R.string.qb_tenpay_bus_friends_load_page_doc2), order.getmCardName());
        } else {
            doc2 = String.format(doc2, order.getmCardName());
        }
        mDicardNote1.setText(doc2);
        String doc3 = getPageDocString("qb_tenpay_bus_friends_load_page_doc3");
        if (Utils.isEmpty(doc3)) {
            doc3 = String.format(getString(R.string.qb_tenpay_bus_friends_load_page_doc3), formatTotalFee(String.valueOf(Utils.toDouble(order.getmTotalFee(), 0)/100)));
        } else {
            doc3 = String.format(doc3, formatTotalFee(String.valueOf(Utils.toDouble(order.getmTotalFee(),0)/100)));
        }
        mDicardNote2.setText(doc3);
    }

    /**
     * When a config string is cached, the stored version is used as is. With no cached config, one
     * less is passed, floored at 0: a stored 3 gives 2, and a stored 0 gives 0.
     */
    private void initConfig() {
        String configi = mSp.getString("SP_CACHE_CONFIH", "");
        int version = mSp.getInt("SP_CACHE_VERSION", 0);
        if (Utils.isEmpty(configi)) {
            version = mSp.getInt("SP_CACHE_VERSION", 0) - 1;
        }

        if (version < 0) {
            version = 0;
        }

        mPresenter.initConfig(configi, version);
    }

    /**
     * Only logs the notify response, and nothing on screen depends on it.
     */
    private INotifyCallback cb = new INotifyCallback() {
        @Override
        public void onNotifyComplete(JSONObject resp) {
            LogUtil.d("CFT", "onNotifyComplete: "+resp);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause.
        mEngine.register(cb);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.unregister(cb);
    }



    @Override
    public void showSuccessDialog(final String url, final String amount, final String reason) {
        super.showSuccessDialog(url, amount, reason);
        // Reports the outcome after the parent has shown its dialog, and the fail and exception
        // overrides follow the same pattern.
        sendNotifyReq(ORDER_STATUS_SUCCESS);
    }


    @Override
    public void showFailDialog(int ret) {
        super.showFailDialog(ret);
        sendNotifyReq(ORDER_STATUS_FAIL);
    }

    @Override
    public void showExceptionDialog() {
        super.showExceptionDialog();
        sendNotifyReq(ORDER_STATUS_DOUBT);
    }

    /**
     * Builds a signing string in a fixed order: scene, transaction_id, order_status, uin, then the
     * URL-encoded qrstring when one is present. It signs that string and sends the same fields
     * plus sign as a map, where the map holds the raw qrstring. Nothing is sent when no notify URL
     * is cached. For example, order 123, status 2, uin 10 and no QR string sign
     * "scene=40&transaction_id=123&order_status=2&uin=10".
     */
    private void sendNotifyReq(int status) {
        StringBuilder str = new StringBuilder();
        str.append("scene=").append("40");
        String orderId = mPresenter.getOrderInfoEntity().getmOrderId();
        String qrString = mPresenter.getOrderInfoEntity().getQrString();
        str.append("&transaction_id=").append(orderId);
        str.append("&order_status=").append(status);
        String uin = mSp.getString("SP_CACHE_UIN", "");
        str.append("&uin=").append(uin);
        if (!Utils.isEmpty(qrString)) {
            try {
                str.append("&qrstring=").append(URLEncoder.encode(qrString, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the exception is uploaded and qrstring is left out of the
                // signed string.
                LogUtil.uploadExceptionToRDM(TAG, e, "qrString=" + (qrString != null ? qrString : ""), true, false, false, true);
            }
        }
        String sign = SignUtil.getSign(str.toString(), "YOUR_SIGN_KEY");

        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("scene", "40");
        params.put("transaction_id", orderId);
        params.put("order_status", status+"");
        if (!Utils.isEmpty(qrString)) {
            params.put("qrstring", qrString);
        }
        params.put("uin", uin);
        params.put("sign", sign);
        String url = mSp.getString("SP_CACHE_CARD_INFO_URL", "");
        if (!Utils.isEmpty(url)) {
            mEngine.send(url, params);
        }
    }

    /**
     * 按钮点击事件回调方法
     */
    @Override
    public void onClick(View view) {
        // The left title button asks before leaving, through onBackPressed. The right button opens
        // the recharge record page, and the rebate note opens the order state page for the current
        // order id. Both pages are tagged with PAGE_NAME.
        int id = view.getId();
        if (id == R.id.ivTitleBtnLeft) {
            onBackPressed();
        } else if (id == R.id.ivTitleBtnRightButton) {
            gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_RECHARGE_RECORD"), PAGE_NAME);
        } else if (id == R.id.rebate_note) {
            String orderId = mPresenter.getOrderInfoEntity().getmOrderId();
            gotoQQWebview(UrlUtil.getH5Url(mSp, "SP_ORDER_STATE", orderId), PAGE_NAME);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly, because only the dialog's left button calls finish.
        showLeaveDialog();
    }

    private void showLeaveDialog() {
        // Skipped while the activity is finishing, so no dialog is shown on a closing activity.
        if(!isFinishing()) {
            DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(
                        2,
                        null,
                        null,
                        getString(R.string.qb_tenpay_bus_friend_reload_leave_dialog_text),
                        0,
                        Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL,
                        null,
                        0, 0,
                        getString(R.string.qb_tenpay_bus_friend_reload_leave_dialog_left), "onLeftBtnClick",
                        getString(R.string.qb_tenpay_bus_friend_reload_leave_dialog_right),"close",
                        null) {
                        @Override
                        public void onLeftBtnClick() {
                            LogUtil.d("NfcManager","onLeftBtnClick");
                            ReplaceLoadActivity.this.finish();
                        }
                    };
            DialogUtils.showDialog(this, dialogInfo);
        }
    }


    /**
     * Returns "source_page#X,current_page#Replaceload" when the intent carries source_page (for
     * example X = "Home"), and an empty string otherwise.
     */
    @Override
    public String getReportData() {
        Intent intent = getIntent();
        StringBuffer datas = new StringBuffer();
        if (intent != null && intent.hasExtra("source_page")) {
            String source_page = intent.getStringExtra("source_page");
            datas.append("source_page").append("#").append(source_page).append(",");
            datas.append("current_page").append("#").append(PAGE_NAME);
        }

        return datas.toString();
    }
}
