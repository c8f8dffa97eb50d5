/*
 * Shows short messages as QQToast toasts placed just under the title bar, built either from a
 * DialogInfo's title and icon name or from text and a picture id. Both paths keep the toast in one
 * static field and cancel the previous toast first. So at most one toast from this class is shown
 * at a time, across all instances.
 */
package com.gardatec.android.qqplugin.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.control.QQToast;
import com.gardatec.android.qqplugin.report.BuscardReport;

public class ToastShower implements IShower {

    private static Toast mQQToast;

	@Override
	public void show(Activity context, DialogInfo dialogInfo) {
        if( mQQToast != null )
        {
            mQQToast.cancel();
        }
        // The previous toast is cancelled above even when nothing new is shown, for example when
        // the title is empty.
        if(context!=null && dialogInfo!=null && !TextUtils.isEmpty(dialogInfo.title)){
        	String mTitle=dialogInfo.title;
        	// Icon name used when the info gives no titlePrepic.
        	String mToastPrePic="common_alert_icon";
        	if(!TextUtils.isEmpty(dialogInfo.titlePrepic)){
        		mToastPrePic=dialogInfo.titlePrepic;
        	}
        	mQQToast = QQToast.makeText(context, mToastPrePic, mTitle,0).show(
                getTitleBarHeight(context));
        }
	}
    //some util method
    public static void showToast( Context context, String txt, int toastStylePicId )
    {
        if(context != null)
        {
            if( mQQToast != null )
            {
                mQQToast.cancel();
            }
            if(!TextUtils.isEmpty(txt)){
            	 mQQToast =  QQToast
            	 .makeText(context, toastStylePicId, txt, 0)
            	 .show(
            			 getTitleBarHeight(context));
            }
        }
    }

   

    /**
     * 标题栏高度减去5dip，作为Toast的纵向偏移；出错时返回0。
     * @param context
     * @return
     */
    private static int getTitleBarHeight(Context context)
    {
        int titleHeight = 0;
        try
        {
            titleHeight = context.getResources().getDimensionPixelSize(
                R.dimen.title_bar_height);
            float density = context.getResources().getDisplayMetrics().density;
            // For example, a 96px title bar at density 2.0 gives 96 - 10 = 86px.
            titleHeight = titleHeight - (int) (5 * density);
        }
        catch(Exception e)
        {
            BuscardReport.getInstance().reportErrorLog(e, "e.getMsg="+ ((e.getMessage()!=null)?e.getMessage().toString():""),null);
            titleHeight = 0;
        }

        return titleHeight;
    }

	@Override
	public boolean isModelDialog() {
		// Always false for toasts.
		return false;
	}
}
