/*
 * Clickable span for one link in a LinkTextView: on click it puts the link text and index into a
 * parameter map with CommonParamUtil and passes the span's URL and that map to the view's web-view
 * listener.
 */
package com.gardatec.android.qqplugin.control;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.gardatec.android.qqplugin.util.CommonParamUtil;

import java.util.HashMap;

/**
 * 链接对象的ClickSpan事件
 * 提供链接点击事件
 */

class LinkClickSpan extends ClickableSpan {

	final LinkTextView owner;
	final String text;
	final int index;
	final URLSpan span;
	
	LinkClickSpan(LinkTextView owner, String text, int index, URLSpan span){
		this.owner = owner;
		this.text = text;
		this.index = index;
		this.span = span;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks do nothing while the LinkTextView has no listener.
		if (owner.goWebViewListener != null) {
			HashMap<String, String> limitParams = new HashMap<String, String>();
			CommonParamUtil.addTextParam(limitParams, text);
			CommonParamUtil.addIndexParam(limitParams, index);
			owner.goWebViewListener.gotoQQWebView(span.getURL(), limitParams,
					null, false);
		}
	}
}
