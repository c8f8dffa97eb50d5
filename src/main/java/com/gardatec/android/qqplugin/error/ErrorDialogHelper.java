/*
 * Decides whether an order query result counts as usable. For two specific failure codes it shows
 * a one-button network error dialog instead.
 */
package com.gardatec.android.qqplugin.error;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.gardatec.android.qqplugin.R;
import com.gardatec.android.qqplugin.card.OrderInfo;
import com.gardatec.android.qqplugin.dialog.DialogInfoBuilder;
import com.gardatec.android.qqplugin.util.DialogUtil;

public class ErrorDialogHelper {
    protected static final String TAG = ErrorDialogHelper.class.getSimpleName();
    protected static boolean dialogShown = false;

    /**
     * Returns true when resultInfo is non-empty or retCode is "0". A null orderInfo, any other
     * code and the two dialog codes all return false. For example, retCode "66210007" with an
     * empty resultInfo shows the dialog and returns false, and style is passed straight to that
     * dialog.
     */
    public static boolean checkResult(Activity paramActivity, OrderInfo orderInfo, int style) {
        boolean flag = false;
        if (orderInfo != null) {
            String errorMsg = paramActivity.getString(R.string.com_qq_err_dialog_msg_network);

            // A non-empty resultInfo takes precedence and counts as success whatever retCode
            // holds.
            if (orderInfo.resultInfo != null && !TextUtils.isEmpty(orderInfo.resultInfo)) {
                flag = true;
            } else if ("0".equals(orderInfo.retCode)) {
                flag = true;
            } else if ("66210007".equals(orderInfo.retCode) || "66220104".equals(orderInfo.retCode)) {
                // The close button's handler is given to DialogUtil only as the method name
                // "onLeftBtnClick".
                DialogUtil.showDialog(paramActivity, new DialogInfoBuilder().setModelId(2).setFirstContent(
                        errorMsg).setFirstContentAlign(Gravity.CENTER_VERTICAL).setLeftText(paramActivity.getString(R.string.com_qq_close)).setLeftAction("onLeftBtnClick").setStyle(style).build());
            }
        }
        return flag;
    }
}
