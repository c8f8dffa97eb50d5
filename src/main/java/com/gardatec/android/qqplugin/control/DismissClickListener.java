/*
 * Click listener whose only action is to dismiss the ImagePagerDialog given to its constructor,
 * whichever view was clicked.
 */
package com.gardatec.android.qqplugin.control;

import android.view.View;

/**
 * 用于关闭Dialog的OnClickListener 在Dialog的取消键中作为绑定使用
 */
class DismissClickListener implements View.OnClickListener{
	
	final ImagePagerDialog ctrl;
	
	DismissClickListener(ImagePagerDialog ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void onClick(View v) {
		ctrl.dismiss();
	}

}
