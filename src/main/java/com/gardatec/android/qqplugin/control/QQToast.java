/*
 * Builds Android toasts from a custom inflated layout that holds an icon and a message. Callers
 * set the icon, message and duration on an instance, either directly or through the makeText
 * factories, then call show or create. Those inflate the layout, fill in whatever was set and
 * return a Toast placed at the given vertical offset. The context field is static, so each
 * construction replaces the context that every instance uses when creating a Toast.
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

/**
 * 自定义toast
 * */
public class QQToast {
	public final static int ICON_NONE = -1;//无图标
	public final static int ICON_DEFAULT = 0;//默认图标
	public final static int ICON_ERROR = 1;//错误图标
	public final static int ICON_SUCCESS = 2;//正确图标
	
	/**
	 * Static, so each constructor call overwrites it with its context's application context, and
	 * create always uses the latest one.
	 */
	private static Context mContext;
	private Resources mResources;
	private LayoutInflater mInflater;
	
	private Drawable icon = null;
	private CharSequence message = null;
	
	//toast显示时间
	private int mDuration = Toast.LENGTH_LONG;
	
	public QQToast(Context context) {
		mContext = context.getApplicationContext();
		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 设置QQToast的图标
	 * @param icon
	 */
	public void setToastIcon(Drawable icon) {
		this.icon = icon;
	}
	
	/**
	 * 设置QQToast的图标
	 */
	public void setToastIcon(int resId) {
		// Resolves the id through the constructing context's resources right away, so the drawable
		// is fixed at this call.
		setToastIcon(this.mResources.getDrawable(resId));
	}
	
	/**
	 * 设置QQToast的文本内容 
	 * @param msg
	 */
	public void setToastMsg(CharSequence msg) {
		this.message = msg;
	}

	/**
	 * 设置QQToast的文本内容 
	 * @param resId id
	 */
	public void setToastMsg(int resId) {
		setToastMsg(this.mResources.getString(resId));
	}
	
	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	/**
	 * Maps an icon type to a drawable id. Only ICON_SUCCESS gets setting_icons_correct;
	 * ICON_DEFAULT, ICON_ERROR, ICON_NONE and any unknown value such as 7 all return
	 * common_alert_icon.
	 */
	public static int getIconRes(int iconType) {
		int id = R.drawable.common_alert_icon;
		
		switch(iconType) {
		case ICON_DEFAULT:
			break;
		case ICON_ERROR:
			break;
		case ICON_NONE:
			break;
		case ICON_SUCCESS:
			id = R.drawable.setting_icons_correct;
			break;
		}
		
		return id;
	}
	
	/**
	 * 创建QQToast
	 */
	public Toast create(int heightOffset) {
		Toast toast = new Toast(mContext.getApplicationContext());
		
		View toastView = mInflater.inflate(R.layout.padqq_toast_base, null);
		ImageView iconImageView;
		
		// When no icon was set, the image view keeps whatever the layout defines.
		if (this.icon != null) {
			iconImageView = (ImageView) toastView.findViewById(R.id.toast_icon);
			iconImageView.setImageDrawable(this.icon);
		} else {
			iconImageView = (ImageView) toastView.findViewById(R.id.toast_icon);
		}
		
		// A null message leaves the layout's own text untouched.
		if (this.message != null) {
			TextView textView = (TextView) toastView.findViewById(R.id.toast_msg);
			textView.setText(this.message);
		}
		
		// heightOffset becomes the y offset, and x is always 0.
		toast.setGravity(55, 0, heightOffset);
		toast.setView(toastView);
		toast.setDuration(mDuration);
		return toast;
	}
	
	public void show() {
		// Shows at zero vertical offset and, unlike show(int), does not return the Toast.
		Toast toast = this.create(0);
		toast.show();
	}
	
	/**
	 * 显示QQToast并设置高度
	 * @param heightOffset
	 */
	public Toast show(int heightOffset) {
		Toast toast = this.create(heightOffset);
		toast.show();
		
		return toast;
	}
	
	/**
	 * 快捷方法：创建一个QQToast
	 */
	public static QQToast makeText(Context context, String iconName, String text, int duration) {
		int toastIconResId = 0;
		try {
			// Looks up the drawable id by field name through reflection, so iconName must exactly
			// match a field of the generated drawable class.
			Class drawableClass = Class.forName("com.tencent.mobileqq.buscard.R$drawable");
			toastIconResId = drawableClass.getDeclaredField(iconName).getInt(null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		QQToast toast = new QQToast(context);
		// Any failed lookup leaves the id at 0, so for an unknown name such as "missing_icon" the
		// stack trace is printed and no icon is set.
		if (toastIconResId != 0) {
			toast.setToastIcon(toastIconResId);
		}
		toast.setToastMsg(text);
		toast.setDuration(duration);
		return toast;
	}
	
	public static QQToast makeText(Context context, int iconType, int textResid, int duration) {
		QQToast toast = new QQToast(context);
		toast.setToastIcon(getIconRes(iconType));
		toast.setToastMsg(textResid);
		toast.setDuration(duration);
		return toast;
	}
	
	public static QQToast makeText(Context context, int iconType, String text,int duration) {
		QQToast toast = new QQToast(context);
		toast.setToastIcon(getIconRes(iconType));
		toast.setToastMsg(text);
		toast.setDuration(duration);
		return toast;
	}
}
