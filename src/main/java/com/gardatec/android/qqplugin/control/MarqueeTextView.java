package com.gardatec.android.qqplugin.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that reports itself focused, so a single-line text set to marquee keeps scrolling.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
