package com.gardatec.android.qqplugin.nfc;

import android.content.SharedPreferences;
import android.nfc.tech.IsoDep;

import com.gardatec.android.qqplugin.bl.BLUtil;
import com.gardatec.android.qqplugin.nfc.pboc.RechargeCard;

import java.io.IOException;

/**
 * <code>WriteCardManager</code> is responsible for charging the card data.
 * 
 *
 */
public final class WriteCardManager extends CardManager implements DiCardListner {

	private final int mActorCityNo;

	/**
	 * Registers itself as the DiCardListener, so the base class calls back into diCard below.
	 */
	protected WriteCardManager(ReaderListener readerListener, SharedPreferences cache,
			boolean requestWhenReadBusy, int actorCityNo) {
		super(readerListener, cache, requestWhenReadBusy);
		mActorCityNo = actorCityNo;
		setDiCardListener(this);
	}

	/**
	 * Charging process of smart card
	 * 
	 * @param isodep
	 *            Communication interface
	 * @param card
	 *            Objects will read card data
	 * @param config
	 *            recharged card configure files
	 */
	public void diCard(IsoDep isodep, IcCard card, String config) throws IOException {
		// Create an object responsible for charging the card, then call the
		// card data initialization function
		RechargeCard rechargeCard = new RechargeCard(mActorCityNo);
		// The config is passed through BLUtil.decryptReceiveData, with 0 as the first argument,
		// before RechargeCard uses it.
		rechargeCard.writeCard(isodep, card, BLUtil.decryptReceiveData(0, config));
	}
}
