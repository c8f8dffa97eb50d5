/*
 * Waits for an animation to finish, then adds a FlowingButton labelled with buttonText to the
 * event layout at the bottom centre. Its clicks go to FlowingButtonClickListener, which reads
 * actId from here. The other animator callbacks do nothing.
 */
package com.gardatec.android.qqplugin.activity;

import android.animation.Animator;
import android.widget.RelativeLayout;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.control.FlowingButton;

class FlowingButtonAnimatorListener implements Animator.AnimatorListener {
	final BusCardActivity cardActivity;
	final String          buttonText;
	final String          actId;

	FlowingButtonAnimatorListener(BusCardActivity cardActivity, String buttonText, String actId) {
		this.cardActivity = cardActivity;
		this.buttonText = buttonText;
		this.actId = actId;
	}

	public void onAnimationStart(Animator animator) {

	}

	public void onAnimationRepeat(Animator animator) {

	}

	public void onAnimationEnd(Animator animator) {
		float dip = cardActivity.getResources().getDisplayMetrics().density;
		// 添加流动按钮
		FlowingButton flowingbutton = new FlowingButton(cardActivity, buttonText);
		// This tag is the key used below to find and replace an earlier button.
		flowingbutton.setTag("FLOWING_BUTTON");
		flowingbutton.setOnClickListener(new FlowingButtonClickListener(this));
		RelativeLayout.LayoutParams flowingbutton_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		flowingbutton_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		flowingbutton_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The 20 dp bottom margin is converted to pixels with the screen density; for example,
		// density 3.0 gives 60 px.
		flowingbutton_lp.setMargins(0, 0, 0, (int) (dip * 20.0F));
		flowingbutton.setLayoutParams(flowingbutton_lp);
		RelativeLayout eventlatout = (RelativeLayout) cardActivity.findViewById(R.id.buscard_show_event_relatlay);
		// Any button already tagged FLOWING_BUTTON is removed first, so repeated animations
		// replace the button instead of stacking copies.
		if (eventlatout.findViewWithTag(flowingbutton.getTag()) != null) {
			eventlatout.removeView(eventlatout.findViewWithTag(flowingbutton.getTag()));
		}
		eventlatout.addView(flowingbutton);
	}

	public void onAnimationCancel(Animator animator) {

	}
}
