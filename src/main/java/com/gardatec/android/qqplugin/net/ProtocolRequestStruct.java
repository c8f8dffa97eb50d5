/*
 * Pairs a submitted NetWorkTask with the listener ProtocolManager notifies when it finishes.
 */
package com.gardatec.android.qqplugin.net;

/**
 * 协议请求包装引用类
 * 
 */
public class ProtocolRequestStruct {

    /**网络请求包装类**/
    public NetWorkTask mNetWorkTask;

    /**协议请求**/
    public IProtocolListener mIProtocolListener;

    public ProtocolRequestStruct() {

    }
}
