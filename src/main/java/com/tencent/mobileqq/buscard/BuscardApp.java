/*
 * Stores the running Application in a static field, so any code can reach it through self().
 */
package com.tencent.mobileqq.buscard;

import android.app.Application;

public class BuscardApp extends Application {
	
	private static BuscardApp mApp;

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}
	
	public static BuscardApp self() {
		return mApp;
	}

}
