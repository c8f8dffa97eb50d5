package com.gardatec.android.qqplugin.contract;

/**
 * <P> 好友代充页面的回调接口（ReplaceLoadListener实现）
 */
public interface ReplaceLoadCallback {
}
