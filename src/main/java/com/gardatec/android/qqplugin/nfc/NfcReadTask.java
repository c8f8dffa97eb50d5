/*
 * Reads an NFC tag on an AsyncTask worker thread and reports progress and the outcome to an
 * EventListener on the UI thread. readTag fills a CardAppResult with the tag's physical id,
 * historical bytes and card type. It then hands the IsoDep to the TagReadHandler, which a subclass
 * must supply through setHandler before execute.
 */
package com.gardatec.android.qqplugin.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import com.gardatec.android.qqplugin.account.AccountManager;
import com.gardatec.android.qqplugin.report.ReportManager;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.StringUtil2;

import java.io.IOException;

public class NfcReadTask extends AsyncTask<Tag, SPEC.EVENT, CardAppResult> {
    private static String logTag = NfcReadTask.class.getSimpleName();

    private EventListener listener;

    protected Context context;

    private TagReadHandler handler;

    protected NfcReadTask(EventListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    long startTime = 0;

    @Override
    protected CardAppResult doInBackground(Tag... tags) {
        startTime = System.currentTimeMillis();
        LogUtil.log("读卡任务1start; now time=" + StringUtil2.timestamp());
        // Only the first tag passed to execute is read.
        return readTag(tags[0]);
    }

    public void setHandler(TagReadHandler handler) {
        this.handler = handler;
    }

    private CardAppResult readTag(Tag tag) {
        CardAppResult result = null;
        // Without a signed-in user no card is read, and onPostExecute reports ERROR.
        if (AccountManager.getInstance().getCurrentUser() == null)
            return result;

        result = new CardAppResult();

        try {
            publishProgress(SPEC.EVENT.READING);

            IsoDep isoDep = IsoDep.get(tag);

            // For a tag without IsoDep support the handler is skipped, and the result without
            // those fields is still delivered as FINISHED.
            if (null != isoDep) {
                byte[] ats = isoDep.getHistoricalBytes();
                LogUtil.log("CFT", "ats " + StringUtil2.toHex(ats));

                // 卡物理卡号
                byte[] phyId = tag.getId(); //phy no of card
                String phyIdStr = StringUtil2.toHex(phyId);
                LogUtil.log("CFT", "卡片物理卡号 " + phyIdStr);

                result.setPhyNo(phyIdStr);

                String atsStr = StringUtil2.toHex(ats);
                result.setAts(atsStr);
                result.setCardType("CPU");

                handler.handleTag(isoDep, result);
            }

            publishProgress(SPEC.EVENT.IDLE);

        } catch (Exception e) {
            String errMsg = e.getMessage() != null ? e.getMessage().toString() : "";
            if (!(e instanceof IOException)
                    && !(e instanceof TagLostException)) {
                ReportManager.getInstance().report(e,"e.getMsg=" + errMsg,null);
            }
            // Any failure, including a missing handler, ends as null, which onPostExecute turns
            // into ERROR. I/O and lost-tag errors are not sent to ReportManager.
            result = null;//读卡失败，清空结果
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(SPEC.EVENT... events) {
        // Each publishProgress call in this class passes a single event, so only the first event
        // is forwarded.
        if (listener != null)
            listener.onEvent(events[0]);
    }

    @Override
    protected void onPostExecute(CardAppResult result) {
        if (listener != null) {
            if (result == null)
                listener.onEvent(SPEC.EVENT.ERROR, result);
            else
                listener.onEvent(SPEC.EVENT.FINISHED, result);
        }
    }
}
