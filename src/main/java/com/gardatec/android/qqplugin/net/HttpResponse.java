/*
 * Mutable holder for one HTTP result: status, headers, content metadata, URL, an error code or
 * exception, and a body of type T.
 */
package com.gardatec.android.qqplugin.net;

import java.util.List;
import java.util.Map;

public class HttpResponse<T>
{
	public int statusCode;
	protected Map<String, List<String>> headers; 
	public String contentEncoding;
	public String contentType;
	public String contentRange;
	public long contentLength;
	public String url;
	
	public int errorCode;
	public Throwable exception;
	
	public T body;
}
