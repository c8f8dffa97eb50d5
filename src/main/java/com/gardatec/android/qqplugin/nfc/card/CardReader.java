/*
 * Reads one contactless card. readCard wraps the IsoDep tag in a connected reader and passes it to
 * readWithCache, which calls processCityConfig for each city configuration it tries.
 * processCityConfig walks that configuration's instruction items in list order. A type 1 item must
 * come before any type 2, 3, 4 or 6 item, because its result gates them: each later item runs only
 * while the result so far is true and the card has not left. Exceptions thrown during the read are
 * reported and flagged on the returned CardApp rather than rethrown.
 */
package com.gardatec.android.qqplugin.nfc.card;

import android.content.Context;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardReadResult;
import com.gardatec.android.qqplugin.nfc.IsoDepReader;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

public class CardReader extends AlgorithmInstParser {
    private static String TAG = CardReader.class.getSimpleName();

    /**
     * Start time of the current read; in this class it is only used to log how long connecting
     * took.
     */
    long readStartTime = 0;

    /**
     * A new CardApp is returned on every call, even when reading throws.
     */
    public CardApp readCard(Context context, IsoDep isoDep, CardReadResult card, int cityNo) {
        LogUtil.logDebug("读卡任务3 start; now time=" + Utils.getCurrentTime());
        this.readStartTime = System.currentTimeMillis();
        IsoDepReader reader = new IsoDepReader(isoDep);
        reader.connect();
        CardApp app = new CardApp();
        card.setIsoDepReader(reader);
        // Kept for the search: a value above 0 limits caching to the matched city with that
        // standard code.
        this.orderCityNo = cityNo;
        LogUtil.logDebug("读卡任务 3; 链接tag 耗时=" + (System.currentTimeMillis() - this.readStartTime));

        try {
            this.readWithCache(context, reader, app, card);
        } catch (Exception e) {
            // The exception is reported with the card text and marked on the card, so the caller
            // sees a partial result instead of a throw.
            ReportFacade.getInstance().reportException(e, "card=" + (card != null ? card.toString() : ""), null);
            app.setHasException(true);
        }
        return app;
    }

    @Override
    protected boolean processCityConfig(CardApp cardApp, CardReadResult cardReadResult, CardJs.CityConfig cityConfig, IsoDepReader isoDepReader) {
        // With no configuration or no instruction list, the card cannot match this city.
        if (cityConfig == null || cityConfig.inst == null) {
            return false;
        }
        int instType;
        // bResult carries the outcome of the last gating step. It starts false, so a type 2, 3, 4
        // or 6 item met before any type 1 item ends the method with false.
        boolean bResult = false;
        for (int i = 0; i < cityConfig.inst.size(); i++) {
            CardJs.InstItem instItem = cityConfig.inst.get(i);
            long itemStart = System.currentTimeMillis();
            if (instItem != null) {
                instType = instItem.inst_type;
                switch (instType) {
                    case 1:
                        cardReadResult.setReading(true);
                        bResult = processInstSetOne(cardApp, instItem.inst_set, isoDepReader);
                        // A failed type 1 step, or a card that left during it, rejects this city
                        // at once.
                        if (!bResult || cardApp.getIsLeave() == 1) {
                            return false;
                        }
                        break;
                    case 2:
                        LogUtil.logDebug("CFT", "查询卡信息");
                        LogUtil.logDebug("CFT", "isThisCardConfig--" + bResult);
                        LogUtil.logDebug("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                        // Type 2 replaces the result with readCardInfo's, so a false here makes
                        // the next gated item return false.
                        if (bResult && cardApp.getIsLeave() == 0)
                            bResult = readCardInfo(cardApp, isoDepReader, cityConfig, instItem.inst_set);
                        else {
                            return false;
                        }
                        break;
                    case 3:
                        LogUtil.logDebug("CFT", "验卡");
                        LogUtil.logDebug("CFT", "isThisCardConfig--" + bResult);
                        LogUtil.logDebug("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                        if (bResult && cardApp.getIsLeave() == 0) {
                            long verifyStart = System.currentTimeMillis();
                            // Type 3 sends each command of the set and keeps the joined response
                            // texts, minus the trailing bar, as the city name. For responses r1
                            // and r2, the builder holds r1|r2| and the name becomes r1|r2; bResult
                            // is unchanged.
                            StringBuilder stringBuilder = collectInstResults(instItem.inst_set, isoDepReader, cardApp);
                            if (instItem.inst_set.size() > 0 && cardReadResult != null && stringBuilder != null && stringBuilder.length() >= 1) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                cardReadResult.setCityName(stringBuilder.toString());
                            }
                            long verifyEnd = System.currentTimeMillis();
                            // The timing is reported whether or not a name was set.
                            ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_verifycard", verifyEnd - verifyStart, cardApp.toMap());
                        } else {
                            return false;
                        }
                        break;
                    case 4:
                        LogUtil.logDebug("CFT", "存疑--");
                        LogUtil.logDebug("CFT", "isThisCardConfig--" + bResult);
                        LogUtil.logDebug("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                        if (bResult && cardApp.getIsLeave() == 0) {
                            long doubtStart = System.currentTimeMillis();
                            // Type 4 works like type 3, but stores the text as doubt info and
                            // reports under its own event name.
                            StringBuilder stringBuilder = collectInstResults(instItem.inst_set, isoDepReader, cardApp);
                            if (instItem.inst_set.size() > 0 && cardReadResult != null && stringBuilder != null && stringBuilder.length() >= 1) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                cardReadResult.setDoubtInfo(stringBuilder.toString());
                            }
                            long doubtEnd = System.currentTimeMillis();
                            ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.QUERYCARD, "querycard_doubt", doubtEnd - doubtStart, cardApp.toMap());
                        } else {
                            return false;
                        }
                        break;
                    case 6:
                        if (bResult && cardApp.getIsLeave() == 0) {
                            LogUtil.logDebug("CFT", "执行特殊指令");
                            // Type 6 replaces the result with execSpecialCmd's. Both branches send
                            // the same gray report, but only the failed gate returns early.
                            bResult = execSpecialCmd(cardApp, instItem.inst_set, isoDepReader);
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcardinfo", null, 0, "search city ,check special cmd, isThisCardConfig=" + bResult + "; isleave=" + cardApp.getIsLeave() + "; currentCityConfig=" + cityConfig.toString(), cardApp.toMap());
                        } else {
                            ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.QUERYCARD, "querycard_readcardinfo", null, 0, "search city ,check special cmd, isThisCardConfig=" + bResult + "; isleave=" + cardApp.getIsLeave() + "; currentCityConfig=" + cityConfig.toString(), cardApp.toMap());
                            return false;
                        }
                        break;
                    // Unknown item types are skipped and leave the result as it was.
                    default:
                        break;
                }
                LogUtil.logDebug("读卡任务7;  RechargeCard.doProcessing耗时=" + (System.currentTimeMillis() - itemStart) + ";instType=" + instType);
            }
        }
        // The result of the last gating item is returned. For example, items 1 then 3 return the
        // type 1 result, while items 1 then 6 return the special command's.
        return bResult;
    }
}
