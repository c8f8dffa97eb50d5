/*
 * Runs a JSON card configuration against an NFC card for a recharge order, trying the
 * configuration entries for the order's city first. writeCard connects a StdTag over IsoDep,
 * stores it on the IcCard, reorders the config with orderCityFirst and hands the text to the
 * inherited parserConfig. The doProcessing override handles one entry's instruction list in array
 * order. A type 1 select decides whether the entry fits the card, and only after that are card
 * info, verification responses and doubt responses collected. A JSONException from reordering or
 * parsing is absorbed by flagging the returned CardApp.
 */
package com.gardatec.android.qqplugin.nfc.pboc;

import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.IcCard;
import com.gardatec.android.qqplugin.nfc.Iso7816.StdTag;
import com.gardatec.android.qqplugin.util.LogUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCard extends QueryCardInfo {

    /**
     * Compared with each entry's standard_code; a value of 0 or less turns reordering off.
     */
    private final int mOrderCityNo;

    public RechargeCard(int orderCityNo) {
        mOrderCityNo = orderCityNo;
    }

    /**
     * The tag is connected and stored on icCard but not closed in this method. An IOException from
     * connecting or from card exchanges reaches the caller, while the CardApp is returned even
     * after a JSONException.
     */
    public CardApp writeCard(IsoDep isoDep, IcCard icCard, String configString)
            throws IOException {
        StdTag tag = new StdTag(isoDep);
        tag.connect();

        CardApp application = createApplication();
        icCard.setTag(tag);
        try {
            parserConfig(tag, orderCityFirst(configString), application, icCard);
        } catch (JSONException e) {
            application.setHasException(true);
        }
        return application;
    }

    /**
     * Puts the entries whose standard_code is the order's city number ahead of the others, so the
     * card is tried against them first. A number of 0 or less keeps the config as it is.
     */
    private String orderCityFirst(String configString) throws JSONException {
        if (mOrderCityNo <= 0) {
            return configString;
        }
        JSONArray src = new JSONArray(configString);
        JSONArray dst = new JSONArray();
        // Two passes keep the original order within each group, e.g. codes [3, 7, 3] with order
        // city 7 become [7, 3, 3]. optInt gives 0 for a missing or non-numeric standard_code, and
        // mOrderCityNo is positive here, so such entries always land in the second group.
        for (int i = 0; i < src.length(); i++) {
            if (src.getJSONObject(i).optInt("standard_code") == mOrderCityNo) {
                dst.put(src.getJSONObject(i));
            }
        }
        for (int i = 0; i < src.length(); i++) {
            if (src.getJSONObject(i).optInt("standard_code") != mOrderCityNo) {
                dst.put(src.getJSONObject(i));
            }
        }
        return dst.toString();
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
        // The flag survives across iterations and only the type 1 branch can first set it, so a
        // select instruction must come earlier in instArr for types 2 to 4 to do anything. Type 2
        // can reset it to false, which then blocks every later type in the list.
        boolean isThisCardConfig = false;
        for (int j = 0; j < instArr.length(); j++) {
            JSONObject instObj = instArr.getJSONObject(j);
            int instType = instObj.getInt("inst_type"); // 指令类型
            JSONArray insetSet = instObj.getJSONArray("inst_set"); // 对应的指令集

            // inst_type values other than 1 to 4 are ignored.
            switch (instType) {
                case 1:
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

                            // The last character of the collected responses is dropped before
                            // storing. An empty instruction set, a null icCard, or a null or empty
                            // builder leaves the previously stored value in place.
                            if (insetSet.length() > 0) {
                                if (icCard != null) {
                                    if (rapdsBd != null) {
                                        if (rapdsBd.length() >= 1) {
                                            icCard.setRapdus(rapdsBd.deleteCharAt(rapdsBd.length() - 1).toString());
                                        }
                                    }
                                }
                            }

                        }
                    }
                    break;

                // Same handling as type 3, but the result is stored as doubt responses.
                case 4:
                    LogUtil.d("CFT", "存疑--" + insetSet);

                    LogUtil.d("CFT", "isThisCardConfig--" + isThisCardConfig);
                    LogUtil.d("CFT", "验卡app.getIsLeave()--" + cardApp.getIsLeave());
                    if (isThisCardConfig) {
                        if (cardApp.getIsLeave() == 0) {
                            StringBuilder rapdsBd = getRapduParam(insetSet, tag, cardApp);

                            if (insetSet.length() > 0) {
                                if (icCard != null) {
                                    if (rapdsBd != null) {
                                        if (rapdsBd.length() >= 1) {
                                            icCard.setDoubtApdus(rapdsBd.deleteCharAt(rapdsBd.length() - 1).toString());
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

}
