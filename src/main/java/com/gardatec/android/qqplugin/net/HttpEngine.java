/*
 * Sends one HTTP or HTTPS GET or POST at a time over HttpURLConnection and packs the outcome into
 * an HttpResponseData. The constructors set the timeouts and, on mobile networks, a system proxy.
 * Both get and post call doRequest, which encodes the parameters with encodeParameters, opens and
 * sets up the connection, sends the request, then passes the response stream to an
 * IHttpContentHandler before closing everything. The live connection is kept in mConnection, so
 * cancel can disconnect it from another thread and set the volatile isClosed flag that doRequest
 * checks before sending. Exceptions raised while connecting and reading are logged and mapped to
 * HttpResponseCode values instead of being thrown.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.util.ArrayMap;

import com.gardatec.android.qqplugin.net.HttpUtils.HttpMethod;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Http引擎类
 */
public class HttpEngine {
	public static final int NONE_ERROE = 0;
	public static final int USER_CANCEL = NONE_ERROE + 1;
	public static final int INTERNAL_EXCEPTION = USER_CANCEL + 1;
	
    private static final String DEFAULT_ENCODING = "UTF-8";
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 15000;

    public static final String TAG = "HttpEngine";
  
    // 默认的读取数据超时时间
    private int mSocketTimeout = DEFAULT_SOCKET_TIMEOUT;

    // 默认的连接超时时间
    private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;

    /**
     * Holds the connection of the request now in progress, so cancel can reach it; doRequest
     * replaces it for each request and sets it back to null in its finally block.
     */
    private HttpURLConnection mConnection;
    
    /**
     * Stays null for a direct connection; detectProxy sets it only on a mobile network where a
     * default proxy is configured.
     */
    private Proxy mProxy;
    
    /**
     * Written by cancel and read by doRequest, possibly on different threads. Nothing resets it,
     * so once it is true every later doRequest on this instance returns CODE_CANCELED.
     */
    private volatile boolean isClosed = false;
    
    private int mRequestId;
    
    /**
     * Static, so each new instance replaces the context for all instances.
     */
    private static Context mContext;

    public HttpEngine(Context context) {
    	mContext = context;
    	detectProxy(context);
	}

    /**
     * 构造函数，连接超时和读取超时时间为0时将不进行设置
     *
     */
    public HttpEngine(int connectTimeout, int socketTimeout, Context context) {
    	this(context);
        // A zero keeps the default, so HttpEngine(0, 5000, ctx) connects with a 30000 ms timeout
        // and reads with 5000 ms.
        if (connectTimeout != 0) mConnectTimeout = connectTimeout;
        if (socketTimeout != 0) mSocketTimeout = socketTimeout;
    }

    public HttpEngine(int requestId, int connectTimeout, int socketTimeout, Context context) {
    	this(connectTimeout, socketTimeout, context);
    	mRequestId = requestId;
    }
    
    /////////////////////////// 接口 ////////////////////////////////
    
    public <T> HttpResponseData<T> get(String url, ArrayMap<String, String> params, ArrayMap<String, String> headrs, boolean allowRedirect, 
    		IHttpContentHandler<T> handler, Context context) {
    	return doRequest(url, HttpMethod.GET, params, headrs, allowRedirect, handler);
    }
    
    public <T> HttpResponseData<T> post(String url, ArrayMap<String, String> params, ArrayMap<String, String> headrs, boolean allowRedirect, 
    		IHttpContentHandler<T> handler, Context context) {
        return doRequest(url, HttpMethod.POST, params, headrs, allowRedirect, handler);
    }

