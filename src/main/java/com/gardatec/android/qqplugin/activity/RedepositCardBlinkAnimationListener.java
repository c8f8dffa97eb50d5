/*
 * Makes the left and right card views blink while an animation runs. Each repeat flips both views
 * between visible and gone. The end leaves both visible, whatever phase the blink stopped in.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.view.animation.Animation;

class RedepositCardBlinkAnimationListener implements Animation.AnimationListener {
	final RedepositActivity activity;

	RedepositCardBlinkAnimationListener(RedepositActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.mLeft.setVisibility(View.VISIBLE);
		activity.mRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Each view is flipped on its own, so views that start in different states stay out of
		// step on every repeat.
		if (activity.mLeft.getVisibility() == View.GONE)
			activity.mLeft.setVisibility(View.VISIBLE);
		else
			activity.mLeft.setVisibility(View.GONE);
		if (activity.mRight.getVisibility() == View.GONE)
			activity.mRight.setVisibility(View.VISIBLE);
		else
			activity.mRight.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
