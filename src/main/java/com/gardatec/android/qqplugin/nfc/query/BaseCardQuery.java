/*
 * Drives a card read against the city configurations held by CardJsManager: first it tries the
 * city number cached by an earlier read, then it scans every city. For each candidate city,
 * subclasses supply prepareCity, processInstructions and matchesCard. The search stops once a city
 * matches or the card reports leaving (isLeave 1). The fields cityCode, orderCityNo and startTime
 * are overwritten on each attempt and read by the reporting and caching steps. Helpers find and
 * call AlgorithmUtil methods by reflection, send instruction lists, and copy a city's conf values
 * onto CardApp.
 */
package com.gardatec.android.qqplugin.nfc.query;

import android.content.Context;

import com.gardatec.android.qqplugin.data.CacheStore;
import com.gardatec.android.qqplugin.data.CardJsManager;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.gson.CardJs.CityConfig;
import com.gardatec.android.qqplugin.gson.CardJs.InstSet;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardAppResult;
import com.gardatec.android.qqplugin.nfc.IsoDepCard;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public abstract class BaseCardQuery {
   private static String logTag = BaseCardQuery.class.getSimpleName();

   /**
    * City code of the config being tried, set before prepareCity and processInstructions run for
    * it.
    */
   protected int cityCode;
   /**
    * City number requested by the caller; 0 means none. When it is positive, only a city whose
    * standard_code equals it is cached.
    */
   protected int orderCityNo = 0;
   /**
    * Start of the current search. searchWithCache resets it and searchCity resets it again, so the
    * full-scan timings exclude the cache attempt.
    */
   long startTime = 0L;

   /**
    * Tries every city config in map iteration order until one matches or the card leaves. Worked
    * case: with orderCityNo 0, the first city where processInstructions and matchesCard both
    * succeed, with standard_code 7 and no PIN check, gets 7 cached. With orderCityNo 5 the same
    * match caches nothing, and the loop still ends.
    */
   private void searchCity(Context context, CardAppResult result, CardApp app, IsoDepCard card) {
	   LogUtil.print("读卡任务 5;  解析cardjs 全量遍历城市  start, now time=" + StringUtil2.currentTimeString());
	   this.startTime = System.currentTimeMillis();
	   CardJs js = CardJsManager.getInstance().getCardJs();
	   if(js != null && js.dataObject != null) {
		   for(Map.Entry<Integer, CityConfig> entry : js.dataObject.entrySet()) {
			   if(entry != null && entry.getValue() != null) {
				   CityConfig config = entry.getValue();
				   this.cityCode = config.city_code;
				   LogUtil.log("CFT", "cityCode: " + this.cityCode);

				   this.prepareCity(app, config);
				   long currentTimeMillis = System.currentTimeMillis();
				   boolean isThisCardConfig = this.processInstructions(app, result, config, card);
				   long currentTimeMillis2 = System.currentTimeMillis();
				   // Timings are reported only for a config that passed processInstructions while
				   // the card is still present.
				   if(isThisCardConfig && app.getIsLeave() == 0) {
					   ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD, "querycard_searchconfig", currentTimeMillis - this.startTime, app.toMap());
					   ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD, "querycard_readcardinfo", currentTimeMillis2 - currentTimeMillis, app.toMap());
				   }

				   LogUtil.print("读卡任务 6;  解析城市卡信息耗时=" + (System.currentTimeMillis() - currentTimeMillis) + "; mConfigCityCode=" + this.cityCode);
				   // A leaving card ends the scan at once; no further city is tried and nothing is
				   // cached.
				   if(app.getIsLeave() == 1) {
					   break;
				   }

				   // matchesCard is consulted only after processInstructions accepts the config,
				   // and any match ends the loop, cached or not.
				   if(isThisCardConfig && this.matchesCard(app, result)) {
					   int standardCode = config.standard_code;
					   // A config with a zero standard_code, or one needing PIN verification, can
					   // match but is never cached.
					   if(standardCode != 0 && !this.hasVerifyPin(config)) {
						   LogUtil.print("读卡任务 5;  解析cardjs 全量遍历城市，找到合适城市缓存下来，standardCode=" + standardCode + ";mOrderCityNo=" + orderCityNo + ";config=" + config.toString());
						   // 指定了城市时，只缓存与之相符的城市
						   if(orderCityNo > 0) {
							   if(orderCityNo == standardCode) {
								   CacheStore.getInstance(context).putInt("buscard_sp_last_city_config_cityno", standardCode, 0);
								   ReportManager.getInstance().reportEvent(ModuleEventName.QUERYCARD, "querycard_writecache", null, 0, "search city ,end, cache the city standardCode=" + standardCode, app.toMap());
							   }
							   // With a requested city the loop ends here whether or not the
							   // numbers agreed.
							   break;
						   }

						   // With no requested city, the matched standard_code becomes the hint
						   // that searchWithCache reads next time.
						   CacheStore.getInstance(context).putInt("buscard_sp_last_city_config_cityno", standardCode, 0);
						   ReportManager.getInstance().reportEvent(ModuleEventName.QUERYCARD, "querycard_writecache", null, 0, "search city ,end, cache the city standardCode=" + standardCode, app.toMap());
					   }
					   break;
				   }
			   }
		   }
	   }

	   LogUtil.print("读卡任务 5;  解析cardjs 全量遍历城市总耗时=" + (System.currentTimeMillis() - this.startTime));
   }

   /**
    * True when verify_pin in the config's conf is positive; a null config gives false.
    */
   private boolean hasVerifyPin(CityConfig config) {
	   return config != null && config.conf.verify_pin > 0;
   }

   protected CardApp newCardState() {
	   return new CardApp();
   }

   /**
    * Calls method on a fresh AlgorithmUtil instance. Any exception, including one from a null
    * method, is reported and null is returned.
    */
   protected Object invokeMethod(Method method, Object... args) {
	   Object result = null;

	   try {
		   AlgorithmUtil util = new AlgorithmUtil();
		   result = method.invoke(util, args);
	   } catch (Exception e) {
		   ReportManager.getInstance().reportException(e, "method=" + (method != null?method.getName():""), null);
	   }

	   return result;
   }

   /**
    * Sends each instruction in order and records the outcome on app. A more-data response clears
    * the failure flag and a card-error response sets isLeave to 1. A null response marks the read
    * failed. Any other response also marks it failed, unless verify mode is 1.
    */
   protected StringBuilder collectInstResults(List<InstSet> instructions, IsoDepCard card, CardApp app) {
	   StringBuilder sbDetail = new StringBuilder();

	   for(int i = 0; i < instructions.size(); ++i) {
		   InstSet inst = instructions.get(i);
		   if(inst != null) {
			   ApduResponse apduResponse = StringUtil2.sendApdu(card, app, inst.inst, true);
			   if(apduResponse != null && apduResponse.hasMoreData()) {
				   app.setReadFailed(false);
			   } else if(apduResponse != null && apduResponse.isCardError()) {
				   app.setIsLeave(1);
			   } else if(apduResponse == null || apduResponse.isCardError() || app.getVerifyMode() != 1) {
				   app.setReadFailed(true);
			   }

			   // Only non-null responses are appended, each followed by '|', so callers drop the
			   // last character to remove the trailing separator.
			   if(apduResponse != null) {
				   sbDetail.append(apduResponse.toString()).append("|");
			   }
		   }
	   }

	   return sbDetail;
   }

   /**
    * Looks up a declared AlgorithmUtil method taking (ApduResponse, Integer, Integer). If the name
    * does not exist it reports and returns null, which callers test with isAvailable.
    */
   protected Method findAlgorithmMethod(Class<AlgorithmUtil> clazz, String methodName) {
	   Method method = null;

	   try {
		   method = clazz.getDeclaredMethod(methodName, new Class[]{ApduResponse.class, Integer.class, Integer.class});
	   } catch (NoSuchMethodException e) {
		   ReportManager.getInstance().reportException(e, "methodName=" + (methodName == null?"":methodName), null);
	   }

	   return method;
   }

   /**
    * Tries the config stored under the cached city number first; a cached value of 0 or a missing
    * config goes straight to the full scan. A leaving card or a matched config returns without
    * scanning, and a mismatch is reported as a cache miss before falling through to searchCity.
    */
   protected void searchWithCache(Context context, IsoDepCard card, CardApp app, CardAppResult result) {
	   LogUtil.print("读卡任务4  解析cardjs start; now time=" + StringUtil2.currentTimeString());
	   this.startTime = System.currentTimeMillis();

	   try {
		   int lastCityNo = CacheStore.getInstance(context).getInt("buscard_sp_last_city_config_cityno", 0, 0);
		   if(lastCityNo > 0) {
			   CardJs js = CardJsManager.getInstance().getCardJs();
			   if(js != null && js.dataObject != null) {
				   CityConfig lastCity = js.dataObject.get(lastCityNo);
				   if(lastCity != null) {
					   this.cityCode = lastCity.city_code;
					   LogUtil.log("CFT", "last cityCode: " + this.cityCode);
					   this.prepareCity(app, lastCity);
					   boolean isThisCardConfig = this.processInstructions(app, result, lastCity, card);
					   if(app.getIsLeave() == 1) {
						   LogUtil.print("读卡任务 4;  普通的查余，缓存命中上次的城市配置，闪卡读卡耗时 =" + (System.currentTimeMillis() - this.startTime));
						   ReportManager.getInstance().reportEvent(ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card use cache ,but is leave, lastCity=" + lastCity.toString(), app.toMap());
						   return;
					   }

					   if(isThisCardConfig && this.matchesCard(app, result)) {
						   LogUtil.print("读卡任务 4;  普通的查余，缓存命中上次的城市配置，缓存的城市配置和卡对上，成功读卡耗时 =" + (System.currentTimeMillis() - this.startTime));
						   long hitTime = System.currentTimeMillis();
						   ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD, "querycard_readcache", hitTime - this.startTime, app.toMap());
						   ReportManager.getInstance().reportEvent(ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card hit the cache, lastCity=" + lastCity.toString(), app.toMap());
						   return;
					   }

					   long missTime = System.currentTimeMillis();
					   ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD, "querycard_readcache", missTime - this.startTime, app.toMap());
					   ReportManager.getInstance().reportEvent(ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card not hit the cache,go to search, lastCity=" + lastCity.toString(), app.toMap());
				   }
			   }
		   }
	   } catch (Throwable e) {
	   }

	   // Any Throwable from the cached attempt is discarded, and the full scan still runs.
	   this.searchCity(context, result, app, card);
   }

   /**
    * Called for each candidate config before processInstructions.
    */
   protected abstract void prepareCity(CardApp app, CityConfig config);

   /**
    * Decides whether the data read so far fits this card; consulted only after processInstructions
    * returned true.
    */
   protected abstract boolean matchesCard(CardApp app, CardAppResult result);

   /**
    * Runs a city's instruction groups against the card; true means the config applies.
    */
   protected abstract boolean processInstructions(CardApp app, CardAppResult result, CityConfig config, IsoDepCard card);

   /**
    * Only a null check; it does not test whether the method's signature suits the call.
    */
   protected boolean isAvailable(Method method) {
	   return method != null;
   }

   /**
    * Copies the city's conf settings onto app. The four settings compared with 1 become booleans,
    * so any other value, such as 2, reads as false.
    */
   protected void applyCityConfig(CardApp app, CityConfig config) {
	   app.setRechargeFlag(config.conf.recharge_flag);
	   app.setBalanceLimit(config.conf.balance_limit);
	   app.setBalanceLimitFlag(config.conf.balance_limit_flg);
	   app.setRechargeType(config.conf.recharge_type);
	   app.setRechargeCheck(config.conf.recharge_check);
	   app.setConsumeCheck(config.conf.consume_check);
	   app.setRefundFlag(config.conf.refund_flg);
	   app.setRediCardCount(config.conf.redicard_count);
	   app.setRechargeInit(config.conf.recharge_init);
	   app.setCurrency(config.conf.currency);
	   app.setReportDoubtFlag(config.conf.report_doubt_flg);
	   app.setUploadFlag(config.conf.upload_flg);
	   app.setCloudBalance(config.conf.cloud_balance == 1);
	   app.setShowPaySuccessPage(config.conf.show_pay_success_page == 1);
	   app.setCarePubAccFlag(config.conf.care_pubacc_flg == 1);
	   app.setCarePubAcc(config.conf.care_pubacc);
	   app.setCarePubAccHint(config.conf.care_pubacc_hint);
	   app.setRechargeCount(config.conf.recharge_count);
   }
}
