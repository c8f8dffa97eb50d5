/*
 * Callback that receives an event type plus any number of parameters.
 */
package com.gardatec.android.qqplugin.nfc;

/**
 * 事件监听器接口
 */
public interface EventListener {
	public void onEvent(SPEC.EVENT type, Object... params);
}
