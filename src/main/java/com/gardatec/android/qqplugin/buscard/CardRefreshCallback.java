package com.gardatec.android.qqplugin.buscard;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.callback.CardEventCallback;
import com.gardatec.android.qqplugin.callback.CardOperationCallback;
import com.gardatec.android.qqplugin.report.ReportFacade;
import com.gardatec.android.qqplugin.util.UiHelper;

/**
 * Receives the results of both engines of NfcCardPresenter.
 */
class CardRefreshCallback implements CardOperationCallback, CardEventCallback {
    final NfcCardPresenter presenter;

    CardRefreshCallback(NfcCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onQueryFailed(int errorFlag, ArrayMap<String, String> param,
                              JsonObject cgiResults) {
        // Failures are only reported, with no exception object and the response text, or "" when
        // the response is null. The loading dialog stays open.
        ReportFacade.getInstance().reportException(null,
                "response=" + (null != cgiResults ? cgiResults.toString() : ""), null);
    }

    @Override
    public void onVoidResult(ArrayMap<String, String> params,
                             JsonObject json) {

    }

    @Override
    public void onNfcCardRefreshed(int seq, ArrayMap<String, String> params,
                                   JsonObject rsp) {
        // seq and the response are ignored. The view reads the card again.
        presenter.nfcManager.refreshCard();
    }

    @Override
    public void onCardError(ArrayMap<String, String> params,
                            JsonObject response) {
        // On card errors, a toast is shown and the loading dialog from load() is closed.
        UiHelper.showToast(presenter.context2,
                presenter.context2.getString(R.string.tips_get_card_no_failed), 2);
        presenter.nfcManager.hideLoadingDialog();
    }
}
