/*
 * Runnable that sets the dialog's percent label to 100%, skipping it when the label view is null.
 */
package com.gardatec.android.qqplugin.control;

/**
 * 显示进度条移动至100%的Runnable对象 包含设置百分比文字代码
 * dismissProgress绑定此Runnable对象并运行于前台
 */

class ProgressFinishTask implements Runnable {
	
	final ProgressLoadingDialog ctrl;
	
	ProgressFinishTask(ProgressLoadingDialog ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public void run() {
		if (ctrl.percentView != null) {
			ctrl.percentView.setText("100%");
		}
	}

}
