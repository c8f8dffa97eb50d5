/*
 * Key names for the reply JSON that BLUtil reads and builds, plus a charset name.
 */
package com.gardatec.android.qqplugin.bl;

public class BLParams {

	public static final String RET_CODE = "retcode";
	public static final String RET_MSG = "retmsg";
	public static final String RET_DATA_CHARSET_NAME = "UTF-8";

	public static final class BusCardParams {
	}

}
