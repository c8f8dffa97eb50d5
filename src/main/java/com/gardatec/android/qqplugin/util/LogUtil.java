/*
 * Static helpers for logging and exception reporting. The convenience overloads (log, logDebug,
 * logVerbose, debug, error) all funnel into d or e. Error text goes through writeError to
 * saveFile. Report calls are forwarded to the BuscardReport singleton. getKey derives a
 * sixteen-character string from getCPUSerial once and caches it in a shared static field, so every
 * later caller sees the same result.
 */
package com.gardatec.android.qqplugin.util;

import android.text.format.DateFormat;

import com.gardatec.android.qqplugin.report.BuscardReport;

import java.util.Date;

public class LogUtil {

	/**
	 * Numeric log levels, one per write method below, from 1 (error) to 6 (info).
	 */
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_DEBUG = 2;
	public static final int LOG_LEVEL_BEHAVIOR = 3;
	public static final int LOG_LEVEL_WARNING = 4;
	public static final int LOG_LEVEL_ALERT = 5;
	public static final int LOG_LEVEL_INFO = 6;
	
	// log日志的保存路径
	public static final String path = "LOG/";

	// 日志级别
	public static int  mDebugLevel = 0;
	
	// 日志开关
	public final static boolean showDebug = false;
	
	// 日志开关
	public static int mLogSwitch= 0;

	/**
	 * Formatted as year-month-day once when the class is loaded, so it does not roll over at
	 * midnight while the process keeps running.
	 */
	private static String filename = DateFormat.format("yyyy-MM-dd", new Date()).toString();

	public static void printBean(String debug, Object bean) {
	}


	
	public static void d(String TAG, Object... msg) {
	}

	
	public static void d(String TAG, Exception ex, Object... msg) {
	}

	public static void e(String TAG, Object... msg){
	}

	/**
	 * Error details are passed to saveFile unchanged, with no timestamp or level prefix added
	 * here.
	 */
	public static void writeError(String details) {
		saveFile(details);
	}
	

	public static void writeDebug(String time, String method, Object... debug) {
	}

	public static void writeBehavior(String time,String page,String behavior){
	}
	
	public static void writeWarning(String time,String rpc_name,String retcode,String retmsg){
	}
	
	public static void writeAlert(String time,String methode, String msg){
	}
	
	public static void writeInfo(String time, String detail,int line,String funcname){
	}
	

	
	public static String getCPUSerial() {
		return "";
	}

    private static void saveFile(String content){ 
    }  

    public static void clearLog(){
    }

   private static boolean deletefile(String delpath){
	   return true;
      }
   
	public static String key;
 
	/**
	 * Computes the key on the first call and returns the cached static value afterwards. Because
	 * key is public, a value assigned from outside is returned as is and the derivation is
	 * skipped.
	 */
	public static String getKey() {
		if (key == null) {
			String cpu_info = getCPUSerial();
			LogUtil.d("CFT", "--------------cpu_info=", cpu_info);
			// A null serial, or one of 8 characters or fewer, falls through to the fixed
			// sixteen-character fallback.
			if (cpu_info != null && cpu_info.length() > 8) {
				int len = cpu_info.length();
				StringBuffer buff = new StringBuffer();

				// Sixteen characters are picked at positions computed from the length alone, and
				// every index stays in range for a length of 9 or more. For example, len = 9 gives
				// positions 0, 8, 4, 3, 0, 7, 3, 3, 6, 2, 7, 3, 6, 3, 5, 7, so repeated positions
				// repeat characters.
				buff.append(cpu_info.charAt(0));
				buff.append(cpu_info.charAt(len - 1));
				buff.append(cpu_info.charAt(len / 2));
				buff.append(cpu_info.charAt(len / 3));
				buff.append(cpu_info.charAt(len % 3));
				buff.append(cpu_info.charAt(len - 2));

				buff.append(cpu_info.charAt(len * 2 / 5));
				buff.append(cpu_info.charAt(len * 2 % 5));
				buff.append(cpu_info.charAt(len - 3));
				buff.append(cpu_info.charAt(len - 7));
				buff.append(cpu_info.charAt(len * 4 / 5));
				buff.append(cpu_info.charAt(len * 3 % 8));

				buff.append(cpu_info.charAt(len * 5 / 7));
				buff.append(cpu_info.charAt(len - 6));
				buff.append(cpu_info.charAt(len - 4));
				buff.append(cpu_info.charAt(len * 5 / 6));

				key = buff.toString();
			} else {
				key = "0000000000000000";
			}
		}

		return key;
	}

    public static void checkLog(){ 
    }
	

	/**
	 * Single-argument variants use the fixed tag CFT. Every wrapper below passes its message as
	 * one vararg to d or e.
	 */
	public static void log(String msg) {
		d("CFT", msg);
	}

	public static void log(String TAG, String msg) {
		d(TAG, msg);
	}

	public static void logDebug(String msg) {
		d("CFT", msg);
	}

	public static void logDebug(String TAG, String msg) {
		d(TAG, msg);
	}

	public static void logVerbose(String TAG, String msg) {
		d(TAG, msg);
	}

	public static void logFormat(String TAG, String format, String arg) {
		d(TAG, String.format(format, arg));
	}

	public static void debug(String TAG, String msg) {
		d(TAG, msg);
	}

	public static void debug(String TAG, String func, String msg) {
		d(TAG, func, msg);
	}

	public static void error(String TAG, String msg) {
		e(TAG, msg);
	}

	/**
	 * The exception reaches e as a trailing vararg after the message, not through d's Exception
	 * overload.
	 */
	public static void error(String TAG, Exception ex, String msg) {
		e(TAG, msg, ex);
	}

	/**
	 * Prefixes the calling thread's name; for example, msg "start" on the main thread yields
	 * "[main] start".
	 */
	public static String buildMsg(String msg) {
		return "[" + Thread.currentThread().getName() + "] " + msg;
	}

	public static String buildReport(String tag, Throwable e, String msg, boolean printStack, boolean toLogcat, boolean stackToLogcat) {
		return BuscardReport.exceptionToString(tag, e, msg, printStack, toLogcat, stackToLogcat);
	}

	/**
	 * Passes tag as both the log id and the tag; reportCatchedException is the variant that takes
	 * a separate logId.
	 */
	public static void uploadExceptionToRDM(String tag, Throwable e, String msg, boolean printStack, boolean toLogcat, boolean stackToLogcat, boolean isNewThread) {
		BuscardReport.getInstance().uploadExceptionToRDM(tag, tag, e, msg, printStack, toLogcat, stackToLogcat, isNewThread);
	}

	public static void reportCatchedException(String logId, String tag, Throwable e, String msg, boolean printStack, boolean toLogcat, boolean stackToLogcat, boolean isNewThread) {
		BuscardReport.getInstance().uploadExceptionToRDM(logId, tag, e, msg, printStack, toLogcat, stackToLogcat, isNewThread);
	}

	public static void reportError(String tag, String msg) {
		BuscardReport.getInstance().upToRDM(tag, msg);
	}

	public static void reportException(String tag, Exception e, String msg) {
		BuscardReport.getInstance().upToRDM(tag, e, msg);
	}

}
