/*
 * Keeps a parsed card configuration in a process-wide singleton, both in an in-memory object cache
 * and in shared preferences as an encrypted string with an MD5 signature. putCardJs parses the
 * JSON leniently, indexes its city entries, puts the object in memory, and then writes the
 * ciphertext and its signature together. getCardJs returns the in-memory object when there is one.
 * Otherwise it checks the stored signature against the stored ciphertext, decrypts, reparses,
 * reindexes and refills memory. Both paths send a gray-log report that holds only string lengths.
 */
package com.gardatec.android.qqplugin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.tencent.mobileqq.buscard.BuscardAppInterface;
import com.gardatec.android.qqplugin.gson.CardJs;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import tencent.com.nfcsec.CryptoServiceImpl;

/**
 * 该对象的功能是把有用的信息缓存在本地
 * 
 */
public class BuscardCache extends BaseCache {

  private static final String TAG = BuscardCache.class.getSimpleName();

  public static final String KEY_CARDJS = "buscard_cardjs_new";
  /* sign for cardjs */
  public static final String KEY_CARDJS_SIGN = "buscard_cardjs_sign";

  private static BuscardCache buscardCache;
  /**
   * Resolved during class initialization, so BuscardAppInterface must already hold an application
   * before BuscardCache is first touched.
   */
  private static Context context =
      BuscardAppInterface.getInstance().getApplication().getApplicationContext();

