/*
 * Runs one HTTP request on a pool thread and reports the outcome to the INetWorkListener set
 * before it runs. run() first checks the cancel flag and a null URL, then builds an HttpEngine and
 * reads a 200 response body into bytes, unwrapping gzip when the content encoding mentions it.
 * Outcomes map to codes: -2 canceled, -1 null URL, -8 any Throwable, otherwise the engine's result
 * code. cancelTask sets the flag that both run and the read loop check, and cancels the engine
 * held in mHttpEngine.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * 单个联网请求任务
 * 
 */
public class NetWorkTask implements Runnable {
    private static final String TAG = "NetWorkTask";

    /** 请求序列号**/
    private int mRequestSeq;

    /** 请求方式：POST,GET**/
    private HttpUtils.HttpMethod mRequestMethod;

    /** 请求的URL**/
    private String mUrl;

    /**http请求包头**/
    private ArrayMap<String, String> mRequestHeaders;

    /**http请求包体**/
    private ArrayMap<String, String> mRequestParam;

    /** 请求回调**/
    private INetWorkListener mINetWorkListener;

    /** 是否已经取消**/
    private boolean mIsCanceled;

    /**
     * Created in run and stored here so cancelTask can reach it; null before run starts and after
     * a cancel.
     */
    private HttpEngine mHttpEngine;

    private Context mContext;

    /**
     * 构造函数
     * 
     * @param requestSeq
     *            请求序列号
     * @param requestMethod
     *            请求方式
     * @param url
     *            请求的url
     * @param requestHeaders
     *            请求的headers
     * @param requestParam
     *            请求内容
     * @param context
     *            上下文
     */
    public NetWorkTask(int requestSeq, HttpUtils.HttpMethod requestMethod, String url, ArrayMap<String, String> requestHeaders, ArrayMap<String, String> requestParam, Context context) {
        mRequestSeq = requestSeq;
        mRequestMethod = requestMethod;
        mUrl = url;
        mRequestHeaders = requestHeaders;
        mRequestParam = requestParam;
        mContext = context;
        mIsCanceled = false;
    }

    /**
     * 获取当前Task对应的requestSeq
     * 
     * @return 请求序列号
     */
    public int getRequestSeq() {
        return mRequestSeq;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public void run() {
        // 取消请求
        if (mIsCanceled) {
            // A task canceled before it starts still reports, with code -2 and no params or body,
            // after a 50 ms pause.
            SystemClock.sleep(50);
            onFinish(-2, null, null);
            return;
        }

        // URL为空
        if (mUrl == null) {
            // A null URL is reported as -1 without building an engine.
            SystemClock.sleep(50);
            onFinish(-1, null, null);
            return;
        }
        // A new engine is built per run and kept in the field only so cancelTask can abort it.
        mHttpEngine = new HttpEngine(mContext);
        PowerManager.WakeLock wakeLock = null;
        HttpResponseData<byte[]> result;

        try {
            // The handler turns the response stream into bytes; run then reports the response's
            // mResultCode and mContent.
            result = mHttpEngine.doRequest(mUrl, mRequestMethod, mRequestParam, mRequestHeaders, false, new IHttpContentHandler<byte[]>() {

                @Override
                public byte[] handleContent(int statusCode, HttpResponseData<byte[]> responseData, InputStream is) {
                    try {
                        // Only a 200 body is read; any other status makes the handler return null.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            String encodings = responseData.mContentEncoding;
                            InputStream input = null;
                            // Substring match, so an encoding such as "x-gzip" or "gzip, br" also
                            // gets the gzip wrapper.
                            if (!Utils.isEmpty(encodings) && encodings.indexOf("gzip") >= 0) {
                                input = new GZIPInputStream(is);
                            } else {
                                input = is;
                            }
                            byte[] buffer = new byte[4096];
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            while (!mIsCanceled) {
                                int len = input.read(buffer);
                                // read gives -1 at end of stream; 0 is treated as the end too.
                                if (len <= 0) {
                                    break;
                                }
                                bos.write(buffer, 0, len);
                            }
                            return bos.toByteArray();
                        }
                    } catch (IOException e) {
                        // A read or gzip-header failure is logged and the handler returns null
                        // instead of throwing.
                        LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
                    }
                    return null;
                }
            });

            // Checked again after the request returns: a cancel during the transfer is reported as
            // -2 even if bytes arrived.
            if (mIsCanceled) {
                onFinish(-2, null, null);
            } else {
                // The map passed as the result is the request params, not anything parsed from the
                // response.
                onFinish(result.mResultCode, mRequestParam, result.mContent);
            }
        } catch (Throwable exception) {
            // Any Throwable, Errors included, is logged and reported as -8 with the request params
            // and no body.
            LogUtil.uploadExceptionToRDM(TAG, exception, "Throwable=" + (exception.getMessage() != null ? exception.getMessage() : ""), true, false, false, true);
            onFinish(-8, mRequestParam, null);
        } finally {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * 取消当前任务
     */
    public void cancelTask() {
        mIsCanceled = true;
        // 处理请求中断
        try {
            if (mHttpEngine != null) {
                mHttpEngine.cancel();
                // Clearing the field means a second cancelTask call skips the engine.
                mHttpEngine = null;
            }
        } catch (Exception e) {
            LogUtil.uploadExceptionToRDM(TAG, e, "Throwable=" + (e.getMessage() != null ? e.getMessage() : ""), true, false, false, true);
        }
    }

    /**
     * 设置请求结束的回调
     * 
     * @param taskListener
     */
    public void setINetWorkListener(INetWorkListener taskListener) {
        mINetWorkListener = taskListener;
    }

    /**
     * With no listener set the result is dropped silently.
     */
    protected void onFinish(int resultCode, ArrayMap<String, String> result, byte[] resultBytes) {
        if (null != mINetWorkListener) {
            mINetWorkListener.onNetWorkFinish(mRequestSeq, resultCode, result, resultBytes);
        }
    }
}
