/*
 * Builds and shows an Android Toast with a custom layout that holds an optional icon and text. An
 * instance collects the drawable, the text and the duration through its setters, or through the
 * create and createByName factories. makeToast then inflates R.layout.custom_toast, fills only the
 * parts that were set, and pins the result to the top of the screen; show builds and displays it
 * in one call. The application context sits in a static field that every constructor overwrites,
 * so every instance builds its Toast from the context most recently passed in.
 */
package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mobileqq.buscard.R;
import com.gardatec.android.qqplugin.report.ReportFacade;

import java.lang.reflect.Field;

public class CustomToast {
	private static final String TAG = CustomToast.class.getSimpleName();
	/**
	 * Static and shared by all instances; each constructor replaces it and makeToast reads it, so
	 * it is set before any toast can be built.
	 */
	private static Context appContext;
	private LayoutInflater inflater;
	private Resources resources;
	private Drawable image = null;
	private CharSequence text = null;
	private int duration = Toast.LENGTH_LONG;

	/**
	 * A toast without text or image. The duration is set to
	 * Toast.LENGTH_LONG by default.
	 * 
	 * @param context
	 *            context object
	 */
	public CustomToast(Context context) {
		// Only the application context is kept beyond the constructor, so the Toast is never tied
		// to the caller's activity; resources and inflater still come from the context as given.
		appContext = context.getApplicationContext();
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A toast with a given text and image.
	 * 
	 * @param context
	 *            context object
	 * @param iconType
	 *            icon type, see {@link #iconForType(int)}
	 * @param text
	 *            text to show
	 * @param duration
	 *            the duration of the toast, one of LENGHT_SHORT or LENGTH_LONG
	 */
	public static CustomToast create(Context context, int iconType,
			String text, int duration) {
		// Example: iconType 2 resolves to R.drawable.right_icon, while 0, 1 or any other value
		// resolves to R.drawable.cft.
		int resId = iconForType(iconType);
		CustomToast toast = new CustomToast(context);
		toast.setImageRes(resId);
		toast.setText2(text);
		toast.setDuration(duration);
		return toast;
	}

	/**
	 * A toast with a given text and image.
	 * 
	 * @param context
	 *            context object
	 * @param iconName
	 *            name of the icon defined in R.drawable
	 * @param text
	 *            text to show
	 * @param duration
	 *            the duration of the toast, one of LENGHT_SHORT or LENGTH_LONG
	 */
	public static CustomToast createByName(Context context, String iconName,
			String text, int duration) {
		int resId = 0;
		try {
			// Resolves the id by reflection on the generated R$drawable class, so iconName must
			// match a resource field name exactly; an unknown or null name throws, is reported
			// with the name, and leaves resId at 0.
			Class<?> c = Class
					.forName("com.tencent.mobileqq.buscard.R$drawable");
			Field f = c.getDeclaredField(iconName);
			resId = f.getInt(null);
		} catch (Exception e) {
			ReportFacade.getInstance().reportException(e,
					"name=" + (iconName != null ? iconName.toString() : ""),
					null);
		}
		CustomToast toast = new CustomToast(context);
		// A resId of 0 marks a failed lookup, so the toast keeps the layout's own image instead of
		// calling getDrawable with an id that does not exist.
		if (resId != 0) {
			toast.setImageRes(resId);
		}
		toast.setText2(text);
		toast.setDuration(duration);
		return toast;
	}

	/** Type 2 selects the success icon; every other type the default one. */
	public static int iconForType(int type) {
		int resId = R.drawable.cft;
		switch (type) {
		case 2:
			resId = R.drawable.right_icon;
			break;
		default:
			break;
		}
		return resId;
	}

	/**
	 * Set the image for the notification from a drawable resource.
	 * 
	 * @param resourceId
	 *            ID of the resource to use for the image
	 */
	public void setImageRes(int resourceId) {
		// Resolves the drawable right away through the Resources taken from the constructor's
		// context; only the Drawable is stored.
		setImage(resources.getDrawable(resourceId));
	}

	/**
	 * Set the image for the notification. If null, the image of the layout is
	 * left unchanged.
	 * 
	 * @param image
	 *            The image drawable to show, or null.
	 */
	public void setImage(Drawable image) {
		this.image = image;
	}

	/**
	 * Set the text for this notification. If null, no text is set.
	 * 
	 * @param text
	 *            The string to show as text, or null.
	 */
	public void setText2(CharSequence text) {
		this.text = text;
	}

	/**
	 * Set how long to show the view for. See {@link Toast#LENGTH_SHORT} and
	 * {@link Toast#LENGTH_LONG}.
	 * 
	 * @param duration
	 *            the duration of the toast, one of LENGHT_SHORT or LENGTH_LONG
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/** Builds the toast at the top of the screen, shifted down by yOffset. */
	public Toast makeToast(int yOffset) {
		// Each call inflates a fresh view, so one CustomToast can produce several independent
		// Toast objects.
		Toast toast = new Toast(appContext.getApplicationContext());
		View v = inflater.inflate(R.layout.custom_toast, null);
		// A null image or text leaves whatever the layout defines for that view.
		if (image != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.image);
			iv.setImageDrawable(image);
		} else {
			ImageView iv = (ImageView) v.findViewById(R.id.image);
		}
		if (text != null) {
			TextView tv = (TextView) v.findViewById(R.id.text);
			tv.setText(text);
		}
		// FILL_HORIZONTAL stretches the toast across the screen width; yOffset is the distance in
		// pixels below the top edge.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, yOffset);
		toast.setView(v);
		// Unless setDuration was called, this is Toast.LENGTH_LONG.
		toast.setDuration(duration);
		return toast;
	}

	/** Builds the toast, then shows it. */
	public Toast show(int yOffset) {
		Toast toast = makeToast(yOffset);
		// Returns the shown Toast so the caller can cancel it early.
		toast.show();
		return toast;
	}
}
