/*
 * Finds the city configuration that fits a card and fills the CardApp from it. readWithCache first
 * tries the configuration stored after an earlier successful search. If that attempt does not
 * match, or throws, searchAllCities walks the card script's configurations until one matches or
 * the card leaves. Each try runs applyCityConfig, then processCityConfig against the reader, then
 * checkCard if processCityConfig matched, and stops early once isLeave is 1. Helpers send
 * instruction lists while collecting their responses, and find and invoke AlgorithmUtil methods by
 * name through reflection.
 */
package com.gardatec.android.qqplugin.nfc.card;

import android.content.Context;

import com.gardatec.android.qqplugin.cache.CardJsCache;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardReadResult;
import com.gardatec.android.qqplugin.nfc.IsoDepReader;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public abstract class CityCardSearcher {
    private static String TAG = CityCardSearcher.class.getSimpleName();

    /**
     * Start of the current cached read or search. Both readWithCache and searchAllCities reset it,
     * so full-search timings count from the start of the search, not of the read.
     */
    long startTime = 0;

    /**
     * City code of the configuration being tried, set before each processCityConfig call.
     */
    protected int cityCode;

    /**
     * City number asked for by the caller; 0 or less lets any matched city be cached.
     */
    protected int orderCityNo = 0;

    private void searchAllCities(Context context, CardReadResult cardReadResult, CardApp cardApp, IsoDepReader reader) {
        LogUtil.logDebug("读卡任务 5;  解析cardjs 全量遍历城市  start, now time=" + Utils.getCurrentTime());
        long now = System.currentTimeMillis();
        this.startTime = now;
        CardJs cardJs = CardJsCache.getInstance().getCardJs();
        if (cardJs != null && cardJs.dataObject != null) {
            // Configurations are tried in the map's iteration order, and the first that matches
            // and passes checkCard ends the loop.
            for (Map.Entry<String, CardJs.CityConfig> entry : cardJs.dataObject.entrySet()) {
                if (entry != null && entry.getValue() != null) {
                    CardJs.CityConfig cityConfig = entry.getValue();
                    this.cityCode = cityConfig.city_code;
                    LogUtil.logDebug("CFT", "cityCode: " + this.cityCode);
                    applyCityConfig(cardApp, cityConfig);
                    long configStart = System.currentTimeMillis();
                    boolean matched = processCityConfig(cardApp, cardReadResult, cityConfig, reader);
                    long configEnd = System.currentTimeMillis();
                    // Timings are reported only for a matched configuration while the card is
                    // still present.
                    if (matched && cardApp.getIsLeave() == 0) {
                        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_searchconfig", configStart - this.startTime, cardApp.toMap());
                        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcardinfo", configEnd - configStart, cardApp.toMap());
                    }
                    LogUtil.logDebug("读卡任务 6;  解析城市卡信息耗时=" + (System.currentTimeMillis() - configStart) + "; mConfigCityCode=" + this.cityCode);
                    // A card that left stops the whole search, before the match is even checked.
                    if (cardApp.getIsLeave() == 1)
                        break;
                    if (matched && checkCard(cardApp, cardReadResult)) {
                        int standardCode = cityConfig.standard_code;
                        String cardType = cityConfig.card_type;
                        // A city is cached only with a non-zero standard code and no PIN check.
                        // The stored value is the standard code followed by the card type, so 3100
                        // and 01 give 310001, and readWithCache later uses it as a dataObject key.
                        if (standardCode != 0 && !hasVerifyPin(cityConfig)) {
                            LogUtil.logDebug("读卡任务 5;  解析cardjs 全量遍历城市，找到合适城市缓存下来，standardCode=" + standardCode + ";mOrderCityNo=" + this.orderCityNo + ";config=" + cityConfig.toString());
                            // with an ordered city, only that city is cached
                            if (this.orderCityNo > 0) {
                                if (this.orderCityNo == standardCode) {
                                    EncryptLruCache.getInstance(context).putString("buscard_sp_last_city_config_key", standardCode + cardType, 0);
                                    ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_writecache", null, 0, "search city ,end, cache the city standardCode=" + standardCode, cardApp.toMap());
                                }
                            } else {
                                EncryptLruCache.getInstance(context).putString("buscard_sp_last_city_config_key", standardCode + cardType, 0);
                                ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_writecache", null, 0, "search city ,end, cache the city standardCode=" + standardCode, cardApp.toMap());
                            }
                        }
                        // The loop ends after the first match even when nothing was cached.
                        break;
                    }
                }
            }
        }
        long end = System.currentTimeMillis();
        LogUtil.logDebug("读卡任务 5;  解析cardjs 全量遍历城市总耗时=" + (end - this.startTime));
    }

    private boolean hasVerifyPin(CardJs.CityConfig cityConfig) {
        // True only when verify_pin is above 0; a null configuration counts as having no PIN.
        boolean hasPin = false;
        if (cityConfig != null && cityConfig.conf.verify_pin > 0)
            hasPin = true;
        return hasPin;
    }

    /**
     * Runs on each tried configuration right before processCityConfig.
     */
    protected abstract void applyCityConfig(CardApp cardApp, CardJs.CityConfig cityConfig);

    /**
     * Consulted only after processCityConfig reports a match; both must hold for a city to be
     * accepted.
     */
    protected abstract boolean checkCard(CardApp cardApp, CardReadResult cardReadResult);

    /**
     * Sends every command in the list and joins the response texts, each followed by a bar, so two
     * responses give r1|r2|. Null entries and null responses add nothing, and no card flags
     * change.
     */
    protected StringBuilder collectAllInstResults(List<CardJs.InstSet> instSetList, IsoDepReader reader, CardApp cardApp) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < instSetList.size(); i++) {
            CardJs.InstSet instSet = instSetList.get(i);
            if (instSet != null) {
                ApduResponse response = Utils.execApduAndReport(reader, cardApp, instSet.inst, true);
                if (response != null)
                    sb.append(response.toString()).append("|");
            }
        }
        return sb;
    }

    protected StringBuilder collectInstResults(List<CardJs.InstSet> instSetList, IsoDepReader reader, CardApp cardApp) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < instSetList.size(); i++) {
            CardJs.InstSet instSet = instSetList.get(i);
            if (instSet != null) {
                ApduResponse response = Utils.execApduAndReport(reader, cardApp, instSet.inst, true);
                // Each command updates the card flags. A response with more data clears
                // hasException, a card error sets isLeave to 1, and a null response, or any other
                // response while cityNo is not 1, sets hasException. A later command can overwrite
                // hasException, but isLeave is never cleared here.
                if (response != null && response.hasMoreData()) {
                    cardApp.setHasException(false);
                } else if (response != null && response.isCardError()) {
                    cardApp.setIsLeave(1);
                } else if (response == null || response.isCardError() || cardApp.getCityNo() != 1) {
                    cardApp.setHasException(true);
                }
                // Responses are joined as in collectAllInstResults, trailing bar included; callers
                // drop the last bar themselves.
                if (response != null)
                    sb.append(response.toString()).append("|");
            }
        }
        return sb;
    }

    /**
     * Copies the configuration's conf values onto the card one by one. cloud_balance,
     * show_pay_success_page and care_pubacc_flg become true only when equal to 1, so a value of 2
     * reads as false.
     */
    protected void fillConfigFields(CardApp cardApp, CardJs.CityConfig config) {
        cardApp.setRechargeFlg(config.conf.recharge_flag);
        cardApp.setBalanceLimit(config.conf.balance_limit);
        cardApp.setBalanceLimitFlg(config.conf.balance_limit_flg);
        cardApp.setRechargeTypeFlg(config.conf.recharge_type);
        cardApp.setRechargeCheckFlg(config.conf.recharge_check);
        cardApp.setConsumeCheckFlg(config.conf.consume_check);
        cardApp.setRefundFlg(config.conf.refund_flg);
        cardApp.setRedicardCount(config.conf.redicard_count);
        cardApp.setRechargeInitFlg(config.conf.recharge_init);
        cardApp.setCurrency(config.conf.currency);
        cardApp.setReportDoubtFlg(config.conf.report_doubt_flg);
        cardApp.setUploadExceptionRapdu(config.conf.upload_flg);
        cardApp.setHasCloudBalance((config.conf.cloud_balance == 1));
        cardApp.setShowPaySuccessPage((config.conf.show_pay_success_page == 1));
        cardApp.setCarePubaccFlg((config.conf.care_pubacc_flg == 1));
        cardApp.setCarePubacc(config.conf.care_pubacc);
        cardApp.setCarePubaccHint(config.conf.care_pubacc_hint);
        cardApp.setRechargeCount(config.conf.recharge_count);
        cardApp.setH5url(config.conf.h5_url);
    }

    protected Method findAlgMethod(Class<AlgorithmUtil> algClass, String methodName) {
        Method method = null;
        try {
            // The lookup asks for boxed Integer parameters, so an algorithm declared with int
            // offsets is not found. A missing method is reported and null is returned, which
            // isMethodPresent turns into false.
            method = algClass.getDeclaredMethod(methodName, new Class[]{ApduResponse.class, Integer.class, Integer.class});
            return method;
        } catch (NoSuchMethodException noSuchMethodException) {
            ReportFacade.getInstance().reportException(noSuchMethodException, "methodName=" + ((methodName == null) ? "" : methodName), null);
            return null;
        }
    }

    protected Object invokeMethod(Method method, Object... args) {
        Object result;
        try {
            // Each call runs on a new AlgorithmUtil instance, so instance fields of that class do
            // not carry over between calls.
            result = method.invoke(new AlgorithmUtil(), args);
            return result;
        } catch (Exception exception) {
            ReportFacade instance = ReportFacade.getInstance();
            StringBuilder builder = new StringBuilder();
            Object methodName;
            if (method != null) {
                methodName = method.getName();
            } else {
                methodName = "";
            }
            instance.reportException(exception, builder.append("method=").append(methodName).toString(), null);
            return null;
        }
    }

    protected boolean isMethodPresent(Method method) {
        boolean present = true;
        if (method == null)
            present = false;
        return present;
    }

    protected void readWithCache(Context context, IsoDepReader reader, CardApp cardApp, CardReadResult cardReadResult) {
        boolean matched;
        LogUtil.logDebug("读卡任务4  解析cardjs start; now time=" + Utils.getCurrentTime());
        long now = System.currentTimeMillis();
        this.startTime = now;
        try {
            // The stored value is the standard code plus card type written by searchAllCities;
            // with no stored value, the full search runs directly.
            String lastCityKey = EncryptLruCache.getInstance(context).getString("buscard_sp_last_city_config_key", 0);
            if (lastCityKey != null) {
                CardJs cardJs = CardJsCache.getInstance().getCardJs();
                if (cardJs != null && cardJs.dataObject != null) {
                    CardJs.CityConfig cityConfig = cardJs.dataObject.get(lastCityKey);
                    if (cityConfig != null) {
                        this.cityCode = cityConfig.city_code;
                        LogUtil.logDebug("CFT", "last cityCode: " + this.cityCode);
                        applyCityConfig(cardApp, cityConfig);
                        matched = processCityConfig(cardApp, cardReadResult, cityConfig, reader);
                        // If the card left during the cached attempt, the read ends here and no
                        // full search follows.
                        if (cardApp.getIsLeave() == 1) {
                            LogUtil.logDebug("读卡任务 4;  普通的查余，缓存命中上次的城市配置，闪卡读卡耗时 =" + (System.currentTimeMillis() - this.startTime));
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card use cache ,but is leave, lastCity=" + cityConfig.toString(), cardApp.toMap());
                            return;
                        }
                        // A cache hit ends the read; on a miss, the attempt's timing and config
                        // are reported before the full search.
                        if (matched && checkCard(cardApp, cardReadResult)) {
                            LogUtil.logDebug("读卡任务 4;  普通的查余，缓存命中上次的城市配置，缓存的城市配置和卡对上，成功读卡耗时 =" + (System.currentTimeMillis() - this.startTime));
                            long hitTime = System.currentTimeMillis();
                            ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcache", hitTime - this.startTime, cardApp.toMap());
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card hit the cache, lastCity=" + cityConfig.toString(), cardApp.toMap());
                            return;
                        }
                        long missTime = System.currentTimeMillis();
                        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcache", missTime - this.startTime, cardApp.toMap());
                        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcache", null, 0, "read card not hit the cache,go to search, lastCity=" + cityConfig.toString(), cardApp.toMap());
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any error in the cached attempt is only printed, and the full search still runs.
            throwable.printStackTrace();
        }
        // Reached on a miss, with no cached value, with no matching configuration for it, or after
        // an error.
        searchAllCities(context, cardReadResult, cardApp, reader);
    }

    /**
     * Its result is used as the match flag; it is called once per configuration tried, from both
     * the cached attempt and the full search.
     */
    protected abstract boolean processCityConfig(CardApp cardApp, CardReadResult cardReadResult, CardJs.CityConfig cityConfig, IsoDepReader reader);


}
