/*
 * Drives the card visuals of the redeposit screen from one animation. Each repeat blinks the side
 * images and the ok mark and swaps the card background. The end shows all three and starts the
 * side images' frame animations.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.view.animation.Animation;

import com.gardatec.android.qqplugin.R;

class CardAnimationListener implements Animation.AnimationListener {
	final RedepositActivity activity;

	CardAnimationListener(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		// If either side image or the ok mark is missing, the end callback returns without showing
		// or starting anything.
		if (activity.mLeft == null || activity.mRight == null || activity.mCardBgLayout.getmImgOk() == null) {
			
			return;
		}
		
		activity.mLeft.setVisibility(View.VISIBLE);
		activity.mRight.setVisibility(View.VISIBLE);
		activity.mCardBgLayout.getmImgOk().setVisibility(View.VISIBLE);
		// The frame animations start through post, so they run in a later main-thread message
		// rather than inside this callback.
		activity.mLeft.post(new LeftAnimationStarter(this));
		activity.mRight.post(new RightAnimationStarter(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Each repeat turns GONE into VISIBLE and any other state into GONE, so visibility
		// alternates from cycle to cycle.
		if (activity.mLeft.getVisibility() == View.GONE) {
			activity.mLeft.setVisibility(View.VISIBLE);
		} else {
			activity.mLeft.setVisibility(View.GONE);
		}
		if (activity.mRight.getVisibility() == View.GONE) {
			activity.mRight.setVisibility(View.VISIBLE);
		} else {
			activity.mRight.setVisibility(View.GONE);
		}
		// The ok mark's state picks the background: a shown mark gets the usual background and a
		// hidden mark gets the warning one.
		if (activity.mCardBgLayout.getmImgOk().getVisibility() == View.GONE) {
			activity.mCardBgLayout.getmImgOk().setVisibility(View.VISIBLE);
			activity.mCardBgLayout.getCardBg().setImageResource(R.drawable.tenpay_bus_main_bg_usual);
		} else {
			activity.mCardBgLayout.getmImgOk().setVisibility(View.GONE);
			activity.mCardBgLayout.getCardBg().setImageResource(R.drawable.tenpay_bus_main_bg_warning);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
