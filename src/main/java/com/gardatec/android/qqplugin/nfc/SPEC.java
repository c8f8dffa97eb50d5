/*
 * Holds a static Context shared by all callers and the four reader event states.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.Context;

public final class SPEC {
	public static Context mContext = null;

	public static enum EVENT {
		IDLE, ERROR, READING, FINISHED
	}
}
