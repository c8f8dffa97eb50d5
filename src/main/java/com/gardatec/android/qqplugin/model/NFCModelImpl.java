/*
 * Passes NFC activity events to NfcManager. Read and write requests go through with the shared
 * buscard_pref preferences and a flag that says whether configuration data is cached. Resume and
 * pause are forwarded only when a manager exists.
 */
package com.gardatec.android.qqplugin.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gardatec.android.qqplugin.nfc.NfcManager;
import com.gardatec.android.qqplugin.nfc.ReaderListener;
import com.gardatec.android.qqplugin.util.Utils;

public class NFCModelImpl implements INFCModel
{
	private Context mContext;
	protected SharedPreferences mSp;
	
	public NFCModelImpl(Context context)
	{
		mContext = context;
		mSp = mContext.getApplicationContext().getSharedPreferences("buscard_pref", Context.MODE_PRIVATE);
	}

	@Override
	public boolean nfcManagerReadCallback(NfcManager mNfcMgr, Intent intent,
			ReaderListener readerListener)
	{
		// hasCity is true only when SP_CACHE_CONFIH holds a non-empty value; unlike in the resume
		// and pause methods, the manager must not be null here.
		String busInfoTemp = mSp.getString("SP_CACHE_CONFIH", "");
		boolean hasCity = !Utils.isEmpty(busInfoTemp);
		return mNfcMgr.readCard(intent, readerListener, mSp, hasCity);
	}
	
	@Override
	public void onNfcResume(NfcManager mNfcMgr)
	{
		if (mNfcMgr != null)
		{
			mNfcMgr.onResume();
		}
	}
	
	@Override
	public void onNfcPause(NfcManager mNfcMgr)
	{
		if (mNfcMgr != null)
		{
			mNfcMgr.onPause();
		}
	}

	@Override
	public boolean nfcManagerWriteCallback(NfcManager mNfcMgr, Intent intent,
			ReaderListener readerListener, int actorCityNo)
	{
		// Same cache check as for reading; actorCityNo goes to writeCard unchanged.
		String busInfoTemp = mSp.getString("SP_CACHE_CONFIH", "");
		boolean hasCity = !Utils.isEmpty(busInfoTemp);
		return mNfcMgr.writeCard(intent, readerListener, mSp, hasCity, actorCityNo);
	}
}
