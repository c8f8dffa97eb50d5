/*
 * Reads a contactless card over NFC on a background thread and returns a filled CardApp to a
 * listener on the main thread. ReadCardModel.read starts a ReadCardTask, which connects IsoDep and
 * takes the city configurations from the cached CardJs. It tries the configuration stored under
 * LAST_CITY_CONFIG_KEY first, then walks every configuration until one fully succeeds or the card
 * leaves the field. Each configuration is an ordered list of instruction items; executeCityConfig
 * sends them through NFCExecutor, lets ReadCardParser fill the card, and copies the
 * configuration's display and flag values into the card. errType carries the outcome, and the
 * connection stays open afterwards only for the load and doubt types.
 */
package com.gardatec.android.qqplugin.model;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.gson.CardJs.CityConfig;
import com.gardatec.android.qqplugin.gson.CardJs.InstItem;
import com.gardatec.android.qqplugin.gson.CardJs.InstSet;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.NFCExecutor;
import com.gardatec.android.qqplugin.nfc.NFCRespSet;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.TimerUtils;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadCardModel {
    private final String TAG = NoticeModel.class.getSimpleName();
    private final ReportConstant.ModuleEventName MODULE = ReportConstant.ModuleEventName.QUERYCARD;
    private final String ACTION = "querycard";

    /**
     * Shared reporter for the error, performance and gray logs written throughout the read.
     */
    private final BuscardReport report = BuscardReport.getInstance();

    /**
     * Read modes passed in by the caller. TYPE_LOAD and TYPE_DOUBT keep the IsoDep connection open
     * after the read, and TYPE_DOUBT also enables the inst_type 4 instructions; TYPE_QUERY gets
     * neither.
     */
    public static final int TYPE_QUERY = 1001;
    public static final int TYPE_LOAD = 1002;
    public static final int TYPE_DOUBT = 1003;

    private Tag mTag;
    private int mType;
    private ReadCardListener mListener;

    /**
     * Callbacks run on the main thread: onReading once before the card is touched, then
     * onReadFinished with the result, which is null when no tag was given.
     */
    public interface ReadCardListener {
        void onReading();
        void onReadFinished(CardApp card);
    }

    public ReadCardModel(Tag tag, int type, ReadCardListener listener) {
        mTag = tag;
        mType = type;
        mListener = listener;
    }

    /**
     * Creates a new task on every call, because an AsyncTask instance can be executed only once;
     * each call reads the card again.
     */
    public void read() {
        new ReadCardTask(mTag, mType, mListener).execute();
    }

    /**
     * Carries its own copy of tag, type and listener, so it does not depend on the outer fields
     * after it starts.
     */
    private class ReadCardTask extends AsyncTask<Void, Void, CardApp> {
        private Tag mTag;
        private int mType;
        private ReadCardListener mListener;

        public ReadCardTask(Tag tag, int type, ReadCardListener listener) {
            mTag = tag;
            mType = type;
            mListener = listener;
        }

        @Override
        protected void onPostExecute(CardApp result) {
            if(mListener != null) {
                mListener.onReadFinished(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            if(mListener != null) {
                mListener.onReading();
            }
        }

        @Override
        protected CardApp doInBackground(Void... params) {
            CardApp card = null;
            // With a null tag nothing is read, onReading is skipped and the listener receives
            // null.
            if(mTag != null) {
                publishProgress();
                // IsoDep.get returns null for a tag without IsoDep support; readCard turns that
                // into a card with errType 3.
                card = readCard(IsoDep.get(mTag));
            }
            return card;
        }

        /*
            步骤:
            1) 如果有缓存，命中缓存，走缓存流程
            2) 如果没有缓存或缓存执行失败，遍历所有的城市配置
            3) 读卡成功则保存城市配置的缓存
         */
        private CardApp readCard(IsoDep isoDep) {
            CardApp card = new CardApp();
            // Returns before the try block, so no gray log is written and nothing is closed for
            // this case.
            if(isoDep == null) {
                card.errType = 3;
                return card;
            }

            try {
                if(!isoDep.isConnected()) {
                    isoDep.connect();
                }

                // Without the configuration data no card can be recognised, so the read ends with
                // errType 3; the finally block still logs and closes.
                CardJs cardJs = BuscardCache.getInstance().getCardJs();
                if(cardJs == null || cardJs.dataObject == null) {
                    report.reportErrorLog(MODULE, ACTION, null, -1, "CardJs is null");
                    card.errType = 3;
                    return card;
                }

                card.isoDep = isoDep;
                // Physical number and ATS are the tag ID and historical bytes as hex strings, set
                // before any configuration runs so they appear in every report map.
                card.phyNo = Utils.bytesToHexString(isoDep.getTag().getId());
                card.ats = Utils.bytesToHexString(isoDep.getHistoricalBytes());

                // 首先从缓存数据中查相应的城市配置，如果没有结果再遍历所有的城市配置
                CardJs.CityConfig cityConfig = null;
                // The stored key is the standardCode followed by cardType of the last card read by
                // walking all configurations. It is used directly as a key of dataObject, so it
                // hits only when the configuration map uses the same key form.
                String configKey = BuscardCache.getInstance().getString("LAST_CITY_CONFIG_KEY", 0);
                if(configKey != null) {
                    cityConfig = cardJs.dataObject.get(configKey);
                }

                TimerUtils.begin("命中缓存读卡总耗时");
                // When the cached configuration fails, the same CardApp goes into the full walk
                // and may still hold fields written by that failed attempt. The walk then starts
                // without checking for errType 1, so a card that has already left is tried against
                // every configuration.
                if(cityConfig != null && executeCityConfig(isoDep, card, cityConfig)) {
                    card.errType = 0;

                    // The report map is built from the card after the read and enriched with the
                    // configuration's name and standard code.
                    HashMap<String, String> infos = card.toMap();
                    if(infos != null) {
                        infos.put("card_name", cityConfig.card_name);
                        infos.put("standard_code", String.valueOf(cityConfig.standard_code));
                    }
                    report.reportPerformanceLog(MODULE, "命中缓存读卡总耗时",
                            TimerUtils.end("命中缓存读卡总耗时"), infos);
                } else {
                    TimerUtils.begin("遍历读卡总耗时");
                    // Tries configurations in the map's iteration order, and the first one that
                    // succeeds wins. A failure other than the card leaving moves on to the next
                    // configuration, so errType can end as the value the last attempt left.
                    Iterator<Map.Entry<String, CityConfig>> iter = cardJs.dataObject.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, CityConfig> cityMap = iter.next();
                        if (executeCityConfig(isoDep, card, cityMap.getValue())) {
                            card.errType = 0;

                            // The key is stored only for cards that need no PIN check, so PIN
                            // cards always go through the full walk.
                            if (!card.bVerifyPin) {
                                BuscardCache.getInstance().putString("LAST_CITY_CONFIG_KEY",
                                        card.standardCode + card.cardType, 0);
                            }

                            HashMap<String, String> infos = card.toMap();
                            if (infos != null) {
                                // Guards against a null entry value and reports "0" as the
                                // standard code for it.
                                infos.put("card_name", cityMap.getValue() != null ?
                                        cityMap.getValue().card_name : "");
                                infos.put("standard_code", String.valueOf(cityMap.getValue() != null ?
                                        cityMap.getValue().standard_code : "0"));
                            }
                            report.reportPerformanceLog(MODULE, "遍历读卡总耗时",
                                    TimerUtils.end("遍历读卡总耗时"), infos);
                            break;
                        } else if (card.errType == 1) {
                            // 卡片已离开，停止遍历
                            break;
                        }
                    }
                }
            } catch (IOException ex) {
                // Any I/O failure while connecting or exchanging commands ends the whole read with
                // errType 4, including one raised partway through the walk.
                card.errType = 4;
            } finally {
                // Runs for every path inside the try, including the early returns and exceptions,
                // so each read that got an IsoDep produces one gray log.
                report.reportGrayLog(MODULE, ACTION, null, 0, "read card gray log:", card.toMap());
                try {
                    // 充值和存疑流程需要保持连接
                    if(mType != TYPE_LOAD && mType != TYPE_DOUBT) {
                        isoDep.close();
                    }
                } catch (IOException e) {
                    // A close failure is only logged; the card result is still returned as read.
                    report.reportErrorLog(MODULE, ACTION, e, -1, "isoDep close exception");
                }
            }
            return card;
        }

        /**
         * Runs the configuration's items in list order. The first failing step returns false right
         * away, skipping the rest, and null items and unknown inst_type values are passed over.
         * When every step passes, the result is whatever setCityConfig returns, which also copies
         * the configuration into the card.
         */
        private boolean executeCityConfig(IsoDep isoDep, CardApp card, CityConfig conf) {
            // A missing instruction list means this configuration cannot be tried, so the caller
            // moves on to the next one.
            if(isoDep == null || card == null || conf == null || conf.inst == null) {
                report.reportErrorLog(MODULE, ACTION, null, -1, "executeCityConfig params is null");
                return false;
            }

            HashMap<String, String> infos = card.toMap();
            if(infos != null) {
                infos.put("card_name", conf.card_name);
                infos.put("standard_code", String.valueOf(conf.standard_code));
            }
            for(InstItem instItem : conf.inst) {
                if(instItem != null) {
                    switch(instItem.inst_type) {
                        case 1:
                            TimerUtils.begin("执行select指令");
                            // Type 1 selects the card application; ReadCardParser decides from the
                            // response whether it matched.
                            if (!selectApp(isoDep, card, instItem.inst_set)) return false;
                            report.reportPerformanceLog(MODULE, "执行select指令",
                                    TimerUtils.end("执行select指令"), infos);
                            break;
                        case 2:
                            // Type 2 reads city number, card number, balance and transaction log
                            // in one step.
                            if (!readCardInfo(isoDep, card, instItem.inst_set, conf)) return false;
                            break;
                        case 3:
                            TimerUtils.begin("执行验卡指令");
                            // Type 3 stores the joined responses as verifyRapdu; an empty or null
                            // result fails the configuration.
                            String verifyRapdu = executeCommonCmd(isoDep, card, instItem.inst_set);
                            if(!TextUtils.isEmpty(verifyRapdu)) {
                                card.verifyRapdu = verifyRapdu;
                                report.reportPerformanceLog(MODULE, "执行验卡指令",
                                        TimerUtils.end("执行验卡指令"), infos);
                            } else {
                                return false;
                            }
                            break;
                        case 6:
                            TimerUtils.begin("执行特殊指令");
                            if (!checkSpecialCmd(isoDep, card, instItem.inst_set)) {
                                // Unlike every other failure, a failed special check still copies
                                // this configuration's values into the card before returning
                                // false, so the card may carry its name and flags even though the
                                // walk continues.
                                setCityConfig(card, conf);
                                return false;
                            } else {
                                report.reportPerformanceLog(MODULE, "执行特殊指令",
                                        TimerUtils.end("执行特殊指令"), infos);
                            }
                            break;
                        case 4:
                            // Doubt instructions run only in the doubt read mode and are silently
                            // skipped otherwise.
                            if (mType == TYPE_DOUBT) {
                                TimerUtils.begin("执行存疑指令");
                                String doubtRapdu = executeCommonCmd(isoDep, card, instItem.inst_set);
                                if (!TextUtils.isEmpty(doubtRapdu)) {
                                    card.doubtRapdu = doubtRapdu;
                                    report.reportPerformanceLog(MODULE, "执行存疑指令",
                                            TimerUtils.end("执行存疑指令"), infos);
                                } else {
                                    return false;
                                }
                            }
                            break;
                        case 7:
                            TimerUtils.begin("执行查余后上传白名单CGI指令");
                            // Type 7 stores its joined responses as queryRapdu and fails the
                            // configuration when they are empty.
                            String queryRapdu = executeCommonCmd(isoDep, card, instItem.inst_set);
                            if(!TextUtils.isEmpty(queryRapdu)) {
                                card.queryRapdu = queryRapdu;
                                report.reportPerformanceLog(MODULE, "执行查余后上传白名单CGI指令",
                                        TimerUtils.end("执行查余后上传白名单CGI指令"), infos);
                            } else {
                                return false;
                            }
                            break;
                        case 5:
                            // Type 5 stores its joined responses as innerNoRapdu without timing or
                            // a performance report.
                            String innerRapdu = executeCommonCmd(isoDep, card, instItem.inst_set);
                            if(!TextUtils.isEmpty(innerRapdu)) {
                                card.innerNoRapdu = innerRapdu;
                            } else {
                                return false;
                            }
                            break;
                    }
                }
            }
            return setCityConfig(card, conf);
        }

        /**
         * Sends only the first InstSet of the list; any further entries are ignored.
         */
        private boolean selectApp(IsoDep isoDep, CardApp card, List<InstSet> instSets) {
            boolean bRet;

            // A null list is a configuration error and sets errType 3, while an empty command in
            // the first entry fails without changing errType.
            if(instSets == null) {
                card.errType = 3;
                report.reportErrorLog(MODULE, ACTION, null, -1, "selectApp instSets is null");
                bRet = false;
            } else {
                InstSet instSet = instSets.get(0);
                if(instSet == null || TextUtils.isEmpty(instSet.inst)) {
                    report.reportErrorLog(MODULE, ACTION, null, -1, "selectApp instSets.get(0) is null");
                    bRet = false;
                } else {
                    NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSet.inst);
                    // The parser receives both the responses and the InstSet, so whether the
                    // select succeeded is decided there rather than here.
                    bRet = ReadCardParser.parseSelectApp(card, nfcRespSet, instSet);
                }
            }
            return bRet;
        }

        /**
         * Same shape as selectApp: only the first InstSet is sent, and the result comes from
         * ReadCardParser.parseSpecialCmd.
         */
        private boolean checkSpecialCmd(IsoDep isoDep, CardApp card, List<InstSet> instSets) {
            boolean bRet;

            if(instSets == null) {
                card.errType = 3;
                report.reportErrorLog(MODULE, ACTION, null, -1, "checkSpecialCmd instSets is null");
                bRet = false;
            } else {
                InstSet instSet = instSets.get(0);
                if(instSet == null || TextUtils.isEmpty(instSet.inst)) {
                    report.reportErrorLog(MODULE, ACTION, null, -1, "checkSpecialCmd instSets.get(0) is null");
                    bRet = false;
                } else {
                    NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSet.inst);
                    bRet = ReadCardParser.parseSpecialCmd(card, nfcRespSet, instSet);
                }
            }
            return bRet;
        }

        /**
         * Uses the list by position: index 0 reads the city number, 3 the card number, 1 the
         * balance and 2 the transaction log, executed in that order. Any parser failure stops the
         * sequence and returns false.
         */
        private boolean readCardInfo(IsoDep isoDep, CardApp card, List<InstSet> instSets, CityConfig conf) {
            boolean bRet = false;

            HashMap<String, String> infos = card.toMap();
            if(infos != null) {
                infos.put("card_name", conf.card_name);
                infos.put("standard_code", String.valueOf(conf.standard_code));
            }
            // A negative city_code is handled like a missing list and fails with errType 3.
            if(instSets != null && conf.city_code >= 0) {
                InstSet instSet;

                instSet = instSets.get(0);
                // 配置了读城市号指令时先读城市号
                if(!TextUtils.isEmpty(instSet.inst) && !TextUtils.isEmpty(instSet.alg_type)) {
                    TimerUtils.begin("读城市号指令");
                    NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSet.inst);
                    bRet = ReadCardParser.parseCityNo(card, nfcRespSet, instSet, conf.city_code);
                    if(bRet) {
                        report.reportPerformanceLog(MODULE, "读城市号指令",
                                TimerUtils.end("读城市号指令"), infos);
                    } else {
                        return false;
                    }
                }

                TimerUtils.begin("读卡号指令");
                NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSets.get(3).inst);
                bRet = ReadCardParser.parseCardNo(card, nfcRespSet, instSets.get(3));
                if(bRet) {
                    report.reportPerformanceLog(MODULE, "读卡号指令",
                            TimerUtils.end("读卡号指令"), infos);
                } else {
                    return false;
                }

                TimerUtils.begin("读余额指令");
                nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSets.get(1).inst);
                // conf.city_code is passed to the balance parser as well as to the city number
                // parser.
                bRet = ReadCardParser.parseBalance(card, nfcRespSet, instSets.get(1), conf.city_code);
                if(bRet) {
                    report.reportPerformanceLog(MODULE, "读余额指令",
                            TimerUtils.end("读余额指令"), infos);
                } else {
                    return false;
                }

                TimerUtils.begin("读交易记录");
                String transCapdu = instSets.get(2).inst;
                // 读取第2到第10条交易记录
                if(transCapdu.contains("00B201C4")) {
                    for (int j = 2; j < 11; j++) {
                        String tempCapdu = String.format("|00B20%sC417",
                                j == 10 ? "A" : String.valueOf(j));
                        transCapdu += tempCapdu;
                    }
                }
                // The whole pipe-joined string goes to NFCExecutor in one call, and parseTransLog
                // gets the resulting response set.
                nfcRespSet = NFCExecutor.executeCapdus(isoDep, transCapdu);
                bRet = ReadCardParser.parseTransLog(card, nfcRespSet, instSets.get(2));
                if(bRet) {
                    report.reportPerformanceLog(MODULE, "读交易记录",
                            TimerUtils.end("读交易记录"), infos);
                } else {
                    return false;
                }
            } else {
                card.errType = 3;
                report.reportErrorLog(MODULE, ACTION, null, -1, "readCardInfo instSets is null");
                bRet = false;
            }
            return bRet;
        }

        /**
         * Sends each InstSet in order and joins the last response of each with a pipe, no
         * separator following the final one. Two entries answering A and B give "A|B". Null marks
         * failure, and an empty list returns an empty string, which callers treat as failure
         * through TextUtils.isEmpty.
         */
        private String executeCommonCmd(IsoDep isoDep, CardApp card, List<InstSet> instSets) {
            String rapduStr;

            if(instSets != null) {
                NFCRespSet nfcRespSet;

                rapduStr = new String();
                for(int i = 0; i < instSets.size(); i++){
                    InstSet instSet = instSets.get(i);
                    // An empty command, a null response set or a card leaving each stops the loop
                    // and discards the responses already collected.
                    if(instSet == null || TextUtils.isEmpty(instSet.inst)) {
                        card.errType = 3;
                        rapduStr = null;
                        break;
                    }
                    nfcRespSet = NFCExecutor.executeCapdus(isoDep, instSet.inst);
                    if(nfcRespSet == null) {
                        card.errType = 3;
                        rapduStr = null;
                        break;
                    } else if(nfcRespSet.isLeave()) {
                        card.errType = 1;
                        rapduStr = null;
                        break;
                    }
                    rapduStr += nfcRespSet.getLastResp().getRapduStr();
                    rapduStr += (i == (instSets.size() - 1) ? "" : "|");
                }
            } else {
                card.errType = 3;
                rapduStr = null;
            }
            return rapduStr;
        }

        /**
         * Copies display text, payment values and feature flags from the configuration into the
         * card. Integer flags compared with 1 become booleans, so any other value reads as false.
         */
        private boolean setCityConfig(CardApp card, CityConfig conf) {
            boolean bRet;

            if(card != null && conf != null) {
                card.cardName = conf.card_name;
                card.serviceName = conf.service_name;
                card.standardCode = conf.standard_code;

                // An empty card_type defaults to "CPU", which also becomes part of the
                // LAST_CITY_CONFIG_KEY value saved after a successful walk.
                card.cardType = TextUtils.isEmpty(conf.card_type) ? "CPU" : conf.card_type;
                card.terminal = conf.terminal;
                card.tel = conf.tel;
                card.payMount = conf.pay_amount;

                card.defaultPay = conf.default_pay;
                card.registerPhoneTitle = conf.registphone_title;
                card.registerPhoneAgreeStr = conf.registphone_agree;
                card.registerPhoneAgreeUrl = conf.registphone_agree_url;

                // Reads the nested conf object without a null check, so every configuration that
                // reaches this point must carry it.
                card.bVerifyPin = conf.conf.verify_pin == 1;
                card.rechargeFlg = conf.conf.recharge_flag;
                card.rechargeTypeFlg = conf.conf.recharge_type;
                card.rechargeCheckFlg = conf.conf.recharge_check;
                card.rechargeInitFlg = conf.conf.recharge_init;
                card.refundFlg = conf.conf.refund_flg;
                card.currency = conf.conf.currency;
                card.reportDoubtFlg = conf.conf.report_doubt_flg;
                card.uploadExpFlag = conf.conf.upload_flg;

                card.hasCloudBalance = conf.conf.cloud_balance == 1;
                card.showPaySuccessPage = conf.conf.show_pay_success_page == 1;

                card.pubAccountFlag = conf.conf.care_pubacc_flg == 1;
                card.pubAccountNo = conf.conf.care_pubacc;
                card.pubAccountHint = conf.conf.care_pubacc_hint;
                card.rechargeCount = conf.conf.recharge_count;
                card.h5url = conf.conf.h5_url;
                bRet = true;
            } else {
                card.errType = 3;
                report.reportErrorLog(MODULE, ACTION, null, -1, "setCityConfig params is null");
                bRet = false;
            }
            return bRet;
        }
    }
}
