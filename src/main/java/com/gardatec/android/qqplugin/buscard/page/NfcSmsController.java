/*
 * Drives the phone-code step of the NFC card page. The constructor creates a PhoneCodeRequest and
 * a VerifyPhoneCodeRequest, registers one NfcCallback on both, and registers an SmsObserver on the
 * SMS content URI. A finished load shows loading and requests a code for the pay info; a failed
 * load requests verification for the bind info. onResume and onPause forward to the reader view,
 * and onDestroy undoes the constructor's registrations.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.gardatec.android.qqplugin.callback.ReadCardView;
import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.engine.PhoneCodeRequest;
import com.gardatec.android.qqplugin.engine.VerifyPhoneCodeRequest;

public class NfcSmsController extends CommonParamsBuilder implements CardLoadListener {
    private static String TAG = NfcSmsController.class.getSimpleName();
    /**
     * This is also the observer's handler, so the observer's change callbacks and the posted code
     * messages both run on the looper of the thread that built this controller.
     */
    public Handler uiHandler = new SmsHandler(this);
    /**
     * SmsObserver reads this URI for its query as well as for registration.
     */
    Uri smsUri = Uri.parse("content://sms/");
    ReadCardView nfcManager;
    Context context;
    private PhoneCodeRequest cardStore;
    private VerifyPhoneCodeRequest nfcStore;
    private NfcCallback listener;
    private SmsObserver smsObserver;

    public NfcSmsController(ReadCardView nfcManager, Context context) {
        super(context);
        this.nfcManager = nfcManager;
        this.context = context;

        cardStore = new PhoneCodeRequest(this.context.getApplicationContext());
        nfcStore = new VerifyPhoneCodeRequest(context.getApplicationContext());

        listener = new NfcCallback(this);
        cardStore.addCallback(listener);
        nfcStore.addCallback(listener);

        smsObserver = new SmsObserver(this, this.context, uiHandler);
        this.context.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in the constructor.
        cardStore.removeCallback(listener);
        nfcStore.removeCallback(listener);

        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public void onResume() {
        if (nfcManager != null) {
            nfcManager.onNfcManaerResume();
        }
    }

    @Override
    public void onPause() {
        if (nfcManager != null) {
            nfcManager.onNfcManagerPause();
        }
    }

    @Override
    public void onLoadFinished() {
        nfcManager.showLoading();
        BalanceEntity card = nfcManager.getPayInfo();

        cardStore.requestPhoneCode(card);
    }

    @Override
    public void onLoadFailed() {
        BalanceEntity card = nfcManager.getBindInfo();

        nfcStore.requestVerifyPhoneCode(card);
    }
}
