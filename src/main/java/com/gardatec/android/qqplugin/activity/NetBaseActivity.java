/*
 * Base activity that links a screen to the card-service initialization flow. onCreate sends a
 * report built from the subclass's getReportData, opens the private "buscard_pref" preferences,
 * takes the main-thread handler and creates an NfcManager. getReqInitEntity builds the init
 * request and records its time in timeStamp. processInitCL later turns that time into a sign-key
 * index, verifies the server response with it, and then caches keys, versions, URLs and the
 * encrypted city config in the preferences. processInitError re-sends the init request after
 * growing delays for three specific return codes, with at most three retries. The remaining
 * methods manage the card-reading progress dialog, the feedback dialog, page-doc text lookup and a
 * yellow tips banner placed under the title bar.
 */
package com.gardatec.android.qqplugin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.control.CardLoadingProgressDialog;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.engine.InitEngine;
import com.gardatec.android.qqplugin.entity.ReqInitEntity;
import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.QQCustomDialog;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;
import com.gardatec.android.qqplugin.view.IInitView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetBaseActivity extends TenpayUtilActivity implements
		IInitView {
	/**
	 * Opened in onCreate; processInitCL writes every cached value here, and getPageDocString and
	 * getReqInitEntity read from it, so it must be set before any of them runs.
	 */
	protected SharedPreferences mSp;
	/**
	 * Set by getReqInitEntity and read by processInitCL to choose the sign key, so a second
	 * request sent before a response arrives changes which key that response is checked with.
	 */
	private long timeStamp = 0l;
	/** {@link InitEngine} 重试次数 */
	private int retryCnt;
	protected NfcManager mNfcManager;
	/**
	 * Parsed from "support_recharge" in processInitCL, with 0 passed to Utils.toInt as the
	 * default.
	 */
	protected int mSupportPay;
	protected Handler mHandler;
	/**
	 * At most one progress dialog is held at a time: showProgressDialog replaces it, closeDialog
	 * clears it, and the count setters do nothing while it is null.
	 */
	private CardLoadingProgressDialog mReadingProgress;
	/**
	 * Subclasses supply the string that report sends during onCreate.
	 */
	public abstract String getReportData();

	protected int	mReason;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The report is sent before mSp, mHandler and mNfcManager are assigned, so getReportData
		// runs while those fields are still null.
		String reportData = getReportData();
		report(reportData);
		
		mSp = getApplicationContext().getSharedPreferences("buscard_pref", android.content.Context.MODE_PRIVATE);
		mHandler = HandlerUtils.getMainHandler();
		mNfcManager = new NfcManager(this.getActivity(), this);
		
	}
	
	protected void report(String reportData) {
		LogUtil.d("CFT", "reportData: " + reportData);
		// Any exception from reporting is caught and dropped, so a failed report does not
		// interrupt onCreate.
		try {
			Utils.doReport("report", this.getClass().getCanonicalName(),
					BLUtil.getClientStyle(), BLUtil.getOsStyle(),
					"6.2.0", reportData);
		} catch (Exception e) {

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void closeDialog() {
		// On SDK 17 and above this checks isDestroyed(); below it, isFinishing().
		if (Build.VERSION.SDK_INT >= 17 ? !isDestroyed() : !isFinishing()) {
			/**** 关闭读卡动画 *****/
			if (mReadingProgress != null) {
				mReadingProgress.stopAnimation(mHandler);
			}
			// The animation is stopped whenever a dialog exists, but the dialog is only dismissed
			// and cleared if it is showing.
			if (mReadingProgress != null && mReadingProgress.isShowing()) {
				mReadingProgress.dismiss();
				mReadingProgress = null;
			}
		}
	}

	/**
	 * 通过timestamp计算key的下标
	 */
	private int getSignKey(long time) {
		// Java's % keeps the sign of the dividend, so a negative time gives a value from -15 to
		// -1. The adjustment below maps, for example, -3 to 13, which keeps the index in 0..15. A
		// time of 1000000000005 gives index 5.
		int key = (int) (time % 16);

		if (key < 0) {
			key = (key + 16) % 16;
		}

		return key;
	}

	@SuppressLint("NewApi")
	@Override
	public void showProgressDialog(String msg, boolean isLoad) {
		boolean isOver;
		// This is the same liveness test closeDialog uses: isDestroyed from API 17, otherwise
		// isFinishing.
		if (Build.VERSION.SDK_INT >= 17) {
			isOver = isDestroyed();
		} else {
			isOver = isFinishing();
		}
		if (!isOver) {
			// A visible earlier dialog is dismissed before the new one is built, so repeated calls
			// replace the dialog instead of stacking it.
			if (mReadingProgress != null) {
				mReadingProgress.stopAnimation(mHandler);
			}
			if (mReadingProgress != null && mReadingProgress.isShowing()) {
				mReadingProgress.dismiss();
				mReadingProgress = null;
			}

			mReadingProgress = new CardLoadingProgressDialog(this,
					R.style.qb_tenpay_dialog, msg, isLoad);
			// A failed show is only logged, and mReadingProgress still refers to the new dialog.
			try {
				mReadingProgress.show();
			} catch (Exception e) {
				LogUtil.e("CFT", "mReadingProgress show error: " + e.toString());
			}
		}

	}

	@Override
	public void processInitCL(JSONObject data) {
		String sign = data.optString("sign");
		try {
			// When the check fails, nothing is cached and the method returns silently.
			if (SignUtil.checkSign(getSignKey(timeStamp), data, sign)) {
				LogUtil.d("CFT", "sign: " + sign);
				// 敏感数据
				/** QNFC第一阶段的密钥 **/
				String qnfc_first_key = data.optString("qnfc_first_key");
				// commit writes synchronously, while the version and most URL entries below use
				// apply, which writes in the background.
				mSp.edit()
						.putString("SP_CACHE_QNFC_FIRST_KEY",
								qnfc_first_key).commit();

				mSupportPay = Utils.toInt(data.optString("support_recharge"), 0);

				/** 版本号 **/
				int globalVer = data.optInt("global_ver");
				LogUtil.d("CFT", "globalVer: " + globalVer);
				// processInitError reads this value back and requests the version one below it.
				mSp.edit().putInt("SP_CACHE_VERSION", globalVer).apply();

				/** 请求包序列号 **/
				int cliencrptSeq = data.optInt("clencrpt_seq");
				LogUtil.d("CFT", "cliencrptSeq: " + cliencrptSeq);
				mSp.edit().putInt("SP_CACHE_CLIENT_SEQ", cliencrptSeq)
						.commit();

				LogUtil.d("CFT", "cache config encrypt: " + 
						mSp.getString("SP_CACHE_CONFIH", ""));
				
				String skey = data.optString("skey");
				mSp.edit().putString("SP_CACHE_CFT_SKEY", skey).commit();

				int skeyType = data.optInt("skey_type");
				mSp.edit().putInt("SP_CACHE_CFT_SKEY_TYPE", skeyType)
						.commit();

				String extJsonStr = data.optString("ext");
				LogUtil.d("CFT", "extJsonStr: " + extJsonStr);
				// An empty "ext" leaves every URL, list, logo and doc entry untouched, so values
				// cached earlier stay in place.
				if (!Utils.isEmpty(extJsonStr)) {
					JSONObject obj = new JSONObject(extJsonStr);
					// cache card info url
					String cardInfoUrl = obj.optString("card_info_url");
					// Only the card-info URL is skipped when empty; the other ext fields are
					// written even when they are "".
					if (!Utils.isEmpty(cardInfoUrl)) {
						mSp.edit()
								.putString("SP_CACHE_CARD_INFO_URL",
										cardInfoUrl).apply();
					}

					// get title right button txt
					String rightBtnText = obj
							.optString("title_right_btn_text");
					mSp.edit()
							.putString("SP_CACHE_RIGHT_BTN_TEXT",
									rightBtnText).apply();

					// recharge record url
					String record = obj.optString("url_recharge_record");
					mSp.edit().putString("SP_RECHARGE_RECORD", record)
							.apply();
					// Each URL or list is stored twice: once in plain form, and once as a
					// companion "_SIGN" or "_CONFIG" entry built from SignUtil.getSignByIntKey and
					// Utils.encStr, each called with its own integer argument.
					mSp.edit()
							.putString(
									"SP_RECHARGE_RECORD_SIGN",
									Utils.encStr(
											3,
											SignUtil.getSignByIntKey(2,
													record))).apply();

					// 退款接口
					String url_refund = obj.optString("url_refund");
					mSp.edit().putString("SP_REFUND", url_refund).apply();
					mSp.edit()
							.putString(
									"SP_REFUND_CONFIG",
									Utils.encStr(4, SignUtil.getSignByIntKey(3,
											obj.optString("url_refund"))))
							.apply();

					// 获取订单状态
					mSp.edit()
							.putString("SP_ORDER_STATE",
									obj.optString("url_order_state")).apply();
					mSp.edit()
							.putString(
									"SP_ORDER_STATE_CONFIG",
									Utils.encStr(
											5,
											SignUtil.getSignByIntKey(4,
													obj.optString("url_order_state"))))
							.apply();

					// 服务器下发的过滤列表
					mSp.edit()
							.putString("SP_PAY_WHITE_LIST",
									obj.optString("pay_white_list")).apply();
					mSp.edit()
							.putString(
									"SP_PAY_WHITE_LIST_CONFIG",
									Utils.encStr(
											6,
											SignUtil.getSignByIntKey(5, obj
													.optString("pay_white_list"))))
							.apply();

					// 解绑卡黑名单
					mSp.edit()
							.putString("SP_GO_DISBUND_LIST",
									obj.optString("go_disbund_list")).apply();
					mSp.edit()
							.putString(
									"SP_GO_DISBUND_LIST_CONFIG",
									Utils.encStr(
											7,
											SignUtil.getSignByIntKey(6, obj
													.optString("go_disbund_list"))))
							.apply();

					// 记录公交卡logo地址
					mSp.edit()
							.putString("SP_CACHE_LOGO",
									obj.optString("card_union_logo")).apply();

					// 记录各浮层文案
					mSp.edit()
							.putString("SP_CACHE_PAGE_DOC",
									obj.optString("page_doc")).apply();
				}
				// "data" carries the city configuration array, which saveConfig stores with type
				// 0.
				String dataStr = data.optString("data");
				LogUtil.d("CFT", "dataStr: " + dataStr);
				if (!Utils.isEmpty(dataStr)) {
					
					JSONArray dataArr = new JSONArray(dataStr);
					// 保存配置信息到SP
					LogUtil.d("CFT", "saveConfig");
					saveConfig(0, dataArr);
				}

			}

		} catch (NumberFormatException e) {
			// Malformed ext or data JSON stops processing at that point, so later fields are not
			// cached while entries already written remain.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 保存城市配置文件信息
	 * 
	 * @param encType
	 *            类型
	 * @param dataArr
	 *            数据
	 */
	private void saveConfig(int encType, JSONArray dataArr) {
		// A null array writes nothing. An empty encryption result also leaves the old config and
		// its signature unchanged.
		if (dataArr != null) {
			String encryptStr = Utils.encStr(encType, dataArr.toString());
			if (!Utils.isEmpty(encryptStr)) {
				// 配置信息加密数据
				mSp.edit().putString("SP_CACHE_CONFIH", encryptStr)
						.apply();
				// The signature is computed over the encrypted string rather than the raw JSON,
				// which ties the two entries to each other.
				mSp.edit()
						.putString(
								"SP_CONFIG_SIGN",
								Utils.encStr(2,
										SignUtil.getSignByIntKey(1, encryptStr)))
						.apply();
			}
		}
	}

	/**
	 * Returns "" when the cached page_doc or the key is empty, when the JSON is malformed, or when
	 * the key is absent. Callers treat "" as a signal to use the local string resource.
	 */
	protected String getPageDocString(String key) {
		String doc = "";
		String pageDocCfg = mSp.getString("SP_CACHE_PAGE_DOC",
				"");
		if (!Utils.isEmpty(pageDocCfg)) {
			if (!Utils.isEmpty(key)) {
				try {
					JSONObject docObj = new JSONObject(pageDocCfg);
					String currentKey;
					Iterator<String> iter = docObj.keys();
					// Every key is visited and logged, even after the match is found; keys are
					// unique in a JSONObject, so at most one can match.
					while (iter.hasNext()) {
						currentKey = iter.next();
						LogUtil.d("CFT", "key: " + currentKey);
						if (key.equals(currentKey)) {
							doc = docObj.optString(currentKey);
						}
					}
				} catch (JSONException e) {

				}
				LogUtil.d("CFT", "doc: " + doc);
			}
		}

		return doc;
	}

	protected void showFeedbackDialog() {

		if (!this.isFinishing()) {
			String title = getPageDocString("qb_tenpay_bus_feedback_title");
			// 服务器未返回时使用本地文案
			if (Utils.isEmpty(title)) {
				title = getString(R.string.qb_tenpay_bus_feedback_title);
			}

			String msg = getPageDocString("qb_tenpay_bus_feedback_msg");
			// 服务器未返回时使用本地文案
			if (Utils.isEmpty(msg)) {
				msg = getString(R.string.qb_tenpay_bus_feedback_msg);
			}
			DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(2, title, null, msg, 0,
					Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, null, 0, 0,
					mContext.getString(R.string.qb_tenpay_bus_ok),
					"onLeftBtnClick", null, null, null);
			DialogUtils.showDialog(this, dialogInfo);

		}
	}

	protected void closeFeedbackDialog() {
		if (!this.isFinishing()) {
			// The dialog is dismissed only if the activity is not finishing and the dialog
			// DialogUtils returns is non-null and showing.
			QQCustomDialog dialog = DialogUtils.getDialogWithOneOrTwoButton();

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void addProgressCount() {
		if (mReadingProgress != null) {
			mReadingProgress.addProgressCount();
		}
	}

	@Override
	public void setRechargeCountToProgressDialog(int count) {
		if (mReadingProgress != null) {
			mReadingProgress.setRechargeCount(count);
		}
	}

	/**
	 * These are no-ops at this level.
	 */
	@Override
	public void hideRightBtn() {

	}

	@Override
	public void setRightBtnTxt(String txt) {

	}

	@Override
	public void closeFeedDialog() {
		closeFeedbackDialog();
	}

	@Override
	public void showFeedDialog() {
		showFeedbackDialog();
	}

	@Override
	public void onNfcManaerResume() {
		// Both NFC hooks do nothing if the manager has not yet been created in onCreate.
		if (this.mNfcManager != null) {
			this.mNfcManager.onResume();
		}
	}

	@Override
	public void onNfcManagerPause() {
		if (this.mNfcManager != null) {
			this.mNfcManager.onPause();
		}
	}

	/**
	 * Retry 1 waits 2000 ms and retry 2 waits 4000 ms; 0 or any other count gives 0, so the third
	 * retry is sent immediately.
	 */
	private int getInterval(int retryCnt) {
		int interval = 0;

		switch (retryCnt) {
		case 0:
			interval = 0;
			break;
		case 1:
			interval = 2000;
			break;
		case 2:
			interval = 4000;
			break;
		default:
			break;
		}

		return interval;
	}

	@Override
	public void processInitError(final InitEngine initEngine, JSONObject data) {
		// 最多重试三次，之后提示系统错误
		retryCnt++;
		// retryCnt is incremented before the check and is not reset here, so at most three retries
		// are scheduled over the activity's life, and the fourth error shows the system-error
		// toast.
		if (retryCnt <= 3) {
			int retCode = data == null ? 0 : data.optInt("retcode");

			// Only these three codes schedule a retry. Any other code, or null data (read as 0),
			// still uses up one retry but schedules nothing.
			if (retCode == 66220102
					|| retCode == 66220101
					|| retCode == 66220103) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ReqInitEntity initEntity = getReqInitEntity();
						// The request asks for the cached version minus one, for example 12
						// becomes 11; with nothing cached it sends -1.
						initEntity.setGlobalVer(mSp.getInt(
								"SP_CACHE_VERSION", 0) - 1);
						initEngine.initSdk(initEntity,
								0);

					}
				}, getInterval(retryCnt));

			}
		} else {
			DialogUtils.showToast(mContext,
					mContext.getString(R.string.qb_tenpay_bus_system_error),
					1);
		}

	}

	@Override
	public ReqInitEntity getReqInitEntity() {
		ReqInitEntity init = new ReqInitEntity();
		init.setClientEnv(BLUtil.getDeviceInfoJson(mContext));
		init.setVer("1.0");
		// These read "SP_CACHE_SKEY" and "SP_CACHE_UIN", whereas processInitCL stores the server
		// skey under "SP_CACHE_CFT_SKEY".
		init.setQqSkey(mSp.getString("SP_CACHE_SKEY", null));
		init.setQqSkeyType(2);
		init.setUin(mSp.getString("SP_CACHE_UIN", null));
		// The time is kept so that processInitCL can derive the matching sign key.
		timeStamp = System.currentTimeMillis();
		init.setTime(timeStamp);

		LogUtil.d("CFT", "uin=" + mSp.getString("SP_CACHE_UIN", null));
		return init;
	}

	protected int statusHeight = 0;

	protected int getStatusHeight(Activity activity) {
		Rect rect = new Rect();
		// The top of the visible frame is used as the status bar height; if it is 0, the code
		// below reads the platform's status_bar_height dimension through reflection instead.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusHeight = rect.top;
		if (statusHeight == 0) {

			try {
				Class<?> localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();

				// The field holds an int resource id, which is converted through its string form.
				// An id of 0 makes getDimensionPixelSize throw, the catch logs it, and
				// statusHeight stays 0.
				int i5 = Utils.toInt(
						localClass
						.getField("status_bar_height")
						.get(localObject)
						.toString(), 0);

				statusHeight = activity.getResources()
						.getDimensionPixelSize(i5);
			} catch (Exception e) {
				if (e != null) {
					Log.e("CFT", "getStatusHeight error "
							+ e.getLocalizedMessage());
				}

			}
		}

		return statusHeight;
	}

	protected View mTips;
	private MarqueeTextView mTipsText;

	protected void showYelloTips(final Activity context,
			final JSONObject orderObj,final String sourcePage) {

		final RelativeLayout layout = (RelativeLayout) context
				.findViewById(R.id.title_layout);

		// The listener waits for a layout pass so the title bar's height is known, then removes
		// itself so the banner is added only once.
		layout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						layout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						int titleHeight = layout.getHeight();

						// From API 19, the banner's top margin also includes the status bar
						// height.
						if (android.os.Build.VERSION.SDK_INT >= 19) {
							titleHeight += getStatusHeight(NetBaseActivity.this);
						}
						final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.gravity = Gravity.TOP;
						layoutParams.topMargin = titleHeight;

						
						mTips = LayoutInflater.from(context).inflate(R.layout.qb_tenpay_bus_yellow_tips,
								null);
						mTipsText = (MarqueeTextView) mTips
								.findViewById(R.id.tips);

						
						String strTemp = getPageDocString("qb_tenpay_bus_friends_yellow_tips");
						if (Utils.isEmpty(strTemp)) {
							strTemp = getString(R.string.qb_tenpay_bus_friends_yellow_tips);
						}

						// 文案中的 "1" 标红
						int index = strTemp
								.indexOf("1");
						SpannableStringBuilder style = new SpannableStringBuilder(
								strTemp);
						if (index >= 0) {
							style.setSpan(new ForegroundColorSpan(
									NetBaseActivity.this.getResources().getColor(
											R.color.yellow_tips_color_red)), index,
									index + 1,
									Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}

						mTipsText.setText(style);

						mTips.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping the banner opens ReplaceLoadActivity with the order's
								// extras and finishes this screen.
								Intent intent = getOrderIntent(orderObj, sourcePage,
										ReplaceLoadActivity.class);

								startActivity(intent);
								finish();
							}
						});
						// addContentView places the banner over the existing content, using the
						// FrameLayout parameters built above with top gravity and the title height
						// as its margin.
						NetBaseActivity.this.addContentView(mTips, layoutParams);
					}

				});
	}

	/**
	 * Builds an explicit intent to destActivityClass that carries the order extras from
	 * putIntentObj.
	 */
	protected Intent getOrderIntent(JSONObject orderObj,String sourcePage,Class<? extends Activity> destActivityClass) {
		Intent intent = new Intent(mContext, destActivityClass);
		putIntentObj(intent, orderObj, sourcePage);
		
		return intent;
	}

	protected void putIntentObj(Intent intent, JSONObject orderObj,
			String sourcePage) {
		// Missing order fields become "" through optString, or 0 for cityNo through optInt; isPay
		// is always false here.
		intent.putExtra("orderId",
				orderObj.optString("transaction_id"));
		intent.putExtra("cardNo",
				orderObj.optString("card_face_no"));
		intent.putExtra("cardName",
				orderObj.optString("card_name"));
		intent.putExtra("totalFee",
				orderObj.optString("total_fee"));
		intent.putExtra("cityNo", orderObj.optInt("city_code"));
		intent.putExtra("source_page", sourcePage);
		intent.putExtra("isPay", false);
	}

}
