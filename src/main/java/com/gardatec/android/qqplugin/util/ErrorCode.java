/*
 * Client-side failures are negative int codes, while server codes are numeric strings, with two
 * distinct strings both meaning server timeout.
 */
package com.gardatec.android.qqplugin.util;

public class ErrorCode {

	/** 网络错误 */
	public static final int ERR_CLIENT_NETWORK = -100;

	/** 打包或接收参数错误 */
	public static final int ERR_CLIENT_PARAMS_INVALID = -101;
	
	/** 返回包不存在 */
	public static final int ERR_CLIENT_RESPONSE_IS_NULL = -102;
	
	//-----------------------服务器相关错误码-----------------------

	/** 服务器超时 */
	public static final String ERR_TIME_OUT = "66210007";
	
	/** 服务器超时 */
	public static final String ERR_TIME_OUT_2 = "66220104";

}
