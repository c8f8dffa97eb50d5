/*
 * Asks a server whether an event applies to a province and city, and delivers it to a
 * QueryEventCallback. QueryAct checks that a cached skey and uin exist, then builds the parameters
 * and signs them with an MD5 keyed by the request time modulo 16. It sends them through NetUtils
 * with this object as callback. On success EventUtils turns the response into an
 * EventPackageEntity asynchronously. Both the entity and any request failure reach the callback on
 * the main thread.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.callback.QueryEventCallback;
import com.gardatec.android.qqplugin.entity.EventPackageEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.EventUtils;
import com.gardatec.android.qqplugin.util.HandlerUtils;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.net.URLEncoder;

import tencent.com.nfcsec.CryptoServiceImpl;

public class QueryActModel implements HttpResponseCallback {

    /**
     * Tag for every upToRDM report from this class.
     */
    private static String TAG = QueryActModel.class.getSimpleName();
    private Context mContext;
    private QueryEventCallback mCallback;

    public QueryActModel(QueryEventCallback callback){
        mContext = BuscardAppInterface.getInstance().getApplication().getApplicationContext();
        mCallback = callback;
    }

    /**
     * Returns -1 when credentials are missing or parameter building fails, otherwise the value
     * sendRawRequest returns; in the -1 cases no request is sent and the callback is never
     * invoked.
     */
    public int QueryAct(String province_name, String city_name){

        int ret = -1;

        String skey = BuscardCache.getInstance().getString("SP_CACHE_SKEY", 0);
        String uin = BuscardCache.getInstance().getString("SP_CACHE_UIN", 0);
        if(TextUtils.isEmpty(skey) || TextUtils.isEmpty(uin)){
            BuscardReport.getInstance().upToRDM(TAG, "Query Event skey or uin is null");
            return ret;
        }

        ArrayMap<String, String> param = new ArrayMap<>();
        try{
            long time = System.currentTimeMillis();
            param.put("uin", uin);
            param.put("qq_ver", Constant.QQ_VERSION);
            param.put("skey", skey);
            param.put("skey_type", "2");
            param.put("client_env", Utils.getDeviceInfoJsonStr(mContext));
            // Null names become empty strings before URL encoding; URLEncoder turns spaces into
            // "+" and non-ASCII text into %-escaped UTF-8 bytes, and the sign below covers these
            // encoded forms.
            param.put("province_name", URLEncoder.encode(province_name == null ? "" : province_name, "utf-8"));
            param.put("city_name", URLEncoder.encode(city_name == null ? "" : city_name, "utf-8"));
            param.put("time", String.valueOf(time));
            // Signed before "sign" is put into the map; e.g. time 1000042 gives key 1000042 % 16 =
            // 10.
            String sign = CryptoServiceImpl.getInstance().MD5((int) (time % 16),SignUtil.sortConstructVars(param, false));
            param.put("sign", sign);
        }catch (Exception e){
            BuscardReport.getInstance().upToRDM(TAG, e, "Generate query event params failed, param = " + param);
            return ret;
        }
        ret = NetUtils.getInstance().sendRawRequest(0, AppConfig.actPushUrl,
                param, this, 0, ReportConstant.ModuleEventName.QUERY_ACT_CGI, "other_request_queryeventcgi");
        return ret;
    }

    @Override
    public void onRequestSuccessed(int sequence, ArrayMap<String, String> param, JsonObject data) {

        if (data == null) {
            BuscardReport.getInstance().upToRDM(TAG, "Query event success, but response is null");
            return;
        }

        // A response whose echoed params lack "time" is reported and dropped before the event
        // check.
        if (param == null || TextUtils.isEmpty(param.get("time"))) {
            BuscardReport.getInstance().upToRDM(TAG, "Query event success, but params is error : " + param);
            return;
        }

        // 解析json包装成EventPackageEntity
        boolean hasact = Utils.getKeyAsBoolean(data, "has_event", false);
        if (hasact){
            // EventUtils reports back through this listener, possibly later; only a non-null
            // entity reaches mCallback.
            EventUtils.getInstance(mContext).getEventPackageEntity(data, new EventUtils.EventUtilsCallback() {


                @Override
                public void onEventPackageEntityReady(final EventPackageEntity entity) {
                    if(entity == null){
                        BuscardReport.getInstance().upToRDM(TAG, "EventPackageEntity has ready, but entity is null");
                    }else{

                        HandlerUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if(mCallback != null){
                                    mCallback.onQueryEventSuccessed(entity);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEventPackageEntityProcessFailed() {
                    BuscardReport.getInstance().upToRDM(TAG, "EventPackageEntity process failed");
                }
            });
        }

    }

    @Override
    public void onRequestFailed(int sequence, final int retcode, ArrayMap<String, String> param, JsonObject data) {
        // Failure is always posted, and the null check runs on the main thread at delivery time.
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onQueryEventFailed(retcode);
                }
            }
        });
    }
}