    /**
     * 检测代理 android apn 链接时需要
     */
    @SuppressWarnings("deprecation")
    private void detectProxy(Context context) {
        // Starts at -1, which is not PERMISSION_GRANTED, so if the permission check throws, proxy
        // detection is skipped and mProxy stays null.
        int permissionGranted = -1;
        try {
			permissionGranted = context
					.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
		} catch (Exception e) {
			LogUtil.uploadExceptionToRDM(TAG, e, "", true, false, false, true);
		}
        
        try {
        	
            if (permissionGranted == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager conn = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // -1 matches no network type, so a missing active network or a failed lookup leads
                // to no proxy.
                int type = -1;
                try {
                	NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
                	if( activeNetworkInfo == null ) {
                		type = -1;
                	} else {
                		type = activeNetworkInfo.getType();
                	}
                
                } catch (Throwable e) {
                	LogUtil.uploadExceptionToRDM(TAG, e, "", true, false, false, true);
                }
                
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    // only wap should use proxy settings
                    String host = android.net.Proxy.getDefaultHost();
                    int port = android.net.Proxy.getDefaultPort();
                    // The platform reports no proxy as a null host or port -1, so the proxy is
                    // built only when both are set.
                    if (host != null && port != -1) {// proxy on, both should not
                                                     // be null or -1.
                        InetSocketAddress sa = new InetSocketAddress(host, port);
                        mProxy = new Proxy(Proxy.Type.HTTP, sa);
                        LogUtil.d(TAG,"proxy----->"+host+":"+port);
                    }
                }
            }
            
        } catch (Exception e) {
        	LogUtil.uploadExceptionToRDM(TAG, e, "", true, false, false, true);
        }        
    }
    
	/**
     * 发起HTTP请求，GET请求时参数拼接到URL上，POST请求时参数作为请求体发送
     *
     * @param url                - 请求地址
     * @param httpMethod         - Post 或者 Get
     * @param params             - 参数容器
     * @param handler            - 内容处理接口
     * @return HttpResponseData 请求结果
     */
    public <T> HttpResponseData<T> doRequest(String url, HttpMethod httpMethod,
    		ArrayMap<String, String> params,
    		ArrayMap<String, String> requestHeaders,
    		boolean allowRedirect,
    		IHttpContentHandler<T> handler) {

    	InputStream is = null;
    	
    	// The result starts as CODE_OK and keeps that value unless a check or a catch below
    	// changes it.
    	HttpResponseData<T> result = new HttpResponseData<T>();
    	result.mResultCode = HttpResponseCode.CODE_OK;
    	
        // The do/while(false) lets each early check break straight to the return with its result
        // code already set.
        do {
            if (Utils.isEmpty(url)) {
            	result.mResultCode = HttpResponseCode.CODE_URL_EMPTY;
                break;
            }

            if(isClosed){
            	result.mResultCode = HttpResponseCode.CODE_CANCELED;
                break;
            }
            
            String paramString = encodeParameters(params, DEFAULT_ENCODING);
            if (httpMethod == HttpMethod.GET && !Utils.isEmpty(paramString)) {
                if (url.contains("?")) {
                    url += "&" + paramString;
                } else {
                    url += "?" + paramString;
                }
            }
           
            try {
                URL requestUrl = new URL(url);
                
                
                // HTTPS first sets the process-wide TLS defaults, before openConnection, so the
                // new HttpsURLConnection takes them up.
                if(requestUrl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")){
                	trustAllHosts();
                	if (mProxy != null){
                		mConnection = (HttpsURLConnection) requestUrl.openConnection(mProxy);
                	} else{
                		mConnection = (HttpsURLConnection) requestUrl.openConnection();
                	}
                } else{
	                if (mProxy != null)
	                    mConnection = (HttpURLConnection) requestUrl.openConnection(mProxy);
	                else
	                    mConnection = (HttpURLConnection) requestUrl.openConnection();
                
                }

                if (httpMethod == HttpMethod.GET) {
                    mConnection.setRequestMethod(httpMethod.toString());
                    // The flags are set only for GET without a handler; a GET with a handler keeps
                    // the connection's defaults.
                    if (handler == null){
                    	 mConnection.setDoOutput(false);
                         mConnection.setDoInput(true);
                         mConnection.setUseCaches(false);
                	}
                } else if (httpMethod == HttpMethod.POST) {
                    mConnection.setRequestMethod(httpMethod.toString());
                    mConnection.setDoOutput(true);
                    mConnection.setDoInput(true);
                    mConnection.setUseCaches(false);
                }
               
                mConnection.setInstanceFollowRedirects(allowRedirect);
                mConnection.setAllowUserInteraction(false);
                mConnection.setConnectTimeout(mConnectTimeout);
                mConnection.setReadTimeout(mSocketTimeout);

                mConnection.addRequestProperty("Accept-Charset","UTF-8");
                mConnection.addRequestProperty("Accept-Encoding","gzip,deflate");

                LogUtil.d(TAG, "start request");
                LogUtil.d(TAG, "request url:" + url);
                
                if (requestHeaders != null) {
                    Set<Entry<String, String>> entrys = requestHeaders.entrySet();
                    for (Entry<String, String> entry : entrys) {
                        mConnection.addRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // 只记录请求头的名称，避免在日志中输出Cookie等敏感值
                    LogUtil.d(TAG, "request params:" + requestHeaders.keySet().toString());
                }                
                
                // A second cancel check, after headers are set but before any bytes are sent,
                // catches a cancel made while the connection was being set up.
                if(isClosed){//请求前取消了网络连接
                	result.mResultCode = HttpResponseCode.CODE_CANCELED;
                	break;
                }
                
                if (httpMethod == HttpMethod.POST) {
                    if (!Utils.isEmpty(paramString)) {
                        // getOutputStream connects implicitly. A POST with no parameters neither
                        // writes nor connects here; getResponseCode connects it below.
                        OutputStream out = mConnection.getOutputStream();
                        PrintWriter pw = new PrintWriter(out);
                        pw.print(paramString);
                        pw.flush();
                        out.close();
                        pw.close();
                    }
                } else {
                    mConnection.connect();
                }
                
                final int statusCode = mConnection.getResponseCode();
                result.mStatusCode = statusCode;
                LogUtil.d(TAG, "statusCode: " + result.mStatusCode);

                final Map<String, List<String>> headerFields = mConnection.getHeaderFields();
                result.mHeaderFields = headerFields;

                result.mContentEncoding = mConnection.getContentEncoding();
                result.mContentType = mConnection.getContentType();
                result.mContentRange = mConnection.getHeaderField("Content-Range");
                result.mContentLength = mConnection.getContentLength();
                
                
                // Status 400 and up is read from the error stream, which can be null, so a handler
                // must accept a null stream.
                if (statusCode < 400) {
                    is = mConnection.getInputStream();
                } else {
                    is = mConnection.getErrorStream();
                }
                
                
                // When redirects are followed, this is the final URL and not the one requested.
                result.mURL = mConnection.getURL().toString();
                // A fresh DNS lookup of the final host, not of the proxy. If it fails, mIp is left
                // unset and the response that was already received is still handled.
                try {
                    result.mIp = InetAddress.getByName(mConnection.getURL().getHost()).getHostAddress();
                } catch (UnknownHostException e) {
                    LogUtil.d(TAG, "ip lookup failed: " + e);
                }
                
                // The handler runs before the finally block closes the stream, so it must read
                // everything during this call; its exceptions fall into the catches below. With no
                // handler, mContent stays null and the body is not read.
                if (handler != null) {
                    result.mContent = handler.handleContent(statusCode, result, is);
                } 

            } catch (UnknownHostException e) {
            	// All four specific exceptions are subclasses of IOException, so their catches
            	// must stay above the IOException catch or they would never be reached.
            	LogUtil.uploadExceptionToRDM(TAG, e, "UnknownHostException", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_UNKNOWN_HOST_EXCEPTION;
            	result.mException = e;
            } catch (MalformedURLException e) {
            	LogUtil.uploadExceptionToRDM(TAG, e, "MalformedURLException", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_URL_ERROR;
            	result.mException = e;
            } catch (ProtocolException e) {
            	LogUtil.uploadExceptionToRDM(TAG, e, "ProtocolException", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_CLIENT_PROTOCOL_EXCEPTION;
            	result.mException = e;
            } catch (SocketTimeoutException e) {
            	LogUtil.uploadExceptionToRDM(TAG, e, "SocketTimeoutException", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_SOCKET_TIMEOUT_EXCEPTION;
            	result.mException = e;
            } catch (IOException e) {
            	LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_SOCKET_IO_EXCEPTION;
            	result.mException = e;
            } catch (Exception e) {
            	LogUtil.uploadExceptionToRDM(TAG, e, "Exception", true, false, false, true);
            	result.mResultCode = HttpResponseCode.CODE_EXCEPTION;
            	result.mException = e;
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (mConnection != null)
                        mConnection.disconnect();
                    // Clearing the field means a cancel made after the request has finished finds
                    // null and does nothing.
                    mConnection = null;
                } catch (IOException e) {
                	LogUtil.uploadExceptionToRDM(TAG, e, "Exception", true, false, false, true);
                }
            }
        } while (false);
        
        return result;
    }
        
    static TrustManager[] xtmArray = new MyTrustManager[] {
		new MyTrustManager()
	};
    
    /**
     * Sets a strict hostname verifier and a TLS context whose null key and trust managers make it
     * use the platform defaults. Both are process-wide defaults for HttpsURLConnection. If this
     * fails, the failure is logged and the previous defaults stay in place.
     */
    private static void trustAllHosts(){
    	try {
    		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    		SSLContext sc = SSLContext.getInstance("TLS");
    	
			// 使用系统默认的证书校验
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			
		} catch (Exception e) {
			LogUtil.uploadExceptionToRDM(TAG, e, "Exception", true, false, false, true);
		}
   
    }

    /**
     * <li>构造www-url-encoded形式的post数据String<paramName>=<paramValue>&<paramName>=<paramValue></li>.
     *
     * @param param         - 参数Map
     * @param paramEncoding - 指定HTTP-param编码
     * @return String 已指定编码格式的URL参数字符串
     */
    private String encodeParameters(ArrayMap<String, String> param, String paramEncoding) {
    	// An empty result makes doRequest skip both the query-string append and the POST body.
    	if (param == null || param.isEmpty()) {
			return "";
		}
		boolean first = true;

		StringBuilder encodedParams = new StringBuilder("");
		Set<Entry<String, String>> entrys = param.entrySet();
		for (Entry<String, String> entry : entrys) {
				
            // Entries with an empty key are skipped, and a null value is sent as an empty string.
            // {"q": "a&b", "n": null} gives "q=a%26b&n=", in the map's iteration order.
            if (entry == null || Utils.isEmpty(entry.getKey())) {
                continue;
            }
            try {
            	String entryStr = "";
            	if (entry.getValue() != null){
            		entryStr = entry.getValue();
            	}
                if (first) {
                    encodedParams
                            .append(URLEncoder.encode(entry.getKey(), paramEncoding));
                    encodedParams.append("=");
                    encodedParams.append(URLEncoder.encode(entryStr,
                            paramEncoding));
                    first = false;
                } else {
                    encodedParams.append('&');
                    encodedParams
                            .append(URLEncoder.encode(entry.getKey(), paramEncoding));
                    encodedParams.append("=");
                    encodedParams.append(URLEncoder.encode(entryStr,
                            paramEncoding));
                }
			} catch (UnsupportedEncodingException e) {
				LogUtil.uploadExceptionToRDM(TAG, e, "UnsupportedEncodingException", true, false, false, true);
			}

		}

		return encodedParams.toString();

	}
	
    @SuppressWarnings("unused")
	private void writeStream(final OutputStream out, final InputStream input) throws IOException {

        final BufferedInputStream in = new BufferedInputStream(input);
        final byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        try {
            out.close();
        } catch (IOException e) {
        	LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
        }
        try {
            in.close();
        } catch (IOException e) {
        	LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
        }
        try {
			input.close();
        } catch (IOException e) {
        	LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
        }
    }
    
    /**
     * Sets isClosed only while a connection exists, so a cancel before a request has opened its
     * connection has no effect.
     */
    public void cancel(){
    	try {
	    	if (mConnection != null) {
				mConnection.disconnect();
				isClosed = true;
	    	}
    	} catch (Exception e) {
        	LogUtil.uploadExceptionToRDM(TAG, e, "IOException", true, false, false, true);
        }
    }
   
    public boolean isClosed() {
    	return isClosed;
    }
    
    public static class MyTrustManager implements X509TrustManager{

    	@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {		
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {		
			return new X509Certificate[0];
		}
		
    }
}
