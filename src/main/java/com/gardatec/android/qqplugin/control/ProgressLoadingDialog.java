/*
 * Non-cancellable loading dialog with a sliding bar image and an optional percent label updated on
 * the main looper. When progress is shown, a tick task runs every 200 ms, showing progress and
 * then adding 4, while setProgressSteps and incrementProgress set progressStep, the cap on the
 * shown value. dismissProgress stops the ticker and the animation, and setProgressRunning starts a
 * new ticker. The tick tasks read and write progress, progressStep, cancelled, handler and
 * progressTask directly.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatec.android.qqplugin.R;

/**
 * 带进度条的提示框 其中的进度条是根据一定的参数进行更新的。例如步骤数。
 * 
 */
public class ProgressLoadingDialog extends Dialog {
	protected ImageView progressIcon;
	private TextView messageView;
	TextView percentView;
	private TranslateAnimation spinAnimation;

	// handler, ticker and its stop sign
	Handler handler;
	/**
	 * Starts at 1, so the ticker shows 1%, 5%, 9% and so on until the cap or 100.
	 */
	int progress = 1;
	private int progressLimit = 100;
	boolean cancelled = false;
	Runnable progressTask = null;
	int progressStep = 0;

	public ProgressLoadingDialog(Context context, int theme, String msg,
			boolean showProgress) {
		super(context, theme);
		initViews(context, msg, showProgress);
	}

	public void incrementProgress() {
		// Doubles the cap: with 5 steps it goes 20, 40, 80, then 160 is reset to 90, and later
		// doublings also land on 90.
		progressStep = progressStep + progressStep;
		if (progressStep >= 98) {
			progressStep = 90;
		}
	}

	public void setProgressSteps(int totalSteps) {
		// Ensure we do not divide by zero
		if (totalSteps <= 0) {
			// Zero or negative totals fall back to 5 steps, a 20% cap; integer division makes 3
			// steps give 33.
			totalSteps = 5;
		}
		progressStep = 100 / totalSteps;
	}

	protected void initViews(Context context, String message,
			boolean showProgress) {
		setContentView(R.layout.loading_with_progress_layout);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		progressIcon = (ImageView) findViewById(R.id.progress_bar);
		messageView = (TextView) findViewById(R.id.progress_messgae);
		messageView.setText(message);

		percentView = (TextView) findViewById(R.id.progress_percent);

		// Slides the bar horizontally from one own width left of its start to the parent's full
		// width, every 1.5 s, repeating without end.
		spinAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		spinAnimation.setDuration(1500);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		progressIcon.startAnimation(spinAnimation);

		if (showProgress) {
			percentView.setVisibility(View.VISIBLE);
			cancelled = false;
			progressTask = new ProgressTickTask(this);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(progressTask, 200);
		} else {
			percentView.setVisibility(View.GONE);
		}

		// can not cancel
		setCancelable(false);
		setOnKeyListener(new ProgressKeyListener(this));
	}

	/**
	 * Close the dialog. This must handler to close the dialog to stop the
	 * ticking task.
	 * 
	 * @param h
	 *            The handler which processes this job
	 */
	public void dismissProgress(Handler h) {
		if (h != null) {
			// The 100% label goes to the caller's handler, not to this dialog's, which is dropped
			// below.
			h.post(new ProgressFinishTask(this));
		}

		// stop ticker
		if (handler != null) {
			// The flag stops a tick that still runs, while removeCallbacks drops the pending one.
			cancelled = true;
			if (progressTask != null) {
				handler.removeCallbacks(progressTask);
			}
			handler = null;
		}

		if ((spinAnimation != null) && spinAnimation.hasStarted()) {
			spinAnimation.cancel();
			spinAnimation = null;
		}
	}

	/**
	 * reset the ticker
	 * 
	 * @param status
	 *            whether the percentage ticker runs
	 */
	public void setProgressRunning(boolean status) {
		if (status) {
			// start ticker
			percentView.setVisibility(View.VISIBLE);
			cancelled = false;
			// progress is not reset, so the new ticker continues from the last shown value.
			progressTask = new ProgressRestartTickTask(this);
			handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(progressTask, 200);
		} else {
			percentView.setVisibility(View.GONE);
		}
	}
}
