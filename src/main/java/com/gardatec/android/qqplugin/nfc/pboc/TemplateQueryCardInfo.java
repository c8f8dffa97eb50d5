/*
 * Reads balance, card number and transaction log from an NFC card by running JSON-configured APDU
 * instructions, and leaves the decoding of each response to subclasses through four abstract parse
 * methods. readCard connects the tag, runs the inherited parserConfig and closes the tag in a
 * finally block. doProcessing handles one entry's instructions: a type 1 select decides whether
 * the entry fits the card, and readCardInfo then checks the city number before parseData queries
 * the card. doEndParser attaches the CardApp to the IcCard only when it is supported, isLeave is 0
 * and the card was read. Responses the subclass cannot decode are gathered in params and added to
 * the IcCard with it.
 */
package com.gardatec.android.qqplugin.nfc.pboc;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;
import android.util.Log;

import com.gardatec.android.qqplugin.nfc.BalanceModel;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IcCard;
import com.gardatec.android.qqplugin.nfc.Iso7816.Response;
import com.gardatec.android.qqplugin.nfc.Iso7816.StdTag;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TemplateQueryCardInfo extends BaseConfigParser {

    /**
     * An IOException from connect happens before the try, so no close is attempted. One raised
     * while parsing propagates after the tag is closed. A JSONException is logged and flagged on
     * icCard rather than on the CardApp, which is not returned.
     */
    public void readCard(IsoDep isoDep, IcCard icCard, String configString)
            throws IOException {
        StdTag tag = new StdTag(isoDep);
        tag.connect();
        LogUtil.d("CFT", "---tag.connect---");
        CardApp application = createApplication();
        try {
            parserConfig(tag, configString, application, icCard);
        } catch (JSONException e) {
            LogUtil.d("CFT", "" + e);
            icCard.setHasException(true);
        } finally {
            if (tag != null) {
                tag.close();
            }
        }
    }

    @Override
    protected void doParseUiCfg(CardApp app, JSONObject obj) {
        // optString and optInt give an empty string or 0 for absent keys instead of throwing, so a
        // sparse UI block still parses.
        app.setCardName(obj.optString("card_name"));
        app.setStandardCode(obj.optInt("standard_code"));
        app.setTerminal(obj.optString("terminal"));
        app.setTel(obj.optString("tel"));
        app.setPayMount(obj.optString("pay_amount"));
        app.setDefaultPay(obj.optInt("default_pay"));
        app.setRegistPhonePageTitle(obj.optString("registphone_title"));
        app.setRegistPhonePageAgreeStr(obj.optString("registphone_agree"));
        app.setRegistPhonePageAgreeUrl(obj.optString("registphone_agree_url"));

    }

    @Override
    protected boolean doEndParser(CardApp cardApp, IcCard icCard, JSONArray params) {
        // Returns true only when the application was attached. It must be supported and have
        // isLeave 0, and icCard must be non-null with isReadCard set, which doProcessing does on a
        // type 1 instruction. The params are added only when non-empty.
        boolean flag = false;
        if (cardApp.isSupport()) {
            if (cardApp.getIsLeave() == 0) {
                if (icCard != null && icCard.isReadCard()) {
                    icCard.addApplication(cardApp);
                    if (params.length() > 0) {
                        icCard.addReqArr(params);
                    }
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 处理配置
     *
     * @param cardApp
     * @param instArr
     * @param params
     * @param tag
     * @return 这一块配置是否是本卡的配置
     * @throws JSONException
     * @throws IOException
     */
    @Override
    protected boolean doProcessing(CardApp cardApp, JSONArray instArr, JSONObject lineObj, JSONArray params, StdTag tag, IcCard icCard)
            throws JSONException, IOException {
        // Set only in the type 1 branch and kept across iterations, so the select instruction must
        // come before types 2, 3 and 5. A false result from type 2 blocks all later types.
        boolean isThisCardConfig = false;
        for (int j = 0; j < instArr.length(); j++) {
            JSONObject instObj = instArr.getJSONObject(j);
            int instType = instObj.getInt("inst_type"); // 指令类型
            JSONArray insetSet = instObj.getJSONArray("inst_set"); // 对应的指令集

            switch (instType) {
                case 1:
                    LogUtil.d("CFT", "选择钱包应用" + mConfigCityCode);
                    icCard.setReadCard(true);
                    isThisCardConfig = selectCardConfig(cardApp, insetSet, tag);
                    break;
                case 2: // 查询卡信息
                    LogUtil.d("CFT", "查询卡信息");
                    LogUtil.d("CFT", "isThisCardConfig--" + isThisCardConfig);
                    LogUtil.d("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                    if (isThisCardConfig) {
                        if (cardApp.getIsLeave() == 0) {
                            isThisCardConfig = readCardInfo(cardApp, insetSet, tag, lineObj, params);
                        }
                    }
                    break;
                case 3: // 验卡
                    LogUtil.d("CFT", "验卡");
                    LogUtil.d("CFT", "isThisCardConfig--" + isThisCardConfig);
                    LogUtil.d("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                    if (isThisCardConfig) {
                        if (cardApp.getIsLeave() == 0) {
                            StringBuilder rapdsBd = getRapduParam(insetSet, tag, cardApp);
                            if (rapdsBd.length() >= 1) {
                                icCard.setRapdus(rapdsBd.deleteCharAt(rapdsBd.length() - 1).toString());
                            }
                        }
                    }
                    break;
                // Stored as inner-number responses after dropping the final character. An empty
                // instruction set, a null icCard, or a null or empty builder leaves the stored
                // value unchanged.
                case 5:
                    LogUtil.d("CFT", "isThisCardConfig--" + isThisCardConfig);
                    LogUtil.d("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                    if (isThisCardConfig) {
                        if (cardApp.getIsLeave() == 0) {
                            StringBuilder rapdsBd = getRapduParam(insetSet, tag, cardApp);

                            if (insetSet.length() > 0) {
                                if (icCard != null) {
                                    if (rapdsBd != null) {
                                        if (rapdsBd.length() >= 1) {
                                            icCard.setInnerNoRapdus(rapdsBd.deleteCharAt(rapdsBd.length() - 1).toString());
                                        }
                                    }
                                }
                            }

                        }
                    }
                    break;
            }
        }

        return isThisCardConfig;
    }

    /**
     * 查询卡信息
     *
     * @param cardApp
     * @param insetSet
     * @param tag
     * @param lineObj
     * @param params
     * @throws JSONException
     * @throws IOException
     */
    protected boolean readCardInfo(CardApp cardApp, JSONArray insetSet, StdTag tag, JSONObject lineObj, JSONArray params)
            throws JSONException, IOException {
        // Starts true, so an application that is already unsupported, or a city number that cannot
        // be decoded, does not reject the entry by itself. It becomes false only on a city
        // mismatch or a failed city query.
        boolean result = true;

        if (cardApp.isSupport()) {
            // Element 0 is the city-number instruction. When both its inst and alg_type are empty
            // and mConfigCityCode is 0, no city check is made and the data is read at once.
            JSONObject cityNoObj = insetSet.getJSONObject(0);
            String cityNoApdu = cityNoObj.getString("inst");
            String methodApdu = cityNoObj.getString("alg_type");
            if (Utils.isEmpty(cityNoApdu) && Utils.isEmpty(methodApdu) && mConfigCityCode == 0) {
                initFlage(cardApp, lineObj); //将标志位赋值
                parseData(cardApp, tag, insetSet, params);
            } else {
                Response resp = Utils.execCapdu(tag, cityNoApdu);
                // 获取城市编号
                if (resp != null && resp.isOkey()) {// 成功
                    cardApp.setHasException(false);
                    // A return of 0 means the city number was decoded and getCityNo can be
                    // compared. Any other value keeps result true and records the raw response in
                    // params under the instruction's name.
                    int flg = parseCityNo(cardApp, resp, cityNoObj);
                    if (flg == 0) {// 获得城市编号成功
                        Log.i("CFT", "currentCityNo: " + cardApp.getCityNo());
                        // A match loads the flags from lineObj before reading data. A mismatch
                        // marks the application unsupported and rejects the entry.
                        if (mConfigCityCode == cardApp.getCityNo()) {
                            initFlage(cardApp, lineObj); //将标志位赋值
                            parseData(cardApp, tag, insetSet, params);
                            // 城市编号为1000时，余额需扣除另行读取的金额
                            if (mConfigCityCode == 1000) {
                                String banlace = cardApp.getBalance();
                                if (!TextUtils.isEmpty(banlace)) {
                                    BalanceModel model = cardApp.getBalanceModel();
                                    if (model != null) {
                                        String methodName = model.getMethodName();
                                        int start = model.getStart();
                                        int end = model.getEnd();
                                        String allCapdu = model.getCapdu();
                                        if (!TextUtils.isEmpty(allCapdu) && !TextUtils.isEmpty(methodName)) {
                                            // Only the first two segments of the model's
                                            // pipe-separated capdu are resent, and both must be
                                            // non-empty, e.g. A|B|C is sent as A|B.
                                            String[] cmds = allCapdu.split("\\|");
                                            if (cmds != null && cmds.length >= 2 && !TextUtils.isEmpty(cmds[0]) && !TextUtils.isEmpty(cmds[1])) {
                                                String cmdbj = cmds[0] + "|" + cmds[1];
                                                Response bjresponse = Utils.execCapdu(tag, cmdbj);
                                                // The method named by the model is looked up on
                                                // AlgorithmUtil by reflection and called with the
                                                // response and the model's start and end. Its result
                                                // is cast to String.
                                                Method method = getMethod(AlgorithmUtil.class, methodName);
                                                if (isMethodExist(method)) {
                                                    String tzbalance = (String) invokeMethod(method, bjresponse, start, end);
                                                    if (!TextUtils.isEmpty(tzbalance)) {
                                                        double qbBanlace = Utils.toDouble(banlace, 0.00);
                                                        double tzBalance = Utils.toDouble(tzbalance, 0.00);
                                                        Log.i("CFT", "qbBanlace: " + qbBanlace);
                                                        Log.i("CFT", "tzBalance: " + tzBalance);
                                                        // The stored balance becomes the difference as a
                                                        // double string, e.g. values 50.0 and 12.5 give
                                                        // 37.5.
                                                        cardApp.setBalance(String.valueOf(qbBanlace - tzBalance));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }

                        } else {
                            cardApp.setSupport(false);// 并非为该城市编号
                            result = false;
                        }
                    } else {
                        JSONObject param = new JSONObject();
                        param.put(cityNoObj.getString("name"), resp.toString());
                        params.put(param);
                    }
                } else {
                    // A missing or non-OK reply to the city query rejects the entry.
                    cardApp.setSupport(false);
                    result = false;
                }
            }
        }

        return result;
    }


    /**
     * 对本卡进行处理,将查询到的信息赋值
     *
     * @param cardApp
     * @param tag
     * @param insetSet
     * @param params
     * @throws JSONException
     * @throws IOException
     */
    private void parseData(CardApp cardApp, StdTag tag, JSONArray insetSet, JSONArray params) throws JSONException, IOException {
        // Instruction indices are fixed: 1 for balance, 3 for card number and 2 for transaction
        // log, while readCardInfo uses 0 for the city. With fewer than four entries, getJSONObject
        // throws JSONException. An empty balance inst skips only the balance query.
        JSONObject balanceObj = insetSet.getJSONObject(1);
        String balanceAPdu = balanceObj.getString("inst");
        if (!Utils.isEmpty(balanceAPdu)) {
            // 获取余额
            BalanceModel model = new BalanceModel();
            model.setCapdu(balanceAPdu);
            Response respBalance = Utils.execCapdu(tag, balanceAPdu);
            if (respBalance == null) {
                cardApp.setHasException(true);
            } else if (respBalance.isOkey()) { // 成功
                parseBalance(cardApp, respBalance, balanceObj, model);
            } else if (respBalance.isUnKnow()) {
                cardApp.setIsLeave(1);
            } else {
                cardApp.setHasException(true);
            }
        }

        if (cardApp.getIsLeave() != 1) {
            // 获取卡号
            JSONObject cardNoObj = insetSet.getJSONObject(3);
            Response respCardNo = Utils.execCapdu(tag, cardNoObj.getString("inst"));
            if (respCardNo == null) {
                cardApp.setHasException(true);
            } else if (respCardNo.isOkey()) {// 成功
                // A successful card-number reply clears any exception flag set by the balance
                // step. If parseCardNo returns false, the raw response is kept in params instead.
                cardApp.setHasException(false);
                if (!parseCardNo(cardApp, respCardNo, cardNoObj)) {
                    JSONObject param = new JSONObject();
                    param.put(cardNoObj.getString("name"), respCardNo.toString());
                    params.put(param);
                }
            } else if (respCardNo.isUnKnow()) {
                cardApp.setIsLeave(1);
            } else {
                cardApp.setHasException(true);
            }

            if (cardApp.getIsLeave() != 1) {
                // Read last, and only if neither earlier step saw an unknown status; the boolean
                // result is ignored.
                JSONObject logObj = insetSet.getJSONObject(2);
                parseTransLog(cardApp, tag, logObj);
            }
        }
    }

    /**
     * Must return 0 after a successful decode so that readCardInfo compares getCityNo with
     * mConfigCityCode. Any other value makes it record the raw response.
     */
    protected abstract int parseCityNo(CardApp cardApp, Response resp, JSONObject cnObj) throws JSONException;

    /**
     * Receives the tag and can therefore send further commands; parseData ignores the return
     * value.
     */
    protected abstract boolean parseTransLog(CardApp cardApp, StdTag tag, JSONObject tlObj) throws IOException, JSONException;

    /**
     * Receives the BalanceModel holding the balance command; parseData ignores the boolean result.
     */
    protected abstract boolean parseBalance(CardApp cardApp, Response resp, JSONObject bObj, BalanceModel model) throws JSONException;

    /**
     * Returning false makes parseData store the raw response in params.
     */
    protected abstract boolean parseCardNo(CardApp cardApp, Response resp, JSONObject cnObj) throws JSONException;
}
