/*
 * Builds and posts an order-list query, then routes the parsed outcome to OrderListener callbacks
 * and reports. queryOrder assembles a business map and encrypts it using hashes of the stored skey
 * and uin. It wraps that ciphertext with login fields in a second map, encrypts the second map and
 * sends the result with doPost. The success hook posts OrderCallback and reports the elapsed time
 * plus a gray entry with seq 0. The error hook posts OrderWithSeqCallback and sends an error
 * report and a gray error report.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.listener.OrderListener;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * 查询订单引擎
 */
public class OrderEngine extends com.gardatec.android.qqplugin.net.BaseRequest<OrderListener> {
    private static String TAG = OrderEngine.class.getSimpleName();

    /**
     * 包序
     */
    private int sequence;

    /**
     * @param context 请求上下文
     */
    public OrderEngine(Context context) {
        super(context);
    }

    /**
     * 查询订单
     */
    public void queryOrder() {
        // Every value is fixed text except uin, qq_ver, skey and time.
        ArrayMap bizMap = new ArrayMap();
        bizMap.put("query_type", "1");
        bizMap.put("ver", "2.0");
        bizMap.put("offset", "0");
        bizMap.put("limit", "10");
        bizMap.put("data_type", "2");
        // uin falls back to null and skey falls back to an empty string when prefs holds no value
        // for them.
        bizMap.put("uin", prefs.getString("SP_CACHE_UIN", null));
        bizMap.put("source", "SDK");
        bizMap.put("qq_ver", AppConfig.version);
        bizMap.put("skey", prefs.getString("SP_CACHE_SKEY", ""));
        bizMap.put("skey_type", String.valueOf(2));
        // The current epoch milliseconds become text here. The same value is copied into commonMap
        // below, so both layers carry one timestamp.
        bizMap.put("time", String.valueOf(System.currentTimeMillis()));
        // Both hashes are taken from bizMap, so skey and uin must be put into it before these
        // calls.
        int skeyHash = getSkeyHash(bizMap);
        int uinHash = getUinHash(bizMap);
        // The inner pass uses the two hashes and true; the outer pass below uses 0, 0 and false.
        String signRspEncrypt = encryptMap(bizMap, skeyHash, uinHash, true);//加密
        ArrayMap commonMap = new ArrayMap();
        // If the inner result is null or empty, commonMap stays empty and encryptMap gets no
        // req_text, yet the POST below is still sent.
        if (!Utils.isEmpty(signRspEncrypt)) {//加密后的
            commonMap.put("req_data", signRspEncrypt);
            commonMap.put("skey", bizMap.get("skey"));
            commonMap.put("skey_type", bizMap.get("skey_type"));
            commonMap.put("uin", bizMap.get("uin"));
            commonMap.put("time", bizMap.get("time"));
            commonMap.put("alg_ver", AppConfig.protocolVersion);
        }
        // This outer pass runs even when commonMap is empty; its result is used only when the
        // inner result was non-empty.
        String encryptRequest = encryptMap(commonMap, 0, 0, false);
        ArrayMap encryptMap = new ArrayMap();
        if (!Utils.isEmpty(signRspEncrypt)) {
            encryptMap.put("req_text", encryptRequest);
        }
        // sequence takes the uin hash computed above.
        sequence = uinHash;
        // The plain bizMap and the encrypted map go to doPost together, with event id 0.
        doPost(0, AppConfig.queryOrderListUrl, bizMap, encryptMap,
                true, 0);
    }


    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new OrderWithSeqCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryordercgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryordercgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new OrderCallback(this, bizMap, gson));
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryordercgi",
                lastResponseTime - lastRequestTime, null);
        // The seq is fixed at 0 because this hook receives no seq.
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER,
                "other_request_queryordercgi", null, 0,
                Utils.buildLogMessage(bizMap, gson), null);
    }
}
