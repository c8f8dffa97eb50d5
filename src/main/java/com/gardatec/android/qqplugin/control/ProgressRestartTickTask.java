package com.gardatec.android.qqplugin.control;

/**
 * 重启进度条前进的Runnable对象 
 * setProgressRunning绑定此Runnable并运行与前台线程进行同步操作
 */
class ProgressRestartTickTask implements Runnable {
	
	final ProgressLoadingDialog ctrl;
	
	ProgressRestartTickTask(ProgressLoadingDialog ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public void run() {
		if (!ctrl.cancelled) {
			// Same ticking as ProgressTickTask. With bound 25 it shows 1, 5, and so on up to 21,
			// then 25 on every later tick. Without a bound it stops at 100.
			if (ctrl.progressStep > 0 && ctrl.progress > ctrl.progressStep) {
				// if upper bound is set, and progress is exceeding the bound,
				// do not show the increasing effect.
				ctrl.progress = ctrl.progressStep;
				if (ctrl.progressTask != null) {
					ctrl.handler.removeCallbacks(ctrl.progressTask);
				}
			}
			if (ctrl.progress > 100) {
				ctrl.progress = 100;
			}
			String content = String.valueOf(ctrl.progress) + "%";

			ctrl.percentView.setText(content);
			ctrl.progress = ctrl.progress + 4;
			// Keeps ticking every 200 ms until dismissProgress sets cancelled.
			ctrl.handler.postDelayed(this, 200);
		}
	}

}
