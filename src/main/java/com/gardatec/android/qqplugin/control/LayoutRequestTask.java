/*
 * Runnable whose only action is requesting a new layout pass of its HorizontalListView.
 */
package com.gardatec.android.qqplugin.control;

/**
 * 请求重新布局的Runnable对象
 */
class LayoutRequestTask implements Runnable{
	
	final HorizontalListView ctrl;
	
	LayoutRequestTask(HorizontalListView ctrl){
		this.ctrl = ctrl;
	}
	
	@Override
	public void run() {
		ctrl.requestLayout();
	}

}
