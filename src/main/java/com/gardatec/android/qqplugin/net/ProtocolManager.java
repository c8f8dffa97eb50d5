/*
 * Process-wide singleton that runs NetWorkTasks on a fixed thread pool and routes each finished
 * task back to the caller's IProtocolListener. sendRequest stores the task and listener under the
 * caller-chosen sequence in a concurrent map, then submits the task. The task calls
 * onNetWorkFinish, which removes the entry and forwards the result. cancelRequest removes the
 * entry before canceling, so a canceled request's later -2 report reaches no caller listener.
 */
package com.gardatec.android.qqplugin.net;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.tencent.mobileqq.buscard.BuscardApp;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  此类描述的是协议请求管理类
 * 
 */
public class ProtocolManager implements INetWorkListener {
	
	private static ProtocolManager _instance = null;
	
	/**
	 * Synchronized so concurrent first calls create just one instance.
	 */
	public static synchronized ProtocolManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new ProtocolManager();
		}
		
		return _instance;
	}
	
	private ProtocolManager()
	{
		
	}
	
    /**
     * For example, 4 cores give (4 + 1) * 2 = 10 worker threads; further tasks wait in the pool's
     * queue.
     */
    static final int MAX_RUNNING_THREAD = (Runtime.getRuntime().availableProcessors() + 1) * 2;

    protected ExecutorService mExecutors = Executors.newFixedThreadPool(MAX_RUNNING_THREAD, new CommonThreadFactory("protocalManager"));

    /**
     * Holds in-flight requests keyed by sequence; an entry is removed by completion or by cancel,
     * whichever comes first.
     */
    protected ConcurrentHashMap<Integer, ProtocolRequestStruct> mRequetMap = new ConcurrentHashMap<Integer, ProtocolRequestStruct>();

	/**
	 * 提交http请求
	 * 
	 * @param requestSeq
	 *            请求序列号
	 * @param requestMethod
	 *            请求方式
	 * @param url
	 *            请求的url
	 * @param requestHeaders
	 *            请求的headers
	 * @param requestParams
	 *            请求内容
	 * @param protocolListener
	 *            协议监听器
	 * @param context
	 *            上下文
	 */
    public int sendRequest(int requestSeq,HttpUtils.HttpMethod requestMethod, String url, ArrayMap<String, String> requestHeaders, ArrayMap<String,String> requestParams, IProtocolListener protocolListener,
            Context context) {	
        NetWorkTask netWorkTask = new NetWorkTask(requestSeq,requestMethod, url, requestHeaders, requestParams, context);
        netWorkTask.setINetWorkListener(ProtocolManager.this);

        ProtocolRequestStruct requestStructContext = new ProtocolRequestStruct();
        requestStructContext.mIProtocolListener = protocolListener;
        requestStructContext.mNetWorkTask = netWorkTask;
        // Stored before submitting so a task that finishes at once still finds its entry. Reusing
        // a live sequence replaces the older entry: the older task's finish then goes to the newer
        // listener and the newer task's finish finds nothing.
        mRequetMap.put(netWorkTask.getRequestSeq(), requestStructContext);

        // The finally runs the submit before the sequence is returned; if submit throws, that
        // exception replaces the return.
        try {
            return netWorkTask.getRequestSeq();
        } finally {
            mExecutors.submit(netWorkTask);
        }
    }

    /**
     * 提交http请求，使用插件的Application作为上下文
     */
    public int sendRequest(int requestSeq, HttpUtils.HttpMethod requestMethod, String url, ArrayMap<String, String> requestHeaders, ArrayMap<String, String> requestParams, IProtocolListener protocolListener) {
        // Same as the overload above, with BuscardApp.self() passed as the context.
        return sendRequest(requestSeq, requestMethod, url, requestHeaders, requestParams, protocolListener, BuscardApp.self());
    }

    /**
     * 取消请求
     * 
     * @param requestSeq
     *            请求序列号
     */
    public void cancelRequest(int requestSeq) {
        // Removing first means the task's own -2 callback later finds no entry.
        ProtocolRequestStruct requestStruct = mRequetMap.remove(requestSeq);
        if (null != requestStruct) {
            NetWorkTask netWorkTask = requestStruct.mNetWorkTask;
            netWorkTask.cancelTask();
        }
    }

	@Override
	public void onNetWorkFinish(int requestSeq, int errCode, ArrayMap<String, String> result, byte[] resultBytes) {
        // Removal makes delivery happen once per entry; the listener is called on the pool thread
        // that ran the task.
        ProtocolRequestStruct requestStruct = mRequetMap.remove(requestSeq);
        if (null != requestStruct) {
            IProtocolListener mIProtocolListener = requestStruct.mIProtocolListener;
            if (null != mIProtocolListener) {
                mIProtocolListener.onProtocoRequestFinish(requestSeq, errCode, result, resultBytes);
            }
        }
	}
}
