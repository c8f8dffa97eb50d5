/*
 * Reads a transit card over ISO-DEP by sending server-supplied APDU instruction lists and reading
 * the replies. query connects the tag and passes one CardApp and the CardReadResult to
 * readWithCache. processCityConfig then runs one city's instructions in order, and every type
 * except 1 needs a type-1 select to have matched first. Type 2 calls readCardInfo, which checks
 * the city number, saves the config and reads balance, card number and card info through
 * readCardDetails. Subclasses supply the parsers, and the CardApp carries the state they share:
 * isSupport, isLeave (set to 1 when the card answers with a card error) and hasException.
 */
package com.gardatec.android.qqplugin.nfc.card;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;
import android.util.Log;

import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.BalanceModel;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardReadResult;
import com.gardatec.android.qqplugin.nfc.IsoDepReader;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 查询某城市公交卡基类
 */
public abstract class CityCardQuery extends CityCardSearcher {

    private static String TAG = CityCardQuery.class.getSimpleName();

    /**
     * Callers treat a return of 0 as success and then compare app.getCityNo() with cityCode, so an
     * implementation has to store the parsed city number on app. readCardInfo only reports any
     * other value.
     */
    protected abstract int parseCityNo(CardApp app, ApduResponse rapdu, CardJs.InstSet cityNoObj);

    /**
     * A false return is only reported as an exception by readCardDetails, and reading still goes
     * on to the card-info step.
     */
    protected abstract boolean parseCardNo(CardApp app, ApduResponse rapdu,
                                           CardJs.InstSet cardNoObj);

    /**
     * checkCardNumber ignores the return value and judges the match from app.isSupport()
     * afterwards, so an implementation shows a match by marking app as supported.
     */
    protected abstract Object parseBalance(CardApp app, ApduResponse rapdu,
                                           CardJs.InstSet balanceObj);
    /**
     * Receives a BalanceModel that so far holds only the balance APDU string; readCardDetails
     * ignores the boolean result.
     */
    protected abstract boolean parseBalanceWithCommand(CardApp app,
                                           ApduResponse rapdu,
                                           CardJs.InstSet balanceObj, BalanceModel model);

    /**
     * Gets the tag itself, so it can send its own commands; readCardDetails ignores the result and
     * only times the call.
     */
    protected abstract boolean queryCardInfo(CardApp app, IsoDepReader tag,
                                             CardJs.InstSet cardInfoObj);

    /**
     * Its result becomes verifyCard's result, which then decides whether processCityConfig keeps
     * matching after a type-6 instruction.
     */
    protected abstract boolean parseCardVerify(CardApp app, ApduResponse rapdu,
                                               CardJs.InstSet verifyObj);

    public CityCardQuery() {
    }


    /**
     * 查询公交卡
     */
    public void query(Context context, IsoDep isoDep,
                      CardReadResult readResult) throws IOException {
        IsoDepReader tag = new IsoDepReader(isoDep);
        // Connecting sits outside the try, so an IOException here reaches the caller before close
        // is ever attempted.
        tag.connect();

        LogUtil.logDebug("CFT", "---tag.connect---");

        CardApp app = new CardApp();
        try {
            // An exception thrown while reading is caught and only marked on app; an IOException
            // from close in the finally block still reaches the caller.
            readWithCache(context, tag, app, readResult);

        } catch (Exception e) {
            app.setHasException(true);
        } finally {
            if (tag != null) {
                tag.close();
            }
        }
    }

