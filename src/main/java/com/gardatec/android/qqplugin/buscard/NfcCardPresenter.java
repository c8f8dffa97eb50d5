package com.gardatec.android.qqplugin.buscard;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.gardatec.android.qqplugin.entity.BalanceEntity;
import com.gardatec.android.qqplugin.request.PhoneCodeEngine;
import com.gardatec.android.qqplugin.request.VerifyPhoneCodeEngine;
import com.gardatec.android.qqplugin.view.ReadCardView;

/**
 * Presenter for the NFC card page. It requests a phone code for the card, verifies it, and watches
 * the SMS provider for incoming codes.
 */
public class NfcCardPresenter extends BusCardParams implements CardRefreshable {
    private static String TAG = NfcCardPresenter.class.getSimpleName();

    ReadCardView nfcManager;
    Context context2;
    Uri smsUri = Uri.parse("content://sms/");
    private PhoneCodeEngine cardDataManager;
    private VerifyPhoneCodeEngine nfcBalanceManager;
    private SmsCodeObserver smsObserver;
    private CardRefreshCallback listener;
    /**
     * Created in a field initializer, so the handler is bound to the Looper of the thread that
     * constructs the presenter. SmsCodeObserver posts through it.
     */
    public Handler handler = new SmsCodeHandler(this);

    public NfcCardPresenter(ReadCardView view, Context context) {
        super(context);
        nfcManager = view;
        context2 = context;
        cardDataManager = new PhoneCodeEngine(context2.getApplicationContext());
        nfcBalanceManager = new VerifyPhoneCodeEngine(context.getApplicationContext());
        listener = new CardRefreshCallback(this);
        // Both engines report to one CardRefreshCallback. onStop removes it from both.
        cardDataManager.addCallback(listener);
        nfcBalanceManager.addCallback(listener);
        smsObserver = new SmsCodeObserver(this,context2,handler);
        context2.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        cardDataManager.removeCallback(listener);
        nfcBalanceManager.removeCallback(listener);
        if (smsObserver != null) {
            context2.getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    @Override
    public void onPause() {
        if(nfcManager!=null)
            nfcManager.onNfcManaerResume();
    }

    @Override
    public void onDestroy() {
        if (nfcManager != null) {
            nfcManager.onNfcManagerPause();
        }
    }

    /**
     * 加载数据
     */
    @Override
    public void load() {
        // The loading dialog shown here is closed by CardRefreshCallback.onCardError.
        nfcManager.showLoadingDialog();
        BalanceEntity requestBusCardDataEntity = nfcManager.getCardInfo();
        cardDataManager.requestPhoneCode(requestBusCardDataEntity);
    }

    @Override
    public void reloadView() {
        BalanceEntity verifyPhoneCodeEntity = nfcManager.getBalanceInfo();
        nfcBalanceManager.verifyPhoneCode(verifyPhoneCodeEntity);
    }
}
