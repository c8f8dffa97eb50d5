package com.gardatec.android.qqplugin.control;

import android.graphics.drawable.AnimationDrawable;

/**
 * 
 * 控制类的私有Runnable对象
 * 启动正面图片的帧动画
 */
class FrontAnimationStartTask implements Runnable{
	
	final CardBgLayout ctrl;
	
	FrontAnimationStartTask(CardBgLayout ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void run() {
		// Cached after first use; the cast fails unless mWaveLeft holds an AnimationDrawable.
		if (ctrl.mLeftAnimationDrawable == null)
			ctrl.mLeftAnimationDrawable = (AnimationDrawable) ctrl.mWaveLeft.getDrawable();
		ctrl.mLeftAnimationDrawable.start();
	}

}
