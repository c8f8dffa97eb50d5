package com.gardatec.android.qqplugin.dialog;

import android.app.Activity;

public interface IShower
{
	/**
	 *  try to show a dialog
	 * @param context
	 * @param dialogInfo
	 */
    public void show(Activity context, DialogInfo dialogInfo);
    /**
     * ToastShower always returns false; DialogShower returns the showing dialog's mCancelable.
     */
    public boolean isModelDialog();
    
}
