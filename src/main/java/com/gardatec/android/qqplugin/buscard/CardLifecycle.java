/*
 * Declares the four lifecycle callbacks that the card interfaces extend.
 */
package com.gardatec.android.qqplugin.buscard;

public interface CardLifecycle {

	void onStart();
	void onStop();
	void onPause();
	void onDestroy();
}