  private BuscardCache() {
    super(context);
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized BuscardCache getInstance() {
    if (buscardCache == null) {
      buscardCache = new BuscardCache();
    }
    return buscardCache;
  }
  
  
  /**
   * Empty input is only logged. Parse errors reach the outer catch and are reported. Encryption or
   * commit failures are reported separately, after the object is already in memory, so the
   * in-memory copy is kept even when persisting fails.
   */
  public void putCardJs(String cardjs) {


    if (TextUtils.isEmpty(cardjs)) {
      Log.i("CardJs", "解压失败");
    } else {

      try {

        Gson gson = new Gson();

        JsonReader reader = new JsonReader(new StringReader(cardjs));
        // Lenient mode lets Gson accept relaxed JSON syntax instead of throwing.
        reader.setLenient(true);

        CardJs cardJs = gson.fromJson(reader, CardJs.class);
        
        
        if (cardJs == null) {

          Log.i("CardJs", "gson 解析失败");
          BuscardReport.getInstance().reportErrorLog(null, "putCardJs cardJsObj is null;", null);

        } else {
          
          // Indexing runs before the memory put, so any object read from the cache already has
          // dataObject filled.
          processCardJs(cardJs); // 预处理配置数据，加快匹配速度

          getObjectMemoryCache().put(KEY_CARDJS,cardJs);
          

          SharedPreferences sp = getSharedPreferences();
          if(sp!=null){
            
            SharedPreferences.Editor editor = sp.edit();
            try {

              // 0: DES加密
              String encValue= CryptoServiceImpl.getInstance().DES(getEncryptKeyIndex(), cardjs, 0);
              // The signature covers the ciphertext, not the plain JSON; getCardJs recomputes it
              // the same way before decrypting.
              String currentSign = CryptoServiceImpl.getInstance().MD5(getSignKeyIndex(), encValue);
              
              editor.putString(KEY_CARDJS, encValue);
              editor.putString(KEY_CARDJS_SIGN, currentSign);
              // Value and signature go into one edit and are written synchronously by commit.
              editor.commit();

              Log.i("CardJs","缓存成功");
              
              // 将缓存信息上报用于分析
              if (!TextUtils.isEmpty(cardjs)) {
                

              StringBuilder msgLog = new StringBuilder("");
              try {

                msgLog.append("putCardJs: cardjsLength=");
                msgLog.append(cardjs.length() + ",; ");
                
                msgLog.append("encValueLength=");
                msgLog.append(encValue == null ? "null " : String.valueOf(encValue.length()));

                
                HashMap<String, String> reportItem = new HashMap<String, String>();
                String msg = msgLog.toString();
                int idx = 1;
                // Splits the message into keyed chunks of at most 5000 characters, each ending
                // with ";". For example, 12000 characters give putCardJs_1 and putCardJs_2 of 5000
                // each and putCardJs_3 of 2000. Since only lengths are appended, there is normally
                // just putCardJs_1.
                while (msg.length() > 5000) {
                  String msgItem = msg.substring(0, 5000);
                  msg = msg.substring(5000);
                  reportItem.put("putCardJs_" + idx, msgItem + ";");
                  ++idx;
                }
                if (msg.length() > 0) {
                  reportItem.put("putCardJs_" + idx, msg + ";");
                }

                BuscardReport.getInstance().reportGrayLog(
                    ReportConstant.ModuleEventName.OTHER, "other_common", 
                    null, -1, "putCardJs", reportItem);


              } catch (Throwable e) {
                // As a fallback, the partial text built so far is sent as the event name, with no
                // item map.
                BuscardReport.getInstance().reportGrayLog(
                    ReportConstant.ModuleEventName.OTHER, "other_common", 
                    null, -1, msgLog.toString(), null);
              }

 
              }
              
              
            } catch (Throwable e) {
              e.printStackTrace();
              Log.i("CardJs", e.getMessage());

              BuscardReport.getInstance().reportErrorLog(e, "putCardJs commit failed;", null);
            }
          }



        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.i("CardJs", e.getMessage());

        BuscardReport.getInstance().reportErrorLog(e, "putCardJs exception;", null);
      }
    }

  }




  
  
  public CardJs getCardJs() {

    // A memory hit skips preferences and decryption entirely.
    CardJs cardJs = (CardJs) getObjectMemoryCache().get(KEY_CARDJS);
    if (cardJs == null) {
      
      /*cardJs*/
      String cacheFileValue = "";
      /*sign的值*/
      String currentSign = "";
      String ret = "";

      try {
        SharedPreferences sp = getSharedPreferences();
        if(sp==null){
          return cardJs; // null
        }
        cacheFileValue = sp.getString(KEY_CARDJS, "");
        String signValue = sp.getString(KEY_CARDJS_SIGN, "");   
        
        

        // A missing value or signature yields null, and nothing is reported.
        if (TextUtils.isEmpty(cacheFileValue) || TextUtils.isEmpty(signValue)) {
          cardJs = null;
        } else {
          
          currentSign = CryptoServiceImpl.getInstance().MD5(getSignKeyIndex(), cacheFileValue);
          
          // If the recomputed signature differs from the stored one, nothing is decrypted and null
          // is returned.
          if (signValue.equals(currentSign)) {
            // 1: DES解密
            ret = CryptoServiceImpl.getInstance().DES(getEncryptKeyIndex(), cacheFileValue, 1);

            if (!TextUtils.isEmpty(ret)) {
              Gson gson = new Gson();

              JsonReader reader = new JsonReader(new StringReader(ret));
              reader.setLenient(true);
              cardJs = gson.fromJson(reader, CardJs.class);

              // If parsing gives null, nothing is cached, so the next call reads preferences
              // again; the report below is still sent.
              if (cardJs != null) {
                
                processCardJs(cardJs); // 预处理配置数据，加快匹配速度
                
                getObjectMemoryCache().put(KEY_CARDJS,cardJs);
              }

            
              StringBuilder msgLog = new StringBuilder("");
              try {

                msgLog.append("getCardJs: cacheFileValueLength=");
                msgLog.append(cacheFileValue.length() + ",; ");

                msgLog.append("retLength=");
                msgLog.append(ret.length());
        
                HashMap<String, String> reportItem = new HashMap<String, String>();
                String msg = msgLog.toString();
                int idx = 1;
                // Uses the same 5000-character chunking as putCardJs, with getCardJs_ keys.
                while (msg.length() > 5000) {
                  String msgItem = msg.substring(0, 5000);
                  msg = msg.substring(5000);
                  reportItem.put("getCardJs_" + idx, msgItem + ";");
                  ++idx;
                }
                if (msg.length() > 0) {
                  reportItem.put("getCardJs_" + idx, msg + ";");
                }
                
                BuscardReport.getInstance().reportGrayLog(
                    ReportConstant.ModuleEventName.OTHER, "other_common", 
                    null, -1, "getCardJs", reportItem);  

              } catch (Throwable e) {
                BuscardReport.getInstance().reportGrayLog(
                    ReportConstant.ModuleEventName.OTHER, "other_common", 
                    null, -1, msgLog.toString(), null);   
              }



            }

          }

        }

      } catch (Exception e) {
        // The message carries the decrypted text, or the cardJs description only when ret is null.
        BuscardReport.getInstance().reportErrorLog(e, "getCardJs exception;ret="
            + (ret != null ? ret : "null; cardjs="
            + (cardJs != null ? cardJs.toString() : "null")), null
            );
      }
    }

    return cardJs;
  }



  /**
   * 
   * <p>方法描述: 预处理配置数据，按 standard_code + card_type 建立城市配置索引 <br>
   *
   * @param cardJsObj
   */
  private static void processCardJs(CardJs cardJsObj) {


    // With null data, any existing dataObject is left unchanged.
    if (cardJsObj.data != null) {

      LinkedHashMap<String, CardJs.CityConfig> cityMap = new LinkedHashMap<String, CardJs.CityConfig>();

      for (CardJs.CityConfig cityConfig : cardJsObj.data) {

        // The key joins standard_code and card_type with no separator; for example, "A1" and "2"
        // give "A12". A duplicate key replaces the earlier config but keeps its original iteration
        // position.
        cityMap.put(cityConfig.standard_code + cityConfig.card_type, cityConfig);

      }

      // Replaces any previous index with the new one.
      cardJsObj.dataObject = cityMap;

    }

  }

}
