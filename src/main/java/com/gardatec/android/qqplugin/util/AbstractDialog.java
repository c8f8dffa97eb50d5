/*
 * Base for dialogs that inflate the given layout in every constructor, then call the subclass's
 * initView, then turn off dismissal by back press and by outside touch. Subclasses wire their
 * views in initView and receive content later through setDialogInfo.
 */
package com.gardatec.android.qqplugin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class AbstractDialog extends Dialog {

	
    public AbstractDialog(Context context, int resLayout) {
    	super(context);
        super.setContentView(resLayout);
        // initView runs inside this constructor, before any subclass field initializer or
        // constructor body, so it may rely only on the inflated layout.
        initView();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
    }
    
    public AbstractDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener, int resLayout) {
    	super(context, cancelable, cancelListener);
        super.setContentView(resLayout);
        initView();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
    }
    
    public AbstractDialog(Context context, int theme, int resLayout) {
    	super(context, theme);
        super.setContentView(resLayout);
        initView();
		setCanceledOnTouchOutside(false);
		setCancelable(false);
    }
    
    public abstract void initView();
    
    /**
     * 设置Dialog得参数的结构
     * @param info
     */
    public abstract void setDialogInfo(DialogUtils.DialogInfo info);
}
