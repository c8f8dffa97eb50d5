/*
 * One-shot layout listener: after the tips view is laid out, it shows the event button again if
 * the event entry view is visible.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.gardatec.android.qqplugin.entity.BusCardEvent;

class TipsEventLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	@Override
	public void onGlobalLayout() {
		owner.cardActivity.mTips.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// 重新布局event button
		if (owner.cardActivity.mEventEnterView != null
				&& owner.cardActivity.mEventEnterView.getVisibility() == View.VISIBLE) {
			// The entry view's tag must hold the BusCardEvent shown earlier, or this cast throws.
			BusCardEvent eventInfo = (BusCardEvent) owner.cardActivity.mEventEnterView.getTag();
			owner.cardActivity.showEventButton(eventInfo);
		}
	}

	TipsEventLayoutListener(TipsLayoutListener owner) {
		this.owner = owner;
	}

	final TipsLayoutListener owner;
}
