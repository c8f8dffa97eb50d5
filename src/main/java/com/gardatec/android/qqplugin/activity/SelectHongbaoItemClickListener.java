/*
 * Keeps a single selection in the hongbao list. A click clears the flag on every non-null entry,
 * marks the clicked entry and asks the adapter to redraw.
 */
package com.gardatec.android.qqplugin.activity;

import android.view.View;

import com.gardatec.android.qqplugin.entity.HongBaoEntity;

class SelectHongbaoItemClickListener implements View.OnClickListener {
	final SelectHongbaoAdapter adapter;
	final HongBaoEntity entity;

	SelectHongbaoItemClickListener(SelectHongbaoAdapter adapter,
			HongBaoEntity entity) {
		this.adapter = adapter;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		// single selection: clear all, then mark the clicked item
		int i = 0;
		int count = adapter.hongbaoList.size();
		while (i < count) {
			HongBaoEntity item = (HongBaoEntity) adapter.hongbaoList.get(i);
			if (item != null) {
				item.setSelectFlag(0);
			}
			i++;
		}
		// The mark is set after the loop, so the clicked entry ends up selected even if it is not
		// in the list.
		entity.setSelectFlag(1);
		adapter.notifyDataSetChanged();
	}
}
