package com.gardatec.android.qqplugin.control;

import android.graphics.drawable.AnimationDrawable;

/**
 * 
 * 控制类的私有Runnable对象
 * 启动背面图片的帧动画
 */

class BackAnimationStartTask implements Runnable{
	
	final CardBgLayout ctrl;
	
	BackAnimationStartTask(CardBgLayout ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void run() {
		// Reuses the cached animation; the cast fails unless mWaveRight holds an AnimationDrawable.
		if (ctrl.mRightAnimationDrawable == null)
			ctrl.mRightAnimationDrawable = (AnimationDrawable) ctrl.mWaveRight.getDrawable();
		ctrl.mRightAnimationDrawable.start();
	}

}
