/*
 * A non-cancellable loading dialog with an endlessly sliding image and an optional progress tip
 * driven by a main-thread Handler. When the tip is shown, a task is posted 200 ms later.
 * stopLoading marks the dialog stopped, removes that task, drops the Handler and cancels the
 * animation.
 */
package com.gardatec.android.qqplugin.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mobileqq.buscard.R;

/**
 * Loading动画
 */
public class LoadingDialog extends Dialog {
	protected ImageView loadingImage;//动画图片
	private TranslateAnimation animation;//动画
	private TextView messageView;
	TextView tipView;
	Handler handler;
	int progressStep = 1;//前进值
	private int maxProgress = 100;//最大进度
	/**
	 * Set to false whenever a progress task is posted and to true by stopLoading.
	 */
	boolean stopped = false;//是否已经停止
	Runnable progressTask = null;
	int progress = 0;//进度

	public LoadingDialog(Context context, int theme, String message, boolean showPercent) {
		super(context, theme);
		initView(context, message, showPercent);
	}

	//进度翻倍，接近最大进度时回到90
	public void incrementProgress() {
		this.progress += this.progress;
		// From 20 the value goes to 40, then 80, then 160, which is reset to 90; 90 doubles to 180
		// and returns to 90 each time, and a value of 0 stays 0.
		if (this.progress >= (maxProgress-2)) {
			this.progress = 90;
		}
	}

	public void setProgressStep(int count) {
		count = count <= 0 ? 5 : count;
		// Integer division splits 100 into count parts; for example, count 3 gives 33, and a count
		// of 0 or less is treated as 5, giving 20.
		this.progress = 100 / count;
	}

	protected void initView(Context context, String message, boolean showProgress) {
		setContentView(R.layout.tenpay_loading_dialog);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							  ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingImage = (ImageView) findViewById(R.id.img_loading);
		messageView = (TextView) findViewById(R.id.text_loading);
		messageView.setText(message);
		tipView = (TextView) findViewById(R.id.tips);
		// The image slides horizontally from one of its own widths left of its start to the
		// parent's full width, repeating every 1.5 s.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
										   Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);// 循环
		loadingImage.startAnimation(animation);// 开始动画

		//是否显示进度百分比
		if (showProgress) {
			this.tipView.setVisibility(View.VISIBLE);
			//初始化进度状态
			this.stopped = false;
			this.progressTask = new TipsLayoutListener(this);
			this.handler = new Handler(Looper.getMainLooper());
			this.handler.postDelayed(progressTask, 200);
		} else {
			tipView.setVisibility(View.GONE);
		}
		this.setCancelable(false);
		this.setOnKeyListener(new SessionDialogListener(this));
	}

	public void stopLoading(Handler removeItemsHandler) {
		if (removeItemsHandler != null) {
			removeItemsHandler.post(new ResumeRunnable(this));
		}
		if (this.handler != null) {
			this.stopped = true;
			if (this.progressTask != null) {
				this.handler.removeCallbacks(this.progressTask);
			}
			// Setting the handler to null makes any later stopLoading call skip this block.
			this.handler = null;
		}
		// The animation is cancelled only once it has started; it is then set to null so later
		// calls skip it.
		if (animation != null && animation.hasStarted()) {
			animation.cancel();
			animation = null;
		}
	}

	public void setProgressVisible(boolean value) {
		if (value) {
			this.tipView.setVisibility(View.VISIBLE);
			//初始化进度状态
			this.stopped = false;
			this.progressTask = new RecommendClickListener(this);
			this.handler = new Handler(Looper.getMainLooper());
			// Each call with true creates a new Handler and posts a new task 200 ms later.
			this.handler.postDelayed(progressTask, 200);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}
}
