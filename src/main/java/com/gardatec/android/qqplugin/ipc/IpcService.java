/*
 * Runs a plugin service that lets web pages drive an NFC transit-card reader over IPC. A page
 * first authenticates its domain (nfcInit), then hands over a scanned tag, exchanges command APDUs
 * with it, queries NFC status, and finally gives up its right. Requests arrive either as the start
 * intent, answered through a ResultReceiver, or as Messenger messages handled one at a time on a
 * background HandlerThread, answered through each message's replyTo. Authentication goes to
 * JsapiModel under a sequence id kept in seqMap, and its callbacks store a per-domain session
 * token in rightMap. Later calls succeed only when their sessiontoken matches that entry, and
 * transceive also needs a tag delivered earlier by REQ_H5_DICARD into mTag.
 */
package com.gardatec.android.qqplugin.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ResultReceiver;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mobileqq.buscard.ExitBroadcastReceiver;
import com.tencent.mobileqq.pluginsdk.PluginService;
import com.gardatec.android.qqplugin.activity.BusCardActivity;
import com.gardatec.android.qqplugin.model.JsapiModel;
import com.gardatec.android.qqplugin.nfc.NFCExecutor;
import com.gardatec.android.qqplugin.nfc.NFCRespSet;
import com.gardatec.android.qqplugin.util.Constant;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements AuthFinishListener so JsapiModel can report authentication outcomes back here. The
 * permission table, stored tag and saved start intent are instance fields, so they last as long as
 * this service instance.
 */
public class IpcService extends PluginService implements JsapiModel.AuthFinishListener {

    private final String TAG = "IpcService";

    // remote call
    public static final int REQ_EXE_CAPDU = 0x2;
    /**
     * Request codes matched against Message.what in the handler. A message with any other code
     * falls through every branch and gets no reply.
     */
    public static final int REQ_H5_DICARD = 0x3;
    public static final int REQ_UNIT = 0x4;
    public static final int REQ_GETSTUTAS = 0x8;
    public static final int REQ_AUTH = 0x5;

    // service response from buscard service
    public static final int MSG_RESPONESE_FROM_BUSCARD_SERVICE = 0x1;

    // response from auth service or trans service
    public static final int RET_SUCCESS = 0x0;
    /**
     * Values written as retcode in the JSON replies. onAuthFailed maps known server codes onto the
     * -13 to -17 entries and uses -2 for any other code.
     */
    public static final int RET_FAIRURE_PARAMS = -0x1;
    public static final int RET_FAIRURE_VERIFY = -0x2;
    public static final int RET_FAIRURE_NOT_DICARD = -0x3;
    public static final int RET_FAIRURE_NFC_CONNECT_CARD = -0x4;
    public static final int RET_FAIRURE_EXE_CAPDU = -0x5;
    public static final int RET_FAIRURE_INTERNAL = -0x6;
    public static final int RET_FAIRURE_EXE_CAPDU_IO_EXCEPTION = -12;
    public static final int RET_FAIRURE_VERIFY_CGI_SYSTEM_BUSY = -13;
    public static final int RET_FAIRURE_VERIFY_CGI_AUTH_OVERTIME = -14;
    public static final int RET_FAIRURE_VERIFY_CGI_TOKEN_NOTMATCH = -15;
    public static final int RET_FAIRURE_VERIFY_CGI_DOMAIN_NOTMATCH = -16;
    public static final int RET_FAIRURE_VERIFY_CGI_CARDUINIOM_NOTSUPPORT = -17;

    /**
     * Returned only by the getNfcStatus branch, which checks in this order: adapter missing,
     * adapter disabled, permission missing.
     */
    public static final int RET_FAIRURE_NOTSUPPORT_NFC = -9;
    public static final int RET_FAIRURE_NFC_NOT_OPEN = -10;
    public static final int RET_FAIRURE_NFC_DISABLE = -11;
    
    /**
     * Tags written under KEY_RR_RESPONSE in ResultReceiver bundles. START marks the immediate
     * acknowledgment from startBuscardService, and AUTH_RESULT marks the later authentication
     * outcome, so the receiver can tell the two apart.
     */
    private static final int RET_SERVICE_START = 0x6;
    private static final int RET_SERVICE_AUTH_RESULT = 0x7;

    /**
     * Keys shared by incoming bundles, reply bundles and JSON. KEY_FROM carries the page URL in
     * requests and, after checkInitParam, also inside the stored request JSON.
     */
    private static final String KEY_FROM = "webfrom";
    private static final String KEY_PARAMS = "params";
    private static final String KEY_H5CALLBACKID = "callback";
    private static final String KEY_RESULT = "result";
    /**
     * Holds the JSON reply in ResultReceiver bundles, while Messenger replies put it under
     * KEY_RESULT instead.
     */
    public static final String KEY_NFC_RESULT = "nfc_result";

    /**
     * Sentinel stored in rightMap for a domain whose authentication response had no token.
     * hasRight rejects it, and the dicard branch opens BusCardActivity for such a domain instead
     * of storing the tag.
     */
    public static final String STR_NO_RIGHT = "noright";
    /**
     * context
     */
    private Context mContext = null;

    /**
     * service message handler
     */
    private Handler mHandler;

