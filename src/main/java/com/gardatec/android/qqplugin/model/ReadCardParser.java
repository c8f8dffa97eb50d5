/*
 * Static checks that turn one card command group's responses (an NFCRespSet) and its configured
 * step (a CardJs.InstSet) into fields of a CardApp, each returning true on success and false
 * otherwise. A null CardApp only logs an error. Null or incomplete parameters set app.errType to 3
 * and send an error log under the querycard action. When a response set fails and reports isLeave,
 * errType becomes 1. The decoding itself happens elsewhere: instSet.alg_type names a static
 * AlgorithmUtil method that Utils.invokeMethod calls by reflection. Each parser here uses its own
 * fixed parameter signature, so the configured name must match the signature that parser passes.
 */
package com.gardatec.android.qqplugin.model;

import android.text.TextUtils;

import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.NFCResp;
import com.gardatec.android.qqplugin.nfc.NFCRespSet;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.AlgorithmUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.util.ArrayList;

/**
 * 解析读卡数据
 */
public class ReadCardParser {
    private static final String TAG = NoticeModel.class.getSimpleName();
    /**
     * Shared reporter used for every error log in this class.
     */
    private static final BuscardReport report = BuscardReport.getInstance();
    /**
     * Action and module tags attached to every error log sent from this class, so all parser
     * failures are grouped under one query event.
     */
    private static final String ACTION = "querycard";
    private static final ReportConstant.ModuleEventName MODULE = ReportConstant.ModuleEventName.QUERYCARD;
    
    /**
     * selectApp结果解析
     * @param resps 命令响应集合
     * @param instSet 命令的解析过程配置
     * @return true:解析成功
     */
    public static boolean parseSelectApp(CardApp app, NFCRespSet resps, CardJs.InstSet instSet){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseSelectApp cardApp is null");
        }
        
        else if(resps==null || instSet==null){
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseSelectApp params is null");
            app.errType = 3;
            result = false;
        }
        
        else if(!resps.getLastResp().isSuccessed()){
            // Keeps the earlier errType unless the response set reports isLeave, in which case it
            // becomes 1.
            app.errType = resps.isLeave() ? 1 : app.errType;
            result = false;
        }
        
