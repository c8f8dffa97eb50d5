/*
 * Key listener for text dialogs that consumes the first Search key press by returning true and
 * lets every other key event through.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 按键的监听对象 用于在提示Dialog中禁用搜索键。
 */
class TextDialogKeyListener implements DialogInterface.OnKeyListener {
	
	final Dialog ctrl;
	
	TextDialogKeyListener(Dialog ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

}
