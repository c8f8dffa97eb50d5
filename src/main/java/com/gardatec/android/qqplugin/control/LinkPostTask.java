/*
 * Runnable that installs the given text, index and URL as links in a LinkTextView via
 * setHtmlLinks, then makes those links respond to touch.
 */
package com.gardatec.android.qqplugin.control;

import android.text.method.LinkMovementMethod;

/**
 * 对应于LinkText的Runnable对象
 * 运行于前台线程与链接控件事件的绑定
 *
 */
class LinkPostTask implements Runnable{
	
	final LinkTextView view;
	final String text;
	final int index;
	final String url;
	
	LinkPostTask(LinkTextView view, final String text, int index, final String url){
		this.view = view;
		this.text = text;
		this.index = index;
		this.url = url;
	}

	@Override
	public void run() {
		view.setHtmlLinks(view, text, index, url);
		// Without LinkMovementMethod the clickable spans get no touch events.
		view.setMovementMethod(LinkMovementMethod.getInstance()); // 使链接可以点击.
	}

}