        else if(!TextUtils.isEmpty(instSet.alg_type)){
            // Only the last response's hex string is checked. With alg_type empty the method
            // returns true as soon as the last response succeeded, so the reflective check is
            // optional for this step.
            result = (boolean) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, new Class<?>[]{String.class}, resps.getLastResp().getRapduStr());
        }
        
        return result;
    }
    
    /**
     * 自定义命令选择结果解析
     * @return true:解析成功
     */
    public static boolean parseSpecialCmd(CardApp app, NFCRespSet resps, CardJs.InstSet instSet){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseSpecialCmd cardApp is null");
        }
        
        else if(resps==null || instSet==null || TextUtils.isEmpty(instSet.alg_type) || TextUtils.isEmpty(instSet.expect_result)){
            app.errType = 3;
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseSpecialCmd params is null");
        }
        
        else if(resps.isLeave()){
            app.errType = 1;
            result = false;
        }
        
        else{
            // The named method receives the last response's hex and the expected result string,
            // and its boolean return is the outcome.
            result = (boolean) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                new Class<?>[]{String.class, String.class}, resps.getLastResp().getRapduStr(), instSet.expect_result);
        }
        
        return result;
    }
    
    /**
     * 余额读取结果解析
     * @return true:解析成功
     */
    public static boolean parseBalance(CardApp app, NFCRespSet resps, CardJs.InstSet instSet, int cityCode){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseBalance cardApp is null");
        }
        
        else if(resps==null || instSet==null){
            app.errType = 3;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseBalance params is null");
            result = false;
        }
        
        else if(!resps.isSuccessed()){
            app.errType = resps.isLeave() ? 1 : app.errType;
            result = false;
        }
        
        else{
            // Indices 1 and 3 of getAllRespList are decoded with the same start/end window, so for
            // this city the command group must yield at least four responses.
            if(cityCode == 1000){                 // 余额由第2条和第4条响应中的余额相加
                int chargeBalance = (int) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                    new Class<?>[]{byte[].class, Integer.class, Integer.class}, ((NFCResp) resps.getAllRespList().get(1)).getRapduBytes(), 
                    instSet.start, instSet.end);
                
                // A negative decoded value means failure. Returning here leaves app.balance and
                // errType unchanged.
                if(chargeBalance < 0){
                    return false;
                }
                
                int operateBalance = (int) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                    new Class<?>[]{byte[].class, Integer.class, Integer.class}, ((NFCResp) resps.getAllRespList().get(3)).getRapduBytes(), 
                    instSet.start, instSet.end);
                
                if(operateBalance < 0){
                    return false;
                }
                
                // For example, decoded values 1500 and 250 store 1750.
                app.balance = chargeBalance + operateBalance;
            }else{
                // Other cities decode one balance from the last response. No sign check is applied
                // on this path, and it returns true.
                int balance = (int) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                    new Class<?>[]{byte[].class, Integer.class, Integer.class}, resps.getLastResp().getRapduBytes(), 
                    instSet.start, instSet.end);
                
                app.balance = balance;
            }
        }
        
        return result;
    }
    
    /**
     * 卡号解析
     * @return true:成功
     */
    public static boolean parseCardNo(CardApp app, NFCRespSet resps, CardJs.InstSet instSet){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseCardNo cardApp is null");
        }
        
        else if(resps==null || instSet==null || TextUtils.isEmpty(instSet.alg_type)){
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseCardNo params is null");
            app.errType = 3;
            result = false;
        }
        
        else if(!resps.isSuccessed()){
            app.errType = resps.isLeave() ? 1 : app.errType;
            result = false;
        }
        
        else{
            // The whole response set is passed with start/end, so the decoder chooses which
            // responses and bytes form the number. A null or empty result fails without touching
            // errType.
            String cardNo = (String) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                new Class<?>[]{NFCRespSet.class, Integer.class, Integer.class}, resps, instSet.start, instSet.end);
            
            if(TextUtils.isEmpty(cardNo)){
                result = false;
            }else{
                app.cardNo = cardNo;
            }
        }
        
        return result;
    }
    
    /**
     * 城市code解析结果
     * @return true:成功
     */
    public static boolean parseCityNo(CardApp app, NFCRespSet resps, CardJs.InstSet instSet, int cityCode){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseCityNo cardApp is null");
        }
        
        else if(resps==null || instSet==null || TextUtils.isEmpty(instSet.alg_type)){
            app.errType = 3;
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseCityNo params is null");
        }
        
        else if(!resps.getLastResp().isSuccessed()){
            app.errType = resps.isLeave() ? 1 : app.errType;
            result = false;
        }
        
        else{
            try{
                String sCityNo = (String) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                    new Class<?>[]{NFCRespSet.class, Integer.class, Integer.class}, resps, instSet.start, instSet.end);
                // Integer.parseInt throws NumberFormatException for null, empty or non-digit text,
                // which lands in the catch below.
                int nCityNo = Integer.parseInt(sCityNo);
                
                // The decoded number must equal the expected cityCode. For example, "0571" parses
                // to 571 and passes only when cityCode is 571; a mismatch returns false with
                // errType unchanged.
                if(nCityNo != cityCode){
                    result = false;
                }else{
                    app.cityNo = nCityNo;
                }
            }catch(NumberFormatException e){
                app.errType = 3;     // citycode解析异常
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * 解析交易记录
     * @return true:成功
     */
    public static boolean parseTransLog(CardApp app, NFCRespSet resps, CardJs.InstSet instSet){
        boolean result = true;
        
        if(app == null){
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseTransLog cardApp is null");
        }
        
        else if(resps==null || instSet==null || TextUtils.isEmpty(instSet.alg_type)){
            app.errType = 3;
            result = false;
            report.reportErrorLog(MODULE, ACTION, null, -1, "parseTransLog params is null");
        }
        
        else if(resps.isLeave()){
            app.errType = 1;
            result = false;
        }
        
        else{
            // The decoder gets the CardApp and all responses and returns the list. That list
            // replaces app.transLogs even when it is null, and result stays true.
            app.transLogs = (ArrayList) Utils.invokeMethod(AlgorithmUtil.class, instSet.alg_type, 
                new Class<?>[]{CardApp.class, NFCRespSet.class}, app, resps);
        }
        
        return result;
    }
}
