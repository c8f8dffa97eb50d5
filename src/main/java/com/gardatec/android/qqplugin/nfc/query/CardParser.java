/*
 * Turns card responses into CardApp fields by calling AlgorithmUtil methods chosen by name from
 * each instruction's alg_type. Balance, card number and city number each look up a (ApduResponse,
 * Integer, Integer) method and pass the instruction's start and end. invokeAlgorithm instead looks
 * up a (CardApp, ApduResponse) method. Transaction logs are read by sending further APDUs, either
 * from comma-separated templates or through readLog24, and then parsed into strings stored on app.
 */
package com.gardatec.android.qqplugin.nfc.query;

import com.gardatec.android.qqplugin.gson.CardJs.InstSet;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.CardInfo;
import com.gardatec.android.qqplugin.nfc.IsoDepCard;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CardParser extends CardParserBase {
    private static String logTag = CardParser.class.getSimpleName();

    /**
     * Resolves AlgorithmUtil by class name and finds the alg_type method taking (CardApp,
     * ApduResponse). Returns null when inst is null, alg_type is empty, the lookup fails or the
     * call throws.
     */
    @Override
    protected Object invokeAlgorithm(CardApp app, ApduResponse response, InstSet inst) {
        Object result = null;
        if (inst != null) {
            String alg = inst.alg_type;
            if (!StringUtil2.isEmpty(alg)) {
                try {
                    Class<?> clazz = Class
                            .forName("com.gardatec.android.qqplugin.util.AlgorithmUtil");
                    Method method = clazz.getDeclaredMethod(alg, CardApp.class,
                            ApduResponse.class);
                    if (method != null) {
                        result = this.invokeMethod(method, app, response);
                    }
                } catch (ClassNotFoundException e1) {
                    ReportManager.getInstance().reportException(
                            e1,
                            "methodName=" + (alg == null ? "" : alg), null);
                } catch (NoSuchMethodException e1) {
                    ReportManager.getInstance().reportException(
                            e1,
                            "methodName=" + (alg == null ? "" : alg), null);
                }
            }
        }
        return result;
    }

    /**
     * 解析余额
     */
    @Override
    protected boolean parseBalance(CardApp app, ApduResponse response, InstSet inst, CardInfo info) {
        // The instruction's alg_type, start and end are stored on info, which is attached to app
        // before any parsing, so app carries it even when the algorithm is missing.
        String alg = inst.alg_type;
        int start = inst.start;
        info.setBalance(start);
        int end = inst.end;
        info.setLimit(end);
        info.setType(alg);
        app.setCardInfo(info);
        LogUtil.log("CFT", "-----parseBalance-----");
        // The result is true only when alg_type is non-empty and the method exists. A negative
        // balance is still stored and reported but does not change the result.
        boolean res = !StringUtil2.isEmpty(alg);
        Method method = this.findAlgorithmMethod(AlgorithmUtil.class, alg);
        if (this.isAvailable(method)) {
            Object val = this.invokeMethod(method, response, start, end);
            int balance = (Integer) val;
            app.setBalance(balance);
            if (balance < 0) {
                ReportManager.getInstance().reportException(
                        null,
                        "parseBalance, balance=" + balance + "; resp="
                                + (response == null ? "null" : response)
                                + "; app="
                                + (app != null ? app.toString() : "null"),
                        null);
            }
        } else {
            res = false;
        }
        return res;
    }

    @Override
    protected boolean parseTransLog(CardApp app, IsoDepCard isoDep, InstSet inst) {
        LogUtil.log("CFT", "-----parseTransLog-----");
        ArrayList transLog = new ArrayList<>();
        String apduStr = inst.inst;
        AlgorithmUtil algorithm = new AlgorithmUtil();
        byte contractRecordNum;
        ApduResponse currentResp;
        // A comma-separated inst holds several templates. Each is formatted with record numbers 1
        // to 9, and on the tenth pass with the string A instead of 10.
        if (apduStr.contains(",")) {
            String[] apduTemplates = apduStr.split(",");

            outerloop:
            for (int i = 0; i < apduTemplates.length; i++) {
                String tmp = apduTemplates[i];

                for (int j = 1; j <= 10; j++) {
                    apduStr = String.format(tmp, Integer.valueOf(j));
                    if (j == 10) {
                        apduStr = String.format(tmp, new Object[]{"A"});
                    }

                    LogUtil.log("CFT", "currenApdu: " + apduStr);
                    currentResp = StringUtil2.sendApdu(isoDep, app, apduStr, true);
                    // A card-error response marks the card as left and stops all templates. Logs
                    // gathered so far are still parsed.
                    if (currentResp.isCardError()) {
                        app.setIsLeave(1);
                        break outerloop;
                    }

                    // Record-not-found replies are skipped, so a gap does not end the template.
                    if (!currentResp.isRecordNotFound()) {
                        algorithm.addLog24(app, currentResp, transLog);
                    }
                }
            }
        } else {
            // A single APDU is sent, and readLog24 continues from its response with a record count
            // of 24.
            currentResp = StringUtil2.sendApdu(isoDep, app, apduStr, true);
            if (currentResp.isCardError()) {
                app.setIsLeave(1);
            } else {
                contractRecordNum = 24;
                transLog = algorithm.readLog24(app, isoDep, contractRecordNum, currentResp);
            }
        }

        String[] transLogs = algorithm.parseTransLog(app, transLog);
        if (transLogs != null && transLogs.length != 0) {
            app.setTransLogs(transLogs);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 解析卡片编号
     */
    @Override
    protected boolean parseCardNo(CardApp app, ApduResponse response, InstSet inst) {
        boolean res = false;
        String alg = inst.alg_type;
        int start = inst.start;
        int end = inst.end;
        LogUtil.log("CFT", "-----parseCardNo-----");
        boolean hasAlg = !StringUtil2.isEmpty(alg);
        Method method = this.findAlgorithmMethod(AlgorithmUtil.class, alg);
        if (this.isAvailable(method)) {
            Object val = this.invokeMethod(method, response, start, end);
            String cardNo = (String) val;
            if (!StringUtil2.isEmpty(cardNo)) {
                app.setCardNo(cardNo);
                res = hasAlg;
            }
        }

        return res;
    }

    /**
     * 获取城市编号
     *
     * @return 0 表示查询状态是ok的, 否则都查不到结果
     */
    @Override
    protected int parseCityNo(CardApp app, ApduResponse response, InstSet inst) {
        // Starts at -1, the failure value for an empty alg_type, a missing method or an empty
        // result.
        byte res = -1;
        String alg = inst.alg_type;
        int start = inst.start;
        int end = inst.end;
        LogUtil.log("CFT", "-----parseCityNo-----");
        if (StringUtil2.isEmpty(alg)) {
            return res;
        } else {
            Method method = this.findAlgorithmMethod(AlgorithmUtil.class, alg);
            if (this.isAvailable(method)) {
                Object val = this.invokeMethod(method, response, start, end);
                String cityNo = (String) val;
                // Any non-empty string counts as success and returns 0, whatever number parseInt
                // produces from it.
                if (!StringUtil2.isEmpty(cityNo)) {
                    app.setCityNo(StringUtil2.parseInt(cityNo, 0));
                    res = 0;
                } else {
                    res = -1;
                }
            } else {
                res = -1;
            }

            return res;
        }
    }
}
