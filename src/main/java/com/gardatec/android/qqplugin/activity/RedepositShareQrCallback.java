/*
 * Dialog parameters for the redeposit share prompt. The negative button, and every positive
 * outcome except an "h5page" share, start BusCardActivity with the cached skey and uin and then
 * finish the redeposit activity. The positive button first rejects taps that come too soon after
 * the last accepted one. It then chooses by share type: a qrcode type with an image URL gets a QR
 * file over IPC and shares it with the image to WeChat Moments; "h5page" opens the link in the QQ
 * web view; any other type shows an error toast.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.ipc.IpcClient;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.DialogParams;
import com.gardatec.android.qqplugin.util.DialogUtil2;
import com.gardatec.android.qqplugin.util.StringUtil2;
import com.gardatec.android.qqplugin.util.WeChatShareHelper;

class RedepositShareQrCallback extends DialogParams {

	final RedepositActivity activity;
	/**
	 * The link, type and image URL are fixed when the dialog is built and are read only by
	 * onPositive.
	 */
	final String shareLink;
	final String shareType;
	final String actImgUrl;

	RedepositShareQrCallback(RedepositActivity activity, int hasNegativeBtn,
			String title, String text, String text_gravity, int positiveAction,
			int negativeAction, String negativeText, int dialog_image,
			int dialog_type, String cancel_text, String two_btns_padding,
			String ok_text, String cancel_hint, Bundle retBundle,
			int ipcParam, String shareLink, String shareType, String actImgUrl) {
		super(hasNegativeBtn, title, text, text_gravity, positiveAction,
				negativeAction, negativeText, dialog_image, dialog_type,
				cancel_text, two_btns_padding, ok_text, cancel_hint, retBundle,
				ipcParam);
		this.activity = activity;
		this.shareLink = shareLink;
		this.shareType = shareType;
		this.actImgUrl = actImgUrl;
	}

	@Override
	public void onNegative() {
		// Cached session values are passed as extras; a missing value becomes an empty string
		// rather than null.
		Intent intent = new Intent(activity.mContext, BusCardActivity.class);
		intent.putExtra("skey", activity.mSp.getString("SP_CACHE_SKEY", ""));
		intent.putExtra("uin", activity.mSp.getString("SP_CACHE_UIN", ""));
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onPositive() {
		// Stays false unless the QR branch gets a path and the share helper reports success.
		boolean bShareToWeixinPyqSuccess = false;
		long currentTime = System.currentTimeMillis();
		// A rejected tap leaves mLastClickTime unchanged, so the interval is always measured from
		// the last accepted tap.
		if (!DialogUtil2.isClickIntervalValid(activity.mLastClickTime, currentTime)) {
			DialogUtil2.showToast(activity.mContext, activity.mContext
					.getString(R.string.show_qr_operation_too_often), 1);
			Intent intent = new Intent(activity.mContext, BusCardActivity.class);
			intent.putExtra("skey", activity.mSp.getString("SP_CACHE_SKEY", ""));
			intent.putExtra("uin", activity.mSp.getString("SP_CACHE_UIN", ""));
			activity.startActivity(intent);
			activity.finish();
		} else {
			activity.mLastClickTime = currentTime;
			// An empty link or type cannot be shared, so the user goes straight to the bus card
			// screen.
			if (StringUtil2.isEmpty(shareLink)
					|| TextUtils.isEmpty(shareType)) {
				Intent intent = new Intent(activity.mContext,
						BusCardActivity.class);
				intent.putExtra("skey",
						activity.mSp.getString("SP_CACHE_SKEY", ""));
				intent.putExtra("uin",
						activity.mSp.getString("SP_CACHE_UIN", ""));
				activity.startActivity(intent);
				activity.finish();
			} else if ((shareType.equals("qrcode_center")
					|| shareType.equals("qrcode_leftbottom")
					|| shareType.equals("qrcode_rightbottom"))
					&& !TextUtils.isEmpty(actImgUrl)) {
				// build a QR code for the share link over IPC, then share it with the activity image
				activity.showProgress(activity.mContext
						.getString(R.string.redeposit_prepare_qr));
				// The IPC request asks for a QR code of the share link with size 200, margin 5 and
				// no logo. The path is read from the reply's "path" key.
				Bundle param = new Bundle();
				param.putString("cmd", "getQrCode");
				param.putString("sharelink", shareLink);
				param.putInt("imgsize", 200);
				param.putInt("margin", 5);
				param.putBoolean("showlogo", false);
				IpcClient client = IpcClient.getInstance(activity.mOutActivity
						.getApplicationContext());
				// A null reply or an empty path skips the share, which leaves the flag false so
				// the failure toast appears.
				Bundle qrcodePath = client.call(param);
				String shareFile = null;
				if (qrcodePath != null) {
					shareFile = qrcodePath.getString("path");
					if (!TextUtils.isEmpty(shareFile)) {
						WeChatShareHelper weiXinHelper = WeChatShareHelper
								.getInstance(activity.getOutActivity());
						bShareToWeixinPyqSuccess = weiXinHelper
								.shareBigPicToWeChatMoments(actImgUrl,
										shareFile, shareType);
					}
				}
				// The request, reply, image URL, path and type are logged on every attempt, with
				// each null written as the text "null".
				ReportManager
						.getInstance()
						.reportLog(null,
								"shareBigPicToWeixinPyq result: ipc_getQrcode:param="
										+ (param == null ? "null" : param
												.toString())
										+ ";qrcodePath="
										+ (qrcodePath == null ? "null"
												: qrcodePath.toString())
										+ " act_img_url="
										+ (actImgUrl == null ? "null"
												: actImgUrl)
										+ "; qrpath="
										+ (shareFile == null ? "null"
												: shareFile)
										+ ";share_type="
										+ (shareType == null ? "null"
												: shareType), null);
				if (!bShareToWeixinPyqSuccess) {
					DialogUtil2.showToast(activity.mContext, activity.mContext
							.getString(R.string.redeposit_share_failed), 1);
				}
				// Progress is dismissed and the bus card screen opens even when the share has
				// failed.
				activity.dismissProgress();
				Intent intent = new Intent(activity.mContext,
						BusCardActivity.class);
				intent.putExtra("skey",
						activity.mSp.getString("SP_CACHE_SKEY", ""));
				intent.putExtra("uin",
						activity.mSp.getString("SP_CACHE_UIN", ""));
				activity.startActivity(intent);
				activity.finish();
			} else if (shareType.equals("h5page")) {
				// This is the only branch that neither opens BusCardActivity nor finishes; it
				// passes code 1100 with common parameters.
				activity.gotoQQWebViewWidthCommonParams(shareLink, null,
						1100, false, true);
			} else {
				// Unknown types end here, and so do qrcode types that have no image URL.
				DialogUtil2.showToast(activity.mContext, activity.mContext
						.getString(R.string.redepositz_share_type_error), 1);
				Intent intent = new Intent(activity.mContext,
						BusCardActivity.class);
				intent.putExtra("skey",
						activity.mSp.getString("SP_CACHE_SKEY", ""));
				intent.putExtra("uin",
						activity.mSp.getString("SP_CACHE_UIN", ""));
				activity.startActivity(intent);
				activity.finish();
			}
		}

	}

}
