/*
 * Shows a DialogInfo in a single QQCustomDialog that this shower keeps and reuses, replacing the
 * content of any dialog already on screen. dismissDialog closes the dialog and drops it, so the
 * next show builds a new one.
 */
package com.gardatec.android.qqplugin.dialog;

import android.app.Activity;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.report.BuscardReport;
import com.gardatec.android.qqplugin.util.QQCustomDialog;

public class DialogShower implements IShower {
	private QQCustomDialog dialog;
    private DialogInfo mDialogInfo;
    //获取当前的对话框
    public QQCustomDialog getDialogWithOneOrTwoButton() {
    	return dialog;
    }
    
    
    @Override
    public void show(Activity context, DialogInfo dialogInfo) {
    	mDialogInfo=dialogInfo;
        // Nothing is shown for a null or finishing activity, because its window is going away.
        if (context != null && !context.isFinishing()) {
        	if(dialog!=null){
        		if (dialog.isShowing())
        			dialog.dismiss();
        	}else{
        		 dialog = new QQCustomDialog(
	                        context, R.style.qZoneInputDialog);
        	}
        	
        	dialog.setDialogInfo(dialogInfo);
        	
           
        	try{
        		dialog.show();
        	}catch(Exception e){
        		BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="+ ((e.getMessage()!=null)?e.getMessage().toString():""),null);
    		}

        }
    }
    
 

    public void dismissDialog() {
    	if(dialog!=null && dialog.isShowing())
    		    dialog.dismiss();
        dialog = null;
    }


	@Override
	public boolean isModelDialog() {
		// Reports the current info's cancelable flag only while the dialog is on screen; otherwise
		// it returns false.
		if(dialog!=null && dialog.isShowing() && mDialogInfo!=null){
			return mDialogInfo.mCancelable;
		}
		return false;
	}


}
