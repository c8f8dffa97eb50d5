/*
 * Runs one HTTP request as a Runnable and reports the outcome to a listener, tagged with the
 * request id. The cancelled flag is checked before the request, polled by ByteArrayResponseHandler
 * while the body is read, and checked again afterwards. Cancellation reports -2, a null URL -1 and
 * any throwable -8; otherwise the engine's result code and body are passed on.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.report.ReportFacade;

public class HttpTask implements Runnable
{
    private INetWorkListener listener;
    private HttpUtils.HttpMethod method;
    private String url;
    private ArrayMap<String, String> headers;
    private ArrayMap<String, String> params;
    private int requestId;
    /**
     * Package-visible so ByteArrayResponseHandler can poll it between reads.
     */
    boolean cancelled;
    private HttpEngine engine;
    private Context context;

    public HttpTask(int requestId, HttpUtils.HttpMethod method, String url, ArrayMap<String, String> headers, ArrayMap<String, String> params, Context context)
    {
        this.requestId = requestId;
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.context = context;
        cancelled = false;
    }

    public int getRequestId()
    {
        return this.requestId;
    }

    /**
     * With no listener set, the result is dropped.
     */
    protected void deliverResult(int statusCode, ArrayMap<String, String> headers, byte[] content)
    {
        if (this.listener != null)
            this.listener.onNetWorkFinish(this.requestId, statusCode, headers, content);
    }

    /**
     * Must be set before run, since results are delivered once from run and are not stored.
     */
    public void setListener(INetWorkListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (this.cancelled)
        {
            SystemClock.sleep(50L);
            deliverResult(-2, null, null);
        }
        else if (this.url == null)
        {
            SystemClock.sleep(50L);
            deliverResult(-1, null, null);
        }
        else
        {
            PowerManager.WakeLock wakeLock = null;
            this.engine = new HttpEngine(this.context);
            try
            {
                HttpResponseData<byte[]> response = this.engine.doRequest(this.url, this.method, this.params, this.headers, false, new ByteArrayResponseHandler(this));

                // A cancel during the request wins over any response, so a partial body is never
                // delivered.
                if (this.cancelled)
                    deliverResult(-2, null, null);
                else
                {
                    deliverResult(response.mResultCode, this.params, (byte[])response.mContent);
                }
            }
            catch (Throwable t)
            {
                // The listener call above is inside the try, so a throwable it raises also ends
                // here, and the listener then gets a second call with -8.
                ReportFacade.getInstance().reportException( t, "Throwable=" + (t.getMessage() != null ? t.getMessage() : "") , null);
                deliverResult(-8, this.params, null);
            }
            finally
            {
                if (wakeLock != null && wakeLock.isHeld())
                    wakeLock.release();
            }
        }
    }
}
