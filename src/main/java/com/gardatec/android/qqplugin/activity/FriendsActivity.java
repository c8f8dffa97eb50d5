/*
 * Sets up the friends entry screen: init saves login info through the presenter, then either
 * builds the NFC page or shows a not-supported dialog that closes the activity. Page texts come
 * from configuration and fall back to string resources. getLoginInfo packs the cached credentials
 * and the launch "options" extra into a login request, and also caches the card-info URL found in
 * that JSON. getReportData builds a source and current page string from the launch intent.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.entity.ReqLoginEntity;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友入口
 *
 */
public class FriendsActivity extends BusCardActivity{
    private static final String PAGE_NAME = "Friends";
    private static String TAG = FriendsActivity.class.getSimpleName();
	private Button mDisableBtn;
	/**
	 * Assigned only in init on the NFC-supported path; otherwise it is still null when
	 * getLoginInfo reads it.
	 */
	private String extraData; // 缓存登录时的Options参数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("CFT", "FriendsActivity--->onCreate");
	}
	
	@Override
	protected void init() {
		mPresenter.setFrom("FriendsActivity");
		boolean saveSuccess = mPresenter.saveLoginInfo();
		// If saving the login info fails, nothing else is set up and no dialog is shown.
		if (saveSuccess) {
			if (NfcManager.isSupportNfc) {
				initViews();
				initConfig();
				mPresenter.getCity("FriendsActivity");
                doOnNewIntent();
                Intent loginIntent = getIntent();
                if(loginIntent != null) {
                    extraData = loginIntent.getStringExtra("options");
                }
			} else {
				showNfcNotSupportDialog();
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mDisableBtn = (Button) findViewById(R.id.disabled_pay_btn);
		mDisableBtn.setVisibility(View.GONE);
		setPageDocFromCfg();
	}

	@Override
	protected void selectNextStepAfterDiCard() {
		showResultAfterDiCard("FriendsActivity", PAGE_NAME);
	}

	// 设置不支持NFC的提示
	private void showNfcNotSupportDialog() {
		LogUtil.d("NfcManager", "showNfcNotSupportDialog");
		// Skips the dialog when the activity is already closing, so nothing is shown over a
		// finishing window.
		if (!isFinishing()) {
			DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(
					2,
					getString(R.string.qb_tenpay_bus_nfc_no_support_title),
					null,
					getString(R.string.qb_tenpay_bus_nfc_no_support_msg),
					0,
					Gravity.CENTER,
					null, 0, 0,
					getString(R.string.qb_tenpay_bus_ok),
					"onLeftBtnClick",
					null, null, null) {

				@Override
				public void onLeftBtnClick() {
					LogUtil.d("NfcManager", "onLeftBtnClick");
					// Confirming the dialog leaves the page, since the NFC flow cannot continue on
					// this device.
					FriendsActivity.this.finish();
				}

			};

			DialogUtils.showDialog(this, dialogInfo);
		}
	}

	@Override
	public void setPageDocFromCfg() {
		// Each text prefers the configured page string and falls back to the bundled resource when
		// the configured value is empty.
		String cfg = getPageDocString("qb_tenpay_bus_friends_page_doc1");
		if (!Utils.isEmpty(cfg)) {
			mDocLabel.setText(cfg);
		}else{
			mDocLabel.setText(getString(R.string.qb_tenpay_bus_pay_peng_friends));
		}
		cfg = getPageDocString("qb_tenpay_bus_friends_page_doc2");
		if (!Utils.isEmpty(cfg)) {
			mDiNote1.setText(cfg);
		}else{
			mDiNote1.setText(getString(R.string.qb_tenpay_bus_dinote1_friends));
		}

		cfg = getPageDocString("qb_tenpay_bus_title");
		if (Utils.isEmpty(cfg)) {
			cfg = getString(R.string.qb_tenpay_bus_title);
		}
		titleTxt.setText(cfg);
		
		hideRightBtn();
	}

	@Override
	public ReqLoginEntity getLoginInfo() {
		ReqLoginEntity entity = new ReqLoginEntity();
		entity.setUin(mSp.getString("SP_CACHE_UIN", null));
		entity.setQqSkey(mSp.getString("SP_CACHE_SKEY", null));
		entity.setQqSkeyType("2");
        entity.setOptions(extraData);
        // If the options are not valid JSON, the exception is only reported: the entity is still
        // returned, with options as given and no card-info URL cached.
        try {
            JSONObject json = new JSONObject(extraData);
            String cardInfoUrl = json.optString("cardinfo_url");
            // commit writes synchronously, so the URL is stored before the entity is returned.
            mSp.edit().putString("SP_CACHE_CARD_INFO_URL", cardInfoUrl).commit();
        } catch (JSONException e) {
            LogUtil.uploadExceptionToRDM(TAG, e, "extraData=" + (extraData != null ? extraData : ""), true, false, false, true);
        }
		return entity;
	}

    @Override
    public String getReportData() {
        Intent intent = getIntent();
        StringBuffer sb = new StringBuffer();
        // Example: a source_page of "Home" gives "source_page#Home,current_page#Friends"; without
        // that extra the result is an empty string.
        if (intent != null && intent.hasExtra("source_page")) {
            String sPage = intent.getStringExtra("source_page");
            sb.append("source_page").append("#").append(sPage).append(",");
            sb.append("current_page").append("#").append(PAGE_NAME);
        }
        return sb.toString();
    }



}
