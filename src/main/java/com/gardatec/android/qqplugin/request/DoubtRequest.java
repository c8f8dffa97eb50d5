/*
 * Sends a signed doubt request built from a CardEntity and reports its outcome. requestDoubt fills
 * in the parameters and picks a signing key, then postSignedRequest sends the request. The base
 * class later calls onRequestSucceeded or onRequestFailed, which post a callback action to the
 * PayResultCallback listeners and send timing or error reports.
 */
package com.gardatec.android.qqplugin.request;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.device.DeviceInfo;
import com.gardatec.android.qqplugin.cache.EncryptLruCache;
import com.gardatec.android.qqplugin.callback.PayResultCallback;
import com.gardatec.android.qqplugin.entity.CardEntity;
import com.gardatec.android.qqplugin.net.CallbackNetBase;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.AppConfig;
import com.gardatec.android.qqplugin.util.Utils;

public class DoubtRequest extends CallbackNetBase<PayResultCallback> {
    private static String TAG = DoubtRequest.class.getSimpleName();
    public DoubtRequest(Context context) {
        super(context);
    }

    @Override
    protected void onRequestFailed(int requestCode, int errorCode, ArrayMap<String, String> params, JsonObject response) {
        // The error code goes where DoubtIndexCallback expects an index, so listeners receive it
        // as the first onResult argument.
        postCallback(new DoubtIndexCallback(this, errorCode, params, response));
        ReportFacade.getInstance().reportError(ReportConstant.ModuleEventName.DOUBT, "doubt_request_doubtcgi", null, errorCode, Utils.buildLogMessage(params, response), null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.DOUBT, "doubt_request_doubtcgi", null, errorCode, Utils.buildLogMessage(params, response), null);
    }

    @Override
    protected void onRequestSucceeded(int requestCode, ArrayMap<String, String> params, JsonObject response) {
        postCallback(new DoubtCallback(this, params, response));
        // Latency is the gap between the base class's last request and response timestamps; the
        // gray report logs success with code 0.
        ReportFacade.getInstance().reportEvent(ReportConstant.ModuleEventName.DOUBT, "doubt_request_doubtcgi", lastResponseTime - lastRequestTime, null);
        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.DOUBT, "doubt_request_doubtcgi", null, 0, Utils.buildLogMessage(params, response), null);
    }

    public void requestDoubt(CardEntity cardEntity) {
        ArrayMap<String, String> signedParams = new ArrayMap<String, String>();
        // Values come from CardEntity getters whose names differ from the keys, e.g.
        // transaction_id from getSubtitle and card_no from getButtonText; status and count become
        // strings by concatenation with an empty string.
        signedParams.put("ver", cardEntity.getTitle());
        signedParams.put("transaction_id", cardEntity.getSubtitle());
        signedParams.put("uin", prefs.getString("SP_CACHE_UIN", null));
        signedParams.put("load_cur", cardEntity.getIconUrl());
        signedParams.put("client_env", DeviceInfo.buildClientEnv(context));
        signedParams.put("city_code", "" + cardEntity.getStatus());
        signedParams.put("card_type", cardEntity.getLinkUrl());
        signedParams.put("card_no", cardEntity.getButtonText());
        signedParams.put("load_fee", cardEntity.getTipText());
        signedParams.put("step", "" + cardEntity.getCount());
        signedParams.put("rapdu", cardEntity.getHint());

        // The sequence index comes from the encrypted cache, 0 when absent, and is used both to
        // derive a step key and as the key index of the signed request.
        int index = EncryptLruCache.getInstance(context).getInt("cache_clencrpt_seq", 0, 0);
        String firstKey = EncryptLruCache.getInstance(context).getString("cache_qnfc_first_key", 1);
        String key = firstKey;
        // Step 0 signs with the cached first key; any later step derives its key with desEncrypt
        // from the index and the entity's color value.
        if (cardEntity.getCount() > 0)
            key = Utils.desEncrypt(index, cardEntity.getColor());
        super.postSignedRequest(0, AppConfig.loadDoubtUrl, signedParams, index, key);
    }
}
