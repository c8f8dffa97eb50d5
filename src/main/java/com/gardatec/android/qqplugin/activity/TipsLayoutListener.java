/*
 * Adds a tips banner below a layout once that layout has its size. The first global layout pass
 * measures the layout, sets the banner's top margin and fills its text, then adds the banner over
 * the activity's content. A click on the banner opens the order screen with the tag data.
 */
package com.gardatec.android.qqplugin.activity;

import android.app.Activity;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.control.MarqueeTextView;
import com.gardatec.android.qqplugin.util.Utils;

class TipsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final NetBaseActivity activity;
	final RelativeLayout layout;
	final Activity hostActivity;
	final com.google.gson.p tagData;
	final int orderType;

	TipsLayoutListener(NetBaseActivity activity, RelativeLayout layout, Activity hostActivity, com.google.gson.p tagData, int orderType) {
		this.activity = activity;
		this.layout = layout;
		this.hostActivity = hostActivity;
		this.tagData = tagData;
		this.orderType = orderType;
	}

	@Override
	public void onGlobalLayout() {
		// The listener is removed first so it runs only once; otherwise every later layout pass
		// would add another banner.
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		int height = layout.getHeight();
		// On SDK 19 and later the status bar height is added: a 120 px layout with a 60 px status
		// bar gives a top margin of 180.
		if (Build.VERSION.SDK_INT >= 19) {
			height += activity.getStatusHeight(activity);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
		params.gravity = 48;
		params.topMargin = height;

		activity.mTips = LayoutInflater.from(hostActivity).inflate(R.layout.tenpay_bus_friends_main_tips, null);
		activity.mTips.setVisibility(View.VISIBLE);
		activity.mTipsText = (MarqueeTextView) activity.mTips.findViewById(R.id.friends_tips_text);
		String tips = activity.getPageDocString("qb_tenpay_bus_friends_yellow_tips");
		// If the page text is missing or empty, the bundled string is used instead.
		if (Utils.isEmpty(tips)) {
			tips = activity.getString(R.string.tenpay_bus_friends_main_tips);
		}
		// Only the first "1" is colored; in "Pay 1 more" the span covers index 4 to 5.
		int start = tips.indexOf("1");
		SpannableStringBuilder builder = new SpannableStringBuilder(tips);
		// Highlight the "1" only when the text contains one.
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.tenpaysdk_bg_red)), start, start + 1, 34);
		}
		activity.mTipsText.setText(builder);
		activity.mTips.setOnClickListener(new TipsClickListener(this));
		activity.mTips.setTag(tagData);
		activity.addContentView(activity.mTips, params);
	}
}
