/*
 * Receives a loaded image and shares it as a large picture to WeChat Moments, using the file name,
 * tag and extra stored at construction.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.util.ImageUtil;
import com.gardatec.android.qqplugin.util.UiHelper;
import com.gardatec.android.qqplugin.util.WeChatShareHelper;

class SaveBitmapCallback implements ImageUtil.ImageDataCallback {
	final LoadSuccActivity activity;
	final String fileName;
	final String tag;
	final String extra;

	SaveBitmapCallback(LoadSuccActivity activity, String fileName, String tag, String extra) {
		this.activity = activity;
		this.fileName = fileName;
		this.tag = tag;
		this.extra = extra;
	}

	@Override
	public void onComplete(String url, Bitmap bitmap) {

		// The helper is obtained for the outer activity rather than for this activity.
		WeChatShareHelper helper = WeChatShareHelper.getInstance(activity.getOutActivity());
		// A false result shows the no-WeChat toast, and the progress indicator is dismissed
		// whether or not sharing worked.
		boolean isShared = helper.shareBigPicToMoments(fileName, bitmap, tag, extra);
		if (!isShared) {
			UiHelper.showToast(activity, activity.getString(R.string.tenpay_share_no_wechat), Toast.LENGTH_LONG);
		}
		activity.dismissProgress();
	}
}
