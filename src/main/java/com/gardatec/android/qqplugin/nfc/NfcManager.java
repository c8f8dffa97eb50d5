/*
 * Sets up NFC foreground dispatch for a host activity and starts card reads or recharge writes
 * from the tag intents that come back. The constructor builds the pending intent, tech list and
 * filter. If the adapter exists but is off, it shows a settings prompt through the second
 * activity. onResume and onPause must be called from the host's matching lifecycle callbacks to
 * switch dispatch on and off. readCard and writeCard take the delivered intent, pull out the tag
 * and hand it to a new reader or writer object, which reports to the listener.
 */
package com.gardatec.android.qqplugin.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.util.DialogUtils;
import com.gardatec.android.qqplugin.util.LogUtil;
import com.gardatec.android.qqplugin.util.QQCustomDialog;

public class NfcManager {
	/**
	 * Activity that owns foreground dispatch and receives tag intents; mInActivity is used only
	 * for the dialog and its strings.
	 */
	private final Activity mOutActivity;
	private Activity mInActivity;
	private NfcAdapter mNfcAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mTagFilterList;
	private String[][] mTechList;
	private int mStatus;

	/**
	 * Static, so every instance shares it; it is set false only when no adapter exists, and
	 * nothing here sets it back to true.
	 */
	public static boolean isSupportNfc = true;

	// 设备不支持弹框
	private QQCustomDialog mNfcNotSupportDialog;
	// 打开设备NFC开关弹框
	private QQCustomDialog mNfcNotEnableDialog;

	public NfcManager(Activity overActivity, Activity inActivity) {
		mInActivity = inActivity;
		mOutActivity = overActivity;
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mOutActivity);

		// SINGLE_TOP makes a tag intent return to the running host activity instead of starting a
		// new copy of it.
		mPendingIntent = PendingIntent.getActivity(mOutActivity, 0, new Intent(mOutActivity,
				mOutActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		try {
			// Each inner array holds one technology, and Android dispatches a tag that matches any
			// one inner array, so a tag offering any of these five is caught.
			mTechList = new String[][] { new String[] { IsoDep.class.getName() },
					new String[] { NfcV.class.getName() }, new String[] { NfcF.class.getName() }, new String[] {
							MifareClassic.class.getName() }, new String[] { NfcA.class.getName() } };

			mTagFilterList = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };

		} catch (Exception e) {

		}

		if (mNfcAdapter != null) {
			if (!mNfcAdapter.isEnabled()) {
				showNfcNotEnableDialog();
			}
		} else {
			isSupportNfc = false;
		}
	}

	public void onPause() {
		LogUtil.d("NfcManager", "Nfc onPause");
		if (mNfcAdapter != null) {
			mNfcAdapter.disableForegroundDispatch(mOutActivity);
		}
	}

	public void onResume() {
		LogUtil.d("NfcManager", "Nfc onResume");
		// Dispatch is enabled only if NFC is on at resume time, so a user who turns it on in
		// settings is picked up when the activity resumes.
		if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
			LogUtil.d("CFT", "mNfcAdapter is Enabled");
			mNfcAdapter.enableForegroundDispatch(mOutActivity, mPendingIntent, mTagFilterList, mTechList);
		}
	}

	private void showNfcNotEnableDialog() {
		LogUtil.d("NfcManager", "showNfcNotEnableDialog");
		if (!mInActivity.isFinishing()) {
			int btnTextLeft = 0;
			int btnTextRight = R.string.qb_tenpay_bus_ok;
			
			// From Jelly Bean up the dialog gets a later button and a settings button; below it
			// the left text is passed as null and the right button is labelled OK.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				btnTextLeft = R.string.qb_tenpay_bus_nexttime;
				btnTextRight = R.string.qb_tenpay_bus_setting;
			}
			
			// The strings onLeftBtnClick and onRightBtnClick match the two overrides below; keep
			// them in step if either is renamed.
			DialogUtils.DialogInfo dialogInfo = new DialogUtils.DialogInfo(3,
					mInActivity.getString(R.string.qb_tenpay_bus_nfc_not_enable_title), null,
					mInActivity.getString(R.string.qb_tenpay_bus_nfc_not_enable_content), 0, Gravity.CENTER, null, 0,
					0, btnTextLeft != 0 ? mInActivity.getString(btnTextLeft) : null, "onLeftBtnClick",
					mInActivity.getString(btnTextRight), "onRightBtnClick", null) {

				@Override
				public void onLeftBtnClick() {
					LogUtil.d("NfcManager", "onLeftBtnClick");
				}

				@Override
				public void onRightBtnClick() {
					LogUtil.d("NfcManager", "onRightBtnClick");
					mInActivity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
				}
			};

			DialogUtils.showDialog(mInActivity, dialogInfo);
		}

	}

	public boolean readCard(Intent intent, ReaderListener readerListener, SharedPreferences cache,
			boolean requestWhenReadBusy) {
		boolean hasReadCard = false;
		if (intent != null) {
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if (tag != null) {
				ReaderCardManager readerCardManager = new ReaderCardManager(readerListener, cache, requestWhenReadBusy);
				readerCardManager.execute(new Tag[] { tag });
				// True means only that a tag was found and handed to a new ReaderCardManager; the
				// read itself reports through readerListener.
				hasReadCard = true;
			}
		}

		return hasReadCard;
	}

	/**
	 * Same contract as readCard, but it starts a recharge write. The result only reports that a
	 * tag was found. actorCityNo is the order's city number; its config is tried first.
	 */
	public boolean writeCard(Intent intent, ReaderListener readerListener, SharedPreferences cache,
			boolean requestWhenReadBusy, int actorCityNo) {
		boolean hasReadCard = false;
		if (intent != null) {
			Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

			if (tag != null) {
				WriteCardManager writeCardManager = new WriteCardManager(readerListener, cache, requestWhenReadBusy, actorCityNo);
				writeCardManager.execute(new Tag[] { tag });
				hasReadCard = true;
			}
		}

		return hasReadCard;
	}
}
