/*
 * Reads an NFC tag off the main thread using AsyncTask. doInBackground delegates to
 * runInBackground, which records the start time and calls readCard on the first tag. readCard
 * publishes READING, stores the tag id and historical bytes as hex, then hands the IsoDep to the
 * configured CardParser. Progress events reach the listener through onProgressUpdate, and
 * onPostExecute turns a null result into ERROR and anything else into FINISHED. setParser must be
 * called before execution, since readCard calls parser.parse without a null check and the
 * resulting exception makes the read fail.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.gardatec.android.qqplugin.cache.CardJsCache;
import com.gardatec.android.qqplugin.nfc.SPEC.EVENT;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;

/**
 * 子线程异步读卡任务
 */
public class CardReadTask extends AsyncTask<Tag, EVENT, CardReadResult>
{
    private static String TAG = CardReadTask.class.getSimpleName();
    
    private CardEventListener listener;
    
    private CardParser parser;
    
    protected Context context;
    
    /**
     * Holds the moment background work began, in milliseconds since the epoch; it is set in
     * runInBackground.
     */
    long startTime = 0;
    
    /**
     * 创建CardReadTask类实例
     * 
     * @param listener
     *            回调函数
     * @param context
     *            外部传入的Activity Context
     */
    protected CardReadTask(CardEventListener _listener, Context context)
    {
        this.listener = _listener;
        this.context = context;
    }
    
    /**
     * 读取卡片（耗时操作）
     * 
     * @param tag_Obj
     *            NFC的Tag
     * 
     * @return 读到的卡片资源 返回null表示读卡失败
     */
    private CardReadResult readCard(Tag tag_Obj)
    {
        // When CardJsCache holds no value, the tag is never touched and null is returned, which
        // the listener receives as ERROR.
        if (CardJsCache.getInstance().getCardJs() != null)
        {
            
            CardReadResult cardReadResult = new CardReadResult();
            
            try
            {
                publishProgress(EVENT.READING);
                IsoDep isoDep = IsoDep.get(tag_Obj);
                // A tag without IsoDep support skips parsing but still returns the result object,
                // so the listener gets FINISHED with no id or ATS set.
                if (isoDep != null)
                {
                    byte[] ats = isoDep.getHistoricalBytes();
                    LogUtil.logDebug("CFT", "ats " + Utils.bytesToHex(ats));
                    byte[] phyNo = tag_Obj.getId();
                    LogUtil.logDebug("CFT", "卡片物理卡号 " + Utils.bytesToHex(phyNo));
                    cardReadResult.setPhyNo(Utils.bytesToHex(phyNo));
                    cardReadResult.setAts(Utils.bytesToHex(ats));
                    // parse receives the same result object; any exception it throws ends the read
                    // in the catch below.
                    parser.parse(isoDep, cardReadResult);
                }
                
                publishProgress(EVENT.IDLE);
            }
            catch (Exception e)
            {
                // 拔卡或太快异常日志不上报
                if ((e instanceof IOException) || (e instanceof TagLostException))
                {
                    ;
                }
                else
                {
                    ReportFacade.getInstance().reportException(e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
                }
                return null;
            }
            return cardReadResult;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 设置卡解析器
     * 
     * @param parser
     *            卡解析器
     */
    public void setParser(CardParser parser)
    {
        this.parser = parser;
    }
    
    /**
     * 通知读卡完成
     * 
     * @param cardReadResult
     *            读卡结果，null表示失败
     */
    protected void onReadResult(CardReadResult cardReadResult)
    {
        if (listener != null)
        {
            if (cardReadResult == null)
            {
                listener.onCardResult(EVENT.ERROR, null);
            }
            else
            {
                listener.onCardResult(EVENT.FINISHED, cardReadResult);
            }
        }
    }
    
    /**
     * 通知EVENT读卡进度
     * 
     * @param values
     *            EVENT
     */
    protected void onProgress(EVENT... values)
    {
        if (listener != null)
        {
            // Only the first event is forwarded; every publishProgress call in readCard passes
            // exactly one.
            listener.onCardEvent(values[0]);
        }
    }
    
    protected CardReadResult runInBackground(Tag... arg0)
    {
        startTime = System.currentTimeMillis();
        LogUtil.logInfo("读卡任务1start; now time=" + Utils.getCurrentTime());
        // Only the first tag passed to execute is read.
        return readCard(arg0[0]);
    }
    
    @Override
    protected CardReadResult doInBackground(Tag... arg0)
    {
        return runInBackground(arg0);
    }
    
    @Override
    protected void onPostExecute(CardReadResult cardReadResult)
    {
        onReadResult(cardReadResult);
        
    }
    
    @Override
    protected void onProgressUpdate(EVENT... values)
    {
        onProgress(values);
    }
    
}
