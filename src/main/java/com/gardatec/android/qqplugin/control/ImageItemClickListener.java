/*
 * Click listener for one pager image: it closes the ImagePagerDialog, then hands the EventEntity
 * it was built with to the dialog's selection listener, if one is set.
 */
package com.gardatec.android.qqplugin.control;

import android.view.View;

import com.gardatec.android.qqplugin.entity.EventEntity;

/**
 * 图片滚动对象的OnClickListener 
 * 提供了图片被点击时候需要做到动作
 * 关闭弹出的Dialog
 * 调用ItemSelectListener
 */

class ImageItemClickListener implements View.OnClickListener{
	
	final EventEntity item;
	final ImagePagerDialog ctrl;
	
	ImageItemClickListener(ImagePagerDialog ctrl, EventEntity item){
		this.ctrl = ctrl;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		ctrl.dismiss();
		if (ctrl.listener != null) {
			(ctrl.listener).onSelect(item);
		}
	}

}
