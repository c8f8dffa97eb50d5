/*
 * When the animation ends, shows the activity's view unless the banner was closed, and shows the
 * tips view if it exists. The start and repeat callbacks do nothing.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.view.animation.Animation;

class ViewAnimationListener implements Animation.AnimationListener {
	final BusCardActivity cardActivity;

	ViewAnimationListener(BusCardActivity cardActivity) {
		this.cardActivity = cardActivity;
	}

	public void onAnimationEnd(Animation animation) {
		if (cardActivity.view != null && !cardActivity.isBannerClose) {
			cardActivity.view.setVisibility(View.VISIBLE);
		}
		if (cardActivity.mTips != null) {
			cardActivity.mTips.setVisibility(View.VISIBLE);
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

}
