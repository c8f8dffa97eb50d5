/*
 * Runs one card query: it wraps the IsoDep tag, connects, and hands a fresh CardApp to the
 * cached-then-full city search in BaseCardQuery. processInstructions supplies the per-city step,
 * walking the config's instruction items in order. A type 1 check must pass first; then type 2
 * reads card information, and types 3 and 4 collect verify and doubt responses into result.
 */
package com.gardatec.android.qqplugin.nfc.query;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.gson.CardJs.CityConfig;
import com.gardatec.android.qqplugin.gson.CardJs.InstItem;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardAppResult;
import com.gardatec.android.qqplugin.nfc.IsoDepCard;
import com.gardatec.android.qqplugin.report.ReportConstant.ModuleEventName;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

/**
 * 执行解析读卡
 */
public class CardQuery extends CardParser {
	private static String logTag2 = CardQuery.class.getSimpleName();
	long queryStartTime = 0L;

	/**
	 * cityNo becomes orderCityNo, which limits which city searchCity caches. Exceptions from the
	 * search are reported and mark app failed, and app is returned either way.
	 */
	public CardApp query(Context context, IsoDep tag, CardAppResult result,
			int cityNo) {
		LogUtil.print("读卡任务3 start; now time=" + StringUtil2.currentTimeString());
		this.queryStartTime = System.currentTimeMillis();
		IsoDepCard card = new IsoDepCard(tag);
		card.connect();

		CardApp app = this.newCardState();
		result.setCard(card);
		this.orderCityNo = cityNo;
		LogUtil.print("读卡任务 3; 链接tag 耗时=" + (System.currentTimeMillis() - this.queryStartTime));

		try {
			this.searchWithCache(context, card, app, result);
		} catch (Exception e) {
			ReportManager.getInstance().reportException(e,
					"card=" + (result != null ? result.toString() : ""), null);
			app.setReadFailed(true);
		}

		return app;
	}

	/**
	 * Returns false for a null config or item list, as soon as a type 1 check fails or the card
	 * leaves, or when a later item runs without a passed check or with isLeave not 0. Otherwise
	 * the flag ends as the type 2 result if one ran. Example: items 1, 3, 2 with the check passing
	 * store the verify detail, then return readCardInfo's result; a lone item 3 returns false.
	 */
	@Override
	protected boolean processInstructions(CardApp app, CardAppResult result,
			CityConfig cityConfig, IsoDepCard card) {
		boolean isThisCardConfig = false;
		if (cityConfig != null && cityConfig.inst != null) {
			isThisCardConfig = false;

			for (int i = 0; i < cityConfig.inst.size(); ++i) {
				InstItem inst = cityConfig.inst.get(i);
				long tmBegin = System.currentTimeMillis();
				if (inst != null) {
					int instType = inst.inst_type;
					switch (instType) {
						case 1 :
							result.setChecked(true);
							isThisCardConfig = this.checkCardConfig(app, inst.inst_set,
									card);
							// This break only leaves the switch; a failed check or a leaving card
							// returns false without running later items.
							if (isThisCardConfig && app.getIsLeave() != 1) {
								break;
							}
							return false;
						case 2 :
							LogUtil.log("CFT", "查询卡信息");
							LogUtil.log("CFT",
									"isThisCardConfig--" + isThisCardConfig);
							LogUtil.log("CFT",
									"验卡app.getIsLeave()--" + app.getIsLeave());
							if (!isThisCardConfig || app.getIsLeave() != 0)
								return false;
							// Type 2 replaces the flag, so a failed read makes any later type 3 or
							// 4 item return false.
							isThisCardConfig = this.readCardInfo(app, card, cityConfig,
									inst.inst_set);
							break;
						case 3 :
							LogUtil.log("CFT", "验卡");
							LogUtil.log("CFT",
									"isThisCardConfig--" + isThisCardConfig);
							LogUtil.log("CFT",
									"验卡app.getIsLeave()--" + app.getIsLeave());
							if (!isThisCardConfig || app.getIsLeave() != 0)
								return false;
							long startTime = System.currentTimeMillis();
							StringBuilder sbDetail = this
									.collectInstResults(inst.inst_set, card,
											app);
							// The trailing '|' added by collectInstResults is removed. An empty
							// list, or one with no non-null response, leaves the verify detail
							// unset.
							if (inst.inst_set.size() > 0 && result != null
									&& sbDetail != null
									&& sbDetail.length() >= 1) {
								result.setVerifyDetail(sbDetail
										.deleteCharAt(sbDetail.length() - 1)
										.toString());
							}
							long endTime = System.currentTimeMillis();
							ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD,
									"querycard_verifycard", endTime - startTime,
									app.toMap());
							break;
						case 4 :
							LogUtil.log("CFT", "存疑--");
							LogUtil.log("CFT",
									"isThisCardConfig--" + isThisCardConfig);
							LogUtil.log("CFT",
									"验卡app.getIsLeave()--" + app.getIsLeave());
							if (!isThisCardConfig || app.getIsLeave() != 0)
								return false;
							long startTime1 = System.currentTimeMillis();
							StringBuilder sbDetail1 = this
									.collectInstResults(inst.inst_set, card,
											app);
							if (inst.inst_set.size() > 0 && result != null
									&& sbDetail1 != null
									&& sbDetail1.length() >= 1) {
								result.setDoubtDetail(sbDetail1.deleteCharAt(
										sbDetail1.length() - 1).toString());
							}
							long endTime1 = System.currentTimeMillis();
							ReportManager.getInstance().reportTime(ModuleEventName.QUERYCARD,
									"querycard_doubt", endTime1 - startTime1,
									app.toMap());
							break;
						// Unknown types are skipped and keep the current flag.
						default :
							break;
					}

					LogUtil.print("读卡任务7;  RechargeCard.doProcessing耗时="
							+ (System.currentTimeMillis() - tmBegin)
							+ ";instType=" + instType);
				}
			}
		}

		return isThisCardConfig;
	}
}