    /**
     * unique id
     */
    private int mUniqueId = 0;

    /**
     * request response pair queue
     */
    private Map<Integer, Pair<JsonObject, Messenger>> seqMap = new ConcurrentHashMap<Integer, Pair<JsonObject, Messenger>>(2);

    /**
     * 鉴权成功标志
     */
    private final int AUTH_HAS_RIRHT = 0x1;

    /**
     * Maps a domain from getDomainFromUrl to its session token or STR_NO_RIGHT. onAuthSuccess
     * writes it, nfcUnInit removes entries, and hasRight reads it. ConcurrentHashMap rejects null
     * keys and values, which is why every writer first checks that the domain is non-empty.
     */
    private Map<String, String> rightMap = new ConcurrentHashMap<String, String>(2);

    /**
     * Wraps mHandler. It is created at the end of IOnCreate, and IOnBind hands out its binder, so
     * bound clients reach the handler branches below.
     */
    private Messenger mMessenger = null;

    /**
     * The card set by the dicard branch and reused by every transceive call. It stays connected
     * between calls unless a request asks for closetag 1, and the next dicard replaces it.
     */
    private IsoDep mTag = null;

    /**
     * Sends authentication requests. Outcomes come back through onAuthSuccess or onAuthFailed,
     * keyed by the reqid passed in.
     */
    private JsapiModel mJsapiModel = null;

    /**
     * Taken from the latest start intent. While it is null, returnInitMsgFirst does nothing.
     */
    private ResultReceiver mResultReceiver;

    /**
     * Latest start intent. reqAuth and the dicard branch read its skey, uin and qq_version extras
     * in preference to the cached preference values.
     */
    private Intent mIntent;

    public static final String KEY_RR_RESPONSE = "service_response";

    /**
     * The buscard_pref file. It supplies SP_CACHE_SKEY and SP_CACHE_UIN when mIntent lacks those
     * extras.
     */
    protected SharedPreferences mSp;

