package com.gardatec.android.qqplugin.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public interface DiCardListner {
	/**
	 * Runs on CardManager's background thread once the cached config has passed its sign check; a
	 * thrown exception makes the read end as ERROR.
	 */
	public void diCard(IsoDep isodep, IcCard card, String config) throws IOException;
}
