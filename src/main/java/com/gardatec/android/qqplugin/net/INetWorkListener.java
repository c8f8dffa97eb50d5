package com.gardatec.android.qqplugin.net;

import android.support.v4.util.ArrayMap;

/**
 *  此类描述的是网络请求结束后返回的结果
 * 
 */
public interface INetWorkListener {
	/**
	 * 网络请求结束的回调
	 * 
	 * @param requestSeq
	 *            requestSeq号，请求的识别code
	 * @param errCode
	 *            错误码：表示请求的执行情况
	 * @param result
	 *            请求参数
	 * @param resultBytes
	 *            返回结果
	 */
	public void onNetWorkFinish(int requestSeq, int errCode, ArrayMap<String, String> result, byte[] resultBytes);
}