    @Override
    public void IOnCreate() {
        super.IOnCreate();

        Log.i("ipc", "ipc service buscard oncreate ");
        mContext = getApplicationContext();
        mSp = getApplicationContext().getSharedPreferences("buscard_pref", Context.MODE_PRIVATE);
        mJsapiModel = new JsapiModel();
        // Every Messenger request is handled on this one thread, one at a time, so the handler
        // branches never interleave their use of mTag.
        HandlerThread handlerThread = new HandlerThread("ipcservice");
        handlerThread.start();

        Looper loop = handlerThread.getLooper();
        // getLooper returns null if the thread has already ended. In that case the thread is quit
        // and the handler uses the main looper instead.
        if (loop == null) {
            handlerThread.quit();
            loop = Looper.getMainLooper();
        }
        mHandler = new Handler(loop) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    // nfcInit over IPC: validates the input, records replyTo under a fresh reqid,
                    // and asks JsapiModel to authenticate. The answer is sent from the listener
                    // callbacks, not from this branch.
                    if(msg.what == REQ_AUTH){
                        Bundle param = msg.getData();
                        String url = "";
                        String params = null;

                        if (param != null) {
                            url = param.getString(KEY_FROM);
                            params = param.getString(KEY_PARAMS);
                        }

                        String h5callbackid = "";

                        try {
                            Pair<Boolean, JsonObject> paramsObject = checkInitParam(params, url);
                            // checkInitParam returns a null JSON when params or url is empty, so
                            // such a request is dropped with no reply at all.
                            if (paramsObject == null || paramsObject.second == null) {
                                return;
                            }
                            h5callbackid = Utils.getKeyAsString(paramsObject.second, KEY_H5CALLBACKID, "");

                            if (paramsObject.first) {
                                
                                int reqid = getUniqueId();

                                // Without replyTo nothing is recorded. Authentication still runs,
                                // but the callbacks then find no entry and return before updating
                                // rightMap.
                                if (msg.replyTo != null) {
                                    seqMap.put(reqid, new Pair<JsonObject, Messenger>(paramsObject.second, msg.replyTo));
                                }
                                
                                reqAuth(reqid, paramsObject.second);

                            } else {
                                // Reached when verifytoken, timestamp or random is missing, or
                                // when the URL has no recognized domain.
                                returnInitMsgAgain(msg.replyTo, url, h5callbackid, "nfcInit", RET_FAIRURE_PARAMS, "request params is error!", "");
                            }
                        } catch (Throwable e) {
                            try {
                                // Covers Gson parse failures raised inside checkInitParam. A
                                // failing reply send is only logged.
                                returnInitMsgAgain(msg.replyTo, url, h5callbackid, "nfcInit", RET_FAIRURE_INTERNAL, "internal error!", "");
                            } catch (Throwable e1) {
                                Log.e(TAG, e1.getMessage());
                            }
                        }
                    }else if(msg.what == REQ_EXE_CAPDU){
                        // nfcTranceive: checks the page's session token for its domain, then runs
                        // the capdu string against the stored card and returns the collected
                        // responses.
                        String h5callbackid = "";
                        String url = "";
                        // Stays 0 unless the parameters parse, so the finally block closes the tag
                        // only when a valid request explicitly set closetag to 1.
                        int isCloseTag = 0;
                        try {
                            Pair<Boolean, JsonObject> paramsObject = checkTransceiveParam(msg.getData());
                            if (paramsObject == null || paramsObject.second == null) {
                                return;
                            }
                            h5callbackid = Utils.getKeyAsString(paramsObject.second, KEY_H5CALLBACKID, "");

                            url = msg.getData().getString(KEY_FROM);
                            if (paramsObject.first) {
                                String sessiontoken = Utils.getKeyAsString(paramsObject.second, "sessiontoken", "");
                                String capdu = Utils.getKeyAsString(paramsObject.second, "capdu", "");
                                isCloseTag = Utils.getKeyAsInt(paramsObject.second, "closetag", 0);

                                String domain = "";
                                if (!TextUtils.isEmpty(url)) {
                                    domain = getDomainFromUrl(url);
                                }

                                // The token must exactly equal the one onAuthSuccess stored for
                                // this domain. A missing entry or a STR_NO_RIGHT entry fails.
                                if (!hasRight(domain, sessiontoken)) {
                                    returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_VERIFY, "verify failed!", "");
                                } else {
                                    // Null when no card has been handed over by the dicard branch
                                    // yet. It is also null when IsoDep.get found that the
                                    // delivered tag does not support ISO-DEP.
                                    if (mTag == null) {
                                        returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_NOT_DICARD, "tag is null, please dicard again!", "");
                                        return;
                                    }

                                    try {
                                        // The connection is reused across requests, so it is
                                        // opened only when a previous closetag request or a new
                                        // dicard left it unconnected.
                                        if (!mTag.isConnected()) {
                                            mTag.connect();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // nfc connect card failed
                                        returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_NFC_CONNECT_CARD, "nfc connect card failed!", "");
                                        return;
                                    }

                                    // Runs all commands in capdu. A null result means execution
                                    // failed as a whole and no responses are returned.
                                    NFCRespSet apduResp = NFCExecutor.executeCapdus(mTag, capdu);
                                    if (apduResp == null) {
                                        returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_EXE_CAPDU, "capdu execute failed!", "");
                                    } else {
                                        String rapdu = apduResp.getAllRapduStr();
                                        // Drops exactly one trailing separator, for example "A|B|"
                                        // becomes "A|B". Inner separators are kept, and a string
                                        // without a trailing one is left unchanged.
                                        if (!TextUtils.isEmpty(rapdu) && rapdu.endsWith("|")) {
                                            rapdu = rapdu.substring(0, rapdu.length() - 1);
                                        }

                                        // When isLeave reports true, the reply carries
                                        // RET_FAIRURE_EXE_CAPDU_IO_EXCEPTION but still includes
                                        // the responses gathered so far.
                                        if (apduResp.isLeave()) {
                                            returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_EXE_CAPDU_IO_EXCEPTION, "", rapdu);
                                        } else {
                                            returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_SUCCESS, "", rapdu);
                                        }

                                    }
                                }
                            } else {
                                returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_PARAMS, "request params is error!", "");
                            }

                        } catch (Throwable e) {
                            try {
                                // Any unexpected throwable, including a JSON parse failure, is
                                // reported as an APDU failure rather than an internal error.
                                returnTranceiveMsg(msg.replyTo, url, h5callbackid, "nfcTranceive", RET_FAIRURE_EXE_CAPDU, "apdu execute failed!", "");
                            } catch (Throwable e1) {
                                Log.e(TAG, e1.getMessage());
                            }
                        }finally{
                            // Runs on every outcome, including the early returns above, so a
                            // closetag 1 request releases the card even after a failure. close
                            // does not clear mTag, so the next transceive reconnects the same tag.
                            if (isCloseTag == 1 && mTag != null) {
                                try {
                                    mTag.close();
                                } catch (Throwable e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                    }else if(msg.what == REQ_H5_DICARD){
                        // Receives the tag the host discovered, keyed to the page URL. This branch
                        // never replies, and errors are only logged.
                        try{                            
                            Bundle param = msg.getData();
                            String url = "";
                            Tag mTemp = null;
                            if (param != null) {
                                url = param.getString(KEY_FROM);
                                mTemp  = param.getParcelable(KEY_PARAMS);
                            }
                            
                            if (TextUtils.isEmpty(url) || mTemp == null) {
                                return;
                            }

                            String domain = getDomainFromUrl(url);

                            // getDomainFromUrl returns null for a malformed URL or an unlisted
                            // suffix, and the tag is then ignored.
                            if (TextUtils.isEmpty(domain)) {
                                return;
                            }

                            // Only a domain explicitly refused with STR_NO_RIGHT opens the
                            // scanning screen. A domain holding a token, or with no entry at all,
                            // gets its tag stored.
                            if (rightMap.containsKey(domain) && STR_NO_RIGHT.equals(rightMap.get(domain))) {
                                // 跳转扫描界面
                                Intent intt = new Intent(mContext, BusCardActivity.class);
                                // Each value comes from the saved start intent when one exists,
                                // otherwise from preferences or Constant.QQ_VERSION. With an
                                // intent present, a missing extra yields null rather than the
                                // cached value.
                                String skey = mIntent != null ? mIntent.getStringExtra("skey") : mSp.getString("SP_CACHE_SKEY", "");
                                String uin = mIntent != null ? mIntent.getStringExtra("uin") : mSp.getString("SP_CACHE_UIN", "");
                                String qq_version = mIntent != null ? mIntent.getStringExtra("qq_version") : Constant.QQ_VERSION;
                                intt.putExtra("skey", skey);
                                intt.putExtra("skey_type", 2);
                                intt.putExtra("uin", uin);
                                intt.putExtra("qq_version", qq_version);

                                // Starting an activity from a service context requires
                                // FLAG_ACTIVITY_NEW_TASK.
                                intt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intt);
                            } else {
                                // IsoDep.get returns null for a tag without ISO-DEP support, which
                                // later surfaces as RET_FAIRURE_NOT_DICARD.
                                mTag = IsoDep.get(mTemp);
                            }
                        }catch (Throwable e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }else if(msg.what == REQ_UNIT){
                        // nfcUnInit: with a matching token the domain's entry is removed, so later
                        // transceive and status calls for that domain fail verification until
                        // nfcInit succeeds again.
                        String h5callbackid = "";
                        String url = "";
                        try {
                            Pair<Boolean, JsonObject> paramsObject = checkUinitParam(msg.getData());
                            if (paramsObject == null || paramsObject.second == null) {
                                return;
                            }
                            h5callbackid = Utils.getKeyAsString(paramsObject.second, KEY_H5CALLBACKID, "");

                            url = msg.getData().getString(KEY_FROM);

                            if (paramsObject.first) {
                                String sessiontoken = Utils.getKeyAsString(paramsObject.second, "sessiontoken", "");

                                String domain = "";
                                if (!TextUtils.isEmpty(url)) {
                                    domain = getDomainFromUrl(url);
                                }

                                if (hasRight(domain, sessiontoken)) {
                                    // Removing by domain revokes the grant for every page URL that
                                    // reduces to the same domain, for example both a.example.com
                                    // and b.example.com.
                                    rightMap.remove(domain);

                                    returnMsg(msg.replyTo, url, h5callbackid, "nfcUnInit", RET_SUCCESS, "uinit is ok!");
                                } else {
                                    returnMsg(msg.replyTo, url, h5callbackid, "nfcUnInit", RET_FAIRURE_VERIFY, "verify failed!");
                                }
                            } else {
                                returnMsg(msg.replyTo, url, h5callbackid, "nfcUnInit", RET_FAIRURE_PARAMS, "request params is error!");
                            }

                        } catch (Throwable e) {
                            try {
                                returnMsg(msg.replyTo, url, h5callbackid, "nfcUnInit", RET_FAIRURE_INTERNAL, "internal error!");
                            } catch (Throwable e1) {
                                Log.e(TAG, e1.getMessage());
                            }
                        }                        
                    }else if(msg.what == REQ_GETSTUTAS){
                        // getNfcStatus: after the token check, reports the first failing NFC
                        // condition, or success when all three pass.
                        String h5callbackid = "";
                        String url = "";
                        try {
                            Pair<Boolean, JsonObject> paramsObject = checkGetStatusParam(msg.getData());
                            if (paramsObject == null || paramsObject.second == null) {
                                return;
                            }
                            h5callbackid = Utils.getKeyAsString(paramsObject.second, KEY_H5CALLBACKID, "");

                            url = msg.getData().getString(KEY_FROM);

                            if (paramsObject.first) {
                                String sessiontoken = Utils.getKeyAsString(paramsObject.second, "sessiontoken", "");

                                String domain = "";
                                if (!TextUtils.isEmpty(url)) {
                                    domain = getDomainFromUrl(url);
                                }

                                if (hasRight(domain, sessiontoken)) {
                                    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
                                    // Device not support nfc
                                    if (nfcAdapter == null) {
                                        returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_NOTSUPPORT_NFC, "nfc not support!");
                                        return;
                                    }

                                    // nfc not open
                                    if (!nfcAdapter.isEnabled()) {
                                        returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_NFC_NOT_OPEN, "nfc not open!");
                                        return;
                                    }

                                    // Reports a missing permission only when checkNfcPermission
                                    // returns false. If that lookup throws, it counts as granted.
                                    if (!checkNfcPermission(mContext)) {
                                        returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_NFC_DISABLE, "nfc is disabled!");

                                        return;
                                    }

                                    returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_SUCCESS, "nfc is ok!");
                                } else {
                                    returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_VERIFY, "verify failed!");
                                }
                            } else {
                                returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_PARAMS, "request params is error!");
                            }
                        } catch (Throwable e) {
                            try {
                                returnMsg(msg.replyTo, url, h5callbackid, "getNfcStatus", RET_FAIRURE_INTERNAL, "internal error!");
                            } catch (Throwable e1) {
                                Log.e(TAG, e1.getMessage());
                            }
                        }
                    }
                    // Reached only by branches that did not return early. The base Handler
                    // implementation does nothing.
                    super.handleMessage(msg);
                }
            }

        };

        // Built only after mHandler exists, so the binder returned by IOnBind always routes to the
        // handler above.
        mMessenger = new Messenger(mHandler);
        ExitBroadcastReceiver.registerReceiver(getApplicationContext());
    }

    /**
     * Only logs. Start-up work happens in IOnStartCommand.
     */
    public void IOnStart(Intent intent, int startId) {
        Log.i("ipc", "ipc service buscard IOnStart ");
    }

    @Override
    public int IOnStartCommand(Intent intent, int flags, int startId) {
        Log.i("ipc", "ipc service buscard IOnStartCommand ");

        // Each start command replaces mIntent and mResultReceiver and may trigger a new
        // authentication.
        startBuscardService(intent);

        return super.IOnStartCommand(intent, flags, startId);
    }

    private void startBuscardService(Intent intent) {

        // Saved before the receiver check, so even an intent without a receiver updates the
        // credentials that reqAuth and the dicard branch use.
        mIntent = intent;

        mResultReceiver = intent.getParcelableExtra("result");
        // Without a ResultReceiver there is no channel for replies, so validation and
        // authentication are skipped.
        if (mResultReceiver == null) {
            return;
        }

        String params = intent.getStringExtra(KEY_PARAMS);
        String url = intent.getStringExtra(KEY_FROM);
        String h5callbackid = "";

        try {
            // Acknowledges the start with RET_SERVICE_START before any validation. The callback id
            // is still empty here because params have not been parsed yet.
            returnInitMsgFirst(url, h5callbackid, RET_SERVICE_START, "nfcInit", RET_SUCCESS, "", "");

            Pair<Boolean, JsonObject> paramsObject = checkInitParam(params, url);
            if (paramsObject == null || paramsObject.second == null) {
                return;
            }
            h5callbackid = Utils.getKeyAsString(paramsObject.second, KEY_H5CALLBACKID, "");

            if (paramsObject.first) {

                int reqid = getUniqueId();
                // A null Messenger marks the request as coming from the start intent, so the auth
                // callbacks answer through mResultReceiver instead.
                seqMap.put(reqid, new Pair<JsonObject, Messenger>(paramsObject.second, null));

                reqAuth(reqid, paramsObject.second);

            } else {
                // response params error to browser
                returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", RET_FAIRURE_PARAMS, "request params is error!", "");
            }
        } catch (Throwable e) {
            // Parse errors are only logged. The caller then has the start acknowledgment but never
            // receives an auth result.
            Log.e(TAG, e.getMessage());
        }

    }

    public IBinder IOnBind(Intent intent) {
        Log.i("ipc", "ipc service buscard IOnBind ");
        return mMessenger.getBinder();
    }

    @Override
    public boolean IOnUnbind(Intent intent) {
        Log.i("ipc", "ipc service buscard IOnUnbind ");

        return super.IOnUnbind(intent);
    }

    @Override
    public void IOnDestroy() {

        super.IOnDestroy();
    }

    /**
     * Validates nfcInit input. If either string is empty, it returns (false, null). Otherwise
     * params must parse as a JSON object, or Gson throws to the caller. The check passes only with
     * a recognized domain and non-empty verifytoken, timestamp and random. The url is added under
     * KEY_FROM even when the check fails, so reqAuth and the auth callbacks can read it back from
     * the stored object.
     */
    private Pair<Boolean, JsonObject> checkInitParam(String params, String url) {
        Pair<Boolean, JsonObject> ci = null;
        if (!TextUtils.isEmpty(params) && !TextUtils.isEmpty(url)) {
            JsonParser jsonParser = new JsonParser();
            JsonObject paramsObject = jsonParser.parse(params).getAsJsonObject();
            boolean hasPass = false;
            if (paramsObject != null) {
                String verifytoken = Utils.getKeyAsString(paramsObject, "verifytoken", "");
                String timestamp = Utils.getKeyAsString(paramsObject, "timestamp", "");
                String random = Utils.getKeyAsString(paramsObject, "random", "");
                if (!TextUtils.isEmpty(getDomainFromUrl(url)) && !TextUtils.isEmpty(verifytoken) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(random)) {
                    hasPass = true;
                }
                paramsObject.addProperty(KEY_FROM, url);
            }
            ci = new Pair<Boolean, JsonObject>(hasPass, paramsObject);
        } else {
            ci = new Pair<Boolean, JsonObject>(false, null);
        }

        return ci;
    }

    /**
     * Same shape as checkInitParam, but reads from a Bundle and passes with a recognized domain,
     * sessiontoken and capdu. closetag is optional and not checked, and the url is not copied into
     * the JSON.
     */
    private Pair<Boolean, JsonObject> checkTransceiveParam(Bundle parmBundle) {
        Pair<Boolean, JsonObject> ci = null;
        if (parmBundle != null && !TextUtils.isEmpty(parmBundle.getString(KEY_PARAMS)) && !TextUtils.isEmpty(parmBundle.getString(KEY_FROM))) {
            String params = parmBundle.getString(KEY_PARAMS);
            String url = parmBundle.getString(KEY_FROM);
            JsonParser jsonParser = new JsonParser();
            JsonObject paramsObject = jsonParser.parse(params).getAsJsonObject();
            boolean hasPass = false;
            if (paramsObject != null) {
                String sessiontoken = Utils.getKeyAsString(paramsObject, "sessiontoken", "");
                String capdu = Utils.getKeyAsString(paramsObject, "capdu", "");
                if (!TextUtils.isEmpty(getDomainFromUrl(url)) && !TextUtils.isEmpty(sessiontoken) && !TextUtils.isEmpty(capdu)) {
                    hasPass = true;
                }
            }
            ci = new Pair<Boolean, JsonObject>(hasPass, paramsObject);
        } else {
            ci = new Pair<Boolean, JsonObject>(false, null);
        }

        return ci;
    }

    /**
     * Validation for nfcUnInit: a recognized domain and a non-empty sessiontoken are enough.
     */
    private Pair<Boolean, JsonObject> checkUinitParam(Bundle parmBundle) {
        Pair<Boolean, JsonObject> ci = null;
        if (parmBundle != null && !TextUtils.isEmpty(parmBundle.getString(KEY_PARAMS)) && !TextUtils.isEmpty(parmBundle.getString(KEY_FROM))) {
            String params = parmBundle.getString(KEY_PARAMS);
            String url = parmBundle.getString(KEY_FROM);
            JsonParser jsonParser = new JsonParser();
            JsonObject paramsObject = jsonParser.parse(params).getAsJsonObject();
            boolean hasPass = false;
            if (paramsObject != null) {
                String sessiontoken = Utils.getKeyAsString(paramsObject, "sessiontoken", "");
                if (!TextUtils.isEmpty(getDomainFromUrl(url)) && !TextUtils.isEmpty(sessiontoken)) {
                    hasPass = true;
                }
            }
            ci = new Pair<Boolean, JsonObject>(hasPass, paramsObject);
        } else {
            ci = new Pair<Boolean, JsonObject>(false, null);
        }

        return ci;
    }

    /**
     * Applies the same rules as checkUinitParam, used for getNfcStatus.
     */
    private Pair<Boolean, JsonObject> checkGetStatusParam(Bundle parmBundle) {
        Pair<Boolean, JsonObject> ci = null;
        if (parmBundle != null && !TextUtils.isEmpty(parmBundle.getString(KEY_PARAMS)) && !TextUtils.isEmpty(parmBundle.getString(KEY_FROM))) {
            String params = parmBundle.getString(KEY_PARAMS);
            String url = parmBundle.getString(KEY_FROM);
            JsonParser jsonParser = new JsonParser();
            JsonObject paramsObject = jsonParser.parse(params).getAsJsonObject();
            boolean hasPass = false;
            if (paramsObject != null) {
                String sessiontoken = Utils.getKeyAsString(paramsObject, "sessiontoken", "");
                if (!TextUtils.isEmpty(getDomainFromUrl(url)) && !TextUtils.isEmpty(sessiontoken)) {
                    hasPass = true;
                }
            }
            ci = new Pair<Boolean, JsonObject>(hasPass, paramsObject);
        } else {
            ci = new Pair<Boolean, JsonObject>(false, null);
        }

        return ci;
    }

    /**
     * True only for non-empty inputs whose rightMap entry exists, is not STR_NO_RIGHT, and equals
     * the token exactly. For example, entry "t1" with token "t1" passes, but "T1" fails. The
     * sentinel check stops a caller from matching a refused domain by sending "noright" as its
     * token.
     */
    private boolean hasRight(String domain, String sessiontoken) {
        boolean result = false;

        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(sessiontoken)) {
            String val = rightMap.get(domain);
            if (!TextUtils.isEmpty(val) && !STR_NO_RIGHT.equals(val)) {
                if (sessiontoken.equals(val)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Replies on the start-intent channel. The JSON goes under KEY_NFC_RESULT and resultType under
     * KEY_RR_RESPONSE, always sent with what code MSG_RESPONESE_FROM_BUSCARD_SERVICE. It does
     * nothing when no receiver was supplied.
     */
    private void returnInitMsgFirst(String url, String h5callbackid, int resultType, String interfaceName, int retCode, String retMsg, String sessionToken) {
        if (mResultReceiver == null) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("interface", interfaceName);
        jsonObject.addProperty("retcode", retCode);
        jsonObject.addProperty("retmsg", retMsg);
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("sessiontoken", sessionToken);
        jsonObject.add("data", dataObject);

        Bundle resultData = new Bundle();
        resultData.putString(KEY_NFC_RESULT, jsonObject.toString());
        resultData.putString(KEY_FROM, url);
        resultData.putString(KEY_H5CALLBACKID, h5callbackid);

        resultData.putInt(KEY_RR_RESPONSE, resultType);

        mResultReceiver.send(MSG_RESPONESE_FROM_BUSCARD_SERVICE, resultData);
    }

    /**
     * Messenger counterpart for nfcInit replies: the same envelope with data.sessiontoken, stored
     * under KEY_RESULT. A null messenger means no reply. Messenger.send throws RemoteException
     * when the client has gone, and callers catch and log it.
     */
    private void returnInitMsgAgain(Messenger messenger, String url, String h5callbackid, String interfaceName, int retCode, String retMsg, String sessionToken) throws Throwable {

        if (messenger == null) {
            return;
        }
        
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("interface", interfaceName);
        jsonObject.addProperty("retcode", retCode);
        jsonObject.addProperty("retmsg", retMsg);
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("sessiontoken", sessionToken);
        jsonObject.add("data", dataObject);

        Message message = new Message();
        message.what = MSG_RESPONESE_FROM_BUSCARD_SERVICE;

        Bundle result = new Bundle();
        result.putString(KEY_RESULT, jsonObject.toString());
        result.putString(KEY_FROM, url);
        result.putString(KEY_H5CALLBACKID, h5callbackid);

        message.setData(result);
        messenger.send(message);
    }

    /**
     * Same envelope, with data.rapdu holding the joined card responses, or empty on failure.
     */
    private void returnTranceiveMsg(Messenger messenger, String url, String h5callbackid, String interfaceName, int retCode, String retMsg, String rapdu) throws Throwable {
        if (messenger == null) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("interface", interfaceName);
        jsonObject.addProperty("retcode", retCode);
        jsonObject.addProperty("retmsg", retMsg);
        JsonObject dataObject = new JsonObject();
        dataObject.addProperty("rapdu", rapdu);
        jsonObject.add("data", dataObject);

        Message message = new Message();
        message.what = MSG_RESPONESE_FROM_BUSCARD_SERVICE;

        Bundle result = new Bundle();
        result.putString(KEY_RESULT, jsonObject.toString());
        result.putString(KEY_FROM, url);
        result.putString(KEY_H5CALLBACKID, h5callbackid);

        message.setData(result);
        messenger.send(message);
    }

    /**
     * Envelope without a data object, used by nfcUnInit and getNfcStatus.
     */
    private void returnMsg(Messenger messenger, String url, String h5callbackid, String interfaceName, int retCode, String retMsg) throws Throwable {
        if (messenger == null) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("interface", interfaceName);
        jsonObject.addProperty("retcode", retCode);
        jsonObject.addProperty("retmsg", retMsg);

        Message message = new Message();
        message.what = MSG_RESPONESE_FROM_BUSCARD_SERVICE;

        Bundle result = new Bundle();
        result.putString(KEY_RESULT, jsonObject.toString());
        result.putString(KEY_FROM, url);
        result.putString(KEY_H5CALLBACKID, h5callbackid);

        message.setData(result);
        messenger.send(message);
    }

    /**
     * 发起鉴权请求
     */
    private void reqAuth(int reqid, JsonObject paramsObject) {

        // Builds the authentication request from the stored JSON. The domain comes from the
        // KEY_FROM url that checkInitParam added, and the token fields come from the page.
        // Credentials come from the saved start intent when it has the extra, otherwise from
        // preferences.
        String card_union = Utils.getKeyAsString(paramsObject, "card_union", "");
        String url = Utils.getKeyAsString(paramsObject, KEY_FROM, "");

        String domain = "";
        if (!TextUtils.isEmpty(url)) {
            domain = getDomainFromUrl(url);
        }

        String verifytoken = Utils.getKeyAsString(paramsObject, "verifytoken", "");
        String timestamp = Utils.getKeyAsString(paramsObject, "timestamp", "");
        String random = Utils.getKeyAsString(paramsObject, "random", "");

        String skey = mSp.getString("SP_CACHE_SKEY", "");
        String uin = mSp.getString("SP_CACHE_UIN", "");

        if (mIntent != null && mIntent.hasExtra("skey")) {
            skey = mIntent.getStringExtra("skey");
        }

        if (mIntent != null && mIntent.hasExtra("uin")) {
            uin = mIntent.getStringExtra("uin");
        }

        if (mIntent != null && mIntent.hasExtra("qq_version")) {
            String qq_version = mIntent.getStringExtra("qq_version");
        }

        ArrayMap<String, String> initParams = new ArrayMap<String, String>();

        initParams.put("client_env", Utils.getDeviceInfoJsonStr(mContext));
        initParams.put("ver", "1.0");
        initParams.put("skey", skey);
        initParams.put("skey_type", "2");
        initParams.put("uin", uin);
        // Current epoch milliseconds as a decimal string, separate from the timestamp the page
        // supplied.
        initParams.put("time", String.valueOf(System.currentTimeMillis()));
        initParams.put("qq_ver", Constant.QQ_VERSION);
        initParams.put("card_union", card_union);
        initParams.put("domain", domain);
        initParams.put("token", verifytoken);
        initParams.put("timestamp", timestamp);
        initParams.put("random", random);
        initParams.put("alg_ver", "1");

        // The outcome is delivered to this listener through onAuthSuccess or onAuthFailed,
        // carrying the same reqid.
        mJsapiModel.reqAuth(reqid, initParams, this);
    }

    @Override
    public void onAuthSuccess(int seq, ArrayMap<String, String> param, JsonObject response) {
        // Uses remove, not get, so each reqid is answered at most once. Unknown or repeated
        // sequence ids are ignored.
        Pair<JsonObject, Messenger> authCallback = seqMap.remove(Integer.valueOf(seq));
        if (authCallback == null || authCallback.first == null) {
            return;
        }
        String h5callbackid = Utils.getKeyAsString(authCallback.first, KEY_H5CALLBACKID, "");
        String url = Utils.getKeyAsString(authCallback.first, KEY_FROM, "");

        try {
            if (authCallback.second != null) {
                if (response != null) {
                    // The domain stored comes from the server response, not from the page URL. A
                    // response with a domain but no token marks that domain STR_NO_RIGHT.
                    String domain = Utils.getKeyAsString(response, "domain", "");
                    String token = Utils.getKeyAsString(response, "token", "");

                    if (!TextUtils.isEmpty(domain)) {
                        if (!TextUtils.isEmpty(token)) {
                            rightMap.put(domain, token);
                            returnInitMsgAgain(authCallback.second, url, h5callbackid, "nfcInit", 0, "", token);
                        } else {
                            rightMap.put(domain, STR_NO_RIGHT);
                            returnInitMsgAgain(authCallback.second, url, h5callbackid, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                        }
                    } else {
                        // A response without a domain leaves rightMap unchanged and reports
                        // verification failure.
                        returnInitMsgAgain(authCallback.second, url, h5callbackid, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                    }
                } else {
                    returnInitMsgAgain(authCallback.second, url, h5callbackid, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                }
            } else {
                // Start-intent path: the same decisions, but results go through mResultReceiver
                // tagged RET_SERVICE_AUTH_RESULT.
                if (response != null) {
                    String domain = Utils.getKeyAsString(response, "domain", "");
                    String token = Utils.getKeyAsString(response, "token", "");

                    if (!TextUtils.isEmpty(domain)) {
                        if (!TextUtils.isEmpty(token)) {
                            rightMap.put(domain, token);
                            returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", RET_SUCCESS, "", token);
                        } else {
                            rightMap.put(domain, STR_NO_RIGHT);
                            returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                        }
                    } else {
                        returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                    }
                } else {
                    returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", RET_FAIRURE_VERIFY, "verify failed!", "");
                }
            }
        } catch (Throwable e) {
            Log.e("IpcService", e.getMessage());
        }
    }

    @Override
    public void onAuthFailed(int seq, int retCode, ArrayMap<String, String> param, JsonObject response) {
        Pair<JsonObject, Messenger> authCallback = seqMap.remove(Integer.valueOf(seq));
        if (authCallback == null || authCallback.first == null) {
            return;
        }
        String h5callbackid = Utils.getKeyAsString(authCallback.first, KEY_H5CALLBACKID, "");
        String url = Utils.getKeyAsString(authCallback.first, KEY_FROM, "");

        try {
            // Defaults to RET_FAIRURE_VERIFY (-2). The listed server codes become -13 to -17; for
            // example, 218020003 becomes -15, the value of RET_FAIRURE_VERIFY_CGI_TOKEN_NOTMATCH.
            // This path leaves rightMap unchanged, so an earlier grant for the domain stays in
            // place.
            int ret = -2;
            switch (retCode) {
            case 218010001:
                ret = -13;
                break;
            case 218020002:
                ret = -14;
                break;
            case 218020003:
                ret = -15;
                break;
            case 218020004:
                ret = -16;
                break;
            case 218020005:
                ret = -17;
                break;
            }

            if (authCallback.second != null) {
                returnInitMsgAgain(authCallback.second, url, h5callbackid, "nfcInit", ret, "cgi verify failed!", "");
            } else {
                returnInitMsgFirst(url, h5callbackid, RET_SERVICE_AUTH_RESULT, "nfcInit", ret, "cgi verify failed!", "");
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * 获取唯一主键
     */
    public synchronized int getUniqueId() {
        // Synchronized because it is called both from the handler thread and from IOnStartCommand.
        // Ids run 0, 1, 2 and so on. Incrementing past Integer.MAX_VALUE wraps to negative ids,
        // which still work as distinct seqMap keys.
        return (mUniqueId++);
    }

    /**
     * Returns the versionName of the package that owns mContext. If the lookup throws, including
     * before IOnCreate has set mContext, it returns the sentinel "getVersionException".
     */
    public String getQQVersion() {
        String version = "getVersionException";
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public String getDomainFromUrl(String url) {
        try {
            URL webSiteUrl = new URL(url);
            String host = webSiteUrl.getHost().toLowerCase();
            Pattern pattern = Pattern.compile("[^\\.]+(\\.com\\.cn|\\.net\\.cn|\\.org\\.cn|\\.gov\\.cn|\\.com|\\.net|\\.cn|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name|\\.tv|\\.hk|\\.公司|\\.中国|\\.网络)$");
            Matcher m = pattern.matcher(host);
            // find scans from the left, so the first match starts at the earliest label that,
            // followed by a listed suffix, reaches the end of the host. Because of that,
            // "example.com.cn" wins over "com.cn", and the loop always returns on its first pass.
            while (m.find()) {
                return m.group();
            }
        } catch (MalformedURLException e) {
            // A null or malformed URL ends here and returns null, which callers' TextUtils.isEmpty
            // checks treat like an empty domain.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks PackageManager whether a fixed host package holds the NFC permission. If the call
     * throws, the result stays true and only a log line is written.
     */
    public boolean checkNfcPermission(Context context) {
        boolean result = true;
        try {
            int permission = context.getPackageManager().checkPermission("android.permission.NFC", "com.tencent.mobileqq");

            if (permission == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable e) {
            Log.e(TAG, "checkNfcPermission failed");
        }

        return result;
    }
}
