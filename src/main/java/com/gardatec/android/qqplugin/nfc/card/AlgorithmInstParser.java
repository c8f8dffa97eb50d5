/*
 * Turns card responses into a balance, card number, city number, transaction logs and verify
 * results by calling AlgorithmUtil methods chosen by name at run time. Most overrides read the
 * method name from the instruction set's alg_type, along with the start and end offsets. They look
 * that method up by reflection and run it through invokeMethod, which gives null when the call
 * fails. Results are stored on the CardApp, except that parseBalance hands back the method's raw
 * result and parseCardVerify returns its boolean. A name that finds no method is reported and ends
 * in a false, -1 or null result.
 */
package com.gardatec.android.qqplugin.nfc.card;

import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.nfc.ApduResponse;
import com.gardatec.android.qqplugin.nfc.BalanceModel;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IsoDepReader;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AlgorithmInstParser extends CityCardQuery {
    private static String TAG = AlgorithmInstParser.class.getSimpleName();

    @Override
    protected Object parseBalance(CardApp app, ApduResponse apduResponse, CardJs.InstSet instSet) {
        String alg_type = "";
        Object object = null;
        // With no instruction set or an empty alg_type, nothing is looked up and null is returned.
        if (instSet != null) {
            alg_type = instSet.alg_type;
            if (!Utils.isEmpty(alg_type))
                try {
                    // The method must be declared in AlgorithmUtil with exactly the parameters
                    // (CardApp, ApduResponse), unlike the (ApduResponse, Integer, Integer) form
                    // the other parsers use. Its return value is passed back unchanged, or null if
                    // the invocation throws.
                    Method method = Class.forName("com.gardatec.android.qqplugin.util.AlgorithmUtil").getDeclaredMethod(alg_type, new Class[]{CardApp.class, ApduResponse.class});
                    if (method != null) {
                        object = invokeMethod(method, new Object[]{app, apduResponse});
                        return object;
                    }
                } catch (ClassNotFoundException classNotFoundException) {
                    // A missing class or method is reported with its name and yields null, the
                    // same as the empty-name case.
                    ReportFacade.getInstance().reportException(classNotFoundException, "methodName=" + ((alg_type == null) ? "" : alg_type), null);
                    object = null;
                    return object;
                } catch (NoSuchMethodException noSuchMethodException) {
                    ReportFacade.getInstance().reportException(noSuchMethodException, "methodName=" + ((alg_type == null) ? "" : alg_type), null);
                    object = null;
                    return object;
                }
        }
        return object;
    }

    @Override
    protected boolean parseBalanceWithCommand(
            CardApp cardApp,
            ApduResponse apduResponse,
            CardJs.InstSet instSet,
            BalanceModel balanceModel
    ) {
        int balance;
        String alg_type = instSet.alg_type;
        int start = instSet.start;
        // Start, end and algorithm name are put on the model, and the model is attached to the
        // card, before the lookup, so they stay set even when no method is found.
        balanceModel.setStart(start);
        int end = instSet.end;
        balanceModel.setEnd(end);
        balanceModel.setAlgType(alg_type);
        cardApp.setBalanceModel(balanceModel);
        LogUtil.logDebug("CFT", "-----parseBalance-----");
        boolean hasAlgType = !Utils.isEmpty(alg_type);
        // The result is true only when alg_type is non-empty and a matching method is found; an
        // empty name also fails the lookup, so it ends false.
        boolean result = hasAlgType;
        Method method = this.findAlgMethod(AlgorithmUtil.class, alg_type);
        if (this.isMethodPresent(method)) {
            // The algorithm gets the response plus the byte range and returns the balance in fen
            // as an Integer, which is stored on the card.
            balance = ((Integer) this.invokeMethod(method, new Object[]{apduResponse, start, end})).intValue();
            cardApp.setBalanceFen(balance);
            // A negative balance is still stored and still gives true; it is only reported,
            // together with the response and card text.
            if (balance < 0) {
                ReportFacade.getInstance().reportException(null, "parseBalance, balance=" + balance + "; resp=" + (apduResponse == null ? "null" : apduResponse) + "; app=" + (cardApp != null ? cardApp.toString() : "null"), null);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected boolean parseCardNo(CardApp cardApp, ApduResponse apduResponse, CardJs.InstSet instSet) {
        boolean result = false;
        String algType = instSet.alg_type;
        int start = instSet.start;
        int end = instSet.end;
        LogUtil.logDebug("CFT", "-----parseCardNo-----");
        boolean hasAlgType = !Utils.isEmpty(algType);
        Method method = findAlgMethod(AlgorithmUtil.class, algType);
        // Success needs both a found method and a non-empty returned number; the card number is
        // stored only then.
        if (isMethodPresent(method)) {
            String cardNo = (String) invokeMethod(method, new Object[] { apduResponse, Integer.valueOf(start), Integer.valueOf(end) });
            if (!Utils.isEmpty(cardNo)) {
                cardApp.setCardNo(cardNo);
                result = hasAlgType;
            }
        }
        return result;
    }

    @Override
    protected int parseCityNo(CardApp app, ApduResponse apduResponse, CardJs.InstSet instSet) {
        // Returns 0 once a non-empty city number string has been parsed and stored on the card,
        // and -1 for an empty name, a missing method or an empty result.
        int i = -1;
        String algType = instSet.alg_type;
        int start = instSet.start;
        int end = instSet.end;
        LogUtil.logDebug("CFT", "-----parseCityNo-----");
        if (!Utils.isEmpty(algType)) {
            Method method = findAlgMethod(AlgorithmUtil.class, algType);
            if (isMethodPresent(method)) {
                String cityNo = (String) invokeMethod(method, new Object[] { apduResponse, Integer.valueOf(start), Integer.valueOf(end) });
                if (!Utils.isEmpty(cityNo)) {
                    app.setCityNo(Utils.parseInt(cityNo, 0));
                    i = 0;
                }
            }
        }
        return i;
    }

    @Override
    protected boolean queryCardInfo(CardApp app, IsoDepReader reader, CardJs.InstSet instSet) {
        boolean flag;
        LogUtil.logDebug("CFT", "-----parseTransLog-----");
        ArrayList arraylist = new ArrayList();
        String inst = instSet.inst;
        AlgorithmUtil algorithmutil = new AlgorithmUtil();
        // A comma in inst means a list of record templates. Otherwise inst is one command, and its
        // response is passed with the reader and the number 24 to readLog24, which builds the log
        // list.
        if (inst.contains(",")) {
            // each command is a format template read for records 1 to 9 and A
            outer:
            for (String instTemplate : inst.split(",")) {
                for (int k = 1; k <= 10; k++) {
                    String tempApdu = String.format(instTemplate, new Object[]{Integer.valueOf(k)});
                    if (k == 10)
                        tempApdu = String.format(instTemplate, new Object[]{"A"});
                    LogUtil.logDebug("CFT", "currenApdu: " + tempApdu);
                    ApduResponse apduResponse = Utils.execApduAndReport(reader, app, tempApdu, true);
                    // A card error marks the card as gone and stops every remaining template and
                    // record, keeping the records already gathered.
                    if (apduResponse.isCardError()) {
                        app.setIsLeave(1);
                        break outer;
                    }
                    // Record-not-found responses are skipped; every other response is added to the
                    // list through addLog24.
                    if (!apduResponse.isRecordNotFound())
                        algorithmutil.addLog24(app, apduResponse, arraylist);
                }
            }
        } else {
            ApduResponse apduResponse1 = Utils.execApduAndReport(reader, app, inst, true);
            if (apduResponse1.isCardError())
                app.setIsLeave(1);
            else
                arraylist = algorithmutil.readLog24(app, reader, 24, apduResponse1);
        }
        // parseTransLog runs even on an empty list, as after a card error. Only a non-null,
        // non-empty log array is stored, and only that gives true.
        String cardLogs[] = algorithmutil.parseTransLog(app, arraylist);
        if (cardLogs != null && cardLogs.length != 0) {
            app.setTransLogs(cardLogs);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    protected boolean parseCardVerify(CardApp app, ApduResponse apduResponse, CardJs.InstSet instSet) {
        LogUtil.logDebug("CFT", "-----parseSpecialCmd-----");
        String alg_type = instSet.alg_type;
        if (Utils.isEmpty(alg_type))
            return false;
        try {
            // The verify method takes two strings, the response's hex text and the instruction
            // set's expect_result, and its Boolean is the answer.
            Method declaredMethod = AlgorithmUtil.class.getDeclaredMethod(alg_type, new Class[] { String.class, String.class });
            if (declaredMethod != null)
                return ((Boolean) invokeMethod(declaredMethod, new Object[] { apduResponse.toHex(), instSet.expect_result })).booleanValue();
        } catch (NoSuchMethodException noSuchMethodException) {
            // A missing verify method is reported and counts as a failed verify.
            ReportFacade.getInstance().reportException(noSuchMethodException, "methodName=" + ((alg_type == null) ? "" : alg_type), null);
        }
        return false;
    }
}
