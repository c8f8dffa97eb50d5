/*
 * Builds custom toasts from an inflated layout with an optional icon and message. The create
 * factories pick the icon in one of two ways: from a numeric level through getIconResId, or by
 * looking up a drawable field by name through reflection. They then set the text and duration.
 * buildToast inflates a new view on each call, and showToast builds and shows the toast.
 */
package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.report.ReportFacade;

import java.lang.reflect.Field;

/**
 * 封装了设定 Toast 图标和消息的方法
 */
public class ToastMaker {

    /**
     * Static and overwritten by every constructor, so all instances build toasts with the
     * application context of the most recently created ToastMaker.
     */
    private static Context appContext;
    private static String TAG=ToastMaker.class.getSimpleName();
    private Drawable iconDrawable=null;
    private CharSequence messageText=null;
    private int duration= Toast.LENGTH_LONG;
    private Resources resources;
    private LayoutInflater inflater;

    public ToastMaker(Context context){
        ToastMaker.appContext = context.getApplicationContext();
        resources =context.getResources();
        inflater=LayoutInflater.from(context);
    }

    /**
     * 根据不同的状态码设定不同的图标，并创建ToastMaker
     */
    public static ToastMaker create(Context ctx,int level,String message,int duration){
        ToastMaker toastMaker = new ToastMaker(ctx);
        toastMaker.setIcon(getIconResId(level));
        toastMaker.setText2(message);
        toastMaker.setDuration(duration);

        return toastMaker;
    }


    /**
     * Reads iconSuffix as the name of a static field on the drawable resource class; any lookup
     * failure, including a null name, is reported, and the toast is then built without an icon.
     */
    public static ToastMaker create(Context ctx, String iconSuffix, String message, int duration){
        int resId=0;
        try {
            Class  cls = Class.forName("com.tencent.mobileqq.buscard.R$drawable");

            Field field = cls.getDeclaredField(iconSuffix);
            resId = field.getInt(null);
        } catch (Exception e) {
            ReportFacade.getInstance().reportException(e,"name="+(iconSuffix!=null?iconSuffix.toString():""),null);
        }

        ToastMaker toastMaker = new ToastMaker(ctx);
        if (resId != 0)
            toastMaker.setIcon(resId);
        toastMaker.setText2(message);
        toastMaker.setDuration(duration);

        return toastMaker;

    }

        /**
         * Level 2 selects its own icon id; every other level gets the default id.
         */
        public static int getIconResId(int level){

            int resId=2130837533;
            switch (level){
                case 2:
                    resId=2130837598;
                    break;
                default:
                    break;
            }

            return resId;
        }

    public void setIcon(int resId) {
        // The drawable is resolved with the resources of the context passed to the constructor.
        setIcon(resources.getDrawable(resId));
    }

    public void setIcon(Drawable drawable) {
        iconDrawable = drawable;
    }

    public void setText2(CharSequence text) {
        this.messageText = text;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

	public Toast buildToast(int yoffset) {
		Toast toast = new Toast(appContext.getApplicationContext());
		View layout = null;

		layout = inflater.inflate(R.layout.tenpay_toast, null);
		// With no icon set, the layout keeps its own image.
		if (iconDrawable != null) {
			((ImageView) layout.findViewById(R.id.imageview_success)).setImageDrawable(iconDrawable);
		} else {
            ImageView imageToast = (ImageView) layout.findViewById(R.id.imageview_success);
		}
		// A null message leaves the layout's own text in place.
		if (messageText != null){
			((TextView)layout.findViewById(R.id.textview_success)).setText(messageText);
			
		}

		// The toast is placed by the fixed gravity flags, with no horizontal offset and the
		// caller's vertical offset in pixels.
		toast.setGravity(55, 0, yoffset);

		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}


    /**
     * Returns the shown toast so the caller can cancel it early.
     */
    public Toast showToast(int yoffset) {
        Toast toast = buildToast(yoffset);
        toast.show();
        return toast;
    }
}
