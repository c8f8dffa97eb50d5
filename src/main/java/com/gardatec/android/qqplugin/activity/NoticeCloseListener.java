/*
 * Close-button handler that hides the activity's notice when tapped.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

class NoticeCloseListener implements View.OnClickListener {
	final NoticeTextLayoutListener owner;

	NoticeCloseListener(NoticeTextLayoutListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.activity.hideNotice();
	}
}
