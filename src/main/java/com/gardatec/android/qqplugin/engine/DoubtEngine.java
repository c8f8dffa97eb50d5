/*
 * Sends a signed doubt request built from a DoubtInfo and routes the parsed outcome to listener
 * callbacks and reports. requestDoubt fills eleven string fields, picks the signing key by step
 * and posts to AppConfig.loadDoubtUrl with event id 0. onResultParsed posts DoubtCallback and
 * reports the elapsed time plus a gray entry with seq 0. onResponseParsed posts PhoneCodeCallback
 * and sends both an error report and a gray error report carrying the seq.
 */
package com.gardatec.android.qqplugin.engine;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.entity.DoubtInfo;
import com.gardatec.android.qqplugin.listener.DoubtListener;
import com.gardatec.android.qqplugin.net.BaseRequest;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

/**
 * doubt请求引擎
 */
public class DoubtEngine extends BaseRequest<DoubtListener> {
    private static String TAG = DoubtEngine.class.getSimpleName();

    /**
     * @param context 请求上下文
     */
    public DoubtEngine(Context context) {
        super(context);
    }

    @Override
    protected void onResponseParsed(int eventId, int seq, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new PhoneCodeCallback(this, seq, bizMap, gson));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.DOUBT,
                "doubt_request_doubtcgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
        // This call takes the same module, name, seq and log text as the error report above; only
        // the reporting method differs.
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.DOUBT,
                "doubt_request_doubtcgi", null, seq,
                Utils.buildLogMessage(bizMap, gson), null);
    }

    @Override
    protected void onResultParsed(int eventId, ArrayMap<String, String> bizMap, JsonObject gson) {
        postCallback(new DoubtCallback(this, bizMap, gson));
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.DOUBT,
                "doubt_request_doubtcgi",
                lastResponseTime - lastRequestTime, null);
        // The gray report is also sent on success, with seq fixed at 0 because this hook receives
        // no seq.
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.DOUBT,
                "doubt_request_doubtcgi", null, 0,
                Utils.buildLogMessage(bizMap, gson), null);
    }
    /**
     * 发送doubt请求
     */
    public void requestDoubt(DoubtInfo doubtInfo) {
        // doubtInfo must be non-null, because every getter call below would otherwise throw a
        // NullPointerException.
        ArrayMap params = new ArrayMap();
        params.put("ver", doubtInfo.getVer());
        params.put("transaction_id", doubtInfo.getTransactionId());
        // uin comes from the inherited prefs under SP_CACHE_UIN, with null as the fallback when
        // nothing is stored.
        params.put("uin", prefs.getString("SP_CACHE_UIN", null));
        params.put("load_cur", doubtInfo.getLoadCur());
        params.put("client_env", DeviceInfo.buildClientEnv(context));
        // Concatenating with "" turns the numeric city code into its decimal text; for example, 42
        // becomes "42".
        params.put("city_code", ""+doubtInfo.getCityCode());
        params.put("card_type", doubtInfo.getCardType());
        params.put("card_no", doubtInfo.getCardNo());
        params.put("load_fee", doubtInfo.getLoadFee());
        // The step is converted the same way, so 2 becomes "2". The same step value also chooses
        // the signing key below.
        params.put("step", ""+doubtInfo.getStep());
        params.put("rapdu", doubtInfo.getRapdu());
        int nfcSeq = BaseCache.getInstance(context).getInt(
                "cache_clencrpt_seq", 0, 0);
        String nfcKey = BaseCache.getInstance(context).getString(
                "cache_qnfc_first_key", 1);
        String pk;
        // A step above 0 derives the key with Utils.decStr from the cached sequence number and
        // DoubtInfo's key data. A step of 0 or below uses the cached first key directly. For
        // example, step 1 takes the decStr branch and step 0 takes nfcKey.
        if(doubtInfo.getStep() > 0) {
            pk = Utils.decStr(nfcSeq, doubtInfo.getKeyData());
        } else {
            pk = nfcKey;
        }
        // The event id is fixed at 0 for every doubt request, whatever the caller.
        super.postSignedRequest(0,
                AppConfig.loadDoubtUrl, params, nfcSeq, pk);
    }
}
