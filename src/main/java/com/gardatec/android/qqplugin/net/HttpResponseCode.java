package com.gardatec.android.qqplugin.net;

/**
 * Http 错误码常量
 */
public class HttpResponseCode {
    /**
     * 请求成功返回的代码
     */
    public static final int CODE_OK = 0;
    
    /** URL为空 **/
    public static final int CODE_URL_EMPTY = -1;

    /**  取消 **/
    public static final int CODE_CANCELED = -2;
    
    /** 异常错误 **/
    public static final int CODE_EXCEPTION = -8;

    /** 请求参数错误 **/
    public static final int CODE_Request_ParamErr = -800;
    /**
     * UnknownHostException
     */
    public static final int CODE_UNKNOWN_HOST_EXCEPTION = -3;
    /**
     * MalformedURLException
     */
    public static final int CODE_URL_ERROR = -4;
    /***
     * ProtocolException
     */
    public static final int CODE_CLIENT_PROTOCOL_EXCEPTION = -5;
    /**
     * SocketTimeoutException
     */
    public static final int CODE_SOCKET_TIMEOUT_EXCEPTION = -6;
    /**
     * IOException
     */
    public static final int CODE_SOCKET_IO_EXCEPTION = -7;
}