    /**
     * 公共方法，遍历城市配置
     */
    @Override
    protected boolean processCityConfig(CardApp app, CardReadResult readResult,
                                        CardJs.CityConfig cityConfig, IsoDepReader tag) {
        // Starts false, so every instruction type except 1 returns false until a type-1 select has
        // matched; for example, the type order [2, 1] stops at the first entry.
        boolean isThisCardConfig = false;

        // A missing config or a missing instruction list counts as no match.
        if (cityConfig == null || cityConfig.inst == null) {
            return isThisCardConfig;
        }

        for (int j = 0; j < cityConfig.inst.size(); j++) {
            // 按照用户添加指令顺序指令执行，
            if (cityConfig.inst.get(j) == null) {
                continue;
            }

            CardJs.InstItem instItem = cityConfig.inst.get(j);

            // Types with no case here, such as 4, are skipped and change nothing.
            switch (instItem.inst_type) {
                // 主要用来选择钱包应用
                case 1:
                    LogUtil.logDebug("CFT", "选择钱包应用" + cityCode);

                    // 是否切换了应用
                    readResult.setSelectFlag(true);

                    // A later type-1 entry runs the select again and overwrites the match result.
                    isThisCardConfig = checkCardNumber(app, instItem.inst_set,
                            tag);

                    ReportFacade.getInstance().reportGrayError(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_select", null, 0,
                            "search city ,SELECT" + ", isThisCardConfig="
                            + isThisCardConfig + "; isleave="
                            + app.getIsLeave() + "; currentCityConfig="
                            + cityConfig.toString(), app.toMap());

                    // A mismatch or a card error ends this config at once with false, and no later
                    // instruction is tried.
                    if (!isThisCardConfig || app.getIsLeave() == 1) {
                        return false;
                    }

                    break;

                // 查询卡信息
                case 2:
                    LogUtil.logDebug("CFT", "查询卡信息;isThisCardConfig--"
                            + isThisCardConfig + ";验卡app.getIsLeave()--"
                            + app.getIsLeave());

                    // Reading card info needs a matched card that is still present, meaning
                    // isLeave is exactly 0.
                    if (!isThisCardConfig || app.getIsLeave() != 0) {
                        ReportFacade.getInstance().reportGrayError(
                                ReportConstant.ModuleEventName.QUERYCARD,
                                "querycard_readcardinfo", null, 0,
                                "search city ,cannot read cardinfo, "
                                        + "isThisCardConfig="
                                        + isThisCardConfig + "; isleave="
                                        + app.getIsLeave()
                                        + "; currentCityConfig="
                                        + cityConfig.toString(), app.toMap());

                        return false;
                    }

                    // readCardInfo's result replaces the match flag, so after a city-number
                    // mismatch every later instruction returns false.
                    isThisCardConfig = readCardInfo(app, tag, cityConfig,
                            instItem.inst_set);
                    ReportFacade.getInstance().reportGrayError(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_readcardinfo", null, 0,
                            "search city ,read cardinfo, isThisCardConfig="
                                    + isThisCardConfig + "; isleave="
                                    + app.getIsLeave()
                                    + "; currentCityConfig="
                                    + cityConfig.toString(), app.toMap());

                    break;

                // 验卡
                case 3:
                    LogUtil.logDebug("CFT", "验卡;isThisCardConfig--"
                            + isThisCardConfig + ";验卡app.getIsLeave()--"
                            + app.getIsLeave());

                    // read出卡号在进行验卡
                    if (!isThisCardConfig || app.getIsLeave() != 0) {

                        return false;
                    }

                    long start = System.currentTimeMillis();
                    // The last character of the collected text is dropped before it is stored as
                    // the card-number hint; for example, a collected "AB12;" is stored as "AB12".
                    StringBuilder stringBuilder = collectInstResults(
                            instItem.inst_set, tag, app);
                    // An empty collection leaves the hint unset, which also keeps deleteCharAt
                    // from running on an empty builder.
                    if (stringBuilder.length() >= 1) {
                        readResult
                                .setCardNoHint(stringBuilder.deleteCharAt(
                                        stringBuilder.length() - 1).toString());

                    }

                    long end = System.currentTimeMillis();

                    // The elapsed time is reported whether or not a hint was found.
                    ReportFacade.getInstance().reportEvent(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_verifycard", end - start, app.toMap());

                    break;
                // 特殊指令
                case 6:
                    if (!isThisCardConfig || app.getIsLeave() != 0) {
                        ReportFacade.getInstance().reportGrayError(
                                ReportConstant.ModuleEventName.QUERYCARD,
                                "querycard_readcardinfo", null, 0,
                                "search city ,check special cmd, "
                                        + "isThisCardConfig=" + isThisCardConfig
                                        + "; isleave=" + app.getIsLeave()
                                        + "; currentCityConfig="
                                        + cityConfig.toString(), app.toMap());
                        return false;
                    }
                    LogUtil.logDebug("CFT", "执行特殊指令");
                    // verifyCard's result overwrites the match flag, so a failed special command
                    // makes later gated instructions return false.
                    isThisCardConfig = verifyCard(app, instItem.inst_set, tag);
                    ReportFacade.getInstance().reportGrayError(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_readcardinfo", null, 0,
                            "search city ,check special cmd, "
                                    + "isThisCardConfig=" + isThisCardConfig
                                    + "; isleave=" + app.getIsLeave()
                                    + "; currentCityConfig="
                                    + cityConfig.toString(), app.toMap());

                    break;
                // 查余上传指令
                case 7:

                    LogUtil.logDebug("CFT", "查余上传指令;isThisCardConfig--"
                            + isThisCardConfig + ";查余上传指令app.getIsLeave()--"
                            + app.getIsLeave());

                    if (!isThisCardConfig || app.getIsLeave() != 0) {

                        return false;
                    }

                    long uploadStart = System.currentTimeMillis();
                    // The collected text, minus its last character, becomes the upload command
                    // string on the result.
                    StringBuilder stringBuilder1 = collectAllInstResults(
                            instItem.inst_set, tag, app);

                    if (stringBuilder1.length() >= 1) {
                        readResult.setUploadCmds(stringBuilder1.deleteCharAt(
                                stringBuilder1.length() - 1).toString());

                        // The standard code is copied only when there are upload commands to go
                        // with it.
                        readResult.setStandardCode(app.getStandardCode());

                    }

                    long uploadEnd = System.currentTimeMillis();

                    ReportFacade.getInstance().reportEvent(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_upload_cmd", uploadEnd - uploadStart, app.toMap());

                    break;

                case 5:
                    LogUtil.logDebug("CFT",
                            "isThisCardConfig--" + isThisCardConfig
                                    + "; app.getIsLeave()--"
                                    + app.getIsLeave());

                    if (!isThisCardConfig || app.getIsLeave() != 0) {

                        return false;
                    }

                    StringBuilder stringBuilder2 = collectInstResults(
                            instItem.inst_set, tag, app);

                    // This check comes after the instructions have already been sent, so it only
                    // decides whether a city code is written.
                    if (instItem.inst_set == null || instItem.inst_set.size() <= 0
                            || readResult == null) {
                        break;
                    }
                    if (stringBuilder2 != null && stringBuilder2.length() >= 1) {
                        // The collected text, minus its last character, is stored as the result's
                        // city code.
                        readResult.setCityCode(stringBuilder2.deleteCharAt(
                                stringBuilder2.length() - 1).toString());
                    }

                    break;

            }
        }

        // Holds the last match decision made by a type 1, 2 or 6 instruction; types 3, 5 and 7
        // never change it.
        return isThisCardConfig;
    }

    /**
     * 读取卡的各项信息
     */
    protected boolean readCardInfo(CardApp app, IsoDepReader tag,
                                   CardJs.CityConfig currentCityConfig,
                                   List<CardJs.InstSet> apduObj) {
        // Starts true, so when app is not marked as supported nothing is sent and the method still
        // returns true.
        boolean isThisCardConfig = true;

        if (app.isSupport()) {
            // Entry 0 is the city-number instruction, and readCardDetails also reads entries 1 to
            // 3, so this list needs at least four entries.
            CardJs.InstSet cityNoObj = apduObj.get(0);

            String apdu = cityNoObj.inst;

            String algType = cityNoObj.alg_type;

            // 自定义城市处理
            // 当cityNo为空时是自定义城市;
            if (Utils.isEmpty(apdu) && Utils.isEmpty(algType)
                    && cityCode == 0) {
                // 保存服务配置信息
                saveCityConfig(app, currentCityConfig);
                // In this branch no city number is read or compared, so details are read from
                // whichever card answered.
                readCardDetails(app, tag, apduObj);
            } else {

                // 1.获取城市信息/城市验卡
                ApduResponse rapdu = Utils.execApduAndReport(tag, app, apdu,
                        false);

                // The reply is reported only when there is one; a null reply goes straight to the
                // failure branch below.
                if (rapdu != null) {
                    ReportFacade.getInstance().reportGrayError(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_readcityno", null, 0,
                            "search city ,read cityno, cityNoApdu=" + apdu
                                    + "; rapdu=" + rapdu.toString()
                                    + "; currentCityConfig="
                                    + currentCityConfig.toString(), app.toMap());
                }

                // A reply with data clears any earlier exception flag before the city number is
                // parsed.
                if (rapdu != null && rapdu.hasMoreData()) {
                    // 读取到城市代码
                    app.setHasException(false);

                    // 2.验证城市
                    int flag = parseCityNo(app, rapdu, cityNoObj);

                    ReportFacade.getInstance().reportGrayError(
                            ReportConstant.ModuleEventName.QUERYCARD,
                            "querycard_readcityno", null, 0,
                            "search city ,parse cityno, mConfigCityCode=" + cityCode + ";flag=" + flag +
                                    "; cityNoApdu=" + apdu + "; rapdu=" + rapdu.toString() + "; cityNoObj=" + cityNoObj
                                    .toString(), app.toMap());

                    if (flag == 0) {
                        Log.i("CFT", "currentCityNo: " + app.getCityNo());
                        // Only an exact match between the configured cityCode and the card's city
                        // number saves the config and reads the card.
                        if (cityCode == app.getCityNo()) {
                            // 保存服务配置信息
                            saveCityConfig(app, currentCityConfig);
                            // 3.读卡号/余额
                            readCardDetails(app, tag, apduObj);

                            // Runs after readCardDetails because it adjusts the balance already
                            // stored on app.
                            parseBeijingBalance(tag, app);

                        } else {
                            // 同一种模式下，如果读出的城市代码不等于服务端配置的城市代码
                            app.setSupport(false);
                            // A readable card from another city turns support off and makes this
                            // config fail, but the card is not marked as left.
                            isThisCardConfig = false;
                        }

                    } else {
                        // A parse failure is only reported; support, isLeave and the true result
                        // stay as they were.
                        ReportFacade.getInstance().reportException(null,
                                "parseCityNo failed; resp="
                                        + (rapdu != null ? rapdu.toString()
                                        : "null") + ";app="
                                        + (app != null ? app.toString()
                                        : "null") + ";cityNoObj="
                                        + (cityNoObj != null ? cityNoObj
                                        .toString() : "null"), null);
                    }
                } else {
                    // 出现异常
                    if (rapdu != null && rapdu.isCardError()) {
                        // A card error also marks the card as left, which stops every later gated
                        // instruction in processCityConfig.
                        app.setSupport(false);
                        app.setIsLeave(1);
                        isThisCardConfig = false;

                    } else {
                        // 读取城市代码时出现了异常
                        app.setSupport(false);
                        // No reply, or a reply without data that is not a card error, turns
                        // support off but leaves isLeave unchanged.
                        isThisCardConfig = false;
                    }
                }
            }

        }

        return isThisCardConfig;
    }

    /**
     * Copies display and payment fields from the server config onto app. A null card_type becomes
     * "CPU", and every other field is copied as given, nulls included.
     */
    @Override
    protected void applyCityConfig(CardApp app, CardJs.CityConfig config) {

        app.setCardName(config.card_name);
        app.setPayTitle(config.service_name);
        app.setStandardCode(config.standard_code);
        app.setCardType(config.card_type == null ? "CPU" : config.card_type);
        app.setTerminal(config.terminal);
        app.setTel(config.tel);
        app.setPayMount(config.pay_amount);
        app.setDefaultPay(config.default_pay);

        app.setRegistPhonePageTitle(config.registphone_title);
        app.setRegistPhonePageAgreeStr(config.registphone_agree);
        app.setRegistPhonePageAgreeUrl(config.registphone_agree_url);
    }

    /**
     * 判断检测被读是否支持这个城市
     */
    protected boolean checkCardNumber(CardApp app,
                                      List<CardJs.InstSet> apduObj, IsoDepReader tag) {

        // Null inputs return false without touching app, while an empty apduObj would make get(0)
        // throw.
        if (app == null || apduObj == null || tag == null) {
            return false;
        }
        boolean isOk = false;
        CardJs.InstSet checkCardObj = apduObj.get(0);

        // A missing or empty check instruction gives false and leaves support unchanged.
        if (checkCardObj != null && !TextUtils.isEmpty(checkCardObj.inst)) {
            ApduResponse apduResponse = Utils.execApduAndReport(tag, app,
                    checkCardObj.inst, false);
            // No reply gives false and leaves app untouched.
            if (apduResponse == null) {
                return isOk;
            }

            // A card error turns support off and marks the card as left, so processCityConfig
            // stops at the select.
            if (apduResponse.isCardError()) {
                app.setSupport(false);
                app.setIsLeave(1);

            } else if (apduResponse.hasMoreData()) {
                // When an algorithm is named, parseBalance decides support; for example, if it
                // leaves isSupport false, the select fails even though the card answered with
                // data.
                if (!TextUtils.isEmpty(checkCardObj.alg_type)) {
                    parseBalance(app, apduResponse, checkCardObj);

                    if (app.isSupport()) {
                        isOk = true;
                    }
                } else {
                    // Without an algorithm, any reply with data counts as a match. A reply with
                    // neither data nor a card error falls through and gives false.
                    app.setSupport(true);
                    isOk = true;
                }

            }
        }

        return isOk;
    }

    /**
     * 特殊指令验卡
     */
    protected boolean verifyCard(CardApp app, List<CardJs.InstSet> apduObj,
                                 IsoDepReader tag) {

        if (app == null || apduObj == null || tag == null) {
            return false;
        }

        // Runs only on a card already marked as supported; otherwise false is returned and nothing
        // is sent.
        if (!app.isSupport()) {
            return false;
        }

        boolean isOk = false;
        CardJs.InstSet verifyObj = apduObj.get(0);

        ApduResponse rapdu = Utils.execApduAndReport(tag, app, verifyObj.inst,
                true);
        // No reply turns support off but, unlike a card error, does not mark the card as left.
        if (rapdu == null) {
            app.setSupport(false);
            return false;
        }

        if (rapdu.isCardError()) {
            app.setSupport(false);
            app.setIsLeave(1);

            return false;
        }

        isOk = parseCardVerify(app, rapdu, verifyObj);

        return isOk;
    }

    /**
     * Adds app to the result only when the card never left and readResult reports that it is
     * ready; otherwise it returns false and adds nothing.
     */
    @Override
    protected boolean checkCard(CardApp app, CardReadResult readResult) {
        if (app.getIsLeave() == 0 && readResult != null
                && readResult.isReady()) {
            readResult.addCardApp(app);
            return true;
        }

        return false;
    }

    /**
     * 读取卡详情信息
     */
    private void readCardDetails(CardApp app, IsoDepReader tag,
                                 List<CardJs.InstSet> apduObj) {
        // Timing starts before the balance step, so when the balance APDU is empty the read is
        // skipped but the elapsed time is still reported.
        long balanceStart = System.currentTimeMillis();
        // 2.读卡里余额
        CardJs.InstSet balanceObj = apduObj.get(1);
        // Entry 1 holds the balance command; entries 3 and 2 follow, in that order, below.
        String balanceApdu = balanceObj.inst;

        if (!Utils.isEmpty(balanceApdu)) {
            BalanceModel model = new BalanceModel();
            // The model starts out holding only the balance APDU and is handed to
            // parseBalanceWithCommand.
            model.setBalanceApdu(balanceApdu);
            ApduResponse rapdu = Utils.execApduAndReport(tag, app,
                    balanceApdu, true);
            if (rapdu == null) {
                // No reply counts as an exception, not as the card leaving, so the card-number
                // step still runs.
                app.setHasException(true);
            } else {
                if (rapdu.hasMoreData()) {
                    parseBalanceWithCommand(app, rapdu, balanceObj, model);

                } else {
                    if (rapdu.isCardError()) {
                        // A card error marks the card as left, which skips the card-number and
                        // card-info steps below.
                        app.setIsLeave(1);
                    } else {
                        app.setHasException(true);
                    }

                }
                // Reported only when a reply exists, because the message reads from the reply.
                ReportFacade.getInstance().reportGrayError(
                        ReportConstant.ModuleEventName.QUERYCARD,
                        "querycard_readbalance", null, 0,
                        "search city ,parse balance, rapdu=" + rapdu.toString()
                                + "; balanceObj=" + balanceObj, app.toMap());
            }

        }
        long balanceEnd = System.currentTimeMillis();
        // Once the card has left during the balance read, card number and card info are not read
        // and no balance time is reported.
        if (app.getIsLeave() != 1) {

            ReportFacade.getInstance().reportEvent(
                    ReportConstant.ModuleEventName.QUERYCARD,
                    "querycard_readbalance", balanceEnd - balanceStart,
                    app.toMap());

            long readCardNoStart = System.currentTimeMillis();

            // 3.读取卡号
            CardJs.InstSet cardNoObj = apduObj.get(3);
            // Entry 3, the card-number command, is sent before entry 2, the card-info command.
            String cardNoApdu = cardNoObj.inst;

            ApduResponse rapdu = Utils.execApduAndReport(tag, app, cardNoApdu,
                    true);
            if (rapdu == null) {
                app.setHasException(true);
            } else {
                if (rapdu.hasMoreData()) {
                    // A failed parse is only reported and does not stop the card-info step.
                    if (!parseCardNo(app, rapdu, cardNoObj)) {
                        ReportFacade.getInstance().reportException(null,
                                "parseCardNo failed; respCardNo=" + (rapdu != null ? rapdu.toString() : "null") + ";app=" + (app != null ? app.toString() : "null") + ";cardNoObj=" + (cardNoObj != null ? cardNoObj.toString() : "null"), null);
                    }

                } else {
                    if (rapdu.isCardError()) {
                        app.setIsLeave(1);
                    } else {
                        app.setHasException(true);
                    }

                }
                ReportFacade.getInstance().reportGrayError(
                        ReportConstant.ModuleEventName.QUERYCARD,
                        "querycard_readcardno", null, 0,
                        "search city ,parse cardno, rapdu=" + rapdu.toString()
                                + "; cardNoObj=" + (cardNoObj != null ? cardNoObj.toString() : "null"), app.toMap());

            }

            long readCardNoEnd = System.currentTimeMillis();
            // A card error while reading the number skips the card-info step, but hasException
            // alone does not.
            if (app.getIsLeave() != 1) {

                ReportFacade.getInstance().reportEvent(
                        ReportConstant.ModuleEventName.QUERYCARD,
                        "querycard_readcardno", readCardNoEnd - readCardNoStart,
                        app.toMap());

                long queryCardStart = System.currentTimeMillis();

                // 4.获取卡片信息/终端机编号
                CardJs.InstSet cardInfoObj = apduObj.get(2);
                // Entry 2 is passed whole to the subclass, and its result is not checked.
                queryCardInfo(app, tag, cardInfoObj);

                long readRecordEnd1 = System.currentTimeMillis();

                // Card-info time is reported under the read-record event name.
                ReportFacade.getInstance().reportEvent(
                        ReportConstant.ModuleEventName.QUERYCARD,
                        "querycard_readrecord", readRecordEnd1 - queryCardStart,
                        app.toMap());
                ReportFacade.getInstance().reportGrayError(
                        ReportConstant.ModuleEventName.QUERYCARD,
                        "querycard_readrecord", null, 0,
                        "search city ,parse card record", app.toMap());
            }


        }
    }

    /**
     * Corrects the stored balance when cityCode is 1000. It sends the first two '|'-separated
     * parts of the balance APDU again, decodes a second amount from the reply and subtracts it;
     * for example, a stored 5000 fen minus a decoded 1200 leaves 3800.
     */
    private void parseBeijingBalance(IsoDepReader tag, CardApp app) {
        // Stays 0 unless a correction happens, and that 0 is then what the report shows.
        int xiuzBalance = 0;
        // 1000为北京市
        if (cityCode == 1000) {
            // Read before any command is sent, so this is the balance already stored on app.
            int qbBalance = app.getBalanceFen();
            BalanceModel model = app.getBalanceModel();
            if (model != null) {
                String algType = model.getAlgType();
                int offset = model.getOffset();
                int length = model.getLength();
                String balanceApdus = model.getBalanceApdu();
                // Both the APDU string and an algorithm name are needed; without either, nothing
                // is sent or reported.
                if (!TextUtils.isEmpty(balanceApdus) && !TextUtils.isEmpty(algType)) {

                    // String.split takes a regular expression, so the pipe has to be escaped to
                    // split on a literal '|'.
                    String[] balanceApdu = balanceApdus.split("\\|");
                    // Fewer than two parts, or an empty first or second part, skips both the
                    // correction and the report.
                    if (balanceApdu != null && balanceApdu.length >= 2 && !TextUtils.isEmpty(balanceApdu[0]) && !TextUtils.isEmpty(balanceApdu[1])) {
                        // Parts after the second are dropped; for example, "A|B|C" sends "A|B".
                        ApduResponse apduResponse = Utils.execApduAndReport(tag, app, balanceApdu[0] + "|" + balanceApdu[1], true);
                        int tzBalance = 0;
                        if (apduResponse != null && apduResponse.hasMoreData()) {
                            // The decoding method is looked up on AlgorithmUtil by the algorithm
                            // name stored in the model.
                            Method method = findAlgMethod(AlgorithmUtil.class, algType);

                            if (!isMethodPresent(method)) {
                                // An unknown algorithm returns before the report and leaves the
                                // balance unchanged.
                                return;
                            }

                            // The cast unboxes the result into an int, so a null return from the
                            // invoked method would throw a NullPointerException here.
                            tzBalance = (Integer) invokeMethod(method, apduResponse, offset, length);
                            Log.i("CFT", "qbBanlace: " + qbBalance);
                            Log.i("CFT", "tzBalance: " + tzBalance);
                            // The difference can go negative; for example, 100 minus a decoded 300
                            // stores -200.
                            xiuzBalance = qbBalance - tzBalance;
                            app.setBalanceFen(xiuzBalance);
                        }
                        // Sent whenever the two APDU parts exist, even with no data reply; in that
                        // case both tzBalance and xiuzBalance are reported as 0 and the balance is
                        // unchanged.
                        ReportFacade.getInstance().reportException(null,
                                "beijing parseBalance ;qbBanlace=" + qbBalance + "; tzBalance=" + tzBalance + ";xiuzBanlance=" + xiuzBalance + "; tzresp=" + (apduResponse != null ? apduResponse.toString() : "null") + ";app=" + (app != null ? app.toString() : "null"), null);


                    }

                }

            }
        }
    }
}
