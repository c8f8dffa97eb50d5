/*
 * One-shot global layout listener: on the first layout pass of the given view it unregisters
 * itself, then asks ImagePagerDialog to build its view pager.
 */
package com.gardatec.android.qqplugin.control;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听布局准备状态的OnGlobalLayoutListener
 * 当布局准备完毕后
 * 对应布局完成后构建其内部的图片滚动控件
 */

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ImagePagerDialog ctrl;
	final View view;
	
	LayoutReadyListener(ImagePagerDialog ctrl, final View view){
		this.ctrl = ctrl;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		ViewTreeObserver obs = view.getViewTreeObserver();
		// 把这个OnGlobalLayoutListener删除掉
		obs.removeGlobalOnLayoutListener(this);
		ctrl.initViewPager();
		
	}

}
