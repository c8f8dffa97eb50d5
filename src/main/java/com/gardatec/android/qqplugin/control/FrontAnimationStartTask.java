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
		// Cached after first use; the cast fails unless frontImage holds an AnimationDrawable.
		if (ctrl.frontAnimation == null)
			ctrl.frontAnimation = (AnimationDrawable) ctrl.frontImage.getDrawable();
		ctrl.frontAnimation.start();
	}

}
