package com.gardatec.android.qqplugin.net;

import java.io.InputStream;

/**
 * Http 返回结果的回调接口
 */
public interface IHttpContentHandler<T> {
    /**
     * 当http返回结果时
     * @param statusCode
     * @param response
     * @param is
     * @return
     */
    public T handleContent(final int statusCode, final HttpResponseData<T> response, final InputStream is);
}
