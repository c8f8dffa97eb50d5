package com.gardatec.android.qqplugin.nfc;

import android.content.SharedPreferences;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.nfc.pboc.QueryCardInfo;

import java.io.IOException;

/**
 * <code>ReaderCardManager</code> is responsible for reading card data.
 * 
 *
 */
public final class ReaderCardManager extends CardManager implements DiCardListner {

	/**
	 * Registers itself as the DiCardListener, so the base class calls back into diCard below.
	 */
	protected ReaderCardManager(ReaderListener readerListener, SharedPreferences cache,
			boolean requestWhenReadBusy) {
		super(readerListener, cache, requestWhenReadBusy);
		setDiCardListener(this);
	}

	/**
	 * Read the chip balance of smart card
	 * 
	 * @param isodep
	 *            Communication interface
	 * @param card
	 *            Objects will read card data
	 * @param config
	 *            read the card configure files
	 */
	public void diCard(IsoDep isodep, IcCard card, String config) throws IOException {
		// Create an object responsible for reading the card,then call the
		// initialization function card data
		QueryCardInfo info = new QueryCardInfo();
		// The config is passed through BLUtil.decryptReceiveData, with 0 as the first argument,
		// before QueryCardInfo uses it.
		info.readCard(isodep, card, BLUtil.decryptReceiveData(0, config));
	}
}
