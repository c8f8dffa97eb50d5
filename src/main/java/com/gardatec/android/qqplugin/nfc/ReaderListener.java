package com.gardatec.android.qqplugin.nfc;

/**
 * 读卡/写卡事件监听器
 */
public interface ReaderListener {
	/**
	 * Called once per event; params is a varargs array and may be empty. FINISHED and ERROR carry
	 * the IcCard (or null) as params[0].
	 */
	public void onReadEvent(SPEC.EVENT type, Object... params);
}
