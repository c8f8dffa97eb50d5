/*
 * Lifecycle contract for a view that can load and reload itself.
 */
package com.gardatec.android.qqplugin.buscard;

public interface CardRefreshable extends CardLifecycle {

	void reloadView();
	
	void load();
}
