/*
 * Starts the left image's frame animation; the image's drawable must be an AnimationDrawable or
 * the cast throws.
 */
package com.gardatec.android.qqplugin.activity;

import android.graphics.drawable.AnimationDrawable;

class LeftAnimationStarter implements Runnable {
	final CardAnimationListener listener;

	LeftAnimationStarter(CardAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		((AnimationDrawable) listener.activity.mLeft.getDrawable()).start();

	}
}
