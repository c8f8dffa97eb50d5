/*
 * Runnable that re-reads the back image's drawable from CardBgLayout.mWaveRight and starts it,
 * replacing any cached AnimationDrawable.
 */
package com.gardatec.android.qqplugin.control;

import android.graphics.drawable.AnimationDrawable;

/**
 * 控制类的私有Runnable对象 重新获取并启动背面图片的帧动画
 */

class BackAnimationRestartTask implements Runnable {

	final CardBgLayout ctrl;
	
	BackAnimationRestartTask(CardBgLayout ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void run() {
		// No null check here: the cast throws unless the view currently holds an
		// AnimationDrawable.
		ctrl.mRightAnimationDrawable = (AnimationDrawable) ctrl.mWaveRight.getDrawable();
		ctrl.mRightAnimationDrawable.start();
	}

}
