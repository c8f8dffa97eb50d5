package com.gardatec.android.qqplugin.util;

import android.app.Dialog;
import android.content.Context;

/**
 * Base for dialogs whose layout is set in the constructor; bindViews() then looks up the views.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme, int resLayout) {
        super(context, theme);
        super.setContentView(resLayout);
        bindViews();
    }

    public abstract void bindViews();
}
