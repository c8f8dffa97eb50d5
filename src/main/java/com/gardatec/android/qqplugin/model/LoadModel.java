/*
 * Runs an NFC transit-card top-up, or a "doubt" (存疑) resolution exchange, as a loop between the
 * card and a server. load() posts a start message to a handler on its own HandlerThread; the
 * handler sends a signed request, and the request's callback posts the server's JSON back to the
 * same handler. The handler then runs the returned capdu on the card over IsoDep and sends the
 * card's rapdu with the server's next step number, repeating until the server returns an empty
 * capdu, which counts as success. The fields step, doubtStep and mIsDoubt carry over between
 * calls, and mIsDoubt decides whether the next load() starts a recharge or a doubt flow.
 * setOrderInfo must run before load() because every request reads mOrder, and doOnDestory stops
 * the thread and closes the tag.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.cache.BaseCache;
import com.gardatec.android.qqplugin.cache.BuscardCache;
import com.gardatec.android.qqplugin.entity.OrderInfoEntity;
import com.gardatec.android.qqplugin.net.HttpResponseCallback;
import com.gardatec.android.qqplugin.net.NetUtils;
import com.gardatec.android.qqplugin.nfc.CardApp;
import com.gardatec.android.qqplugin.nfc.NFCExecutor;
import com.gardatec.android.qqplugin.nfc.NFCRespSet;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.report.ReportConstant;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.TimerUtils;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

import tencent.com.nfcsec.CryptoServiceImpl;

public class LoadModel implements ILoadModel {
    // 标示是否需要存疑
    private boolean mIsDoubt = false;
    /**
     * Step number of the recharge exchange, taken from each server response's "step" key; a
     * failure or reset() sets it back to 0.
     */
    private int step;
    /**
     * Step number of the doubt exchange; MSG_WHAT_START_DOUBT resumes from this value, which is 0
     * after any failure.
     */
    private int doubtStep;
    /**
     * Supplies transaction_id, load_fee and the optional qrstring for every request, so it must be
     * set before load().
     */
    private OrderInfoEntity mOrder;
    /**
     * Bound to mThread's looper, so card I/O and the handling of server responses all run one at a
     * time on that single thread.
     */
    private WriteCardHandler mWriteCardHandler;
    /**
     * Card session set by load(); its isoDep is the NFC channel, and its other fields fill the
     * request parameters.
     */
    private CardApp mCardApp;
    /**
     * START codes begin a flow from load(); REC codes carry a server JSON response in msg.obj back
     * from the callbacks.
     */
    private static final int MSG_WHAT_START_RECHARGE = 1;
    private static final int MSG_WHAT_START_DOUBT = 2;
    private static final int MSG_WHAT_REC_RECHARGE = 3;
    private static final int MSG_WHAT_REC_DOUBT = 4;
    private LoadFinishListener mLoadFinishListener;
    private Context mContext;

    // 标识加圈存的来源
    private String load_from = "";
    // 标识加圈存来自哪个activity
    private String from = "";
    /**
     * Timestamp used only to log how long a request took.
     */
    long start = 0;
    private HandlerThread mThread = null;

    /**
     * Runs the start requests and the card-write step for both flows; each REC message either ends
     * the flow or triggers exactly one follow-up request.
     */
    private class WriteCardHandler extends Handler {

        public WriteCardHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_START_RECHARGE) {
                // 请求圈存
                String rapdu = mCardApp.verifyRapdu + "|" + mCardApp.balance + "|" + Utils.getDeviceType() + "|"
                        + Utils.getDeviceIMEI(mContext.getApplicationContext()).replace("|", " ") + "|" + mCardApp.ats;
                // Step 0 with an empty key makes reqReCharge sign with the cached first key.
                reqReCharge(0, rapdu, "");
            } else if (msg.what == MSG_WHAT_START_DOUBT) {
                // 请求存疑
                reqDoubt(doubtStep, null, "");
            } else if (msg.what == MSG_WHAT_REC_RECHARGE) {

                // 写卡
                JsonObject data = (JsonObject) msg.obj;
                LogUtil.d("圈存写卡start; data=" + data);
                try {
                    String capdu = Utils.getKeyAsString(data, "capdu", "");
                    LogUtil.d("CFT", "step: + " + step + "capdu: " + capdu);
                    // An empty capdu means the server has finished; checkPayStatus has already
                    // reported success and closed the tag, so the loop stops here.
                    boolean flg = checkPayStatus(capdu, data, true);
                    LogUtil.d("CFT", "flg: " + flg);
                    if (flg) {
                        return;
                    }
                    // The server's step is stored before the card runs the capdu, so the follow-up
                    // request and any failure log use it.
                    step = Utils.getKeyAsInt(data, "step", 0);
                    LogUtil.d("CFT", "step: " + step);
                    String rapdu = null;
                    // Encrypted key for the next step; reqReCharge decrypts it, because step is
                    // above 0 from here on.
                    String key = Utils.getKeyAsString(data, "qnfc_next_key", "");
                    // The tag is reconnected when needed before the commands are sent.
                    if (mCardApp.isoDep != null && !mCardApp.isoDep.isConnected()) {
                        mCardApp.isoDep.connect();
                    }
                    NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(mCardApp.isoDep, capdu);
                    // The card leaving the field ends the flow with RET_LOAD_ERROR; step is not
                    // reset on this path.
                    if (nfcRespSet != null && nfcRespSet.isLeave()) {
                        mLoadFinishListener.onLoadFailed(RET_LOAD_ERROR, null);
                        return;
                    } else {
                        // take rapdu
                        if (nfcRespSet != null && !TextUtils.isEmpty(nfcRespSet.getAllRapduStr())) {
                            rapdu = nfcRespSet.getAllRapduStr() + "|" + mCardApp.ats;
                        }
                        if (mLoadFinishListener != null) {
                            mLoadFinishListener.onLoadProgress();
                        }
                        // The next request is sent before the logging below, and its response
                        // comes back through loadCallback as another REC_RECHARGE message.
                        reqReCharge(step, rapdu, key);
                        LogUtil.d("CFT", "step: + " + step + "rapdu: " + rapdu);
                        try {
                            String rapduStr = "";
                            String capduStr = "";
                            String tips = "";
                            // The capdu and rapdu are Base64-encoded only for the gray log; an
                            // encoding error is just reported and the flow goes on.
                            if (Build.VERSION.SDK_INT >= 7) {
                                try {
                                    if (!TextUtils.isEmpty(rapdu)) {
                                        rapduStr = Base64.encodeToString(rapdu.getBytes("UTF-8"), Base64.DEFAULT);
                                    }
                                    if (!TextUtils.isEmpty(capdu)) {
                                        capduStr = Base64.encodeToString(capdu.getBytes("UTF-8"), Base64.DEFAULT);
                                    }
                                    tips = "capdu=" + (capduStr != null ? capduStr : "null") + "; rapdu=" + (rapduStr != null ? rapduStr : "null");
                                } catch (UnsupportedEncodingException e) {
                                    BuscardReport
                                            .getInstance()
                                            .reportErrorLog(
                                                    e,
                                                    "ReloadPresenter execCapdu;uploadExceptionToRDM throw UnsupportedEncodingException",
                                                    null);
                                }
                            }
                            BuscardReport.getInstance().reportGrayLog(ReportConstant.ModuleEventName.RECHARGE, "recharge_exe_capdu", null, 0,
                                    "load exeCapdu; ;step=" + step + "; " + (TextUtils.isEmpty(tips) ? "null" : tips) + " ; CardApp="
                                            + (mCardApp != null ? mCardApp.toString() : "null"), null);
                        } catch (Throwable e) {
                            BuscardReport.getInstance().reportErrorLog(null, "ReloadPresenter execCapdu;uploadExceptionToRDM throw exception; capdu=" + capdu, null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from connect, transceive or JSON access ends the load; both
                    // counters are reset and mIsDoubt is cleared, so the next load() starts a
                    // fresh recharge.
                    mIsDoubt = false;
                    step = 0;
                    doubtStep = 0;
                    if (mLoadFinishListener != null) {
                        mLoadFinishListener.onLoadFailed(RET_LOAD_ERROR, null);
                    }
                    BuscardReport.getInstance().reportErrorLog(e, "step=" + step + ";data=" + data.toString(), null);
                }
            } else if (msg.what == MSG_WHAT_REC_DOUBT) {
                // 写卡
                JsonObject data = (JsonObject) msg.obj;
                // Start time for the doubt write step.
                start = System.currentTimeMillis();
                LogUtil.d("存疑写卡start; data=" + data);

                try {
                    String capdu = Utils.getKeyAsString(data, "capdu", "");
                    LogUtil.d("CFT", "capdu: " + capdu);
                    boolean flg = checkPayStatus(capdu, data, false);
                    LogUtil.d("CFT", "flg: " + flg);
                    if (flg) {
                        return;
                    }
                    // Same step handling as the recharge branch, but stored in doubtStep.
                    doubtStep = Utils.getKeyAsInt(data, "step", 0);
                    LogUtil.d("CFT", "doubtStep: " + doubtStep);
                    String rapdu = null;
                    String key = Utils.getKeyAsString(data, "qnfc_next_key", "");
                    if (mCardApp.isoDep != null && !mCardApp.isoDep.isConnected()) {
                        mCardApp.isoDep.connect();
                    }
                    NFCRespSet nfcRespSet = NFCExecutor.executeCapdus(mCardApp.isoDep, capdu);
                    // The card leaving the field during the doubt exchange reports
                    // RET_DOUBT_ERROR.
                    if (nfcRespSet != null && nfcRespSet.isLeave()) {
                        mLoadFinishListener.onLoadFailed(RET_DOUBT_ERROR, null);
                        return;
                    } else {
                        // take rapdu
                        if (nfcRespSet != null && !TextUtils.isEmpty(nfcRespSet.getAllRapduStr())) {
                            rapdu = nfcRespSet.getAllRapduStr() + "|" + mCardApp.ats;
                        }
                        // Continues the doubt loop; doubtCallback posts the next response back as
                        // MSG_WHAT_REC_DOUBT.
                        reqDoubt(doubtStep, rapdu, key);
                        try {
                            String rapduStr = "";
                            String capduStr = "";
                            String tips = "";
                            if (Build.VERSION.SDK_INT >= 7) {
                                try {
                                    if (!TextUtils.isEmpty(rapdu)) {
                                        rapduStr = Base64.encodeToString(rapdu.getBytes("UTF-8"), Base64.DEFAULT);
                                    }
                                    if (!TextUtils.isEmpty(capdu)) {
                                        capduStr = Base64.encodeToString(capdu.getBytes("UTF-8"), Base64.DEFAULT);
                                    }
                                    tips = "capdu=" + (capduStr != null ? capduStr : "null") + "; rapdu=" + (rapduStr != null ? rapduStr : "null");
                                } catch (UnsupportedEncodingException e) {
                                    BuscardReport
                                            .getInstance()
                                            .reportErrorLog(
                                                    null,
                                                    "ReloadPresenter doubt;execCapdu;uploadExceptionToRDM throw UnsupportedEncodingException;",
                                                    null);
                                }
                            }
                            BuscardReport.getInstance().reportGrayLog(ReportConstant.ModuleEventName.DOUBT, "doubt_exe_capdu", null, 0,
                                    "exeCapdu,doubt capdu=" + (TextUtils.isEmpty(tips) ? "null" : tips) + " ; doubtStep=" + doubtStep + "; flg=" + flg + "; CardApp="
                                            + (mCardApp != null ? mCardApp.toString() : "null"), null);
                        } catch (Throwable e) {
                            BuscardReport.getInstance().reportErrorLog(e, "ReloadPresenter doubt;execCapdu;uploadExceptionToRDM throw exception; capdu=" + capdu, null);
                        }
                    }
                } catch (Exception e) {
                    // A failure inside the doubt exchange keeps mIsDoubt true, so the next load()
                    // retries the doubt flow from step 0.
                    mIsDoubt = true;
                    doubtStep = 0;
                    if (mLoadFinishListener != null) {
                        mLoadFinishListener.onLoadFailed(RET_DOUBT_ERROR, null);
                    }
                    BuscardReport.getInstance().reportErrorLog(e, "doubtStep=" + doubtStep + ";data=" + data.toString(), null);
                }
            }
        }

        /**
         * Returns true only for an empty capdu. It then clears mIsDoubt, passes succ_msg and
         * act_info_ext (empty strings when absent) to onLoadSuccess and closes the tag. When
         * load_from is "load_from_pay" and from is "BusCardActivity", it also reports success with
         * the cached activity id and the elapsed "load_dicard_total" timer.
         */
        private boolean checkPayStatus(String capdu, JsonObject data, boolean isLoad) throws JSONException, IOException {
            boolean flg = false;
            if (TextUtils.isEmpty(capdu)) {
                mIsDoubt = false;
                if (mLoadFinishListener != null) {
                    HashMap<String, String> info = new HashMap<String, String>();
                    info.put("succ_msg", Utils.getKeyAsString(data, "succ_msg", ""));
                    info.put("act_info_ext", Utils.getKeyAsString(data, "act_info_ext", ""));
                    mLoadFinishListener.onLoadSuccess(info);
                }
                // 关闭Tag的socket
                closeNfcTag();
                if (!TextUtils.isEmpty(load_from) && "load_from_pay".equals(load_from)) {
                    if (!TextUtils.isEmpty(from) && "BusCardActivity".equals(from)) {
                        String actId = BaseCache.getInstance(mContext.getApplicationContext()).getString("cache_from_actid", 0);
                        BuscardReport.getInstance().reportDataLog(ReportConstant.ModuleEventName.LOADSUCCESS, actId, "2000", 1100, 0);
                        BuscardReport.getInstance().reportPerformanceLog(ReportConstant.ModuleEventName.BUSCARD_COST, "整个圈存过程", TimerUtils.end("load_dicard_total"), null);
                    }
                }
                flg = true;
            }
            return flg;
        }
    }

    /**
     * Builds the recharge request from the order, the card and the device, picks the signing key
     * by step, and sends it to the recharge CGI with loadCallback; rapdu may be null.
     */
    private void reqReCharge(int step, String rapdu, String nextKey) {
        start = System.currentTimeMillis();
        LogUtil.d("圈存请求start; step=" + step + ";rapdu=" + (rapdu != null ? rapdu : "") + ";nextKey=" + (nextKey != null ? nextKey : ""));
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("ver", "1.0");
        param.put("transaction_id", mOrder.order_id);
        param.put("uin", BuscardCache.getInstance().getString("SP_CACHE_UIN", 0));
        param.put("load_cur", mCardApp.currency);
        param.put("client_env", Utils.getDeviceInfoJsonStr(mContext));
        param.put("city_code", "" + mCardApp.standardCode);
        param.put("card_type", mCardApp.cardType);
        param.put("card_no", mCardApp.phyNo);
        param.put("load_fee", String.valueOf(mOrder.total_fee));
        // The same pipe-to-space replacement as the first rapdu keeps device_id consistent with
        // it.
        param.put("device_id", Utils.getDeviceIMEI(mContext.getApplicationContext()).replace("|", " "));
        param.put("device_type", Utils.getDeviceType());
        param.put("cur_balance", String.valueOf(mCardApp.balance));
        param.put("step", "" + step);
        param.put("rapdu", rapdu);
        // qrstring is URL-encoded in UTF-8 and added only when non-empty; if encoding throws, the
        // request is still sent without it.
        if (!TextUtils.isEmpty(mOrder.qrstring)) {
            try {
                String qrstring = URLEncoder.encode(mOrder.qrstring, "utf-8");
                if (!TextUtils.isEmpty(qrstring)) {
                    param.put("qrstring", qrstring);
                }
            } catch (Throwable thr) {
                BuscardReport.getInstance().reportErrorLog(thr, "mOrder.qrstring is error", null);
            }
        }

        // 首步用缓存的首个key签名, 之后用服务端下发的下一步key解密后签名
        int clencrpt = BaseCache.getInstance(mContext).getInt("cache_clencrpt_seq", 0, 0);
        String qnfcKey = BaseCache.getInstance(mContext).getString("cache_qnfc_first_key", 1);
        if (step > 0) {
            qnfcKey = CryptoServiceImpl.getInstance().DES(clencrpt, nextKey, 1);
        }
        // The request carries clencrpt and the chosen key; its result arrives at loadCallback on
        // the network callback's thread.
        NetUtils.getInstance().sendNextEncrypt(0, Constant.URI_BUS_CARD_RECHARGE_CGI,
                param, false, clencrpt, false, qnfcKey, loadCallback, 0, ReportConstant.ModuleEventName.LOAD_CGI, "recharge_request_cgi");
    }

    /**
     * Hands each successful response to the handler thread so the card is never touched from the
     * callback; a null response posts nothing.
     */
    private HttpResponseCallback loadCallback = new HttpResponseCallback() {

        @Override
        public void onRequestSuccessed(int seq, ArrayMap<String, String> param,
                                       JsonObject response) {
            LogUtil.d("圈存请求成功end ;圈存cgi耗时:" + (System.currentTimeMillis() - start) + "; param=" + param + ";response="
                    + (response != null ? response.toString() : ""));
            if (response != null) {
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_REC_RECHARGE;
                msg.obj = response;
                mWriteCardHandler.sendMessage(msg);
            }
        }

        @Override
        public void onRequestFailed(int seq, int retCode, ArrayMap<String, String> param,
                                    JsonObject response) {
            // Any failure resets both counters; retCode 128220402 sets mIsDoubt so the next load()
            // runs the doubt flow, and every other code clears it.
            doubtStep = 0;
            step = 0;
            if (retCode == 128220402) {
                mIsDoubt = true;
            } else {
                mIsDoubt = false;
            }
            if (mLoadFinishListener != null) {
                mLoadFinishListener.onLoadFailed(retCode, response);
            }
        }
    };

    /**
     * Sends a doubt request with the same parameters as reqReCharge but to the doubt CGI, with
     * doubtCallback; the step parameter shadows the field.
     */
    private void reqDoubt(final int step, String rapdu, String nextKey) {
        // 无rapdu且需上报存疑时, 使用卡片上保存的存疑rapdu
        if (TextUtils.isEmpty(rapdu) && mCardApp.reportDoubtFlg == 1) {
            // getDoubtRapdu returns null when the card holds no doubt rapdu, so rapdu can still be
            // null here.
            rapdu = getDoubtRapdu(mCardApp);
        }
        ArrayMap<String, String> param = new ArrayMap<String, String>();
        param.put("ver", "1.0");
        param.put("transaction_id", mOrder.order_id);
        param.put("uin", BuscardCache.getInstance().getString("SP_CACHE_UIN", 0));
        param.put("load_cur", mCardApp.currency);
        param.put("client_env", Utils.getDeviceInfoJsonStr(mContext));
        param.put("city_code", "" + mCardApp.standardCode);
        param.put("card_type", mCardApp.cardType);
        param.put("card_no", mCardApp.phyNo);
        param.put("load_fee", String.valueOf(mOrder.total_fee));
        param.put("step", "" + step);
        param.put("rapdu", rapdu);
        param.put("device_id", Utils.getDeviceIMEI(mContext.getApplicationContext()).replace("|", " "));
        param.put("device_type", Utils.getDeviceType());
        param.put("cur_balance", String.valueOf(mCardApp.balance));
        if (!TextUtils.isEmpty(mOrder.qrstring)) {
            try {
                String qrstring = URLEncoder.encode(mOrder.qrstring, "utf-8");
                if (!TextUtils.isEmpty(qrstring)) {
                    param.put("qrstring", qrstring);
                }
            } catch (Throwable thr) {
                BuscardReport.getInstance().reportErrorLog(thr, "mOrder.qrstring is error", null);
            }
        }

        // Key choice follows the same rule as reqReCharge: the cached first key at step 0, and the
        // decrypted next key after that.
        int clencrpt = BaseCache.getInstance(mContext).getInt("cache_clencrpt_seq", 0, 0);
        String qnfcKey = BaseCache.getInstance(mContext).getString("cache_qnfc_first_key", 1);
        if (step > 0) {
            qnfcKey = CryptoServiceImpl.getInstance().DES(clencrpt, nextKey, 1);
        }
        NetUtils.getInstance().sendNextEncrypt(0, Constant.URI_BUS_CARD_RECHARGE_DOUBT_CGI,
                param, false, clencrpt, false, qnfcKey, doubtCallback, 0, ReportConstant.ModuleEventName.DOUBT_CGI, "doubt_request_doubtcgi");
    }

    /**
     * Mirrors loadCallback for the doubt flow, posting responses as MSG_WHAT_REC_DOUBT.
     */
    private HttpResponseCallback doubtCallback = new HttpResponseCallback() {

        @Override
        public void onRequestSuccessed(int seq, ArrayMap<String, String> param,
                                       JsonObject response) {

            if (response != null) {
                Message msg = Message.obtain();
                msg.what = MSG_WHAT_REC_DOUBT;
                msg.obj = response;
                mWriteCardHandler.sendMessage(msg);
            }
        }

        @Override
        public void onRequestFailed(int seq, int retCode, ArrayMap<String, String> param,
                                    JsonObject response) {
            doubtStep = 0;
            step = 0;
            // Here the rule is the reverse of loadCallback: only 128920001 clears mIsDoubt, and
            // every other failure keeps the doubt flow pending for the next load().
            if (retCode == 128920001) {
                mIsDoubt = false;
            } else {
                mIsDoubt = true;
            }
            if (mLoadFinishListener != null) {
                mLoadFinishListener.onLoadFailed(retCode, response);
            }
        }
    };

    /**
     * Returns the card's stored doubt rapdu joined with its ats, for example "D|A" for doubtRapdu
     * D and ats A, or null when no doubt rapdu is stored.
     */
    private String getDoubtRapdu(CardApp cardApp) {
        String tmp = null;
        String doubtRapdu = cardApp.doubtRapdu;
        if (!TextUtils.isEmpty(doubtRapdu)) {
            StringBuilder sb = new StringBuilder();
            sb.append(doubtRapdu).append("|").append(cardApp.ats);
            tmp = sb.toString();
        }
        return tmp;
    }

    /**
     * Returns the intent's boolean "isPay" extra, or false when the extra is absent.
     */
    private boolean fromPay(Intent intent) {
        boolean flg = false;
        if (intent.hasExtra("isPay")) {
            flg = intent.getBooleanExtra("isPay", false);
        }
        return flg;
    }

    /**
     * 构造函数
     *
     * @param context
     * @param from       标识圈存来自哪个activity
     * @param loadFrom   标识圈存从哪里进入
     */
    public LoadModel(Context context, String from, String loadFrom) {
        this.mContext = context;
        this.load_from = loadFrom;
        this.from = from;
        // 圈存线程
        mThread = new HandlerThread("loadthread");
        mThread.start();
        // The handler is created after start(), because the thread must be running to supply a
        // looper.
        mWriteCardHandler = new WriteCardHandler(mThread.getLooper());
    }

    @Override
    public void setOrderInfo(OrderInfoEntity info) {
        this.mOrder = info;
    }

    @Override
    public void load(CardApp cardApp, LoadFinishListener listener) {
        // Stores the card and listener for the whole exchange; the message chosen below depends on
        // mIsDoubt left by the previous run, for example a prior 128220402 failure starts a doubt
        // flow.
        this.mCardApp = cardApp;
        this.mLoadFinishListener = listener;
        start = System.currentTimeMillis();
        Message msg = Message.obtain();
        if (mIsDoubt) {
            msg.what = MSG_WHAT_START_DOUBT;
        } else {
            msg.what = MSG_WHAT_START_RECHARGE;
        }
        mWriteCardHandler.sendMessage(msg);
    }

    @Override
    public void doOnDestory() {
        // Pending messages are dropped before the thread quits, so queued card writes never run
        // after destruction.
        if (mWriteCardHandler != null) {
            mWriteCardHandler.removeCallbacksAndMessages(null);
        }
        if (mThread != null) {
            mThread.quit();
        }
        //关闭socket
        closeNfcTag();
    }

    /**
     * 关闭nfctag的socket
     */
    public void closeNfcTag() {
        // Does nothing without a card session; a close failure is reported, not thrown.
        if (mCardApp != null && mCardApp.isoDep != null) {
            try {
                mCardApp.isoDep.close();
            } catch (IOException e) {
                BuscardReport.getInstance().reportErrorLog(e, "e.getMsg=" + (e.getMessage() != null ? e.getMessage().toString() : ""), null);
            }
        }
    }

    @Override
    public void reset() {
        step = 0;
        doubtStep = 0;
    }

    @Override
    public boolean isIsDoubt() {
        return mIsDoubt;
    }

    /**
     * Local error codes passed to onLoadFailed with null data; server failures pass the server's
     * retCode and response instead.
     */
    public static final int RET_DOUBT_ERROR = -2;
    public static final int RET_LOAD_ERROR = -1;

    /**
     * 圈存完成监听器
     */
    public interface LoadFinishListener {

        /**
         * Called before each follow-up recharge request, and never in the doubt flow.
         */
        void onLoadProgress();

        /**
         * Receives succ_msg and act_info_ext from the final server response.
         */
        void onLoadSuccess(HashMap<String, String> extraInfo);

        /**
         * errCode is either RET_LOAD_ERROR/RET_DOUBT_ERROR with null data, or a server retCode
         * with its response.
         */
        void onLoadFailed(int errCode, JsonObject data);
    }
}
