/*
 * Serves as the one listener that NfcSmsController registers on its two phone-code requests, and
 * forwards their outcomes to the controller's ReadCardView. A CGI error is only reported, and a
 * sign result refreshes the reader view. A verify-phone-code result shows the NFC request-error
 * toast and hides the loading indicator.
 */
package com.gardatec.android.qqplugin.buscard.page;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.listener.CgiRequestListener;
import com.gardatec.android.qqplugin.listener.SignListener;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.DialogUtils;

class NfcCallback implements CgiRequestListener, SignListener {
    final NfcSmsController owner;

    NfcCallback(NfcSmsController owner) {
        this.owner = owner;
    }

    @Override
    public void onCgiError(int i, ArrayMap<String, String> params, JsonObject response) {
        ReportFacade.getInstance().reportException(null, "response=" + (response != null ? response.toString() : ""), null);
    }

    @Override
    public void onCgiSuccess(ArrayMap<String, String> params, JsonObject response) {

    }

    @Override
    public void onSignResult(int i, ArrayMap<String, String> params, JsonObject response) {
        owner.nfcManager.refresh();
    }

    @Override
    public void onVerifyPhoneCodeResult(ArrayMap<String, String> params, JsonObject response) {
        // This toast appears for every verify result, whatever the response contains.
        DialogUtils.showToast(owner.context, owner.context.getString(R.string.tenpay_sdk_nfc_request_error), 2);
        owner.nfcManager.hideLoading();
    }
}
