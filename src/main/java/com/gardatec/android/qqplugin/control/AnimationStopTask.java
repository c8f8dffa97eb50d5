/*
 * Runnable that stops CardBgLayout's front frame animation, if one is held, and clears the
 * reference.
 */
package com.gardatec.android.qqplugin.control;

/**
 * 控制类的私有Runnable对象 停止正面图片的帧动画
 */

class AnimationStopTask implements Runnable {

	final CardBgLayout ctrl;
	
	AnimationStopTask(CardBgLayout ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public void run() {
		if (ctrl.mLeftAnimationDrawable != null) {
			ctrl.mLeftAnimationDrawable.stop();
			// Clearing the field makes FrontAnimationStartTask read the drawable again from
			// mWaveLeft on its next run.
			ctrl.mLeftAnimationDrawable = null;
		}
	}

}
