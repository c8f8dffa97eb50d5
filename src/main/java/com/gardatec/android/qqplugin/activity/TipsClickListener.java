/*
 * On a tips click, opens the replace load screen with the owner's tag data and order type, then
 * finishes the current activity.
 */
package com.gardatec.android.qqplugin.activity;

import android.content.Intent;
import android.view.View;

class TipsClickListener implements View.OnClickListener {
	final TipsLayoutListener owner;

	TipsClickListener(TipsLayoutListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = owner.activity.getOrderIntent(owner.tagData, owner.orderType, ReplaceLoadActivity.class);
		owner.activity.startActivity(intent);
		owner.activity.finish();
	}
}
