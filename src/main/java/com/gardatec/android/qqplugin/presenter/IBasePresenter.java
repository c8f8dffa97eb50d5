/*
 * Lifecycle hooks and config loading that presenters add to web navigation.
 */
package com.gardatec.android.qqplugin.presenter;

public interface IBasePresenter extends IGoWebView{
	void doOnResume();
	void doOnpause();
	void doOnDestory();
	void initConfig(String key, int configver);
}
