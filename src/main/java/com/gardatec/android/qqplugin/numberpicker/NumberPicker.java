package com.gardatec.android.qqplugin.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The amount picker of the charge popup; the platform picker's API.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
