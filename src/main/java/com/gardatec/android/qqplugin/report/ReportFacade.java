/*
 * Lazily created singleton that turns module events, page-dot data and errors into ReportManager
 * calls. Each report method reads the two channel IDs from EncryptLruCache, and for events and
 * dots the city name as well. It writes them into a parameter map, then forwards that map with the
 * dengta channel ID to the matching reporter method. The report methods are synchronized on the
 * single instance, so reports made through the facade run one at a time.
 */
package com.gardatec.android.qqplugin.report;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;

import java.util.HashMap;

/**
 * 功能模块上报到灯塔 门面类
 */
public class ReportFacade
{

	/**
	 * Built on the first getInstance call and kept for the life of the process.
	 */
	private static ReportFacade instance;
	private Context context;
	private ReportManager reporter;

	private ReportFacade()
	{
		// The application context is used, so the long-lived singleton holds no activity.
		context = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
		reporter = ReportManager.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls still build only one facade.
	 */
	public static synchronized ReportFacade getInstance()
	{
		if (null == instance)
		{
			instance = new ReportFacade();
		}
		return instance;
	}


	/**
	 *
	 * @param eventName 上报哪个事件
     */
	public synchronized void reportEvent(ModuleEventName eventName, String args, long costTime,
										 HashMap<String, String> params) {

        // A null map is replaced with a fresh one. A map passed by the caller is filled in place
        // and ends up holding the city and both channel keys.
        if (null == params) {
            params = new HashMap<String, String>();
        }
        String channelid_dt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
        String channelid = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
        String city = EncryptLruCache.getInstance(context).getString("cache_city_name", 0);
        params.put(ReportConstant.KEY_REPORT_CITY_NAME, city);
        params.put(ReportConstant.KEY_REPORT_CHANNELID, channelid);
        params.put(ReportConstant.KEY_REPORT_CHANNELID_dt, channelid_dt);
			// The dengta channel ID goes both into the map and as a separate argument.
			reporter.reportPerformanceLog(eventName.toString(), args,
                costTime, params, channelid_dt);

	}

	public synchronized void reportAction(ModuleEventName eventName, String actId,
			String prePageId, int pageId, int dotId) {
        // Only the channel IDs are read here; reportDotData adds the city itself.
        String channelid_dt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
        String channelid = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
        reportDotData(eventName, channelid_dt, channelid, actId, prePageId, pageId, dotId);

	}

	public synchronized void reportDotData(ModuleEventName eventName, String channelid_dt,
			String channelid, String actId, String prePageId, int pageId, int dotId) {
		// A null event name is ignored here. The other report methods call toString on it without
		// this check.
		if (null == eventName) {
			return;
		}
		try {
            String city = EncryptLruCache.getInstance(context).getString("cache_city_name", 0);
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put(ReportConstant.KEY_REPORT_CITY_NAME, city);
			params.put(ReportConstant.KEY_REPORT_CHANNELID, channelid);
			params.put(ReportConstant.KEY_REPORT_CHANNELID_dt, channelid_dt);
			params.put(ReportConstant.KEY_REPORT_ACTID, actId);
			params.put(ReportConstant.KEY_REPORT_PREPAGEID, prePageId);
			// The page and dot numbers are stored as strings, so pageId 12 becomes "12".
			params.put(ReportConstant.KEY_REPORT_PAGEID, String.valueOf(pageId));
			params.put(ReportConstant.KEY_REPORT_DOTID, dotId + "");
			reporter.reportDataLog(eventName.toString(), params, channelid_dt);
        }
        catch (Exception e) {
			// Errors are reported instead of thrown. This nested call can run because Java
			// monitors are reentrant and this thread already holds the lock.
			reportException(e, "reportData error, eventName=" + eventName.toString(), null);
        }
	}

	/**
	 * 用来上报发生的错误
	 * 
	 * @param eventName
	 *            代表报的哪个地方
	 * @param args
	 *            接口url
	 * @param exception
	 *            接口异常
	 * @param errorCode
	 *            错误码
	 * @param errorMsg
	 *            错误信息
	 */
	public synchronized void reportError(ModuleEventName eventName, String args, Throwable exception,
										 int errorCode, String errorMsg, HashMap<String, String> params) {
        // Error reports carry both channel IDs but no city.
        if (null == params) {
            params = new HashMap<String, String>();
        }

        String channelid_dt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
        String channelid = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
        params.put(ReportConstant.KEY_REPORT_CHANNELID, channelid);
        params.put(ReportConstant.KEY_REPORT_CHANNELID_dt, channelid_dt);
        reporter.reportErrorLog(eventName.toString(), args, exception, errorCode, errorMsg, params, channelid_dt);
	}

	/**
	 * 调用灯塔上报初始化
	 */
	public void init(String appKey, String QQ)
	{
		// Unlike the report methods, this is not synchronized; it passes the app key and QQ
		// straight to ReportManager.
		reporter.init(appKey, QQ);
	}

	public synchronized void reportException(Throwable throwable, String errorMsg, HashMap<String, String> params) {
		if (null == params) {
			params = new HashMap<String, String>();
        }

		String channelid_dt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
		String channelid = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
        params.put(ReportConstant.KEY_REPORT_CHANNELID, channelid);
        params.put(ReportConstant.KEY_REPORT_CHANNELID_dt, channelid_dt);
		// Every exception goes out under event OTHER with the common action name and error code
		// -1, whatever its source.
		reporter.reportErrorLog(ReportConstant.ModuleEventName.OTHER.toString(),
				(ReportConstant.ACTION_NAME_COMMON).toString(), throwable, -1, errorMsg, params, channelid_dt);
	}




	public synchronized void reportGrayError(ModuleEventName eventName, String args,
			Throwable exception, int errorCode, String errorMsg, HashMap<String, String> params) {
		if (null == params) {
			params = new HashMap<String, String>();
		}
		String channelid_dt = EncryptLruCache.getInstance(context).getString("cache_from_channelid_dengta", 0);
		String channelid = EncryptLruCache.getInstance(context).getString("cache_from_channelid_bi", 0);
		params.put(ReportConstant.KEY_REPORT_CHANNELID, channelid);
		params.put(ReportConstant.KEY_REPORT_CHANNELID_dt, channelid_dt);
		// Same map and arguments as reportError, but sent through reportGrayLog.
		reporter.reportGrayLog(eventName.toString(), args, exception, errorCode, errorMsg, params, channelid_dt);
	}
}
