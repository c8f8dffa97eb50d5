/*
 * Keeps one parsed CardJs configuration on top of EncryptLruCache. putCardJs parses JSON text,
 * indexes its city configs, puts the object in the in-memory object cache and writes an encrypted,
 * signed copy to shared preferences. getCardJs returns the in-memory object if present. Otherwise
 * it checks the stored sign, decrypts, parses and caches the result again. Both methods report
 * errors through ReportFacade instead of throwing, so callers see null or no change on failure.
 */
package com.gardatec.android.qqplugin.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.gson.CardJs.CityConfig;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.SignUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardJsCache
{

    /**
     * Lazy singleton; synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CardJsCache getInstance()
    {
        if (instance == null) {
            instance = new CardJsCache();
        }
        return instance;
    }

    // Rearrange the item for easier querying.
    private static void indexCityConfigs(CardJs objCardJs) {
        // Each config is keyed by standard_code + card_type. A later config with the same key
        // replaces an earlier one, and the LinkedHashMap keeps list order. When data is null,
        // dataObject is left as parsed.
        if (objCardJs.data != null) {
            LinkedHashMap<String, CityConfig> objectMap = new LinkedHashMap<String, CityConfig>();
            for (CityConfig cityConfig: objCardJs.data) {
                objectMap.put(cityConfig.standard_code+cityConfig.card_type, cityConfig);
            }
            objCardJs.dataObject = objectMap;
        }
    }

    /**
     * Null or empty content is ignored. Parsing is lenient, so JSON with minor syntax deviations
     * can still load. A null parse result is reported and nothing is stored.
     */
    public void putCardJs(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                Gson gson = new Gson();
                JsonReader jsonReader = new JsonReader( new StringReader(content));
                jsonReader.setLenient(true);
                CardJs cardjs = gson.fromJson(jsonReader, CardJs.class);
                if (cardjs == null) {
                    ReportFacade.getInstance().reportException(null, "putCardJs cardJsObj is null;", null);
                }
                else {
                    // Indexing runs before caching, so readers of the object cache always get
                    // dataObject filled in.
                    indexCityConfigs(cardjs);
                    // Add to Obj Cache.
                    cache.getObjectCache().put("buscard_cardjs", cardjs);

                    // Add to SharePreference file.
                    SharedPreferences preferences =cache.getPreferences();
                    // The object cache was already updated, so with no preferences the config
                    // lives only in memory for this process.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        try {
                            // The raw JSON is encrypted with the value key index, and the sign is
                            // computed over the encrypted text. getCardJs recomputes exactly this
                            // sign before decrypting.
                            String encryptValue = Utils.encryptDes(cache.getValueKeyIndex(), content);
                            String sign = SignUtil.md5Sign(cache.getSignKeyIndex(), encryptValue);
                            editor.putString("buscard_cardjs", encryptValue);
                            editor.putString("buscard_cardjs_sign", sign);
                            // Any failure from here to the end of the block is reported as a
                            // commit failure, and the in-memory copy stays in place.
                            editor.commit();
                            if (!TextUtils.isEmpty(content)) {
                                // The diagnostic message holds only lengths, never the content
                                // itself.
                                StringBuilder msg = new StringBuilder("");
                                try {
                                    msg.append("putCardJs: cardjsLength=");
                                    msg.append(content.length() + ",; ");
                                    msg.append("encValueLength=");
                                    msg.append(encryptValue == null ? "null " : String.valueOf(encryptValue.length()));
                                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                                    String msgStr = msg.toString();
                                    int index = 1;
                                    String paramName;
                                    // Splits the message into pieces of at most 5000 characters
                                    // named putCardJs_1, putCardJs_2 and so on, each ending in
                                    // ';'. A 12000-character message would give pieces of 5000,
                                    // 5000 and 2000.
                                    while (msgStr.length() > 5000) {
                                        String msgParam = msgStr.substring(0, 5000);
                                        msgStr = msgStr.substring(5000);
                                        paramName = "putCardJs_" + index;
                                        index++;
                                        paramsMap.put(paramName, msgParam + ";");
                                    }
                                    if (msgStr.length() > 0) {
                                        paramName = "putCardJs_" + index;
                                        paramsMap.put(paramName, msgStr + ";");
                                    }
                                    ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, -1, "putCardJs", paramsMap);
                                } catch (Throwable e) {
                                    // If building the pieces fails, the message built so far is
                                    // sent as the error text with no parameters.
                                    ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, -1, msg.toString(), null);
                                }
                            }
                        }
                        catch (Throwable e) {
                            ReportFacade.getInstance().reportException(e, "putCardJs commit failed;", null);
                        }
                    }
                }
            }catch (Exception e) {
                // Parsing or caching errors are reported and swallowed, leaving whatever was
                // cached before.
                ReportFacade.getInstance().reportException(e, "putCardJs exception;", null);
            }
        }
    }



    /**
     * Returns null when preferences are missing, nothing is stored, the sign does not match,
     * decryption yields empty text or parsing fails.
     */
    public CardJs getCardJs() {
        // The in-memory object is used first. Preferences are read only on a miss, for example
        // after the LRU has evicted the entry or the process has restarted.
        Object cacheJsObj = cache.getObjectCache().get( "buscard_cardjs" );
        CardJs cardjs = null;
        if (cacheJsObj == null) {
            String ret = "" ;
            try {
                SharedPreferences preference = cache.getPreferences();
                if (preference == null) {
                    cardjs = null;
                    return cardjs;
                }

                String cacheFileValue = preference.getString("buscard_cardjs", "");
                String signFileValue = preference.getString("buscard_cardjs_sign", "");
                if ((TextUtils.isEmpty(cacheFileValue)) || (TextUtils.isEmpty(signFileValue))) {
                    cardjs = null;
                    return cardjs;
                }

                // The sign is recomputed over the stored encrypted text and compared with the
                // stored sign. A mismatch returns null without decrypting.
                String signValue = SignUtil.md5Sign(cache.getSignKeyIndex(), cacheFileValue);
                if (!signFileValue.equals(signValue)) {
                    cardjs = null;
                    return cardjs;
                }
                // Decryption uses the same value key index as putCardJs, so both depend on the
                // indices that EncryptLruCache derives from the device.
                ret = Utils.desEncrypt(cache.getValueKeyIndex(), cacheFileValue);
                if (!TextUtils.isEmpty(ret)) {
                    Gson gson = new Gson();
                    JsonReader jsonReader = new JsonReader(new StringReader(ret));
                    jsonReader.setLenient(true);
                    cardjs = gson.fromJson(jsonReader, CardJs.class);
                    // Only a successful parse is cached again, so a stored value that parses to
                    // null is decoded again on every call.
                    if (cardjs != null) {
                        indexCityConfigs(cardjs);
                        cache.getObjectCache().put("buscard_cardjs", cardjs);
                    }
                    // Reports the stored and decrypted lengths, split into 5000-character pieces
                    // the same way as in putCardJs.
                    StringBuilder msg = new StringBuilder("");
                    try {
                        msg.append("getCardJs: cacheFileValueLength=");
                        msg.append(cacheFileValue.length() + ",; ");
                        msg.append("retLength=");
                        msg.append(ret.length());
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        String msgStr = msg.toString();
                        int index = 1;
                        String paramName;
                        while (msgStr.length() > 5000) {
                            String msgParam = msgStr.substring(0, 5000);
                            msgStr = msgStr.substring(5000);
                            paramName = "getCardJs_" + index;
                            index++;
                            paramsMap.put(paramName, msgParam + ";");
                        }
                        if (msgStr.length() > 0) {
                            paramName = "getCardJs_" + index;
                            paramsMap.put(paramName, msgStr + ";");
                        }
                        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, -1, "getCardJs", paramsMap);
                    } catch (Throwable e) {
                        ReportFacade.getInstance().reportGrayError(ReportConstant.ModuleEventName.OTHER, "other_common", null, -1, msg.toString(), null);
                    }

                }
            }catch (Exception e) {
                // On failure, cache_cardjs_version is reset to 0 as a plain entry. The exception
                // is then reported with the decrypted text, or with a null marker plus the parsed
                // object when no text was produced.
                cache.putInt("cache_cardjs_version", 0, 0);
                String msg = "";
                if (ret == null) {
                    if (cardjs != null) {
                        msg = cardjs.toString();
                    } else {
                        msg = "null";
                    }
                    msg = "null; cardjs=" + msg;
                } else {
                    msg = ret;
                }
                ReportFacade.getInstance().reportException(e, "getCardJs exception;ret=" + msg, null);
            }
        } else {
            cardjs = (CardJs)cacheJsObj;
        }
        return cardjs;
    }




    /**
     * Binds to the EncryptLruCache singleton created from the application's context. That cache
     * supplies the object cache, the preferences and both key indices.
     */
    private CardJsCache()
    {
        cache = EncryptLruCache.getInstance(BuscardAppInterface.getInstance().getApplication().getApplicationContext());
    }

    private static final String TAG = CardJsCache.class.getSimpleName();
    private EncryptLruCache cache;
    private static CardJsCache instance = null;

}
