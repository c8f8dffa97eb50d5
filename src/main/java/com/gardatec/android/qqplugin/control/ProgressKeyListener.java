/*
 * Dialog key listener that consumes the first Search key press by returning true; every other key,
 * and repeated Search events, pass through.
 */
package com.gardatec.android.qqplugin.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 进度条Dialog的按键监听对象 用于禁用进度条Dialog的搜索键
 */
class ProgressKeyListener implements DialogInterface.OnKeyListener{
	
	final ProgressLoadingDialog ctrl;
	
	ProgressKeyListener(ProgressLoadingDialog ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

}
