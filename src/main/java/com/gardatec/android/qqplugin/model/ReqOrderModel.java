/*
 * Builds and sends the pre-order request for a card payment and hands the parsed reply to a
 * ReqOrderCallback on the main thread. reqOrder assembles the form from the chosen pay method, the
 * amount, the white-list result and the card fields. It then sends the form encrypted, using a
 * sequence seed and key read from BuscardCache. The network layer later calls onRequestSuccessed
 * or onRequestFailed on this object. Both paths build an OrderResult and post the delivery to the
 * main handler, where mCallback is checked for null only when the posted task runs.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.callback.ReqOrderCallback;
import com.gardatec.android.qqplugin.entity.AmountEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.Utils;

import java.net.URLDecoder;

/**
 * 预下单
 */
public class ReqOrderModel implements HttpResponseCallback {
    
    /**
     * Receiver of the order outcome. It is checked for null at delivery time rather than at
     * posting time.
     */
    private ReqOrderCallback       mCallback;
    /**
     * Application context from the host interface, used for the device id and the base cache
     * lookups.
     */
    private Context         mContext;
    
    public ReqOrderModel(ReqOrderCallback callback){
        mCallback = callback;
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
    }
    
    /**
     * 请求预下单
     * @return requestId
     */
    public int reqOrder(String payMethod, AmountEntity amount, ReqWhiteListModel.WhiteListResult whiteList, CardApp app){
        ArrayMap<String, String> param = buildParams(payMethod, amount, whiteList, app);
        int encrptSeed = BuscardCache.getInstance().getInt("cache_clencrpt_seq", 0, 0);
        String encryptKey = BuscardCache.getInstance().getString("cache_qnfc_first_key", 1);
        // Returns the request id from NetUtils. The reply arrives later through this object's
        // HttpResponseCallback methods.
        return NetUtils.getInstance().sendNextEncrypt(0, Constant.URI_BUS_CARD_ORDERS_CGI, param, true, encrptSeed, false, 
            encryptKey, this, 0, ReportConstant.ModuleEventName.PUTORDER_CGI, "putorder_request_putordercgi");
    }
    
    @Override
    public void onRequestSuccessed(int seq, ArrayMap<String, String> param, final JsonObject respObject) {
        // Parsing runs on the network callback thread and only the delivery is posted. A null body
        // yields a null OrderResult passed to onReqOrderSuccessed.
        final OrderResult result = parseSuccess(respObject);
        HandlerUtils.getMainHandler().post(new Runnable(){
            @Override
            public void run() {
                if(mCallback != null){
                    mCallback.onReqOrderSuccessed(result);
                }
            }
        });
    }
    
    private OrderResult parseSuccess(JsonObject respObject){
        OrderResult result = null;
        if(respObject != null){
            result = new OrderResult();
            result.token = Utils.getKeyAsString(respObject, "token_id", "");
            result.payMethod = Utils.getKeyAsString(respObject, "pay_method", "");
            // Only the reservoir pay method has its attach value extracted.
            if(!TextUtils.isEmpty(result.payMethod) && "reservoir".equals(result.payMethod)){
                try {
                    String attachStr = Utils.getKeyAsString(respObject, "attach", "");
                    // Takes everything after the first "attach=" and URL-decodes it as UTF-8. For
                    // example, "x=1&attach=a%26b" gives "a&b". Any exception leaves attach null.
                    result.attach = URLDecoder.decode(attachStr.substring(attachStr.indexOf("attach=") + "attach=".length()), "UTF-8");
                }catch (Exception e) {
                    // ignore
                }
            }
        }
        return result;
    }

    @Override
    public void onRequestFailed(int seq, final int retCode, ArrayMap<String, String> param, JsonObject respObject) {
        // Without a body the callback receives only the return code and a null result.
        if(respObject == null){
            HandlerUtils.getMainHandler().post(new Runnable(){
                @Override
                public void run() {
                    if(mCallback != null){
                        mCallback.onReqOrderFailed(retCode, null);
                    }
                }
            });
        }else{
            // With a body, retresult, tm, retmsg and card_bind_uin are copied, each defaulting to
            // an empty string, together with the return code.
            final OrderResult result = new OrderResult();
            result.retResult = Utils.getKeyAsString(respObject, "retresult", "");
            result.timeline = Utils.getKeyAsString(respObject, "tm", "");
            result.retCode = retCode;
            result.retMsg = Utils.getKeyAsString(respObject, "retmsg", "");
            result.card_bind_uin = Utils.getKeyAsString(respObject, "card_bind_uin", "");
            HandlerUtils.getMainHandler().post(new Runnable(){
                @Override
                public void run() {
                    if(mCallback != null){
                        mCallback.onReqOrderFailed(retCode, result);
                    }
                }
            });
        }
    }
    
    private ArrayMap<String, String> buildParams(String payMethod, AmountEntity amount, ReqWhiteListModel.WhiteListResult whiteList, CardApp app){
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("version", "1.0");
        param.put("qq_ver", Constant.QQ_VERSION);
        // For reservoir, the caller's AmountEntity is changed in place: coupon id becomes empty
        // and coupon amount "0" before both are sent below. pay_fee is sent the same way in both
        // branches.
        if(!TextUtils.isEmpty(payMethod) && payMethod.equals("reservoir")){
            amount.hongbaoId = "";
            amount.hongbaoAmount = "0";
            param.put("pay_fee", amount.amountFen);
        }else{
            param.put("pay_fee", amount.amountFen);
        }
        // Balance, city code, physical card id, card type, ATS and rapdu are taken directly from
        // the CardApp fields.
        param.put("balance", String.valueOf(app.balance));
        param.put("device_id", Utils.getDeviceIMEI(mContext.getApplicationContext()));
        param.put("device_type", Utils.getDeviceType());
        param.put("city_code", String.valueOf(app.standardCode));
        param.put("card_id", app.phyNo);
        param.put("uin", BuscardCache.getInstance().getString("SP_CACHE_UIN", 0));
        param.put("card_phy_type", app.cardType);
        
        param.put("coupon_id", amount.hongbaoId);
        param.put("coupon_amount", amount.hongbaoAmount);
       
        param.put("ats", app.ats);
        param.put("rapdu", app.verifyRapdu);
        // protocols is empty when no white-list result is given; otherwise it carries the protocol
        // id parsed by ReqWhiteListModel.
        param.put("protocols", whiteList != null ? whiteList.protocolId : "");
        param.put("pay_method", payMethod);
        // Channel and activity ids come from the base cache rather than BuscardCache.
        String channel_id = BaseCache.getInstance(mContext.getApplicationContext()).getString("cache_from_channelid_bi", 0);
        String act_id = BaseCache.getInstance(mContext.getApplicationContext()).getString("cache_from_actid", 0);

        param.put("channel_id", channel_id);
        param.put("act_id", act_id);
        return param;
    }
    
    /**
     * One holder serves both outcomes: token, payMethod and attach are set on success; retResult,
     * timeline, retCode, retMsg and card_bind_uin on failure.
     */
    public static class OrderResult{
        public String token;
        public String retResult;
        public String timeline;
        public int retCode;
        public String retMsg;
        public String card_bind_uin;
        public String payMethod;
        public String attach;
        /**
         * Defaults to true and is not changed in this class.
         */
        public boolean signSucc = true; 
    }
    
}
