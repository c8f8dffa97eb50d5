package com.gardatec.android.qqplugin.control;

/**
 * 控制进度条前进的Runnable对象
 * 将控制进度条的进度更新
 */
class ProgressTickTask implements Runnable {
	
	final ProgressLoadingDialog ctrl;
	
	ProgressTickTask(ProgressLoadingDialog ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public void run() {
		// Once progress passes a set bound it is held there. With bound 20 the text reads 1, 5, 9,
		// 13, 17, then stays at 20. Without a bound it stops at 100. Reposts every 200 ms until
		// cancelled.
		if (!ctrl.cancelled) {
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

			ctrl.handler.postDelayed(this, 200);
		}
	}

}
