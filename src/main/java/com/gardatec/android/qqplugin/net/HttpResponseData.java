/*
 * Holds what doRequest learns about one request: a result code from HttpResponseCode, any caught
 * exception, the HTTP status, headers and content metadata, the final URL, the resolved IP and
 * whatever the content handler returned. HttpEngine fills in the public fields directly. Headers
 * are read only through the two methods below.
 */
package com.gardatec.android.qqplugin.net;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * <li>Http 返回结果的通用格式.</li>
 * </p>
 * 
 */
public class HttpResponseData<T> {

    /** 请求返回的状态码 **/
    public int mResultCode;

    /** <br/>
     * 抛出Exception时，该参数为实际抛出的异常;<br/>
     * 否则为null<br/>
     */
    public Throwable mException;

    /** HTTP响应的表述实体 **/
    public T mContent;

    /** HTTP响应状态码 **/
    public int mStatusCode;

    /** HTTP响应实体附加消息 **/
    public byte[] mExtMsg;

    /**
     * 请求的URL, 主要用于Redirect后URL会发生变化
     */
    public String mURL;

    /** http 响应头信息 **/
    protected Map<String, List<String>> mHeaderFields;

    /** 响应的内容编码，如gzip **/
    public String mContentEncoding;

    /** 内容类型，如text/xml **/
    public String mContentType;

    /** 文件长度 **/
    public long mContentLength;

    /** 当前取到的文件范围 **/
    public String mContentRange;
    
    /** 服务器的IP地址 */
    public String mIp;
    
    public  int mRequestId;

    /**
     * @param key http响应中header的key 要获得某个 Header的某个值；
     * @return value null >>http响应中没有此header <br>
     */
    public String getHeaderField(final String key) {

        String res = null;

        // key 统一改成小写后比较，即忽略大小写
        if (mHeaderFields != null) {
            final Set<String> keys = mHeaderFields.keySet();

            String findedKey = null;
            Locale locale = Locale.getDefault();
            for (String k : keys) {
                // Both sides are lowercased with the default locale, and null keys are skipped.
                // key itself must not be null. Asking for "content-type" finds "Content-Type" and
                // returns only its first value.
                if (k != null && k.toLowerCase(locale).equals(key.toLowerCase(locale))) {
                    findedKey = k;
                    break;
                }
            }

            if (findedKey != null && !findedKey.equals("")) {
                List<String> values = mHeaderFields.get(findedKey);
                if (values != null && values.size() > 0)
                    res = values.get(0);
            }
        }

        return res;

    }

    /**
     * @return header_str 读取http响应中的header,生成其字符串形式
     */
    public String headerToString() {

        // Returns null when no headers were recorded, for example when the request failed before
        // any response arrived.
        String headerStr = null;
        if (mHeaderFields != null) {
            headerStr = mHeaderFields.toString();
        }

        return headerStr;
    }

}
