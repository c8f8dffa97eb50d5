/*
 * Adapter observer that makes HorizontalListView lay itself out again: a change only sets
 * dataChanged, while invalidation calls reset first.
 */
package com.gardatec.android.qqplugin.control;

import android.database.DataSetObserver;

/**
 * 设置了Adapter的Change事件的DataSetObserver
 */
class HorizontalDataObserver extends DataSetObserver{
	
	final HorizontalListView ctrl;
	
	HorizontalDataObserver(HorizontalListView ctrl){
		this.ctrl = ctrl;
	}

	@Override
	public void onChanged() {
		// Set under the list's lock, the same monitor onScroll holds while changing nextX.
		synchronized (ctrl) {
			ctrl.dataChanged = true;
		}
		ctrl.invalidate();
		ctrl.requestLayout();
	}

	@Override
	public void onInvalidated() {
		ctrl.reset();
		ctrl.invalidate();
		ctrl.requestLayout();
	}
	
	

}
