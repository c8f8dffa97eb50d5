/*
 * Opens a URL in a web view and can finish the calling screen.
 */
package com.gardatec.android.qqplugin.presenter;

public interface IGoWebView {
	void gotoWebView(String url,boolean need_finish,String from);
}
